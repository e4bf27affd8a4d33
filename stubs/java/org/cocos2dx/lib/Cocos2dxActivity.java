/* Stand-in for the Cocos2d-x engine's game activity (org.cocos2dx.lib): the engine is not rebuilt, so it is a plain Activity with no game view. */
package org.cocos2dx.lib;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
    /** The engine's GL thread, where scripts run; with no game view, one thread stands in for it. */
    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "GLThread");
        t.setDaemon(true);
        return t;
    });

    /** Queues the runnable on the GL thread, as the engine's game view does. */
    public void runOnGLThread(Runnable runnable) {
        GL_THREAD.execute(runnable);
    }
}
