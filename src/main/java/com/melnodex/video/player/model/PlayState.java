package com.melnodex.video.player.model;

public enum PlayState {
    ADSHOW,  // 播放前广告显示
    STOPPED,// 停止
    PAUSED, // 暂停
    PLAYING, // 正在播放
    BUFFERING, // 正在往自身缓存
    PREPAREING, // 正在往文件缓存
    PREPARED,   // 成功加载了文件
    TRACKEND,   // 初始完成
    SEEKING,        // seek操作
    DLOADCOMPELETE, // 文件缓存完毕
    ERROR, //error case
    COMPLETED, //播放结束
}
