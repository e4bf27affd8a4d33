/*
 * Holds the outcome of one HTTP fetch as public, directly assigned fields: body, status, timing,
 * error text and response metadata. DataRequest checks isSuccess and data before parsing the body,
 * and reports the whole object to its error listener on failure.
 */
package com.melnodex.video.http;

import java.io.UnsupportedEncodingException;

import lib.common.core.text.StringDecoder;

/**
 * Http返回结果
 */
public class HttpResult {
    /** 响应内容 */
    public  byte[] data;

    public  int statusCode = 0;
    public  long timestamp;
    /**
     * The chained assignment gives timestamp and createdTime the same clock reading, taken when
     * the object is built.
     */
    public  long createdTime = timestamp = System.currentTimeMillis();
    public  long startTime;
    public  long endTime;
    public  long bytesPerSecond = 0;
    public  String errorMessage = "";
    public  String url = "";
    public  String contentType = "";
    public  String charset = "";
    public  String redirectUrl = "";
    public  String etag = "";
    public  boolean success;

    /**
     * 把内容按默认UTF-8解析为字符串
     */
    public String asString() {
        return decodeString("UTF-8");
    }

    /**
     * 返回下载时间 单位:ms
     */
    public long getDuration() {

        if (this.data != null) {
            if (bytesPerSecond > 0) {
                // A positive rate takes precedence over the timestamps: 50000 bytes at 25000
                // bytes/s gives 1000 * 50000 / 25000 = 2000 ms, with integer division dropping any
                // fraction.
                return 1000 * this.data.length / bytesPerSecond;
            } else {
                return endTime - startTime;
            }
        }

        return 0;
    }

    /**
     * 返回请求是否成功
     */
    public boolean isSuccess() {
        return this.success;
    }

    /**
     * 解码字符串
     * 
     * @param charset
     *            解码编码
     * @return 解码后的字符串
     */
    public String decodeString(String charset) {
        // Null comes back for an unsuccessful result, a missing body or any decoding error.
        if (!this.isSuccess()) {
            return null;
        }
        if (this.data == null) {
            return null;
        }
        StringDecoder decoder = new StringDecoder();
        try {
            return decoder.decode(this.data, charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Throwable ignored) {
        }
        return null;
    }
}
