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
	public void onStart();

	/**
	 * 缓存进度
	 */
	public void onProgress(int percentage);

	/**
	 * 时长
	 */
	public void onDuration(long duration);

	/**
	 * 如果视频发生变化
	 * @param videoUri   视频地址
	 */
	public void onVideoChanged(Uri videoUri);

	/**
	 * 视频Uri设置
	 * @param isLocalPlayback 是否离线播放
	 */
	public void onSourceSet(Uri videoUri, boolean isLocalPlayback);

	/**
	 * 如果视频名称有变化
	 */
	public void onTitleChanged(String title);

	/**
	 * 出错
	 */
	public void onError(int what);

	/**
	 * 是否可以播放了
	 */
	public void onVideoLoaded(Uri videoUri);

	/**
	 * 设置播放位置
	 */
	public  void onSeek(int percentage);

	/**
	 * 循环改变
	 */
	public  void onLoopChanged(boolean isLooping);

}
