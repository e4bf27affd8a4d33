/*
 * Maps a ShortVideo's public fields to a flat JSON object and back. Both directions use the same
 * twenty keys, so parse reads exactly the keys that serialize writes. Each key matches the field
 * it carries.
 */
package com.melnodex.video.json;

import com.melnodex.video.bean.ShortVideo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import common.base.core.utils.JsonUtils;

public class ShortVideoSerializer implements ObjectSerializer<ShortVideo> {

	@Override
	public JSONObject serialize(ShortVideo shortVideo) {
		// The fields are gathered in a map and turned into a JSONObject in one step, so no
		// JSONException needs handling here.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", shortVideo.id);
		map.put("name", shortVideo.name);
		map.put("duration", shortVideo.duration);
		map.put("playcnt", shortVideo.playcnt);
		map.put("share", shortVideo.share);
		map.put("praise", shortVideo.praise);
		map.put("ctime", shortVideo.ctime);
		map.put("uid", shortVideo.uid);
		map.put("method", shortVideo.method);
		map.put("downurl", shortVideo.downurl);
		map.put("uname", shortVideo.uname);
		map.put("uavatar", shortVideo.uavatar);
		map.put("desc", shortVideo.desc);
		map.put("picl", shortVideo.picl);
		map.put("width", shortVideo.width);
		map.put("height", shortVideo.height);
		map.put("snapshot", shortVideo.snapshot);
		map.put("snapwidth", shortVideo.snapwidth);
		map.put("snapheight", shortVideo.snapheight);
		map.put("md5", shortVideo.md5);
		return new JSONObject(map);
	}

	@Override
	public ShortVideo parse(JSONObject json) throws JSONException {
		// Null input gives null, which JsonListUtil.parseArray then leaves out of its list.
		if (json == null) {
			return null;
		}
		// Each field is read on its own with a default, so keys that are absent do not stop
		// parsing. Numbers fall back to 0 and text to an empty string. For example, {"id":5} gives
		// id 5, duration 0, width 0 and an empty name.
		ShortVideo shortVideo = new ShortVideo();
		shortVideo.id = JsonUtils.getInt(json,"id",0);
		shortVideo.name = JsonUtils.getString(json,"name","");
		shortVideo.duration = JsonUtils.getInt(json, "duration", 0);
		shortVideo.playcnt = JsonUtils.getInt(json, "playcnt", 0);
		shortVideo.share = JsonUtils.getInt(json, "share", 0);
		shortVideo.praise = JsonUtils.getInt(json, "praise", 0);
		shortVideo.ctime = JsonUtils.getString(json,"ctime","");
		shortVideo.uid = JsonUtils.getInt(json, "uid",0);
		shortVideo.method = JsonUtils.getInt(json, "method",0);
		shortVideo.downurl = JsonUtils.getString(json,"downurl","");
		shortVideo.uname = JsonUtils.getString(json,"uname","");
		shortVideo.uavatar = JsonUtils.getString(json,"uavatar","");
		shortVideo.desc = JsonUtils.getString(json,"desc","");
		shortVideo.picl = JsonUtils.getString(json,"picl","");
		shortVideo.width = JsonUtils.getInt(json, "width", 0);
		shortVideo.height = JsonUtils.getInt(json, "height", 0);
		shortVideo.snapshot = JsonUtils.getString(json,"snapshot","");
		shortVideo.snapwidth = JsonUtils.getInt(json, "snapwidth", 0);
		shortVideo.snapheight = JsonUtils.getInt(json, "snapheight", 0);
		shortVideo.md5 = JsonUtils.getString(json,"md5","");

		return shortVideo;
	}

}
