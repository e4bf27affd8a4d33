/*
 * Lists the notification kinds and maps each to the Observer subtype that receives it;
 * OBSERVER_ID_RESERVE maps to no class.
 */
package com.melnodex.video.observer;

import com.melnodex.video.listener.MvCacheListener;
import com.melnodex.video.listener.SwitchListener;

/**
 * 消息通知、回调类型
 */
public enum EventType {
    OBSERVER_ID_RESERVE {
        @Override
        public Class<? extends Observer> getObserverClass() {
            // Callers asking for this kind's receiver type get null and must handle that.
            return null;
        }
    },

    OBSERVER_PLAY {
        @Override
        public Class<? extends Observer> getObserverClass() {
            return SwitchListener.class;
        }
    },

    OBSERVER_MVCACHE {
        @Override
        public Class<? extends Observer> getObserverClass() {
            return MvCacheListener.class;
        }
    };

    /**
     * Package-private, so only code in this package can resolve an event's listener class.
     */
    abstract Class<? extends Observer> getObserverClass();
}
