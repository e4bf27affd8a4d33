/*
 * Builds ApiRequest objects for the backend endpoints by concatenating a host, a path and query
 * parameters. The public builders pass their URL to buildRequest, which uses a one-hour cache and
 * two retries, except the config request, which calls buildRequestWithCache with its own values.
 * Cache key and cache dir are usually the query URL before common parameters are added, and
 * buildRequestWithCache then appends the shared common parameters. Those parameters are assembled
 * once from DuoVideoLib fields and reused for every request.
 */
package com.melnodex.video.request;

import com.melnodex.video.DuoVideoLib;

import lib.common.core.text.StringUtils;

/**
 * 基础API地址
 */
public class ApiUrls {
	public static String BASE_HOST = "https://api.videohost.example";

	public static String EDU_DOMAIN = "learn.videohost.example";

	public static String USERS_HOST = "https://users.videohost.example/baby/usr/userv2.php?";

	/**
	 * Concatenated once when the class initializes, so assigning EDU_DOMAIN afterwards changes
	 * neither this nor EDU_LIST_HOST.
	 */
	public static String BASE_EDU_HOST = "https://" + EDU_DOMAIN;

	public static String EDU_LIST_HOST = BASE_EDU_HOST + "/ddedu/api/v1/list.php?";

	/**
	 * Reads BASE_HOST on every call, so a reassigned BASE_HOST reaches later game requests, unlike
	 * the precomputed fields above.
	 */
	private static String gameUrlPrefix() {
		return BASE_HOST + "/baby/game.php?";
	}

	/**
	 * 60 * 60 = 3600 seconds, one hour.
	 */
	private static int DEFAULT_CACHE_SECONDS = 60 * 60;

	private static int DEFAULT_RETRY_COUNT = 2;

	/**
	 * 获取配置文件
	 *
	 * @param host
	 *            请求域名
	 * @return ApiRequest
	 */
	public static ApiRequest getConfigFromHost(String host) {
		StringBuilder result = new StringBuilder();
		result.append(host);
		result.append("/baby/game.php?");
		result.append("act=getconf");
		result.append("&did=");
		result.append(DuoVideoLib.ANDROID_ID);
		return buildRequestWithCache(result.toString(), result.toString(), 60, 2, result.toString());
	}

	/**
	 * 视频播放频道列表
	 *
	 * @return ApiRequest
	 */
	public static ApiRequest getShomeList() {
		StringBuilder result = new StringBuilder();
		result.append(gameUrlPrefix());
		result.append("act=getshome");
		return buildRequest(result.toString(), result.toString(), result.toString());
	}

	/**
	 * 获取推荐视频
	 *
	 * @return ApiRequest
	 */
	public static ApiRequest getVideoRecommend() {
		StringBuilder result = new StringBuilder();
		result.append(gameUrlPrefix());
		result.append("act=getvideorec");
		return buildRequest(result.toString(), result.toString(), result.toString());
	}

	/**
	 * 构建不带缓存的请求
	 *
	 * @return ApiRequest
	 */
	private static ApiRequest createSimpleRequest(String url) {
		// Empty key and dir make buildRequestWithCache skip every cache and retry setter, so the
		// request keeps ApiRequest's own defaults.
		return buildRequest(url, "", "");
	}

	/**
	 * 获取配置
	 *
	 * @return ApiRequest
	 */
	public static ApiRequest getConfig() {
		return getConfigFromHost(BASE_HOST);
	}

	/**
	 * 获取视频Feed流。
	 *
	 * @param pageIndex
	 *            分页Id。
	 * @param count
	 *            数量。
	 * @return ApiRequest
	 */
	public static ApiRequest getDsVideo(int pageIndex, int count) {
		StringBuilder result = new StringBuilder();
		// USERS_HOST already ends with "?", so "act=" can follow directly.
		result.append(USERS_HOST);
		result.append("act=dsvideo");
		result.append("&pg=");
		result.append(pageIndex);
		result.append("&ps=");
		result.append(count);
		return buildRequest(result.toString(), result.toString(), result.toString());
	}

