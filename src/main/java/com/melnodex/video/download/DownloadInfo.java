/*
 * Holds the mutable progress of one media item's download, including its state, byte counts, error
 * and a percent value, with path, name and URL read from the item. Every string getter returns an
 * empty string when no item is set.
 */
package com.melnodex.video.download;

import com.melnodex.video.model.MediaItem;

import lib.common.core.text.StringUtils;

/**
 * 下载信息
 */
public class DownloadInfo {
    private MediaItem video;

    public DownloadError error;
    public Exception exception;
    public DownloadState state = DownloadState.PREPARING;
    public long downloaded = 0;
    public long total = 0;

    private int progress = 0;

    public DownloadInfo(MediaItem v) {
        video = v;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public MediaItem getVideo() {
        return video;
    }

    public String getFilePath() {
        if (video == null)
            return "";

        return video.subtitle;
    }

    public String getName() {
        if (video == null)
            return "";
        return video.title;
    }

    /**
     * Clamps the stored percent into 0..100, so 150 reads as 100 and -5 as 0.
     */
    public int getProgress() {
        if (progress <= 0)
            return 0;
        if (progress > 100)
            return 100;
        return progress;
    }

    /**
     * Gives the file path plus ".temp", or an empty string when the file path is empty.
     */
    public String getTempPath() {
        String filePath = getFilePath();
        if (StringUtils.isEmpty(filePath))
            return "";
        return filePath + ".temp";
    }

    public String getUrl() {
        if (video == null)
            return "";
        return video.getUrl();
    }


    /**
     * The copy shares the same item, and its exception field is not carried over, so it stays
     * null.
     */
    public DownloadInfo copy() {
        DownloadInfo info = new DownloadInfo(video);
        info.state = this.state;
        info.downloaded = this.downloaded;
        info.total = this.total;
        info.progress = this.progress;
        info.error = this.error;
        return info;
    }
}
