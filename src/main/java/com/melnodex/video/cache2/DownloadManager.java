/*
 * Declares the contract for a video download and cache manager in which each task is identified by
 * a MediaItem together with a quality string. Callers queue tasks, resume playback-URL requests
 * from partial caches, query task and queue state, and delete cache files. After a failure,
 * callers read the reason through getErrorCode, which is compared against the integer constants
 * below.
 */
package com.melnodex.video.cache2;

import com.melnodex.video.model.MediaItem;

/**
 * 下载管理接口
 */
public interface DownloadManager {

    /* ===== 错误码常量 ===== */
    public static final int ERROR_URL_EMPTY = 1;
    /**
     * Every error code is a distinct int, so a caller can test getErrorCode() against these
     * constants with ==.
     */
    public static final int ERROR_LOCALURL_EMPTY = 2;
    /**
     * The network and file I/O codes, 3 and 4, are kept separate from the two empty-input codes, 1
     * and 2.
     */
    public static final int ERROR_NETWORK_ERROR = 3;
    public static final int ERROR_FILEIO_ERROR = 4;

    /** 取消所有下载任务 */
    public void cancelAll();

    /** 是否已有下载完成的文件 */
    public boolean isDownloaded(MediaItem model);

    /** 压入下载任务并指定下载路径 */
    public boolean startTaskWithPath(MediaItem model, String quality);

    /** 从未完成的缓存继续请求播放地址 */
    public boolean continueRequestMvPlayUrl(MediaItem model, String quality, long position);

    /** 处理本地路径判断 */
    public String resolvePath(MediaItem model, String quality);

    /** 是否正在执行下载任务 */
    public boolean isBusy();

    /** 指定任务是否已暂停 */
    public boolean isTaskPaused(MediaItem model);

    /** 上一次任务失败的原因 */
    public int getErrorCode();

    /** 保存下载进度 */
    public void saveTaskState(MediaItem model, String quality);

    /** 请求播放地址：依次找下载文件、完整缓存、未完成缓存，都没有时联网请求 */
    public void requestMvPlayUrl(MediaItem model, String quality);

    /** 是否有剩余任务 */
    public boolean hasPendingTasks();

    /** 删除全部MV缓存文件 */
    public void clearAllCacheFiles();

    /** 是否有该视频的缓存文件 */
    public boolean hasCacheFile(MediaItem model, String quality);

    /** 是否正在运行 */
    public boolean isRunning();

    /** 任务是否已经完成 */
    public boolean isTaskFinished(MediaItem model, String quality);

    /** 删除出错的缓存文件 */
    public void deleteBadCacheFile(MediaItem model, String quality);

    /** 是否空闲 */
    public boolean isIdle();

    /** 清除一周前的缓存文件 */
    public void autoClearOldCacheFiles();

    /** 释放缓存代理 */
    public void releaseProxy();

    /** 下载队列是否取消 */
    public boolean isCancelled();

}
