/*
 * Holds constants and plain data holders for a local HTTP proxy on 127.0.0.1. The string markers
 * identify request lines, response lines and the blank line that ends the headers. ProxyRequest
 * keeps the raw request line and its byte range. ProxyResponse carries a status, header bytes and
 * playback position details.
 */
package com.melnodex.video.proxy;

import android.text.TextUtils;

public class HttpProxyHelper {
    public static final String LOCAL_IP_ADDRESS = "127.0.0.1";
    /** http请求前缀. */
    public static final String HTTP_REQUEST_BEGIN = "GET ";
    public static final String HTTP_HEAD_REQUEST_BEGIN = "HEAD ";
    /** http请求GET 请求后面紧接着的字符串 */
    public static final String HTTP_REQUEST_LINE1_END = " HTTP/";
    /** http 回复的前缀 */
    public static final String HTTP_RESPONSE_BEGIN = "HTTP/";
    /** HTTP协议header结束标志 */
    public static final String HTTP_BODY_END = "\r\n\r\n";
    public static final int HTTP_PORT = 80;

    public static class ProxyRequest {
        public String requestLine;
        public boolean isHead;
        public long rangeStart;
        public long rangeEnd;

        /**
         * An empty request line leaves isHead at its current value.
         */
        public void checkHeadMethod() {
            if (TextUtils.isEmpty(requestLine)) {
                return;
            }
            isHead = requestLine.startsWith(HTTP_HEAD_REQUEST_BEGIN);
        }

        /**
         * Replaces the exact text "bytes=start-end" with "bytes=start-size". With start 0, end 100
         * and size 5000, "bytes=0-100" becomes "bytes=0-5000". If that text is absent, the line
         * stays the same but rangeEnd is still set to size.
         */
        public void rewriteRange(long size) {
            // Open-ended ranges, where rangeEnd is 0 or less, are left untouched.
            if (TextUtils.isEmpty(requestLine) || rangeEnd <= 0) {
                return;
            }
            requestLine = requestLine.replace("bytes=" + rangeStart + "-" + rangeEnd, "bytes=" + rangeStart + "-" + size);
            rangeEnd = size;
        }

    }

    public static class ProxyResponse {
        public int statusCode = 200;
        public byte[] data;
        public byte[] extraBytes;
        public long duration;
        public long totalLength;
        public long position;

        @Override
        public String toString() {
            try {
                StringBuilder info = new StringBuilder();
                // The data bytes are decoded with the platform charset. Null data throws inside
                // the try, so the method returns null.
                info.append(new String(data) + "\n");
                if (extraBytes != null) {
                    info.append("other is " + extraBytes.length + "\n");

                } else {
                    info.append("other is null\n");
                }
                info.append("position:" + position + "\n");
                info.append("duration:" + duration + "\n");
                return info.toString();
            } catch (Exception e) {
            }
            return null;
        }

    }
}
