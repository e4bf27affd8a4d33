package com.melnodex.video.player;

import com.melnodex.video.model.SourceType;

public interface PlayerHost {

    /**
     * 将播放器的逻辑控制绑定到ui view.
     *
     * @param control 播放器的逻辑控制
     */
    PlayerPanel bindUi(PlayerControl control, SourceType sourceType);

    /**
     * 改变index
     */
    void setIndex(int index);

    /**
     * 主动触发player的index切换
     */
    void playIndex(int index, boolean showFullScreenBtn);

    void setAutoPlay(boolean isAuto);

    void pause();

    void stop();

    void resume();

    void next();


    void release();


}
