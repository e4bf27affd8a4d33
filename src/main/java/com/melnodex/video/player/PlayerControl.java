/*
 * Declares what a player exposes to its controls: its video view and original margins, seeking,
 * stop, play and toggle, retry, progress and duration, and whether seeking or pausing is allowed.
 */
package com.melnodex.video.player;

import android.view.View;

public interface PlayerControl {

    View getVideoView();

    int getOriTopMargin();

    int getOriLeftMargin();

    boolean seekTo(int pos);

    void stop();

    boolean isPlaying();

    int getPlayProgress();

    int getDuration();

    void playCurrentItem();

    void retryPlay();

    void togglePlay();

    boolean canSeek();

    boolean canPause();
}
