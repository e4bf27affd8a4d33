/*
 * Singleton that decodes response bytes with the platform default charset into a JSONObject and
 * back. parse() also copies the sign and ret fields into a ParseResult, while fromBytes() and
 * toBytes() convert plainly and return null on failure.
 */
package com.melnodex.video.response;

import common.base.core.utils.JsonUtils;
import lib.common.core.text.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将byte数组数据转换成JSONObject
 *
 */
public class JsonResponseParser implements ResponseParser<JSONObject> {
    private static JsonResponseParser INSTANCE = new JsonResponseParser();

    private JsonResponseParser() {

    }

    public static JsonResponseParser getInstance() {
        return INSTANCE;
    }

    @Override
    public ParseResult<JSONObject> parse(byte[] src) {
        ParseResult<JSONObject> parseResult = new ParseResult<>();

        String cont = new String(src);
        // Empty input yields null rather than a ParseResult, so callers must check for null.
        if (StringUtils.isEmpty(cont))
            return null;

        try {
            int scriptPos = cont.indexOf("<script");
            // Cuts the text at a trailing script tag; a tag at position 0 is kept and then fails
            // JSON parsing.
            if (scriptPos > 0) {
                cont = cont.substring(0, scriptPos);
            }
        } catch (Exception e) {
        }

        try {
            JSONObject out = new JSONObject(cont);
            parseResult.data = out;
            parseResult.sign = JsonUtils.getString(out, "sign", "");
            // 200 is passed as the fallback when the object has no ret.
            parseResult.ret = JsonUtils.getInt(out, "ret", 200);
        } catch (JSONException e) {
            // On a parse failure data stays null and ret keeps its default 0.
            parseResult.sign = null;
        }
        return parseResult;
    }

    @Override
    public JSONObject fromBytes(byte[] src) {
        String src_str = new String(src);
        if (StringUtils.isEmpty(src_str))
            return null;

        try {
            JSONObject jsonObj = new JSONObject(src_str);
            return jsonObj;
        } catch (Exception e) {
            return null;
        }

    }

    @Override
    public byte[] toBytes(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        byte[] data = null;
        try {
            data = obj.toString().getBytes();
        } catch (OutOfMemoryError e) {
            return null;
        }
        return data;
    }


}
