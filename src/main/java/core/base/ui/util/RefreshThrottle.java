package core.base.ui.util;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class RefreshThrottle {
    private static final Map<String, Long> LAST = new HashMap<String, Long>();

    /** True, and counts as the last accepted call, when ms have passed since the last accepted call for this key. */
    public static synchronized boolean checkInterval(String key, int ms) {
        long now = SystemClock.elapsedRealtime();
        Long last = LAST.get(key);
        if (last != null && now - last < ms) {
            return false;
        }
        LAST.put(key, now);
        return true;
    }
}
