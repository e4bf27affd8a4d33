/*
 * Creates a DataRequest typed for JSONObject results, wired to the parser returned by
 * JsonResponseParser.getInstance().
 */
package com.melnodex.video.request;

import org.json.JSONObject;

import com.melnodex.video.response.JsonResponseParser;

/**
 * DataRequest实例工厂。
 * 
 */
public class RequestFactory {

	/**
	 * 创建JSON类型的DataRequest。
	 * 
	 * @return 创建好的JSON类型的DataRequest。
	 */
	public static DataRequest<JSONObject, JsonResponseParser> createJsonRequest() {
		return new DataRequest<JSONObject, JsonResponseParser>(JsonResponseParser.getInstance());
	}
}
