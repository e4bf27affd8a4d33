package com.melnodex.video.listener;

/**
 * 视频播放按钮监视器
 */
public class PlayObserver implements SwitchListener{

	/**
	 * 如果自动播放发生变化
	 */
	@Override
	public void onAutoChanged(boolean isAuto) {

	}

	/**
	 * 如果播放按钮可用状态发生变化
	 */
	@Override
	public void onEnabledChanged(boolean isEnabled) {

	}

	/**
	 * 是否可见
	 */
	@Override
	public void onVisibleChanged(boolean isVisible) {

	}

}
