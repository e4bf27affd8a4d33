/*
 * Callback surface through which player logic asks its hosting UI to switch items, close, load
 * content, toggle the top bar and bind a control to a panel.
 */
package com.melnodex.video.player;

import com.melnodex.video.model.SourceType;

public interface PlayerHost {

    void onNextRequested();

    void onClose();

    void playPrevious();

    void onLoadMore();

    void next();

    /**
     * 将播放器的逻辑控制绑定到ui view.
     *
     * @param control 播放器的逻辑控制
     */
    PlayerPanel registerPlugin(PlayerControl control, SourceType sourceType);

    void setTopBarVisible(boolean visible);

    void loadCategory(int cid, boolean play);

    /**
     * 主动触发player的index切换
     */
    void playAt(int index);
}
