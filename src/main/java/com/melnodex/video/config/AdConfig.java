/*
 * Reads an on/off switch and a set of blocked channel names from a JSON object. isEnabled then
 * reports whether the feature is on for the channel in DuoVideoLib.UMENG_CHANNEL.
 */
package com.melnodex.video.config;

import common.base.core.utils.JsonUtils;
import lib.common.core.text.StringUtils;

import com.melnodex.video.DuoVideoLib;

import java.util.HashSet;

import org.json.JSONObject;

public class AdConfig {
    private boolean enabled = false;
    private HashSet<String> blacklistedChannels = new HashSet<String>();

    public void parse(JSONObject info) {
        if (info == null)
            return;

        // Only the integer 1 turns it on, and a missing key falls back to 0, so off.
        enabled = 1 == JsonUtils.optInt(info, "enable", 0);

        String blacklist = JsonUtils.optString(info, "blacklist", "");
        if (!StringUtils.isEmpty(blacklist)) {
            // Splits on a literal pipe, so "a|b" adds a and b. The set is never cleared, so
            // repeated parse calls add to the names already held.
            String[] channels = blacklist.split("\\|");
            if (channels != null) {
                for (String str : channels) {
                    blacklistedChannels.add(str);
                }
            }
        }
    }

    public boolean isEnabled() {
        // An empty channel skips the blacklist check; otherwise the channel must be absent from
        // the set.
        return enabled && (StringUtils.isEmpty(DuoVideoLib.UMENG_CHANNEL) ||
                !blacklistedChannels.contains(DuoVideoLib.UMENG_CHANNEL));
    }
}
