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
	public void onDownloadProgress(int percentage);

	/**
	 * 时长
	 */
	public void onGetFileSize(long duration);

	/**
	 * 如果视频发生变化
	 * @param videoUri   视频地址
	 */
	public void onGetMVPlayerDownloadFile(Uri videoUri);

	/**
	 * 视频Uri设置
	 * @param isLocalPlayback 是否离线播放
	 */
	public void onGetMVPlayerCacheFile(Uri videoUri, boolean isLocalPlayback);

	/**
	 * 如果视频名称有变化
	 */
	public void onMessage(String title);

	/**
	 * 出错
	 */
	public void onMVGetAntiStealingUrlError(int what);

	/**
	 * 是否可以播放了
	 */
	public void onGetMVPlayerUrl(Uri videoUri);

	/**
	 * 设置播放位置
	 */
	public  void onDownloadError(int percentage);

	/**
	 * 循环改变
	 */
	public  void onMVPlayerAutoStop(boolean isLooping);

}
