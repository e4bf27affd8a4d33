/*
 * Converts between MediaItem and its JSON form. serialize writes the item's fields into a map
 * under the wire key names, and parse reads them back, passing a fallback value to each JsonUtils
 * getter and trying alternative keys for some fields. The two directions are not exact mirrors:
 * child counts are written under "total" but read from "tracks" first, and the play url is written
 * twice and may be rebuilt from several keys on parse.
 */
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


    /**
     * One shared instance; the class has no other fields, so all callers use the same stateless
     * object.
     */
    private static VideoSerializer instance = new VideoSerializer();

    public static VideoSerializer getInstance() {
        return instance;
    }

    @Override
    public JSONObject serialize(MediaItem videoInfo) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", videoInfo.title);
        // The play url goes out under both downurl and game_url, so parsing this output sets the
        // same url twice.
        map.put("downurl", videoInfo.getPlayUrl());
        map.put("id", videoInfo.tableId);
        map.put("child", videoInfo.child);
        map.put("method", videoInfo.method);
        map.put("playcnt", videoInfo.count);
        map.put("duration", videoInfo.duration);
        map.put("artist", videoInfo.singer);
        map.put("album", videoInfo.album);
        map.put("ismusic", videoInfo.isMusic);
        map.put("cateid", videoInfo.cateId);
        map.put("filesize", videoInfo.fileSize);
        map.put("score", videoInfo.score);
        // Written only as "total"; parse tries "tracks" before falling back to "total".
        map.put("total", videoInfo.childNum);
        map.put("pic", videoInfo.imageUrl);
        map.put("adsrc", videoInfo.adSrc);
        // Boolean fields are written as 1 or 0; parse reads them back with a greater-than-zero
        // test, except isLeaf.
        map.put("clickonce", videoInfo.clickOnce ? 1 : 0);
        map.put("weburl", videoInfo.webUrl);
        map.put("price", videoInfo.price);
        map.put("originalprice", videoInfo.originalPrice);
        map.put("sales", videoInfo.sales);
        map.put("fixed", videoInfo.fixed);
        map.put("viewstyle", videoInfo.viewStyle);
        map.put("opentype", videoInfo.openType);
        map.put("package_name", videoInfo.packageName);
        map.put("game_url", videoInfo.getPlayUrl());
        map.put("desc", videoInfo.description);
        map.put("ver", videoInfo.version);
        map.put("searchkey", videoInfo.searchKey);
        // A null resType is written as "melnodex", the same string parse falls back to for a
        // missing restype.
        map.put("restype", videoInfo.resType == null ? "melnodex" : videoInfo.resType.getCode());
        map.put("isLeaf", videoInfo.leafCategory ? 1 : 0);
        map.put("tvYear", videoInfo.tvYear);
        map.put("area", videoInfo.area);
        map.put("lang", videoInfo.lang);
        map.put("contentType", videoInfo.contentType);
        map.put("isvip", videoInfo.vip ? 1 : 0);
        map.put("uid", videoInfo.uid);
        map.put("uname", videoInfo.userName);
        map.put("uavatar", videoInfo.userAvatar);
        map.put("ctime", videoInfo.ctime);
        map.put("isend", videoInfo.isEnd ? 1 : 0);
        map.put("isnew", videoInfo.isNew ? 1 : 0);

        return new JSONObject(map);
    }


    @Override
    public MediaItem parse(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        MediaItem videoInfo = new MediaItem();
        videoInfo.title = JsonUtils.getString(json, "name", "");
        // The url may be set up to three times and the last one wins: downurl, then a non-empty
        // game_url, then for Youku the playkey. Example: downurl "a", game_url "b", Youku with no
        // playkey gives "b".
        videoInfo.setUrl(JsonUtils.getString(json, "downurl", ""));
        videoInfo.tableId = JsonUtils.getInt(json, "id", 0);
        videoInfo.uid = JsonUtils.getInt(json, "uid", 0);
        videoInfo.userName = JsonUtils.getString(json, "uname", "");
        videoInfo.userAvatar = JsonUtils.getString(json, "uavatar", "");
        videoInfo.child = JsonUtils.getInt(json, "child", 0);
        videoInfo.method = JsonUtils.getInt(json, "method", 0);
        // A missing play count falls back to 10, not 0 as for the other integers.
        videoInfo.count = JsonUtils.getInt(json, "playcnt", 10);
        videoInfo.duration = JsonUtils.getInt(json, "duration", 0);
        videoInfo.singer = JsonUtils.getString(json, "artist", "");
        videoInfo.album = JsonUtils.getString(json, "album", "");
        videoInfo.isMusic = JsonUtils.getInt(json, "ismusic", 0);
        videoInfo.cateId = JsonUtils.getInt(json, "cateid", 0);
        videoInfo.fileSize = JsonUtils.getInt(json, "filesize", 0);
        videoInfo.score = JsonUtils.getString(json, "score", "0");
        videoInfo.ctime =JsonUtils.getString(json, "ctime", "");
        videoInfo.childNum = JsonUtils.getInt(json, "tracks", 0);
        // A "tracks" value of zero is treated as absent, so {"tracks":0,"total":12} gives childNum
        // 12.
        if (videoInfo.childNum == 0) {
            videoInfo.childNum = JsonUtils.getInt(json, "total", 0);
        }
        videoInfo.imageUrl = JsonUtils.getString(json, "pic", "");
        videoInfo.adSrc = JsonUtils.getString(json, "adsrc", "");
        videoInfo.clickOnce = JsonUtils.getInt(json, "clickonce", 0) > 0;
        videoInfo.webUrl =JsonUtils.getString(json, "weburl", "");
        videoInfo.price = JsonUtils.getInt(json, "price", 0);
        videoInfo.originalPrice = JsonUtils.getInt(json, "originalprice", 0);
        videoInfo.sales = JsonUtils.getInt(json, "sales", 0);
        videoInfo.fixed = JsonUtils.getString(json, "fixed", "");
        videoInfo.packageName = JsonUtils.getString(json, "package_name", "");
        // An empty package_name falls back to the alternative key "pkg".
        if (StringUtils.isEmpty(videoInfo.packageName)) {
            videoInfo.packageName = JsonUtils.getString(json, "pkg", "");
        }
        String gameUrl = JsonUtils.getString(json, "game_url", "");
        if (!StringUtils.isEmpty(gameUrl)) {
            videoInfo.setUrl(gameUrl);
        }
        videoInfo.description = JsonUtils.getString(json, "desc", "");
        videoInfo.version = JsonUtils.getInt(json, "ver", 0);
        // viewstyle and opentype fall back to 1 when missing, unlike most other integers here.
        videoInfo.viewStyle = JsonUtils.getInt(json, "viewstyle", 1);
        videoInfo.openType = JsonUtils.getInt(json, "opentype", 1);

        videoInfo.vip = JsonUtils.getInt(json, "isvip", 0) > 0;
        // The Youku check below depends on resType being set first, and it reads the url already
        // built from downurl and game_url as its fallback.
        videoInfo.resType = SourceType.parse(JsonUtils.getString(json, "restype", "melnodex"));
        if (SourceType.Youku.equals(videoInfo.resType)) {
            videoInfo.setUrl(JsonUtils.getString(json, "playkey", videoInfo.getPlayUrl()));
        }
        // Only exactly 1 marks a leaf, so a value of 2 gives false, unlike the greater-than-zero
        // flags.
        videoInfo.leafCategory = JsonUtils.getInt(json, "isLeaf", 0) == 1;
        videoInfo.tvYear = JsonUtils.getString(json, "tvYear", "");
        videoInfo.area = JsonUtils.getString(json, "area","");
        videoInfo.lang = JsonUtils.getString(json, "lang", "");
        videoInfo.contentType = JsonUtils.getString(json, "contentType", "");
        // A missing isend falls back to 1, so an item counts as ended unless the JSON says
        // otherwise.
        videoInfo.isEnd = JsonUtils.getInt(json, "isend", 1) > 0;
        videoInfo.isNew = JsonUtils.getInt(json, "isnew", 0) > 0;
        // 优先使用searchkey，其次使用hasseq，都没有时用视频名称
        if (json.has("searchkey")) {
            // Unlike the JsonUtils getters above, json.getString and json.getInt can throw a
            // JSONException, which leaves parse through its throws clause.
            videoInfo.searchKey = json.getString("searchkey");
        } else if (json.has("hasseq")) {
            // A numeric hasseq becomes text, for example 3 becomes "3".
            videoInfo.searchKey = "" + json.getInt("hasseq");
        } else {
            videoInfo.searchKey = videoInfo.title;
        }
        return videoInfo;
    }
}
