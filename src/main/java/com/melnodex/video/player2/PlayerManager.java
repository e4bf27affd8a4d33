/*
 * Holds one eagerly created shared instance that owns the current PlayList and a static PlayMode.
 * The getters delegate to the play list and return -1 or null when no list exists. createPlayList
 * replaces the list, and appendToList either builds a list or extends the existing one. Both apply
 * the stored mode, and setPlayMode also pushes the mode into any existing list, so the mode
 * carries over when the list is replaced.
 */
package com.melnodex.video.player2;

import com.melnodex.video.model.MediaItem;
import com.melnodex.video.model.PagedList;
import com.melnodex.video.player.model.PlayList;
import com.melnodex.video.player.model.PlayMode;

public class PlayerManager {
    private static PlayerManager instance = new PlayerManager();


    /**
     * Static, so a mode set before any list exists is applied to every list created later.
     */
    public static PlayMode mPlayMode = PlayMode.CIRCLE;

    protected PlayList playList = null;

    public static PlayerManager getInstance() {
        return instance;
    }

    public void setPlayMode(PlayMode playMode) {
        mPlayMode = playMode;
        if (playList != null) {
            playList.setPlayMode(playMode);
        }
    }

    public int getCollectionId() {
        PlayList playlist = getPlayList();
        if (playlist != null) {
            return playlist.getCollectionId();
        }
        // -1 means no play list has been created yet.
        return -1;
    }

    public MediaItem getCurBean() {
        PlayList playlist = getPlayList();
        if (playlist != null) {
            return playlist.getCurBean();
        }
        return null;
    }

    public int getCurIndex() {
        PlayList playlist = getPlayList();
        if (playlist != null) {
            return playlist.getCurIndex();
        }
        return -1;
    }

    public PlayMode getPlayMode() {
        return mPlayMode;
    }

    public PlayList getPlayList() {
        return playList;
    }

    public MediaItem getCurrentBean() {
        PlayList playlist = getPlayList();
        if (playlist != null) {
            return playlist.getCurBean();
        }
        return null;
    }

    private boolean isPlayable() {
        return true;
    }

    public boolean createPlayList(PagedList<MediaItem> pagedList, int curIndex) {
        playList = new PlayList(new MediaItem(), pagedList, curIndex);
        // A new list does not take the previous list's mode, so the stored mode is applied here.
        playList.setPlayMode(mPlayMode);
        return true;
    }

    public void appendToList(PagedList<MediaItem> mediaList, boolean hasMore) {
        if (playList == null) {
            // The first batch builds the list with current index 0.
            playList = new PlayList(new MediaItem(), mediaList, 0);
            playList.setPlayMode(mPlayMode);
        }else {
            playList.appendList(mediaList);
        }

    }

    public void setCurIndex(int pos) {
        if (playList != null) {
            // Ignored when no play list exists.
            playList.setCurIndex(pos);
        }
    }
}
