package com.melnodex.video.player.impl;

import android.view.SurfaceHolder;

/**
 * 播放器基类：记录播放状态并通知监听者
 * 状态：-1 出错，0 空闲，1 准备中，2 已准备，3 暂停，4 播放中，5 播放完毕
 */
public abstract class PlayerEvent {

	protected PlayerListener listener;

	private int state = 0;

	public void setPlayerListener(PlayerListener listener) {
		this.listener = listener;
	}

	/**
	 * Stores the new state before calling the listener, so onStateChanged can read it through
	 * getState(). Without a listener only the state changes.
	 */
	protected void notifyStateChanged(int state) {
		this.state = state;
		if (listener != null)
			listener.onStateChanged(this);
	}

	/**
	 * With notify false the state goes back to idle (0) and the listener is not told.
	 */
	protected void onReset(boolean notify) {
		if (notify) {
			notifyStateChanged(0);
		} else {
			state = 0;
		}
	}

	public int getState() {
		return state;
	}

	public boolean isCompleted() {
		return state == 5;
	}

	public abstract void stop();

	public abstract void reset();

	public abstract void play();

	public abstract boolean play(String url);

	public abstract int getVideoWidth();

	public abstract int getVideoHeight();

	public abstract void setSurfaceHolder(SurfaceHolder holder);

	public interface PlayerListener {
		void onBufferingUpdate(PlayerEvent player, int percent);

		void onPrepared(PlayerEvent player);

		boolean onError(PlayerEvent player, int what, int extra);

		void onCompletion(PlayerEvent player);

		void onStateChanged(PlayerEvent player);

		void onVideoSizeChanged(PlayerEvent player, int width, int height);

		void onInfo(PlayerEvent player, int what, int extra);
	}
}
