/*
 * Performs one blocking HTTP request with HttpURLConnection and packs status, content type,
 * charset, body bytes, timing and throughput into an HttpResult. send is the shared path: execute
 * uses it for GET and subclasses pass a body for POST. Any exception becomes a failed result, and
 * the stream and connection are released in every case.
 */
package com.melnodex.video.http;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import lib.core.base.io.StreamUtils;

/** A blocking HTTP request. execute never throws and never returns null: a failure is a result with success false. */
public class HttpRequest {
    /**
     * One value, in milliseconds, serves as both the connect and the read timeout.
     */
    private int timeout = HttpUtil.SOCKET_READ_TIMEOUT;

    public void setTimeout(long millis) {
        // The long is narrowed to int, so a value above Integer.MAX_VALUE wraps to a different
        // number.
        timeout = (int) millis;
    }

    public HttpResult execute(String url) {
        return send(url, null);
    }

    /** GET when body is null, otherwise a form-encoded POST of the body. */
    protected HttpResult send(String url, byte[] body) {
        HttpResult result = new HttpResult();
        result.url = url;
        result.startTime = System.currentTimeMillis();
        HttpURLConnection con = null;
        InputStream in = null;
        try {
            // A URL that is not HTTP makes the cast throw, which the catch below turns into a
            // failed result.
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(timeout);
            con.setReadTimeout(timeout);
            if (body != null) {
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The body is written before getResponseCode, which is what sends the request and
                // waits for the reply.
                OutputStream out = con.getOutputStream();
                out.write(body);
                out.close();
            }
            result.statusCode = con.getResponseCode();
            // Only 2xx counts as success; a 304 or 404 gives false.
            result.success = result.statusCode >= 200 && result.statusCode < 300;
            result.contentType = con.getContentType() == null ? "" : con.getContentType();
            // Searched in lower case but cut from the original: "text/html; charset=UTF-8" gives
            // "UTF-8"; with no charset the field is left untouched.
            int charsetAt = result.contentType.toLowerCase().indexOf("charset=");
            if (charsetAt >= 0) {
                result.charset = result.contentType.substring(charsetAt + "charset=".length()).trim();
            }
            in = result.success ? con.getInputStream() : con.getErrorStream();
            if (in != null) {
                result.data = StreamUtils.readBytes(in);
            }
            if (!result.success) {
                result.errorMessage = "HTTP " + result.statusCode;
            }
        } catch (Exception e) {
            result.success = false;
            // String.valueOf turns a null message into the text "null".
            result.errorMessage = String.valueOf(e.getMessage());
        } finally {
            StreamUtils.closeAll(in);
            if (con != null) {
                con.disconnect();
            }
        }
        result.endTime = System.currentTimeMillis();
        // At least 1 ms avoids dividing by zero; 50,000 bytes in 200 ms give 250,000 bytes per
        // second.
        long millis = Math.max(1, result.endTime - result.startTime);
        result.bytesPerSecond = result.data == null ? 0 : result.data.length * 1000L / millis;
        return result;
    }
}
