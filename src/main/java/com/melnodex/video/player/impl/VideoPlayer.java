/*
 * Wraps an Android MediaPlayer behind MediaController.MediaPlayerControl, keeping the state the
 * player is actually in (playState) apart from the state the caller asked for (targetState).
 * Setting the uri, a SurfaceHolder or a Surface calls openVideo, which builds a fresh player and
 * prepares it asynchronously once a uri, a display target and a context are all present;
 * setContext does not trigger opening, so it must come first. The inner listener classes receive
 * the player's callbacks, update the shared state fields, call notifyStateChanged and forward
 * events to the inherited listener. When preparation finishes, a remembered seek is applied and
 * playback starts if start was requested earlier.
 */
package com.melnodex.video.player.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.MediaController;

import common.lib.base.log.Logger;

import java.io.IOException;

@SuppressLint("NewApi")
public final class VideoPlayer extends PlayerEvent implements MediaController.MediaPlayerControl {

	private static final String LOG_TAG = "SystemVideoPlayer";
	private int bufferPercentage;
	/**
	 * Set when ErrorListener returns false, so the completion callback that follows is not
	 * mistaken for a stream that stopped early; only reset() clears it.
	 */
	private boolean errorReported;
	// settable by the client
	private Uri uri;

	// 整体画面尺寸
	private int videoWidth;
	private int videoHeight;
	// All the stuff we need for playing and showing a video

	private SurfaceHolder surfaceHolder = null;
	private Surface surface = null;

	// 实际播放器，被包装。
	private MediaPlayer mediaPlayer = null;

	// 当前状态机
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PAUSED = 3;
	private static final int STATE_PLAYING = 4;
	private static final int STATE_COMPLETED = 5;

	/**
	 * playState is what the player has reached; targetState is what the caller last requested, and
	 * onPrepared reads it to start playback that was asked for before preparation ended.
	 */
	private int playState = STATE_IDLE;
	private int targetState = STATE_IDLE;

	private Context context;
	/**
	 * Zero means nothing is pending, so a seek to position 0 before preparation is not remembered.
	 */
	private int pendingSeekPosition;// 如果指定了当前位置，则先记住，然后等prepared了，再执行此操作。

	protected boolean autoPlay = true;

	private boolean pausable;
	private boolean seekForward;
	private boolean seekBackward;
	/**
	 * -1 means not yet known; getDuration fills it lazily from the player.
	 */
	private int cachedDuration;

	private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new BufferingUpdateListener();
	private MediaPlayer.OnCompletionListener completionListener = new CompletionListener();

	private MediaPlayer.OnErrorListener errorListener = new ErrorListener();
	MediaPlayer.OnPreparedListener preparedListener = new PreparedListener();
	MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new VideoSizeListener();
	private MediaPlayer.OnSeekCompleteListener seekCompleteListener = null;

	public static VideoPlayer create() {
		return new VideoPlayer();
	}

	/**
	 * True only with a live player in PREPARED, PAUSED, PLAYING or COMPLETED, the states where
	 * querying or controlling the player is allowed.
	 */
	private boolean isPlaybackStateValid() {
		boolean ret = true;

		// Can we play back yet?
		if (mediaPlayer == null || playState == STATE_ERROR || playState == STATE_IDLE || playState == STATE_PREPARING)
			ret = false;

		return ret;
	}

	// *****************以下接口在mediaplayercontrol接口要求做

	@Override
	public boolean canPause() {
		return pausable;
	}

	@Override
	public boolean canSeekBackward() {
		return seekBackward;
	}

	@Override
	public boolean canSeekForward() {
		return seekForward;
	}

	@Override
	public int getBufferPercentage() {
		if (mediaPlayer != null)
			return bufferPercentage;

		return 0;
	}

