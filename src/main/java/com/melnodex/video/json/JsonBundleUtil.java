/*
 * Copies the top-level fields of a JSONObject into an Android Bundle, choosing the put method from
 * each value's runtime type. The result is never null: null input gives an empty Bundle.
 */
package com.melnodex.video.json;

import android.os.Bundle;

import java.util.Iterator;

import org.json.JSONObject;

public class JsonBundleUtil {

    public static Bundle jsonToBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        if (json == null || json.keys() == null) {
            return bundle;
        }
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // A key whose lookup or put throws is skipped, and the loop goes on with the next key.
            try {
                Object value = json.get(key);
                // JSON nulls are skipped, so such a key is absent from the Bundle rather than
                // stored as a null string.
                if (value == null || value == JSONObject.NULL) {
                    continue;
                }
                if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Double) {
                    bundle.putDouble(key, (Double) value);
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else {
                    bundle.putString(key, value.toString());
                }
            } catch (Exception e) {

            }
        }
        return bundle;
    }

}
