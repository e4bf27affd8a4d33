package com.melnodex.video.download;

/**文件下载状态枚举*/
public enum DownloadState {
    WAITING, //等待
    PREPARING, // 准备状态
    COMPELETED, //下载完成
    DOWNLODING,
    FAILED, //失败
    PAUSE,//暂停
    DELET
}
