/*
 * Converts a play list to and from JSON. The parent entry sits under "parent", the items under
 * "list" and a flag under "hasMore". Every entry is converted by the shared video serializer.
 */
package com.melnodex.video.json;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import common.base.core.utils.JsonUtils;

import com.melnodex.video.model.MediaItem;
import com.melnodex.video.player.model.PlayList;

public enum BookListSerializer implements ObjectSerializer<PlayList> {

    Ins;

    @Override
    public PlayList parse(JSONObject json) throws JSONException {
        if (json != null && json.has("list")) {
            MediaItem bookInfo = VideoSerializer.getInstance().parse(JsonUtils.getJsonObject(json, "parent"));
            List<MediaItem> items = JsonListUtil.parseArrayFieldNoFilter(json, "list", VideoSerializer.getInstance());
            // A reply without "hasMore" counts as having more pages, since the default is true.
            boolean hasMore = JsonUtils.getBoolean(json, "hasMore", true);
            PlayList list = new PlayList(bookInfo, items, 0);
            list.setHasMore(hasMore);
            return list;

        }
        // Null input, or input lacking "list", gives null. An object whose "list" is empty still
        // gives a play list.
        return null;
    }

    @Override
    public JSONObject serialize(PlayList obj) {
        if (obj == null) {
            return null;
        }
        // The play list is passed as its own list of items, so "list" is written first. The parent
        // and the flag are then added to that same object.
        JSONObject json = JsonListUtil.toJsonObject(obj, VideoSerializer.getInstance());
        try {
            if (obj.mParentBook != null) {
                json.put("parent", VideoSerializer.getInstance().serialize(obj.mParentBook));
            }
            json.put("hasMore", obj.HasMore());
        } catch (JSONException e) {
        }
        return json;
    }
}
