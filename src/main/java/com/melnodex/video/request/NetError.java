/*
 * Integer result codes for network requests, zero for success and negative values for failure
 * kinds, plus one static slot holding the last exception. The two getters format that exception
 * and return an empty string when none is stored.
 */
package com.melnodex.video.request;

import java.io.PrintWriter;
import java.io.StringWriter;

public class NetError {
    public static final int SUCCESS = 0;
    public static final int UNKNOWN = -1;
    public static final int CONNECT_TIMEOUT_FOR_CONN = -2;// 连接前超时
    public static final int NOT_FOUND_404 = -3;
    public static final int CONNECT_TIMEOUT_FOR_IO_ERROR = -4;
    public static final int CANCEL = -5;// 取消
    public static final int NO_AVALIABLE_NETWORK_BEFORE_CONN = -6;// 无网络
    public static final int HOST_NAME_RESOLVE_ERROR = -7;// 域名解析失败
    public static final int UNCOMPRESS_ERROR = -8;// 解压缩失败。
    public static final int OPEN_CONN_ERROR = -9;// 打开连接失败。
    public static final int CONNECT_ERROR = -10;// 建立连接失败
    /**
     * Shared by all callers, so it holds only the most recently assigned exception.
     */
    public static Exception EXCEPTION;

    public static String getLastExceptionMessage() {
        if (null == EXCEPTION) {
            return "";
        } else {
            return EXCEPTION.toString();
        }
    }

    public static String getLastExceptionTrace() {
        if (null != EXCEPTION) {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            EXCEPTION.printStackTrace(printWriter);
            // The "EXCEPTION=" prefix precedes the full printed stack trace.
            return "EXCEPTION=" + writer.toString();
        }
        return "";
    }
}
