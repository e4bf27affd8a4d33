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
	public void onDownloadProgress(int value) {

	}

	/**
	 * 文件大小
	 */
	@Override
	public void onGetFileSize(long fileSize) {

	}

	/**
	 * 本地已有下载文件
	 * @param downFile   文件地址
	 */
	@Override
	public void onGetMVPlayerDownloadFile(Uri downFile) {

	}

	/**
	 * 本地有缓存文件
	 * @param cacheFinish 缓存是否完整
	 */
	@Override
	public void onGetMVPlayerCacheFile(Uri mvUri, boolean cacheFinish) {

	}

	/**
	 * 缓存文件就绪
	 */
	@Override
	public void onMessage(String msg) {

	}

	/**
	 * 出错
	 */
	@Override
	public void onMVGetAntiStealingUrlError(int errorCode) {

	}

	/**
	 * 是否可以播放了
	 */
	@Override
	public void onGetMVPlayerUrl(Uri mvUri){

	}

	/**
	 * 下载出错
	 */
	@Override
	public void onDownloadError(int error) {

	}

	/**
	 * 自动停止
	 */
	@Override
	public void onMVPlayerAutoStop(boolean isFinish) {

	}

}
