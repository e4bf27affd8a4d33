/*
 * Static helpers that turn a JSON array into a list of objects through an ObjectSerializer, and
 * turn a list back into an object holding the array under "list". parseArrayFieldNoFilter calls
 * parseArrayField with no filter. parseArrayField looks up the field and hands the array to
 * parseArray, which does the per-element work.
 */
package com.melnodex.video.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.base.core.callback.ItemFilter;

public class JsonListUtil {

    public static <T, V extends ObjectSerializer<T>> List<T> parseArray(JSONArray jsonArray, V serializer, ItemFilter<T> filter) {
        List<T> list = new ArrayList<T>();
        // A null array gives an empty list, never null, so callers can iterate the result
        // directly.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                // An element that is not an object, or fails to parse, is skipped, so one bad
                // entry does not lose the rest. For example, three elements with a malformed
                // second one give a list of two.
                try {
                    T obj = serializer.parse(jsonArray.getJSONObject(i));
                    // Null parse results are dropped. A null filter accepts every item, while a
                    // non-null filter removes the items it rejects.
                    if (obj != null && (filter == null || filter.accept(obj))) {
                        list.add(obj);
                    }
                } catch (JSONException e) {
                }
            }
        }
        return list;
    }

    public static <T, V extends ObjectSerializer<T>> List<T> parseArrayField(JSONObject json, String field, V serializer, ItemFilter<T> filter) {
        JSONArray jsonArray = null;
        try {
            // If the field is missing or is not an array, jsonArray stays null and parseArray
            // returns an empty list.
            jsonArray = json.getJSONArray(field);
        } catch (JSONException e) {
        }
        return parseArray(jsonArray, serializer, filter);
    }

    public static <T, V extends ObjectSerializer<T>> List<T> parseArrayFieldNoFilter(JSONObject json, String field, V serializer) {
        return parseArrayField(json, field, serializer, null);
    }


    public static <T, V extends ObjectSerializer<T>> JSONObject toJsonObject(List<T> list, V serializer) {
        JSONArray jsonArray = new JSONArray();
        for (T item : list) {
            JSONObject obj = serializer.serialize(item);
            // Items that serialize to null are left out, so the array can be shorter than the
            // list.
            if (obj != null) {
                jsonArray.put(obj);
            }
        }
        JSONObject result = new JSONObject();
        try {
            result.put("list", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
