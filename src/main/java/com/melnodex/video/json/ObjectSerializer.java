/*
 * Two-way conversion between a value of type T and a JSON object.
 */
package com.melnodex.video.json;

import org.json.JSONException;
import org.json.JSONObject;

public interface ObjectSerializer<T> {

    JSONObject serialize(T obj);

    T parse(JSONObject json) throws JSONException;

}
