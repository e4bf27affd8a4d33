/*
 * Collects constants and callback contracts for a player: integer codes for notifications, error
 * types and error values, action-name strings for notifications and controls, and listener
 * interfaces for item, control, play-state, event, completion and toggle callbacks. No type here
 * holds state. PlayerEventAdapter gives an empty body for every PlayerEventListener method, so a
 * listener can override only the events it needs.
 */
package com.melnodex.video.player.model;

import com.melnodex.video.model.MediaItem;

public class AdConfig {

    /**
     * Three groups reuse the same small numbers: NOTIFY_* runs 0 to 2, ERROR_TYPE_* 0 to 5 and
     * ERROR_VALUE_* 1 to 9. For example, 2 means NOTIFY_STATUS_CHANGED, ERROR_TYPE_NETWORK or
     * ERROR_VALUE_FILE_DELETED, so the group must come from context, and a new code only has to be
     * unique within its own group.
     */
    public static class PlayerCodes {

        /**
         * 音频准备中提醒
         */
        public static final int NOTIFY_PREPARING = 0;

        /**
         * 音频准备好提醒
         */
        public static final int NOTIFY_PREPARED = 1;

        /**
         * 状态有变化提醒
         */
        public static final int NOTIFY_STATUS_CHANGED = 2;

        /**
         * Music类型的异常
         */
        public static final int ERROR_TYPE_MUSIC = 0;

        /**
         * ASL异常类型
         */
        public static final int ERROR_TYPE_ASL = 1;

        /**
         * 网络异常类型
         */
        public static final int ERROR_TYPE_NETWORK = 2;

        /**
         * 文件异常类型
         */
        public static final int ERROR_TYPE_IO = 3;

        /**
         * 未知异常类型
         */
        public static final int ERROR_TYPE_UNKNOWN = 4;

        /**
         * 异常退出类型
         */
        public static final int ERROR_TYPE_EXIT_UNKNOWN = 5;

        /**
         * 未知异常
         */
        public static final int ERROR_VALUE_UNKNOWN = 1;

        /**
         * 文件已删除异常
         */
        public static final int ERROR_VALUE_FILE_DELETED = 2;

        /**
         * 解码异常
         */
        public static final int ERROR_VALUE_CANNOT_DECODE = 3;

        /**
         * 无资源异常
         */
        public static final int ERROR_VALUE_NO_RESOURCE = 4;

        /**
         * 无音乐异常
         */
        public static final int ERROR_VALUE_NO_MUSIC = 5;

        /**
         * 无加载异常
         */
        public static final int ERROR_VALUE_NO_LOAD = 6;

        /**
         * 无空间异常
         */
        public static final int ERROR_VALUE_NO_SPACE = 7;

        /**
         * ASL异常
         */
        public static final int ERROR_VALUE_ASL = 8;

        /**
         * Loader异常
         */
        public static final int ERROR_VALUE_LOADER = 9;

        /**
         * 确定已退出时的状态说明
         */
        public static final String EXIT_KILL = "kill_process";

    }

    /**
     * These share their prefix with ControlActions, but every value across both classes is
     * distinct, so an exact string match tells each action apart.
     */
    public static class NotifyActions {
        /**
         * 只更新状态
         */
        public static final String NOTIFY = "melnodex.child.story.notify";

        /**
         * 只更新缓存
         */
        public static final String BUFFERRING = "melnodex.child.story.bufferring";

        /**
         * 更新进度
         */
        public static final String PROGRESS = "melnodex.child.story.progress";

        /**
         * 更新资源错误
         */
        public static final String ERROR = "melnodex.child.story.error";
    }

    public static class ControlActions {
        public static final String PLAY = "melnodex.child.story.play";
        public static final String PAUSE = "melnodex.child.story.pause";
        public static final String STOP = "melnodex.child.story.stop";
        public static final String SEEK = "melnodex.child.story.seek";
        public static final String NEXT = "melnodex.child.story.next";
        public static final String PREV = "melnodex.child.story.prev";
        public static final String EXIT = "melnodex.child.story.exit";
        /**
         * FORCE_NEXT is its own value, separate from NEXT, so string comparison treats the two as
         * different actions.
         */
        public static final String FORCE_NEXT = "melnodex.child.story.forcenext";
    }

    public interface Callback {
        void onItemSelected(MediaItem item);

        void onItemResult(int videoId, int status, MediaItem item);
        void onItemRemoved(MediaItem item);
    }

    public interface ControlListener {
        void onControlShow();

        void onControlHide();
    }

    public interface PlayStateListener {
        void onPlayStart();

        void onPlayStop();
    }

    /**
     * Most methods take a success flag first; onPlayInfo instead reports position, duration,
     * secondary progress and bit rate as longs, together with the play-when-ready and buffering
     * flags.
     */
    public interface PlayerEventListener {

        public abstract void onStart();

        public abstract void onPlayInfo(MediaItem item, long position, long duration,
                                        long secondaryProgress, long bitRate, boolean playWhenReady, boolean buffering);

        public abstract void onTimeUpdate(boolean success, long timeMillis);

        void onSeek(boolean success, long timeMillis);

        void onStateChanged(boolean playWhenReady);

        void onBuffer(boolean success, long progress);

        void onLoading(boolean success);

        void onItemChanged(boolean success, MediaItem item);

        void onSizeChanged(boolean success, int videoWidth, int videoHeight, int pixelWidthHeightRatio);

        void onItemError(boolean success, MediaItem item);

        void onProgressUpdate(boolean success, long progress);
    }

    public interface CompletionListener {
        void onComplete(boolean isSuccess, MediaItem book);
    }

    public interface ToggleCallback {
        void onToggle(boolean success);
    }

    /**
     * Gives empty bodies for all eleven PlayerEventListener methods. Because it is a non-static
     * inner class, it can only be created through an AdConfig instance, as in new AdConfig().new
     * PlayerEventAdapter(), or from inside AdConfig.
     */
    public class PlayerEventAdapter implements PlayerEventListener {

        @Override
        public void onSeek(boolean success, long timeMillis) {

        }

        @Override
        public void onProgressUpdate(boolean success, long progress) {

        }

        @Override
        public void onStart() {

        }

        /**
         * Arguments arrive in the interface's order: item, position, duration, secondary progress,
         * bit rate, play-when-ready and buffering. The positions match that order whatever the
         * parameter names here say.
         */
        @Override
        public void onPlayInfo(final MediaItem item, final long mediaId, final long mediaLength,
                               final long timeStamp, final long bps,
                               final boolean playWhenReady, final boolean buffering) {
        }

        @Override
        public void onTimeUpdate(final boolean success, final long timeMilliss) {
        }

        @Override
        public void onStateChanged(final boolean on) {
        }

        @Override
        public void onBuffer(final boolean buf, final long bufferedPosition) {

        }

        @Override
        public void onLoading(final boolean loading) {

        }


        @Override
        public void onItemChanged(final boolean success, final MediaItem item) {
        }


        @Override
        public void onSizeChanged(boolean success, int videoWidth, int videoHeight, int pixelWidthHeightRatio) {

        }

        @Override
        public void onItemError(final boolean success, final MediaItem item) {

        }
    }

}
