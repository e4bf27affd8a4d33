package com.melnodex.video.download;

/**
 * 下载过程中的事件
 */
public enum DownloadEvent {

    /**状态变化*/
    STATE_CHANGED,

    /**上报下载进度事件*/
    PROGRESS_REPORT,

    /**下载时，获取文件大小事件*/
    FILELENGTH_REPORT,

    /**下载错误事件*/
    ERROR
}
