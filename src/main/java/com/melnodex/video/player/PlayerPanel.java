/*
 * Declares the overlay that tracks a player: callbacks for progress, buffering, duration, video
 * size, errors, play state and ad countdown, plus setters for playlists, title, stars and
 * recommended items. setPlayer gives the panel a PlayerControl to call back into, which links the
 * two interfaces. getPlugin returns the panel's own view.
 */
package com.melnodex.video.player;

import android.view.View;

import common.base.core.callback.Callback;
import com.melnodex.video.model.MediaItem;
import com.melnodex.video.model.PagedList;
import com.melnodex.video.player.model.PlayState;

import java.util.List;

public interface PlayerPanel {

    View getPlugin();

    void onDestroy();

    void setVisible(boolean visible);

    boolean isLocked();

    boolean isSplashAdShowing();

    /**
     * Takes the countdown in seconds, while onDurationChanged takes milliseconds.
     */
    void onAdCount(int countdownSeconds);

    void onDurationChanged(int videoDurationMs);

    void setPlayer(PlayerControl player);

    void onProgress(int time);

    void onLayoutChanged();

    void setLogoVisible(boolean show);

    void onPause();

    void onResume();

    void onBufferEnd();

    void onBufferProgress(int buff);

    void doAfterAd(Callback<Object> afterAd);

    void setStars(PagedList<MediaItem> starsList, int tableId);

    void appendPlaylist(PagedList<MediaItem> itemBeanList, boolean hasMore);

    void setPlaylist(PagedList<MediaItem> itemBeanList, int index, boolean hasMore);

    void setTitle(String title);

    void onPlayStateChanged(PlayState state);

    boolean isPanelCollapsed();

    void setRecApps(List<MediaItem> recAppList);

    boolean onError(int what, int extra);

    void onVideoSizeChanged(int width, int height);
}
