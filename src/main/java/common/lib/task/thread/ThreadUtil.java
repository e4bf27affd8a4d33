/*
 * Sends work to one shared cached thread pool or to the main looper.
 */
package common.lib.task.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs work on a background pool, or on the main looper. */
public class ThreadUtil {
    public enum ThreadMode {NORMAL, NET, IMMEDIATELY}

    /**
     * A cached pool starts threads as needed and reuses idle ones, so tasks do not wait behind
     * each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void execute(ThreadMode mode, Runnable task) {
        EXECUTOR.execute(task);
    }

    public static void runTask(ThreadMode mode, Runnable task) {
        EXECUTOR.execute(task);
    }

    public static void runInMainThread(Runnable task) {
        // Always posted, even from the main thread, so the task runs after the current work.
        MAIN.post(task);
    }
}
