/*
 * Enumerates the failure reasons a download can record, from network and parameter errors to local
 * file, connection and transfer errors.
 */
package com.melnodex.video.download;

public enum  DownloadError {
    NETWORK_UNAVAILABLE, //无网络
    PARAM_ERROR, //参数错误
    NOT_ENOUGH_SPACE, //空间不足
    FILE_NOT_FOUND,
    FILE_IO_ERROR, //本地文件io 系列错误
    OPEN_CONNECTION_ERROR,
    PROTOCOL_ERROR,
    UNKOWN_FILE_LENGTH,
    GET_NETSTREAM_ERROR,
    DOWNLOAD_IO_ERROR,
    DOWNLOAD_WEB_ERROR

}
