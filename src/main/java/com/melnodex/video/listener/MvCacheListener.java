package com.melnodex.video.listener;

import android.net.Uri;

import com.melnodex.video.observer.Observer;

/**
 * 播放缓存时，视频更新回调的接口，用于播放MV
 */
public interface MvCacheListener extends Observer{

	/**
	 * 开始
	 */
	public void onMVPlayerPrepareBegin();

	/**
	 * 缓存进度
	 */
	public void onDownloadProgress(int value);

	/**
	 * 文件大小
	 */
	public void onGetFileSize(long fileSize);

	/**
	 * 本地已有下载文件
	 * @param downFile   文件地址
	 */
	public void onGetMVPlayerDownloadFile(Uri downFile);

	/**
	 * 本地有缓存文件
	 * @param cacheFinish 缓存是否完整
	 */
	public void onGetMVPlayerCacheFile(Uri mvUri, boolean cacheFinish);

	/**
	 * 缓存文件就绪
	 */
	public void onMessage(String msg);

	/**
	 * 出错
	 */
	public void onMVGetAntiStealingUrlError(int errorCode);

	/**
	 * 是否可以播放了
	 */
	public void onGetMVPlayerUrl(Uri mvUri);

	/**
	 * 下载出错
	 */
	public  void onDownloadError(int error);

	/**
	 * 自动停止
	 */
	public  void onMVPlayerAutoStop(boolean isFinish);

}