	/**
	 * 教育频道的专辑列表
	 *
	 * @return ApiRequest
	 */
	public static ApiRequest eduAlbumList(int pid, int page, int count) {
		StringBuilder result = new StringBuilder();
		result.append("act=getalbumlist");
		result.append("&pid=");
		result.append(pid);
		result.append("&pg=");
		result.append(page);
		result.append("&ps=");
		result.append(count);
		// Only the URL carries EDU_LIST_HOST; the key is the bare query plus "v2" and the dir is
		// the bare query, e.g. pid 3, page 1, count 20 gives key
		// "act=getalbumlist&pid=3&pg=1&ps=20v2".
		return buildRequest(EDU_LIST_HOST + result.toString(), result.toString() + "v2", result.toString());
	}

	/**
	 * 二级列表的剧集列表。
	 *
	 * @return ApiRequest
	 */
	public static ApiRequest getSubList(int subId, int pageIndex, int count) {
		StringBuilder result = new StringBuilder();
		result.append(gameUrlPrefix());
		result.append("act=getslistv2");
		result.append("&rid=");
		result.append(subId);
		result.append("&pg=");
		result.append(pageIndex);
		result.append("&ps=");
		result.append(count);
		return buildRequest(result.toString(), result.toString(), result.toString());
	}

	/**
	 * Filled on the first getCommonParams call and reused, so later changes to the DuoVideoLib
	 * fields do not show up in URLs.
	 */
	private static StringBuilder commonParams = null;

	/**
	 * 获取公共参数
	 *
	 * @return String
	 */
	public static String getCommonParams() {
		if (commonParams == null) {
			commonParams = new StringBuilder();
			commonParams.append("&user=").append(DuoVideoLib.ANDROID_ID);
			commonParams.append("&ver=").append(DuoVideoLib.VERSION);
			commonParams.append("&pkg=").append(DuoVideoLib.PACKAGE_NAME);
			commonParams.append("&channel=").append(DuoVideoLib.UMENG_CHANNEL);
			commonParams.append("&isar=1");
			commonParams.append("&protect=1");
		}
		return commonParams.toString();
	}

	/**
	 * 公共参数拼接
	 *
	 * @param url
	 *            原始url
	 * @return String 参数封装后的url。
	 */
	public static String appendCommonParams(String url) {
		// The common parameters start with "&", so url must already hold "?" and a first
		// parameter, as every builder here provides with "act=".
		return url + getCommonParams();
	}

	/**
	 * 默认缓存构建请求。
	 *
	 * @param url
	 *            请求地址。
	 * @param cacheKey
	 *            缓存Key。
	 * @param cacheDir
	 *            缓存目录。
	 * @return ApiRequest
	 */
	private static ApiRequest buildRequest(String url, String cacheKey, String cacheDir) {
		return buildRequestWithCache(url, cacheKey, DEFAULT_CACHE_SECONDS, DEFAULT_RETRY_COUNT, cacheDir);
	}

	/**
	 * 缓存构建请求
	 *
	 * @param url
	 *            请求地址
	 * @param cacheKey
	 *            缓存Key
	 * @param cacheSeconds
	 *            缓存时间
	 * @param retryCount
	 *            重试次数
	 * @param cacheDir
	 *            缓存目录
	 * @return ApiRequest
	 */
	private static ApiRequest buildRequestWithCache(String url, String cacheKey, int cacheSeconds, int retryCount, String cacheDir) {
		ApiRequest request = new ApiRequest();
		// Common parameters go only into the URL, not the cache key, so the key does not depend on
		// user, version or channel.
		request.setUrl(appendCommonParams(url));
		// Cache seconds and retry count are set only together with a non-empty key, so an uncached
		// request also gets no retry count from here.
		if (!StringUtils.isEmpty(cacheKey)) {
			request.setCacheKey(cacheKey);
			request.setCacheSeconds(cacheSeconds);
			request.setRetryCount(retryCount);
		}
		if (!StringUtils.isEmpty(cacheDir)) {
			request.setCacheDir(cacheDir);
		}
		return request;
	}
}
