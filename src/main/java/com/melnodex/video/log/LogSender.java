/*
 * Sends a key/value log request over HTTP on a new background thread for each call. The value is
 * UTF-8 URL-encoded into the param field, and the key falls back to package name plus version when
 * it is empty. The caller's param string is appended unencoded, and the response is discarded.
 */
package com.melnodex.video.log;

import com.melnodex.video.DuoVideoLib;
import com.melnodex.video.http.HttpUtil;
import common.lib.base.log.Logger;
import lib.common.core.text.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LogSender {

    public static String LOG_URL = "https://log.vendor.example/log.php?";

    public static void sendLog(String key, String value, String param) {
        Logger.log("play_log", "send log, key:" + key +
                ", value:" + value + ", param:" + param);
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                String encodeValue = "";
                try {
                    // If encoding fails, an empty param value is sent.
                    encodeValue = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                sb.append(LOG_URL).append("type=keyvalue")
                        .append("&key=").append(StringUtils.isEmpty(key) ? DuoVideoLib.PACKAGE_NAME + "_" + DuoVideoLib.VERSION : key)
                        .append("&param=").append(encodeValue)
                        .append(param);
                String url = sb.toString();
                Logger.log("play_log", "send log, url:" + url);
                HttpUtil.fetchBytes(url);
            }
        }).start();
    }
}