	@Override
	public int getCurrentPosition() {

		if (isPlaybackStateValid()) {
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	@Override
	public int getDuration() {
		if (isPlaybackStateValid()) {
			// The first valid call stores the player's value, e.g. 95000 ms, and later calls reuse
			// it; a result of 0 or -1 is not cached, so the player is asked again next time.
			return (cachedDuration > 0) ? cachedDuration : (cachedDuration = mediaPlayer.getDuration());
		}
		// Outside a valid state the cache is dropped so a newly opened video re-queries its own
		// duration.
		cachedDuration = -1;
		return -1;
	}

	@Override
	public void stop() {
		releasePlayer(true);
	}

	@Override
	public boolean isPlaying() {
		return isPlaybackStateValid() ? mediaPlayer.isPlaying() : false;
	}

	@Override
	public void reset() {
		errorReported = false;
		release();
		onReset(true);
	}

	@Override
	public void play() {
		start();
	}

	public int getTargetState() {
		return targetState;
	}

	public void release() {
		releasePlayer(true);
	}

	@Override
	public void pause() {
		// Only a playing player is paused, but the target is always recorded so a player still
		// preparing will not start by itself in onPrepared.
		if (isPlaybackStateValid() && mediaPlayer.isPlaying()) {
			try {
				mediaPlayer.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
			playState = STATE_PAUSED;
			Logger.log(LOG_TAG, "pause, set play state : paused");
			notifyStateChanged(playState);
		}
		targetState = STATE_PAUSED;
	}

	@Override
	public void seekTo(int i) {

		// Before preparation the position is remembered and replayed by onPrepared or start.
		if (isPlaybackStateValid()) {
			try {
				mediaPlayer.seekTo(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
			pendingSeekPosition = 0;
		} else {
			pendingSeekPosition = i;
		}
	}

	@Override
	public void start() {
		if (isPlaybackStateValid()) {
			// A seek remembered before preparation is applied before playback begins.
			if (pendingSeekPosition > 0)
				seekTo(pendingSeekPosition);
			try {
				mediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			playState = STATE_PLAYING;
			Logger.log(LOG_TAG, "start play, set play state : playing");
			notifyStateChanged(playState);
		}
		// Recorded even when the player is not ready, so onPrepared starts playback later.
		targetState = STATE_PLAYING;
	}

	@Override
	public int getVideoWidth() {
		return videoWidth;
	}

	@Override
	public int getVideoHeight() {
		return videoHeight;
	}

	public boolean isAttachedTo(Context other) {
		return context != null && context == other;
	}

	public void setContext(Context ctx) {
		this.context = ctx;
	}

	/**
	 * 释放系统播放器资源
	 **/
	private void releasePlayer(boolean clearTargetState) {

		// openVideo passes false so a start() requested before the surface or uri arrived survives
		// the reopen; stop and release pass true.
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				// Failures from release are ignored and the field is cleared regardless, so the
				// instance is never reused.
				mediaPlayer.release();
			} catch (Exception e2) {
			}
			mediaPlayer = null;
			playState = STATE_IDLE;
			if (clearTargetState)
				targetState = STATE_IDLE;
			Logger.log(LOG_TAG, "release, set play state : idle");
			notifyStateChanged(playState);
		}

	}

	/**
	 * Example: size 1920 with AT_MOST 1080 gives 1080, EXACTLY 720 gives 720, UNSPECIFIED gives
	 * 1920.
	 */
	public int getDefaultSize(int size, int measureSpec) {
		int result = size;

		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);

		switch (specMode) {
		case View.MeasureSpec.UNSPECIFIED:
		default:
			result = size;
			break;
		case View.MeasureSpec.AT_MOST:
			result = Math.min(size, specSize);
			break;
		case View.MeasureSpec.EXACTLY:
			result = specSize;
		}

		return result;

	}

	/**
	 * Attached only in openVideo, so it takes effect on the next player created.
	 */
	public void setSeekCompleteListener(MediaPlayer.OnSeekCompleteListener onSeekCompleteListener) {
		this.seekCompleteListener = onSeekCompleteListener;

	}

	public void setUri(Uri url) {
		this.uri = url;
		// A new source drops any seek remembered for the old one.
		this.pendingSeekPosition = 0;
		openVideo();
	}

	@Override
	public void setSurfaceHolder(SurfaceHolder holder) {
		this.surfaceHolder = holder;

		// A new holder reopens the video on it; a null holder stops and releases playback.
		if (holder != null) {
			openVideo();
			return;
		}

		stop();

	}

	public void setVideoPath(String surl) {
		setUri(Uri.parse(surl));
	}

	public void setSurface(Surface surface) {
		this.surface = surface;
		if (surface != null)
			openVideo();
		else
			stop();

	}

	private void openVideo() {

		// Any of the three still missing makes this a no-op; the setter that supplies the last one
		// triggers the open.
		if (uri == null || (surfaceHolder == null && surface == null) || context == null)
			return;

		// release the old systemplayer
		releasePlayer(false);
		try {
			mediaPlayer = new MediaPlayer();
			// 传递prepared，完成和size变化的处理
			mediaPlayer.setOnPreparedListener(preparedListener);
			mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
			// Duration is unknown until the new source is prepared.
			cachedDuration = -1;
			mediaPlayer.setOnCompletionListener(completionListener);
			mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
			mediaPlayer.setOnErrorListener(errorListener);
			bufferPercentage = 0;
			mediaPlayer.setDataSource(context, uri);
			// A SurfaceHolder takes precedence when both a holder and a Surface are set.
			if (surfaceHolder != null)
				mediaPlayer.setDisplay(surfaceHolder);
			else
				mediaPlayer.setSurface(surface);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);
			if (null != seekCompleteListener) {
				mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
			}
			// 异步准备，然后由监听器通知
			mediaPlayer.prepareAsync();
			playState = STATE_PREPARING;
			notifyStateChanged(playState);
		} catch (IOException ex) {
			Log.w(LOG_TAG, "Unable to open content: " + uri, ex);
			playState = STATE_ERROR;
			targetState = STATE_ERROR;
			notifyStateChanged(playState);
			// Errors from setup go through the same path as player errors; the what code is
			// MEDIA_ERROR_UNKNOWN, so the handler does not swallow it.
			errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		} catch (IllegalArgumentException ex) {
			Log.w(LOG_TAG, "Unable to open content: " + uri, ex);
			playState = STATE_ERROR;
			targetState = STATE_ERROR;
			notifyStateChanged(playState);
			errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		} catch (Exception ex) {
			playState = STATE_ERROR;
			targetState = STATE_ERROR;
			notifyStateChanged(playState);
			errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			// The stored size is read back from the player, while the listener receives the
			// callback's own width and height.
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();
			if (listener != null)
				listener.onVideoSizeChanged(VideoPlayer.this, width, height);
		}
	}

	class PreparedListener implements MediaPlayer.OnPreparedListener {

		@Override
		public void onPrepared(MediaPlayer mediaPlayer) {

			playState = STATE_PREPARED;
			Logger.log(LOG_TAG, "onPrepared, set play state : prepared");
			notifyStateChanged(playState);

			// Pausing and seeking are reported as possible only once the player has prepared.
			seekForward = seekBackward = pausable = true;

			videoWidth = mediaPlayer.getVideoWidth();
			videoHeight = mediaPlayer.getVideoHeight();

			// 检测状态后，通知外面状态准备完毕
			if (listener != null)
				listener.onPrepared(VideoPlayer.this);
			// 准备前记下的位置和目标状态，此时执行
			if (pendingSeekPosition > 0)
				seekTo(pendingSeekPosition);
			if (targetState == STATE_PLAYING && playState != STATE_PLAYING)
				start();
		}
	}

	class ErrorListener implements MediaPlayer.OnErrorListener {

		@Override
		public boolean onError(MediaPlayer mediaPlayer, int framework_err, int impl_err) {
			Logger.log(LOG_TAG, "onError: " + framework_err + "," + impl_err);

			// (-1, 0) is swallowed without changing state
			if (framework_err == -1 && impl_err == 0) {
				Logger.log(LOG_TAG, "onError 1, return true");
				return true;
			}
			playState = STATE_ERROR;
			notifyStateChanged(playState);
			Logger.log(LOG_TAG, "onError, set play state : error");
			targetState = STATE_ERROR;

			/* If an error handler has been supplied, use it and finish. */
			if (listener != null) {
				// A listener returning true also suppresses the completion callback.
				if (listener.onError(VideoPlayer.this, framework_err, impl_err)) {
					Logger.log(LOG_TAG, "onError 2, return true");
					return true;
				}
			}

			Logger.log(LOG_TAG, "onError 3, return false, will cause oncompletion");

			// Returning false makes MediaPlayer call the completion listener next; this flag marks
			// that call as error-driven.
			errorReported = true;

			return false;
		}

	}

	class CompletionListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {

			int dur = getDuration();
			Logger.log(LOG_TAG, "onCompletion, 收到播放完毕的通知, curpos:" + getCurrentPosition() + ",duration:" + dur);

			// Example: duration 600000 and position 300000 leave 300000 ms, over the 10000 ms
			// limit, so the listener gets an IO error and the state is not changed. After an
			// error, getDuration gives -1 and getCurrentPosition gives 0, so the difference is -1
			// and completion proceeds.
			if ((getDuration() - getCurrentPosition() > 10000) && !errorReported) {// 部分网络在网路比较差的情况下，会收到播放完毕的提示，但是并没有播放完毕。
				Logger.log(LOG_TAG, "onCompletion, 收到播放完毕的通知,但是没到真正的尾部，当做IO错误处理, 以便可以继续缓冲在线资源");
				if (listener != null)
					listener.onError(VideoPlayer.this, MediaPlayer.MEDIA_ERROR_UNKNOWN,
							MediaPlayer.MEDIA_ERROR_IO);
				return;
			}

			playState = STATE_COMPLETED;
			Logger.log(LOG_TAG, "onCompletion listener, set play state : completed");
			notifyStateChanged(playState);
			targetState = STATE_COMPLETED;

			if (listener != null)
				listener.onCompletion(VideoPlayer.this);

		}
	}

	class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// Stored so getBufferPercentage can answer between callbacks; openVideo resets it to
			// 0.
			bufferPercentage = percent;
			if (listener != null) {
				listener.onBufferingUpdate(VideoPlayer.this, percent);
			}
		}
	}

	@Override
	public boolean play(String url) {
		// start() here usually runs before preparation, so it only records the target and playback
		// begins in onPrepared, once context and a surface are also present.
		reset();
		setVideoPath(url);
		start();
		return true;
	}

	@Override
	public int getAudioSessionId() {
	    // A fixed 0 is returned rather than the player's session id.
	    return 0;
    }
}
