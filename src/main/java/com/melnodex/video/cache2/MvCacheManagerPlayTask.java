/*
 * A bus task that registers a file for the current item of the owning CacheFileTask's manager. For
 * an MP4 suffix, it first deletes that item's MP4L cache entry, then passes the suffix and the
 * file path to checkTask.
 */
package com.melnodex.video.cache2;

import com.melnodex.video.core.ManagerProvider;
import com.melnodex.video.event.EventBus;

class MvCacheManagerPlayTask extends EventBus.Task {
    final CacheFileTask cacheFileTask;
    final String filePath;

    MvCacheManagerPlayTask(CacheFileTask cacheFileTask, String filePath) {
        this.cacheFileTask = cacheFileTask;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        if ("MP4".equals(this.cacheFileTask.suffix))
            ManagerProvider.getCacheManager().deleteCache(this.cacheFileTask.manager.currentVideo, "MP4L");
        ManagerProvider.getCacheManager().checkTask(this.cacheFileTask.manager.currentVideo, this.cacheFileTask.suffix, this.filePath);
    }
}
