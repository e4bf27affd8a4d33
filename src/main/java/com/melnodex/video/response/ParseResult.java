/*
 * Carries a parsed payload along with the response's ret code and sign.
 */
package com.melnodex.video.response;

public class ParseResult<T> {
    public int ret;
    public String sign;
    public T data;
}
