package com.melnodex.video.json;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import common.base.core.utils.JsonUtils;
import lib.common.core.text.StringUtils;

import com.melnodex.video.model.MediaItem;
import com.melnodex.video.model.SourceType;

public class VideoSerializer implements ObjectSerializer<MediaItem> {


    private static VideoSerializer instance = new VideoSerializer();

    public static VideoSerializer getInstance() {
        return instance;
    }

    @Override
    public JSONObject serialize(MediaItem videoInfo) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", videoInfo.title);
        map.put("downurl", videoInfo.getPlayUrl());
        map.put("id", videoInfo.tableId);
        map.put("child", videoInfo.child);
        map.put("method", videoInfo.method);
        map.put("playcnt", videoInfo.count);
        map.put("duration", videoInfo.index);
        map.put("artist", videoInfo.singer);
        map.put("album", videoInfo.album);
        map.put("ismusic", videoInfo.year);
        map.put("cateid", videoInfo.duration);
        map.put("filesize", videoInfo.playCount);
        map.put("score", videoInfo.badge);
        map.put("total", videoInfo.childNum);
        map.put("pic", videoInfo.imageUrl);
        map.put("adsrc", videoInfo.adSrc);
        map.put("clickonce", videoInfo.selected ? 1 : 0);
        map.put("weburl", videoInfo.webUrl);
        map.put("price", videoInfo.quality);
        map.put("originalprice", videoInfo.episode);
        map.put("sales", videoInfo.score);
        map.put("fixed", videoInfo.region);
        map.put("viewstyle", videoInfo.level);
        map.put("opentype", videoInfo.group);
        map.put("package_name", videoInfo.description);
        map.put("game_url", videoInfo.getPlayUrl());
        map.put("desc", videoInfo.category);
        map.put("ver", videoInfo.version);
        map.put("searchkey", videoInfo.searchKey);
        map.put("restype", videoInfo.resType == null ? "melnodex" : videoInfo.resType.getCode());
        map.put("isLeaf", videoInfo.leafCategory ? 1 : 0);
        map.put("tvYear", videoInfo.lastChapter);
        map.put("area", videoInfo.hint);
        map.put("lang", videoInfo.label);
        map.put("contentType", videoInfo.note);
        map.put("isvip", videoInfo.vip ? 1 : 0);
        map.put("uid", videoInfo.updateTime);
        map.put("uname", videoInfo.tag);
        map.put("uavatar", videoInfo.cover);
        map.put("ctime", videoInfo.actor);
        map.put("isend", videoInfo.isFree ? 1 : 0);
        map.put("isnew", videoInfo.hidden ? 1 : 0);

        return new JSONObject(map);
    }


    @Override
    public MediaItem parse(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        MediaItem videoInfo = new MediaItem();
        videoInfo.title = JsonUtils.getString(json, "name", "");
        videoInfo.setUrl(JsonUtils.getString(json, "downurl", ""));
        videoInfo.tableId = JsonUtils.getInt(json, "id", 0);
        videoInfo.updateTime = JsonUtils.getInt(json, "uid", 0);
        videoInfo.tag = JsonUtils.getString(json, "uname", "");
        videoInfo.cover = JsonUtils.getString(json, "uavatar", "");
        videoInfo.child = JsonUtils.getInt(json, "child", 0);
        videoInfo.method = JsonUtils.getInt(json, "method", 0);
        videoInfo.count = JsonUtils.getInt(json, "playcnt", 10);
        videoInfo.index = JsonUtils.getInt(json, "duration", 0);
        videoInfo.singer = JsonUtils.getString(json, "artist", "");
        videoInfo.album = JsonUtils.getString(json, "album", "");
        videoInfo.year = JsonUtils.getInt(json, "ismusic", 0);
        videoInfo.duration = JsonUtils.getInt(json, "cateid", 0);
        videoInfo.playCount = JsonUtils.getInt(json, "filesize", 0);
        videoInfo.badge = JsonUtils.getString(json, "score", "0");
        videoInfo.actor =JsonUtils.getString(json, "ctime", "");
        videoInfo.childNum = JsonUtils.getInt(json, "tracks", 0);
        if (videoInfo.childNum == 0) {
            videoInfo.childNum = JsonUtils.getInt(json, "total", 0);
        }
        videoInfo.imageUrl = JsonUtils.getString(json, "pic", "");
        videoInfo.adSrc = JsonUtils.getString(json, "adsrc", "");
        videoInfo.selected = JsonUtils.getInt(json, "clickonce", 0) > 0;
        videoInfo.webUrl =JsonUtils.getString(json, "weburl", "");
        videoInfo.quality = JsonUtils.getInt(json, "price", 0);
        videoInfo.episode = JsonUtils.getInt(json, "originalprice", 0);
        videoInfo.score = JsonUtils.getInt(json, "sales", 0);
        videoInfo.region = JsonUtils.getString(json, "fixed", "");
        videoInfo.description = JsonUtils.getString(json, "package_name", "");
        if (StringUtils.isEmpty(videoInfo.description)) {
            videoInfo.description = JsonUtils.getString(json, "pkg", "");
        }
        String gameUrl = JsonUtils.getString(json, "game_url", "");
        if (!StringUtils.isEmpty(gameUrl)) {
            videoInfo.setUrl(gameUrl);
        }
        videoInfo.category = JsonUtils.getString(json, "desc", "");
        videoInfo.version = JsonUtils.getInt(json, "ver", 0);
        videoInfo.level = JsonUtils.getInt(json, "viewstyle", 1);
        videoInfo.group = JsonUtils.getInt(json, "opentype", 1);

        videoInfo.vip = JsonUtils.getInt(json, "isvip", 0) > 0;
        videoInfo.resType = SourceType.parse(JsonUtils.getString(json, "restype", "melnodex"));
        if (SourceType.Youku.equals(videoInfo.resType)) {
            videoInfo.setUrl(JsonUtils.getString(json, "playkey", videoInfo.getPlayUrl()));
        }
        videoInfo.leafCategory = JsonUtils.getInt(json, "isLeaf", 0) == 1;
        videoInfo.lastChapter = JsonUtils.getString(json, "tvYear", "");
        videoInfo.hint = JsonUtils.getString(json, "area","");
        videoInfo.label = JsonUtils.getString(json, "lang", "");
        videoInfo.note = JsonUtils.getString(json, "contentType", "");
        videoInfo.isFree = JsonUtils.getInt(json, "isend", 1) > 0;
        videoInfo.hidden = JsonUtils.getInt(json, "isnew", 0) > 0;
        // 优先使用searchkey，其次使用hasseq，都没有时用视频名称
        if (json.has("searchkey")) {
            videoInfo.searchKey = json.getString("searchkey");
        } else if (json.has("hasseq")) {
            videoInfo.searchKey = "" + json.getInt("hasseq");
        } else {
            videoInfo.searchKey = videoInfo.title;
        }
        return videoInfo;
    }
}
