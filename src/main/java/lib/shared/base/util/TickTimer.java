/*
 * Reposts one Runnable on a main-looper Handler after each tick and counts the ticks. start first
 * calls stop, which removes the pending post, so calling start again restarts the count instead of
 * running two chains of ticks.
 */
package lib.shared.base.util;

import android.os.Handler;
import android.os.Looper;

/** Ticks on the main thread every interval until stopped, or until it has ticked maxTicks times. */
public class TickTimer {
    public interface Listener {
        void onTick(TickTimer timer);
    }

    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int interval;
    private int maxTicks;
    private int tickCount;
    private boolean running;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            tickCount++;
            // With maxTicks 3, ticks 1 and 2 repost and tick 3 sets running to false, so isRunning
            // is already false inside the last onTick; a maxTicks of 0 or less means no limit.
            if (maxTicks > 0 && tickCount >= maxTicks) {
                running = false;
            } else {
                handler.postDelayed(this, interval);
            }
            // The listener runs after the next tick is queued, so calling stop from onTick removes
            // that post and ends the chain.
            listener.onTick(TickTimer.this);
        }
    };

    public TickTimer(Listener listener) {
        this.listener = listener;
    }

    public void start(int intervalMs) {
        start(intervalMs, 0);
    }

    public void start(int intervalMs, int maxTicks) {
        stop();
        this.interval = intervalMs;
        this.maxTicks = maxTicks;
        this.tickCount = 0;
        running = true;
        handler.postDelayed(tick, intervalMs);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public boolean isRunning() {
        return running;
    }

    public int getTickCount() {
        return tickCount;
    }
}
