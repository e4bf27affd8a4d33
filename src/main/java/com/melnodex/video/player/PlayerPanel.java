package com.melnodex.video.player;

import android.view.View;

import common.base.core.callback.Callback;
import com.melnodex.video.model.MediaItem;
import com.melnodex.video.model.PagedList;
import com.melnodex.video.player.model.PlayState;

import java.util.List;

public interface PlayerPanel {

    void setCallback(Callback<Object> callback);

    void setPlaybackControl(PlayerControl playerControl);

    boolean isPlayerReady();

    boolean isLocked();

    void showControls();

    void hideControls();

    boolean isControlsVisible();

    void setVisible(boolean visible);

    void setTitle(String title);

    void setVideoList(List<MediaItem> videoList);

    void setPlayIndex(int index);

    void loadPlaylist(PagedList<MediaItem> videoList, int playIndex);

    void loadPlaylistAt(PagedList<MediaItem> videoList, int playIndex, boolean isStart);

    void loadPlaylistAutoPlay(PagedList<MediaItem> videoList, boolean isAutoPlay);

    boolean isInRange(int index, int count);

    void setSize(int videoWidth, int videoHeight);

    void setVolume(int percent);

    void setFullScreen(boolean full);

    void enterFullScreen();

    void exitFullScreen();

    void setProgress(int position);

    void setBufferProgress(int progress);

    void setPlayerState(PlayState state);

    void onDestroy();

    View getPlugin();
}
