/*
 * Wraps an Android Handler bound either to its own freshly started HandlerThread or to a supplied
 * Looper, so posted work runs on that thread.
 */
package com.melnodex.video.observer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * 独立线程消息handler类
 */
public final class ThreadMessageHandler {

    private HandlerThread thread = null;

    private Handler handler = null;

    public ThreadMessageHandler() {
        thread = new HandlerThread("core.ThreadMessageHandler");
        // The thread must be started before getLooper so that its looper exists.
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public Handler getHandler() {
        return handler;
    }

    public ThreadMessageHandler(Looper looper) {
        // Here thread stays null, and the caller owns the looper.
        handler = new Handler(looper);
    }
}
