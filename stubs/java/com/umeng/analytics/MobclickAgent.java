/*
 * Stand-in for Umeng analytics (com.umeng.analytics, an analytics service that is not rebuilt):
 * an event goes to the log instead of the service, and is kept, as "id" or "id: label".
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class MobclickAgent {
    private static final List<String> EVENTS = new ArrayList<>();

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        keep(eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        keep(eventId + ": " + label);
    }

    private static synchronized void keep(String event) {
        Log.i("MobclickAgent", event);
        EVENTS.add(event);
    }

    /** The events received so far, in order. */
    public static synchronized List<String> events() {
        return new ArrayList<>(EVENTS);
    }
}
