/*
 * Supplies the main thread's id and handler; AppContext uses only the handler.
 */
package lib.base.core;

import android.os.Handler;

public interface ThreadInfoProvider {
    long getMainThreadId();

    Handler getMainHandler();
}
