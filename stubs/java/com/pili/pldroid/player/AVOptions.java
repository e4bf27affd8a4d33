/*
 * Stand-in for the Pili player SDK's AVOptions (com.pili.pldroid.player, not served): the player
 * options by name, as the short-video screen builds them.
 */
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {
    private final Map<String, Object> values = new HashMap<>();

    public void setInteger(String key, int value) {
        values.put(key, value);
    }

    public void setString(String key, String value) {
        values.put(key, value);
    }
}
