package com.melnodex.video.cache2;

import com.melnodex.video.model.MediaItem;

/**
 * 下载管理接口
 */
public interface DownloadManager {

    /* ===== 错误码常量 ===== */
    public static final int ERROR_URL_EMPTY = 1;
    public static final int ERROR_LOCALURL_EMPTY = 2;
    public static final int ERROR_NETWORK_ERROR = 3;
    public static final int ERROR_FILEIO_ERROR = 4;

    /** 取消所有下载任务 */
    public void cancelAll();

    /** 压入下载任务 */
    public boolean startTask(MediaItem model);

    /** 压入下载任务并指定下载路径 */
    public boolean startTaskWithPath(MediaItem model, String targetPath);

    /** 压入下载任务并指定下载路径和偏移量 */
    public boolean startTaskFromOffset(MediaItem model, String targetPath, long skipped);

    /** 处理本地路径判断 */
    public String resolvePath(MediaItem model, String targetPath);

    /** 是否正在执行下载任务 */
    public boolean isBusy();

    /** 指定任务是否已暂停 */
    public boolean isTaskPaused(MediaItem model);

    /** 上一次任务失败的原因 */
    public int getErrorCode();

    /** 保存下载进度 */
    public void saveTaskState(MediaItem model, String targetPath);

    /** 通知任务失败 */
    public void notifyFailure(MediaItem model, String reason);

    /** 是否有剩余任务 */
    public boolean hasPendingTasks();

    /** 暂停所有下载任务 */
    public void pauseAll();

    /** 重试指定任务 */
    public boolean retryTask(MediaItem model, String targetPath);

    /** 是否正在运行 */
    public boolean isRunning();

    /** 任务是否已经完成 */
    public boolean isTaskFinished(MediaItem model, String targetPath);

    /** 删除指定文件的下载任务 */
    public void removeTask(MediaItem model, String targetPath);

    /** 是否空闲 */
    public boolean isIdle();

    /** 停止所有任务 */
    public void stopAll();

    /** 继续所有任务 */
    public void resumeAll();

    /** 下载队列是否取消 */
    public boolean isCancelled();

}
