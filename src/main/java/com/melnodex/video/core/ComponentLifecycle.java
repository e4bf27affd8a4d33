package com.melnodex.video.core;

/**
 * 组件生命周期接口
 */
public interface ComponentLifecycle {

	/**
	 * 初始化组件
	 */
	void init();

	/**
	 * 释放组件
	 */
	void release();

}
