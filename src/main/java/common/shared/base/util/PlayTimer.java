/*
 * Repeating timer on the main looper: start schedules a tick after the interval, and each tick
 * reschedules itself before calling the callback, so the callback runs every interval until stop
 * removes the pending tick.
 */
package common.shared.base.util;

import android.os.Handler;
import android.os.Looper;

/** Calls its callback every interval on the main thread until stopped. */
public class PlayTimer {
    public interface TimerCallback {
        void onTimer();
    }

    private final TimerCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read at each tick, so a new start changes the period.
     */
    private int interval;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Rescheduling before the callback lets the callback call stop and cancel the tick
            // just posted.
            handler.postDelayed(this, interval);
            callback.onTimer();
        }
    };

    public PlayTimer(TimerCallback callback) {
        this.callback = callback;
    }

    public void start(int intervalMs) {
        // Stopping first keeps a second start from leaving two chains of ticks.
        stop();
        interval = intervalMs;
        handler.postDelayed(tick, intervalMs);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
