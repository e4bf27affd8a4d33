package com.melnodex.video.listener;

import com.melnodex.video.observer.Observer;

/**
 * MV播放按钮状态接口
 */
public interface SwitchListener extends Observer{

	/**
	 * 如果自动播放发生变化
	 */
	public void onAutoChanged(boolean isAuto);

	/**
	 * 如果播放按钮可用状态发生变化
	 */
	public void onEnabledChanged(boolean isEnabled);

	/**
	 * 是否可见
	 */
	public void onVisibleChanged(boolean isVisible);

}
