package com.melnodex.video.request;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * API请求实体
 *
 */
public class ApiRequest {

    /**
     *协议 + 域名 + API
     */
    private String url;

    /**
     * 请求参数
     */
    private List<NameValuePair> params;

    /**
     * 头部参数
     */
    private HashMap<String, String> headers = null;

    /**
     * 缓存key
     */
    private String cacheKey;

    /**
     * 缓存有效时间，秒为单位。
     */
    private int cacheSeconds = 60 * 60 * 24;

    /**
     * 请求重试次数。
     */
    private int retryCount = 1;

    /**
     * 缓存目录
     */

    private String cacheDir;

    /**
     * @param params the params to set
     */
    public void setParams(List<NameValuePair> params) {
        this.params = params;
    }

    /**
     * @param cacheDir the cacheDir to set
     */
    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    /**
     * @return the retryCount
     */
    public int getRetryCount() {
        return retryCount;
    }

    /**
     * @return the headers
     */
    public HashMap<String, String> getHeaders() {
        return headers;
    }

    /**
     * @return the params
     */
    public List<NameValuePair> getParams() {
        return params;
    }

    /**
     * @return the cacheDir
     */
    public String getCacheDir() {
        return cacheDir;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param headers the headers to set
     */
    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }


    /**
     * @return the cacheSeconds
     */
    public int getCacheSeconds() {
        return cacheSeconds;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the key
     */
    public String getCacheKey() {
        return cacheKey;
    }

    /**
     * @param retryCount the retryCount to set
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * @param cacheKey the cacheKey to set
     */
    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    /**
     * @param cacheSeconds the cacheSeconds to set
     */
    public void setCacheSeconds(int cacheSeconds) {
        this.cacheSeconds = cacheSeconds;
    }

}
