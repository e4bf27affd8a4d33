/*
 * Builds the local mp4 path for one media item and announces it through the event bus in two
 * steps. It first posts a play task, then notifies cache observers with a callback. That callback
 * updates the manager's requestPending, canPlay and ready fields and hands the listener the path.
 */
package com.melnodex.video.cache2;

import com.melnodex.video.storage.ConfigStrings;
import com.melnodex.video.event.EventBus;
import com.melnodex.video.observer.EventType;
import com.melnodex.video.listener.MvCacheListener;
import com.melnodex.video.model.MediaItem;

class CacheFileTask implements Runnable {
    final MvCacheManager manager;
    final MediaItem item;
    final String suffix;

    CacheFileTask(MvCacheManager manager, MediaItem item, String suffix) {
        this.manager = manager;
        this.item = item;
        this.suffix = suffix;
    }


    @Override
    public void run() {
        // Example: tableId 42 and suffix "hd" give the download directory followed by 42_hd.mp4.
        // The same name is passed to both events below.
        String fileName = ConfigStrings.getDir(ConfigStrings.DIR_DOWNLOAD) + item.tableId + "_" + suffix + ".mp4";

        MvCacheManagerPlayTask playTask = new MvCacheManagerPlayTask(this, fileName);
        EventBus.getInstance().post(playTask);

        CacheCompleteCallback completeCallback = new CacheCompleteCallback(this, fileName);
        EventBus.getInstance().notifyObservers(EventType.OBSERVER_MVCACHE, completeCallback);

    }


    class CacheCompleteCallback extends EventBus.EventCallback<MvCacheListener> {
        final CacheFileTask cacheFileTask;
        final String fileName;

        CacheCompleteCallback(CacheFileTask task, String fileName) {
            cacheFileTask = task;
            this.fileName = fileName;
        }

        @Override
        public void call(MvCacheListener l) {
            // The flags are written before onMessage, so a listener that reads the manager sees
            // the request as finished and playback as allowed.
            cacheFileTask.manager.requestPending = false;
            cacheFileTask.manager.canPlay = true;
            cacheFileTask.manager.ready = false;

            l.onMessage(fileName);
        }

    }

}
