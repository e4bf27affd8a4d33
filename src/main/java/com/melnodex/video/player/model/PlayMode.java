/*
 * Lists three playback orders for a media queue: ORDER, CIRCLE and SINGLE.
 */
package com.melnodex.video.player.model;

public enum PlayMode {
    /**
     * 音频播放的模式.
     */
    ORDER,
    CIRCLE,
    SINGLE,
}
