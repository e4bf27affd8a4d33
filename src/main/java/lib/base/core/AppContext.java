/*
 * Keeps the context and thread-info provider passed to init in static fields. The static getters
 * return that context, and the instance methods ask the provider for the main handler, so init
 * must run before any of them is used.
 */
package lib.base.core;

import android.content.Context;
import android.os.Handler;

/** Holds the application context and the main-thread handler that the app hands in at start. */
public class AppContext {
    private static final AppContext INSTANCE = new AppContext();
    private static Context context;
    /**
     * Before init this is null, so getHandler and getMainHandler throw NullPointerException.
     */
    private static ThreadInfoProvider provider;

    public static void init(Context appContext, ThreadInfoProvider threadInfo) {
        context = appContext;
        provider = threadInfo;
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public static Context getContext() {
        return context;
    }

    public static Context get() {
        return context;
    }

    public Handler getHandler() {
        return provider.getMainHandler();
    }

    public Handler getMainHandler() {
        return provider.getMainHandler();
    }
}
