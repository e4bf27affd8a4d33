/*
 * Decides whether to treat the user as new, from the build's channel and from the first-run time
 * stored per version code. The first call on a version stores the current time. Later calls
 * compare it with a two-hour window, and the result is cached for the rest of the process.
 */
package com.melnodex.child.story.util;

import com.melnodex.video.settings.PrefsHelper;

import org.cocos2dx.javascript.DeviceInfo;

import java.util.List;

public class FirstRunHelper {

    /**
     * Once set, this value fixes the result of isTimeWindowExpired until the process ends, even if
     * two hours pass later.
     */
    private static Boolean cachedFirstTime = null;
    private static String KEY_PREFIX = "first_time_";

    /**
     * Returns true unless the channel is listed; for a listed channel, true only once
     * two hours have passed since the first run of this version.
     */
    public static boolean isNewUser() {
        if(!containsChannel(DeviceInfo.UMENG_CHANNEL,"")){
            return true;
        }
        if(isTimeWindowExpired()){
            return true;
        }
        return false;
    }

    /**
     * synchronized so that concurrent first calls cannot both see an unset cache and both write
     * the start time.
     */
    private static synchronized boolean isTimeWindowExpired() {
        if (cachedFirstTime != null) return cachedFirstTime;
        // The key includes the version code, so each app version starts its own window; 0 means no
        // time has been stored yet.
        long lastTime = PrefsHelper.getLong(KEY_PREFIX+DeviceInfo.VERSION_CODE,0l);
        long now = System.currentTimeMillis();
        if(lastTime==0){
            PrefsHelper.putLong(KEY_PREFIX+DeviceInfo.VERSION_CODE,now);
            cachedFirstTime = false;
            return false;
        }
        // two hours
        if((now-lastTime)>=7200000L){
            cachedFirstTime = true;
            return true;
        } else{
            cachedFirstTime = false;
            return false;
        }

    }



    public static boolean isEmpty(List<?> dataSource) {
        return dataSource == null || dataSource.size() == 0;
    }

    /**
     * Returns true only when copyChannels, split on '|', has a non-empty entry equal to
     * umengChannel; for example, "a|b" with "b" gives true.
     */
    public static boolean containsChannel(String umengChannel, String copyChannels) {
        if (PrivacyUtils.isEmpty(copyChannels)) {
            return false;
        }
        String[] channels = copyChannels.split("\\|");
        if (channels == null || channels.length == 0) return false;
        for (String channel : channels) {
            if (!PrivacyUtils.isEmpty(channel) && channel.equals(umengChannel)) {
                return true;
            }
        }
        return false;
    }
}
