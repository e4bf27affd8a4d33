/*
 * Process-wide singleton that keeps an ordered observer list per event type and delivers
 * notifications on the Android main thread. register and unregister change the lists under the
 * instance lock; notifyObservers posts a task that copies one type's list under the same lock and
 * then calls the callback for each observer outside it, so observers may register or unregister
 * during delivery without disturbing the loop. post runs work at once on the main thread,
 * otherwise queues it on a main-looper handler.
 */
package com.melnodex.video.event;

import android.os.Handler;
import android.os.Looper;

import com.melnodex.video.observer.EventType;
import com.melnodex.video.observer.Observer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Observers registered per event type; notifications and posted work run on the main thread.
 */
public final class EventBus {
    private static final EventBus INSTANCE = new EventBus();

    /**
     * Lists are created lazily on the first register of a type.
     */
    private final Map<EventType, List<Observer>> observers = new EnumMap<EventType, List<Observer>>(EventType.class);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public synchronized void register(EventType type, Observer observer) {
        List<Observer> list = observers.get(type);
        if (list == null) {
            list = new ArrayList<Observer>();
            observers.put(type, list);
        }
        // A repeated registration is ignored, so each observer is called at most once per
        // notification.
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void unregister(EventType type, Observer observer) {
        List<Observer> list = observers.get(type);
        if (list != null) {
            // Removal uses equals; an unknown observer or type changes nothing.
            list.remove(observer);
        }
    }

    /** Calls the callback with each observer of the type, on the main thread, then its onComplete(). */
    public <T> void notifyObservers(final EventType type, final EventCallback<T> callback) {
        post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                List<Observer> targets;
                synchronized (EventBus.this) {
                    List<Observer> list = observers.get(type);
                    // With no list an empty copy is used, so onComplete still runs.
                    targets = list == null ? new ArrayList<Observer>() : new ArrayList<Observer>(list);
                }
                for (Observer observer : targets) {
                    // The cast is unchecked: if the callback's type does not match an observer's
                    // class, a ClassCastException arises inside call.
                    callback.call((T) observer);
                }
                callback.onComplete();
            }
        });
    }

    /** Runs the work on the main thread: now when called there, otherwise when the main looper gets to it. */
    public void post(Runnable work) {
        // Called on the main thread, notifyObservers therefore delivers before it returns; from
        // any other thread delivery comes later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            work.run();
        } else {
            mainHandler.post(work);
        }
    }

    /**
     * Run as a Runnable it goes through execute to onEvent; notifyObservers uses only call and
     * onComplete.
     */
    public abstract static class EventCallback<T> implements Runnable {
        public void call(T observer) {
        }

        public void onEvent() {
        }

        public void onComplete() {
        }

        public void execute() {
            onEvent();
        }

        @Override
        public void run() {
            execute();
        }
    }

    public abstract static class Task implements Runnable {
    }
}
