/*
 * Turns one named JSON array into a PagedList by parsing each element with the given
 * ObjectSerializer, keeping only items the optional ItemFilter accepts, and letting the optional
 * Callback replace each kept item before it is added. A null object, or a key that is missing or
 * not an array, gives null rather than an empty list.
 */
package com.melnodex.video.json;

import org.json.JSONArray;
import org.json.JSONObject;

import common.base.core.callback.Callback;
import common.base.core.callback.ItemFilter;

import com.melnodex.video.model.PagedList;

public class DefaultArrayFieldParser<T> implements ArrayFieldParser<T> {

    @Override
    public PagedList<T> parseList(JSONObject json, String key, ObjectSerializer<T> serializer, ItemFilter<T> filter, Callback<T> callback) {
        if (json == null) {
            return null;
        }
        JSONArray jsonArray = null;
        try {
            // getJSONArray throws when the key is absent or holds a non-array; the exception is
            // swallowed so jsonArray stays null.
            jsonArray = json.getJSONArray(key);
        } catch (Exception e) {

        }
        if (jsonArray == null) {
            return null;
        }
        PagedList<T> list = new PagedList<T>();
        try {
            int n = jsonArray.length();
            for (int i = 0; i < n; ++i) {
                // The per-element try skips an element that is not an object or fails to parse,
                // and keeps parsing the rest.
                try {
                    T item = serializer.parse(jsonArray.getJSONObject(i));
                    if (filter == null || filter.accept(item)) {
                        if (callback != null) {
                            // The callback gets the item and null, and whatever it returns,
                            // including null, is what gets added.
                            item = callback.onResult(item, null);
                        }
                        list.add(item);
                    }
                } catch (Exception e) {
                }
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }

}
