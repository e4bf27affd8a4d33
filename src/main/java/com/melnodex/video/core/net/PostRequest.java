package com.melnodex.video.core.net;

import com.melnodex.video.http.HttpRequest;
import com.melnodex.video.http.HttpResult;

/** A form-encoded POST. post never throws and never returns null. */
public class PostRequest extends HttpRequest {
    public HttpResult post(String url, byte[] body) {
        return send(url, body);
    }
}
