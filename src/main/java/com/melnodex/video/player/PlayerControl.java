package com.melnodex.video.player;

import android.view.View;

public interface PlayerControl {

    View getVideoView();

    int getOriTopMargin();

    int getOriLeftMargin();

    boolean isReady();

    boolean isBuffering();

    boolean seekTo(int pos);

    void play();

    void stop();

    boolean isPlaying();

    int getPlayProgress();

    int getDuration();

    void pausePlayback();

    void releasePlayback();


}
