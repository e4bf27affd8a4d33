/*
 * Contract for turning response bytes into typed objects and back.
 */
package com.melnodex.video.response;

/**
 * 解析byte数组数据
 */
public interface ResponseParser<T> {
    ParseResult<T> parse(byte[] src);

    T fromBytes(byte[] src);

    byte[] toBytes(T obj);

}
