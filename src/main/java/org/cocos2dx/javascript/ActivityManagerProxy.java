/*
 * Intercepts ActivityManager.getRunningTasks calls, as the Lancet annotations declare, and returns
 * a cached list from PrivacyCache before asking the system.
 */
package org.cocos2dx.javascript;

import android.app.ActivityManager;

import java.util.Collections;
import java.util.List;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class ActivityManagerProxy {

    private ActivityManagerProxy() {
    }

    @Proxy("getRunningTasks")
    @TargetClass(scope = Scope.SELF, value = "android.app.ActivityManager")
    static List getRunningTasks(ActivityManager am, int maxTasksNum) {
        List cached = PrivacyCache.getListCache("getRunningTasks");
        if (cached != null) return cached;
        // With no cached list, a denial or an existing cache entry under this key gives an empty
        // list instead of a system query.
        if (PrivacyCache.isPrivacyDenied("getRunningTasks") || PrivacyCache.hasCache("getRunningTasks")) {
            return Collections.emptyList();
        }
        // Reached only when nothing is cached or denied; the caller gets whatever putCache
        // returns.
        List result = am.getRunningTasks(maxTasksNum);
        return PrivacyCache.putCache("getRunningTasks", result);
    }
}
