package com.melnodex.video.listener;

import android.net.Uri;

/**
 * MvCacheListener 的空实现
 */
public class PlaybackListenerAdapter implements MvCacheListener{

	/**
	 * 开始
	 */
	@Override
	public void onMVPlayerPrepareBegin() {
	}

	/**
	 * 缓存进度
	 */
	@Override
	public void onDownloadProgress(int percentage) {

	}

	/**
	 * 时长
	 */
	@Override
	public void onGetFileSize(long duration) {

	}

	/**
	 * 如果视频发生变化
	 * @param videoUri   视频地址
	 */
	@Override
	public void onGetMVPlayerDownloadFile(Uri videoUri) {

	}

	/**
	 * 视频Uri设置
	 * @param isLocalPlayback 是否离线播放
	 */
	@Override
	public void onGetMVPlayerCacheFile(Uri videoUri, boolean isLocalPlayback) {

	}

	/**
	 * 如果视频名称有变化
	 */
	@Override
	public void onMessage(String title) {

	}

	/**
	 * 出错
	 */
	@Override
	public void onMVGetAntiStealingUrlError(int what) {

	}

	/**
	 * 是否可以播放了
	 */
	@Override
	public void onGetMVPlayerUrl(Uri videoUri){

	}

	/**
	 * 设置播放位置
	 */
	@Override
	public void onDownloadError(int percentage) {

	}

	/**
	 * 循环改变
	 */
	@Override
	public void onMVPlayerAutoStop(boolean isLooping) {

	}

}
