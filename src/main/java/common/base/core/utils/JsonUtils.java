/*
 * Reads typed values from org.json objects without throwing. The get methods hold the logic and
 * the opt methods only forward to them. Numbers and numeric strings both count as ints, and only
 * the words true and false count as booleans.
 */
package common.base.core.utils;

import org.json.JSONObject;

/** Null-safe reads of org.json objects: a missing key, a wrong type or a null object gives the default. */
public class JsonUtils {
    public static int getInt(JSONObject o, String key) {
        return getInt(o, key, 0);
    }

    public static int getInt(JSONObject o, String key, int def) {
        Object value = o == null ? null : o.opt(key);
        if (value instanceof Number) {
            // intValue truncates, so 3.9 gives 3.
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                // Surrounding spaces are allowed: " 42 " gives 42, while "4.5" or "abc" falls
                // through to the default.
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return def;
    }

    public static String getString(JSONObject o, String key, String def) {
        Object value = o == null ? null : o.opt(key);
        // JSONObject.NULL counts as missing; any other value is turned into text, so the number 5
        // gives "5".
        return value == null || value == JSONObject.NULL ? def : value.toString();
    }

    public static boolean getBoolean(JSONObject o, String key, boolean def) {
        Object value = o == null ? null : o.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Case is ignored, so "TRUE" gives true; "yes" or "1" gives the default.
        if (value instanceof String && ("true".equalsIgnoreCase((String) value) || "false".equalsIgnoreCase((String) value))) {
            return Boolean.parseBoolean((String) value);
        }
        return def;
    }

    public static JSONObject getJsonObject(JSONObject o, String key) {
        // optJSONObject gives null when the key is absent or holds something other than an object.
        return o == null ? null : o.optJSONObject(key);
    }

    public static int optInt(JSONObject o, String key, int def) {
        return getInt(o, key, def);
    }

    public static String optString(JSONObject o, String key, String def) {
        return getString(o, key, def);
    }

    public static boolean optBoolean(JSONObject o, String key, boolean def) {
        return getBoolean(o, key, def);
    }

    public static JSONObject optJSONObject(JSONObject o, String key) {
        return getJsonObject(o, key);
    }
}
