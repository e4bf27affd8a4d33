/*
 * Contract for reading the JSON array under a key into a paged list, given a serializer, an item
 * filter and a callback.
 */
package com.melnodex.video.json;

import org.json.JSONObject;

import common.base.core.callback.Callback;
import common.base.core.callback.ItemFilter;

import com.melnodex.video.model.PagedList;

public interface ArrayFieldParser<T> {

    public PagedList<T> parseList(JSONObject json, String key, ObjectSerializer<T> serializer, ItemFilter<T> filter, Callback<T> callback);

}
