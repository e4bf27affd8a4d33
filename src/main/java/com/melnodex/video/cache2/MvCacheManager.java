/*
 * Chooses a playback source for a media item and quality by checking, in order, a file the cache
 * manager already knows, a finished proxy cache file, an unfinished cache file, and otherwise a
 * network URL that is routed through a local proxy loader. The chosen path is stored in mode. A
 * set of boolean flags is shared between the request methods and the CacheListener callbacks; the
 * class passes itself to the FileCacheProxy it creates to receive those callbacks. Results reach
 * the player only as MvCacheListener events on the EventBus. requestMvPlayUrl has to run first,
 * because it sets currentVideo, mode and the proxy that the later calls use.
 */
package com.melnodex.video.cache2;

import android.net.Uri;
import android.text.TextUtils;

import common.lib.base.file.FileUtils;
import common.lib.base.log.Logger;
import common.lib.base.net.NetworkUtil;
import common.lib.task.thread.ThreadUtil;

import com.melnodex.video.proxy.cache.CacheFilterNode;
import com.melnodex.video.proxy.cache.CacheListener;
import com.melnodex.video.proxy.cache.CacheProxy;
import com.melnodex.video.proxy.cache.FileCacheProxy;
import com.melnodex.video.proxy.ProxyLoader;
import com.melnodex.video.storage.ConfigStrings;
import com.melnodex.video.core.ManagerProvider;
import com.melnodex.video.event.EventBus;
import com.melnodex.video.observer.EventType;
import com.melnodex.video.model.MediaItem;
import com.melnodex.video.listener.MvCacheListener;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class MvCacheManager implements DownloadManager, CacheListener {

    /**
     * These proxy settings are static and volatile, so every instance and thread sees the same
     * values; in this class only setProxy writes them.
     */
    public static volatile String agentIp = "";
    public static volatile int agentPort = 0;
    public static volatile boolean useWoProxy = false;

    private static final String LOG_TAG = "Video_mvcachemgr";
    private static final long ONE_WEEK_MS = 604800000L;
    /**
     * This flag is set once and never reset here, so the old-file sweep is queued at most once
     * while the class stays loaded.
     */
    private static boolean clearScheduled = false;

    /**
     * Each mode records which source requestMvPlayUrl picked: 1 is a downloaded file, 2 a finished
     * cache, 3 an unfinished cache and 4 a network download through the proxy. Most state methods
     * branch on it.
     */
    static final int MODE_CACHED = 1;
    static final int MODE_FINISHED = 2;
    static final int MODE_UNFINISHED = 3;
    static final int MODE_DOWNLOAD = 4;

    private static String fileSuffix = ".dat";
    /**
     * deleteRecursive descends only into children ending in .dat, and it appends delaySuffix to
     * the random names it renames files to.
     */
    private static String delaySuffix = ".delay";
    private static String[] fileSuffixes = {".dat"};
    /**
     * Host number used by buildCdnUrl. It cycles through 1, 2 and 3.
     */
    private static volatile int cdnIndex = 1;

    MediaItem currentVideo;
    String currentQuality;
    ProxyLoader proxyLoader;
    CacheProxy proxyCache;
    Uri cacheUri;

    /**
     * requestPending marks a request that is waiting for the cache to complete. cacheComplete
     * means the cached bytes match the content size, and cacheActive means the proxy is writing.
     * cacheError is cleared only in saveTaskState.
     */
    boolean canPlay = false;
    boolean ready = false;
    boolean requestPending = false;
    boolean cacheComplete = false;
    boolean cacheActive = false;
    boolean cacheError = false;

    /**
     * Holds the tableId last passed to isTaskPaused, with 0 meaning none. While it matches the
     * current item, readiness is suppressed in several methods.
     */
    long lastVideoId = 0;

    int mode = MODE_DOWNLOAD;

    /**
     * The time seed is used only to make rename names in deleteRecursive.
     */
    private Random random = new Random(System.currentTimeMillis());
    /**
     * These counters count URL requests for currentId, and countRequest zeroes them when the id
     * changes. For example, the sixth download request for the same id makes okCount 6, so
     * requestMvUrl reports a network error without connecting.
     */
    private int okCount = 0;
    private int failCount = 0;
    private long currentId = 0;

    /**
     * Set by continueRequestMvPlayUrl so that repeated calls return true without preparing the
     * proxy again; requestMvPlayUrl clears it.
     */
    boolean requesting = false;

    /**
     * Acts on a request according to mode. It returns false when nothing can start, which happens
     * after a cache error with no active writing, or when finished or completed-download mode has
     * no proxy. Otherwise it returns true. isTaskFinished and saveTaskState call it.
     */
    private boolean handleRequest(final MediaItem video, final String quality) {
        // A cache error while the proxy is not writing cannot recover here, so listeners get a
        // file IO error.
        if (cacheError && !cacheActive) {
            EventBus.getInstance().notifyObservers(EventType.OBSERVER_MVCACHE, new EventBus.EventCallback<MvCacheListener>() {
                @Override
                public void call(MvCacheListener listener) {
                    listener.onDownloadError(ERROR_FILEIO_ERROR);
                }
            });
            return false;
        }
        // In cached mode, a CacheFileTask is queued on a worker thread only when the cache manager
        // says the item is not yet cached.
        if (mode == MODE_CACHED) {
            if (!ManagerProvider.getCacheManager().isCached(video, quality)) {
                ready = true;
                requestPending = true;
                ThreadUtil.execute(ThreadUtil.ThreadMode.NORMAL, new CacheFileTask(this, video, quality));
            }
        } else if (mode == MODE_FINISHED) {
            if (proxyCache == null) {
                return false;
            }
            currentVideo = video;
            currentQuality = quality;
            this.cacheComplete = true;
            proxyCache.setMvInfo(video, quality);

            // notifyCacheReady reads the finished path from the proxy on a worker thread instead
            // of on the caller's thread.
            ThreadUtil.execute(ThreadUtil.ThreadMode.NORMAL, new Runnable() {
                @Override
                public void run() {
                    notifyCacheReady(quality);
                }
            });
        } else if (mode == MODE_UNFINISHED) {
            this.requestPending = true;
            canPlay = false;
            ready = true;

            EventBus.getInstance().notifyObservers(EventType.OBSERVER_MVCACHE, new EventBus.EventCallback<MvCacheListener>() {
                @Override
                public void call(MvCacheListener listener) {
                    listener.onMVPlayerPrepareBegin();
                }
            });
        } else if (mode == MODE_DOWNLOAD) {
            // Once onCacheUpdated has seen all bytes, download mode reports readiness the same way
            // as finished mode. Otherwise it waits, and announces prepare-begin only while the
            // proxy is writing.
            if (cacheComplete) {
                if (proxyCache == null) {
                    return false;
                }
                currentVideo = video;
                proxyCache.setMvInfo(video, quality);
                ThreadUtil.execute(ThreadUtil.ThreadMode.NORMAL, new Runnable() {
                    @Override
                    public void run() {
                        notifyCacheReady(quality);
                    }
                });
            } else {
                this.requestPending = true;
                canPlay = false;
                ready = true;
                if (cacheActive) {
                    EventBus.getInstance().notifyObservers(EventType.OBSERVER_MVCACHE, new EventBus.EventCallback<MvCacheListener>() {
                        @Override
                        public void call(MvCacheListener listener) {
                            listener.onMVPlayerPrepareBegin();
                        }
                    });
                }
            }
        }
        return true;
    }

    @Override
    public void requestMvPlayUrl(final MediaItem video, final String quality) {

        if (video == null) {
            return;
        }

        // requestPending survives only when the same item and quality are requested again, so a
        // wait for a different item is dropped.
        if (currentVideo == null || currentVideo.tableId != video.tableId || !TextUtils.equals(currentQuality, quality)) {
            this.requestPending = false;
        }

        this.currentVideo = video;
        this.currentQuality = quality;
        this.requesting = false;

        // This is set true for the cached and finished branches and cleared again before the
        // unfinished and download branches.
        this.cacheComplete = true;
        Logger.debug(LOG_TAG, "name:" + video.title + ", rid:" + video.tableId + ", filesize:" + video.fileSize);
        Logger.debug(LOG_TAG, "online url:" + video.getUrl());
        //先看Cache里面有么有，有就告知已经有了

        cacheUri = ManagerProvider.getCacheManager().getCacheUri(video, quality);
        // A known downloaded or cached file wins before any proxy is created.
        if (cacheUri != null) {
            mode = MODE_CACHED;
            this.canPlay = true;
            // ready is true only when isCached reports false; isCancelled treats cached mode with
            // ready false as cancelled.
            this.ready = !ManagerProvider.getCacheManager().isCached(video, quality);

            Logger.debug(LOG_TAG, "1.本地已有下载文件，downCacheFileReturn:" + cacheUri.toString());
            EventBus.getInstance().notifyObservers(EventType.OBSERVER_MVCACHE, new EventBus.EventCallback<MvCacheListener>() {
                @Override
                public void call(MvCacheListener listener) {
                    listener.onGetMVPlayerDownloadFile(cacheUri);
                }
            });
            return;
        }

        // initProxy(false) creates the proxy on first use, prepares it for currentVideo and starts
        // the loader. If it fails, the request ends with no event sent to listeners.
        try {
            initProxy(false);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Unless this item is the one last paused through isTaskPaused, the proxy is reset before
        // it is asked for cache files.
        if (lastVideoId != video.tableId) {
            proxyCache.reset(false);
        }
        final Uri finishedUri = proxyCache.getFinishedUri();
        cacheUri = finishedUri;
        if (finishedUri != null) {
            mode = MODE_FINISHED;
            this.canPlay = true;
            this.ready = true;

            Logger.debug(LOG_TAG, "2.本地有完整缓存文件，getFinishedCacheFile:" + cacheUri.toString());
            EventBus.getInstance().notifyObservers(EventType.OBSERVER_MVCACHE, new EventBus.EventCallback<MvCacheListener>() {
                @Override
                public void call(MvCacheListener listener) {
                    listener.onGetMVPlayerCacheFile(finishedUri, true);
                }
            });
            return;
        }

        // From here on, no complete copy exists.
        this.cacheComplete = false;
        cacheUri = proxyCache.getUnfinishedUri();
        if (cacheUri != null) {
            mode = MODE_UNFINISHED;
            this.canPlay = true;
            this.ready = true;

            Logger.debug(LOG_TAG, "3.本地有未完成缓存文件，getUnfinishCacheFile:" + cacheUri.toString());
            EventBus.getInstance().notifyObservers(EventType.OBSERVER_MVCACHE, new EventBus.EventCallback<MvCacheListener>() {
                @Override
                public void call(MvCacheListener listener) {
                    listener.onGetMVPlayerCacheFile(cacheUri, false);
                }
            });
            return;
        }

        mode = MODE_DOWNLOAD;
        this.canPlay = true;
        this.ready = true;

        // For a paused item, ready stays false, so isTaskFinished returns false. For any other
        // item, the paused marker is cleared.
        if (video.tableId == lastVideoId) {
            this.ready = false;
        } else {
            lastVideoId = 0;
        }

        Logger.debug(LOG_TAG, "4.没有下载文件也没有缓存，准备下载");
        // The request is counted as a success before the URL is fetched, and the counters gate
        // requestMvUrl.
        this.countRequest(true, video.tableId);
        this.requestMvUrl(quality, video.tableId, video.getUrl());
    }

    @Override
    public boolean hasCacheFile(MediaItem video, String quality) {
        String fileName;
        String filePath;
        boolean exist;
        if (video == null || quality == null) {
            return false;
        }

        // The name is tableId-fileSize.mp4; for example, id 42 with size 1000 gives 42-1000.mp4.
        // quality is used only in the null check. The mvcache folder is checked before the
        // download folder.
        fileName = video.tableId + "-" + video.fileSize + ".mp4";
        filePath = ConfigStrings.getDir(ConfigStrings.DIR_MVCACHE) + fileName;
        exist = (new File(filePath)).exists();
        if (!exist) {
            filePath = ConfigStrings.getDir(ConfigStrings.DIR_DOWNLOAD) + fileName;
            exist = (new File(filePath)).exists();
        }
        return exist;
    }

    @Override
    public boolean isRunning() {
        // Reports ready, except when the current item is the paused one.
        if (currentVideo == null || currentVideo.tableId != lastVideoId) {
            return ready;
        }
        return false;
    }

    @Override
    public boolean isIdle() {
        // Returns true only in unfinished or download mode, and only while a request is pending.
        if (mode == MODE_UNFINISHED || mode == MODE_DOWNLOAD) {
            return requestPending;
        }
        return false;
    }


    @Override
    public void releaseProxy() {
        // The proxy and loader are dropped so the next initProxy builds new ones. mode, cacheError
        // and cacheActive are left unchanged.
        if (proxyCache != null) {
            proxyCache.release();
            proxyCache = null;
        }
        if (proxyLoader != null) {
            proxyLoader.stop();
            proxyLoader = null;
        }

        requestPending = false;
        canPlay = false;
        ready = false;
        cacheComplete = false;
        lastVideoId = 0;

        currentVideo = null;
        cacheUri = null;
    }


    @Override
    public boolean isCancelled() {
        if (mode == MODE_CACHED && !ready) {
            return true;
        }
        return false;
    }

    /**
     * bResume true, which comes from continueRequestMvPlayUrl, prepares the loader without
     * starting it; false also starts it. It throws when proxyCache exists but proxyLoader does
     * not.
     */
    private void initProxy(boolean bResume) throws Exception {
        Logger.debug(LOG_TAG, "initProxyCacheObj, bContinusPlay:" + bResume);
        if (proxyCache == null) {
            // first creation for this mv
            FileCacheProxy fileCacheProxy = new FileCacheProxy(this);
            proxyCache = fileCacheProxy;
            proxyLoader = new ProxyLoader(fileCacheProxy);
        }
        if (proxyLoader == null) {
            throw new Exception("create proxy object exception!");
        }
        proxyLoader.prepare(currentVideo, bResume);
        proxyCache.setMvInfo(currentVideo, currentQuality);
        if (!bResume) {
            proxyLoader.start();
        }
    }

    /**
     * FileUtils.clean runs on the path first. If the path still exists, a directory is walked into
     * for its .dat children only, and a file is renamed rather than deleted. For example, if
     * nextInt gives 123, the name is 123.delay; if that name is taken, another number is
     * prepended, such as -45123.delay.
     */
    private void deleteRecursive(String fileOrDirectory) {
        FileUtils.clean(fileOrDirectory);
        File fod = new File(fileOrDirectory);

        if (fod.exists()) {
            if (fod.isDirectory()) {
                for (File child : FileUtils.listFilesWithSuffix(fileOrDirectory, fileSuffixes)) {
                    deleteRecursive(child.getPath());
                }
            } else {
                // rename to a random name not yet taken in the same folder
                String path = FileUtils.getParent(fileOrDirectory) + File.separator;
                String newName = random.nextInt() + delaySuffix;
                while (FileUtils.exists(path + newName)) {
                    newName = random.nextInt() + newName;
                }
                fod.renameTo(new File(path + newName));
            }
        }

    }

    @Override
    public boolean isBusy() {
        // Returns false whenever a request is pending. Otherwise it returns true in cached or
        // finished mode, after a completed cache, or when canPlay is set.
        if (requestPending) {
            return false;
        }

        if (mode == MODE_CACHED || mode == MODE_FINISHED || cacheComplete) {
            return true;
        }

        if (canPlay) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isTaskFinished(MediaItem video, String quality) {
        // If not ready, the result is false. A pending request yields true without new work, and a
        // paused item yields false. Only in the remaining cases does handleRequest run.
        if (!ready) {
            return false;
        }

        if (requestPending) {
            return true;
        }

        if (video != null && video.tableId == lastVideoId) {
            return false;
        }
        return handleRequest(video, quality);
    }

    @Override
    public void deleteBadCacheFile(MediaItem video, String quality) {
        if (video == null || quality == null) {
            return;
        }
        String cacheFile = null;
        // The file is chosen by mode: the .mp4 in the download folder, the finished .mp4 in
        // mvcache, or the unfinished .cat in mvcache. Download mode deletes nothing.
        if (mode == MODE_CACHED) {
            cacheFile = ConfigStrings.getDir(ConfigStrings.DIR_DOWNLOAD) + video.tableId + "-" + video.fileSize + ".mp4";
        } else if (mode == MODE_FINISHED) {
            cacheFile = ConfigStrings.getDir(ConfigStrings.DIR_MVCACHE) + video.tableId + "-" + video.fileSize + ".mp4";
        } else if (mode == MODE_UNFINISHED) {
            cacheFile = ConfigStrings.getDir(ConfigStrings.DIR_MVCACHE) + video.tableId + "-" + video.fileSize + ".cat";
        }
        if (cacheFile != null) {
            File delFile = new File(cacheFile);
            if (delFile.exists()) {
                Logger.debug(LOG_TAG, "--checkCacheFileIsValid-deleted--bad--file---" + cacheFile);
                delFile.delete();
            }
        }
    }

    @Override
    public boolean isTaskPaused(MediaItem video) {

        if (video == null) {
            return false;
        }
        // The item is recorded as paused. If it is the current item, readiness is cleared and the
        // proxy's caching is broken. The method returns true for any non-null item.
        lastVideoId = video.tableId;
        if (currentVideo != null && currentVideo.tableId == lastVideoId) {
            ready = false;
            if (proxyCache != null) {
                proxyCache.breakCache();
            }
        }
        return true;
    }

    @Override
    public void clearAllCacheFiles() {
        deleteRecursive(ConfigStrings.getDir(ConfigStrings.DIR_MVCACHE));
    }

    @Override
    public void onCacheCreated(CacheFilterNode node) {
        // cacheActive is set even with no pending request, but the event and the progress reset
        // happen only for a pending one. With progress at 0, a later onProgress(0) sends nothing
        // and onProgress(1) sends 1.
        this.cacheActive = true;
        if (!requestPending) {
            return;
        }
        this.progress = 0;

        Logger.debug("CacheDown", "---startCacheFile---" + node.toString());
        EventBus.getInstance().notifyObservers(EventType.OBSERVER_MVCACHE, new EventBus.EventCallback<MvCacheListener>() {
            @Override
            public void call(MvCacheListener listener) {
                listener.onMVPlayerPrepareBegin();
            }
        });
    }

    public void countRequest(Boolean success, long targetId) {
        // When the id changes, both counters start over from zero before this call is counted.
        if (currentId != targetId) {
            currentId = targetId;
            okCount = 0;
            failCount = 0;
        }
        if (success) {
            okCount++;
        } else {
            failCount++;
        }
    }

    @Override
    public void saveTaskState(MediaItem video, String quality) {
        // progress -1 lets the next onProgress value through, and the paused id is cleared. A
        // prior cache error is cleared together with a proxy reset, so handleRequest does not stop
        // at the error check. Pending is then forced and canPlay cleared before handleRequest
        // runs.
        this.progress = -1;
        lastVideoId = 0;
        if (cacheError && proxyCache != null) {
            cacheError = false;
            proxyCache.reset(false);
        }
        requestMvPlayUrl(video, quality);
        this.requestPending = true;
        canPlay = false;
        handleRequest(video, quality);
    }

    /**
     * Builds a URL on the current host number, then advances it. For example, with cdnIndex 3 the
     * host number is 3 and the index wraps to 1 for the next call. The result is null only if
     * building throws.
     */
    public static String buildCdnUrl(String requestUrl) {
        String cdnName = null;
        try {
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("http://img").append("" + cdnIndex);
            sBuilder.append(".media-cdn.example:81/wmvpic/").append(requestUrl);
            cdnName = sBuilder.toString();
            cdnIndex++;
            if (cdnIndex >= 4) {
                cdnIndex = 1;
            }
        } catch (Throwable e) {

        }
        return cdnName;
    }

    /**
     * Runs on a network thread. It checks connectivity and the counters, resolves at most one 301
     * or 302 redirect, and then asks the loader for a proxy URL. Each outcome reaches listeners as
     * onGetMVPlayerUrl or an anti-stealing error.
     */
    public void requestMvUrl(final String quality, final long rid, final String url) {
        ThreadUtil.execute(ThreadUtil.ThreadMode.NET, new Runnable() {
            @Override
            public void run() {
                String onlineUrl = url;
                final String playUrl;
                if (!NetworkUtil.isConnected()) {
                    EventBus.getInstance().notifyObservers(EventType.OBSERVER_MVCACHE, new EventBus.EventCallback<MvCacheListener>() {
                        @Override
                        public void call(MvCacheListener listener) {
                            listener.onMVGetAntiStealingUrlError(ERROR_NETWORK_ERROR);
                        }
                    });
                    return;
                }
                // Example: okCount 6 or failCount 11 for the current id stops the request here.
                if (okCount > 5 || failCount > 10) {
                    EventBus.getInstance().notifyObservers(EventType.OBSERVER_MVCACHE, new EventBus.EventCallback<MvCacheListener>() {
                        @Override
                        public void call(MvCacheListener listener) {
                            listener.onMVGetAntiStealingUrlError(ERROR_NETWORK_ERROR);
                        }
                    });
                    return;
                }

                if (okCount <= 1 && failCount > 1) {
                }

                String host = null;
                // proxyLoader may already have been cleared by releaseProxy, and in that case the
                // URL is reported as empty.
                if (!TextUtils.isEmpty(onlineUrl) && proxyLoader != null) {
                    Logger.debug(LOG_TAG, "4.threadRequestMVUrl, online url:" + onlineUrl);
                    try {
                        HttpURLConnection myURLConnection = (HttpURLConnection) (new URL(onlineUrl)).openConnection();
                        // Redirects are not followed so that Location can be read. getResponseCode
                        // sends the request. If this probe fails, the original URL is kept.
                        myURLConnection.setInstanceFollowRedirects(false);
                        String fieldValue;
                        if (myURLConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP
                                || myURLConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
                            fieldValue = myURLConnection.getHeaderField("Location");
                            Logger.info(LOG_TAG, "cdn url 302跳转，location:" + fieldValue);
                            onlineUrl = fieldValue;
                        }
                        myURLConnection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The host is parsed only for the log line.
                        host = Uri.parse(onlineUrl).getHost();
                        Logger.info(LOG_TAG, "local host:" + host);
                    } catch (Exception e) {
                    }

                    // proxyLoader is checked again because it may have been released during the
                    // network call.
                    playUrl = proxyLoader != null ? proxyLoader.getProxyUrl(onlineUrl) : null;
                    EventBus.getInstance().notifyObservers(EventType.OBSERVER_MVCACHE, new EventBus.EventCallback<MvCacheListener>() {
                        @Override
                        public void call(MvCacheListener listener) {
                            // A null or empty proxy URL is reported as ERROR_URL_EMPTY.
                            if (TextUtils.isEmpty(playUrl)) {
                                listener.onMVGetAntiStealingUrlError(ERROR_URL_EMPTY);
                            } else {
                                listener.onGetMVPlayerUrl(Uri.parse(playUrl));
                            }
                        }
                    });
                } else {
                    EventBus.getInstance().notifyObservers(EventType.OBSERVER_MVCACHE, new EventBus.EventCallback<MvCacheListener>() {
                        @Override
                        public void call(MvCacheListener listener) {
                            listener.onMVGetAntiStealingUrlError(ERROR_URL_EMPTY);
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean startTaskWithPath(MediaItem video, String quality) {
        requestPending = false;
        return false;
    }

    @Override
    public boolean isDownloaded(MediaItem video) {
        // Both calls test the same file names, since hasCacheFile uses quality only for its null
        // check.
        if (hasCacheFile(video, "MP4")) {
            return true;
        }
        return hasCacheFile(video, "MP4L");
    }

    @Override
    public boolean continueRequestMvPlayUrl(final MediaItem video, final String quality, long posi) {
        // Resuming works only from unfinished mode. A repeat call while requesting returns true at
        // once. The proxy is prepared without starting, mode switches to download, and the attempt
        // is counted as a failure before the URL is fetched. posi is only logged.
        if (mode != MODE_UNFINISHED) {
            return false;
        }

        if (requesting) {
            return true;
        }

        Logger.debug(LOG_TAG, "3.continueRequestMVPlayUrl-------------posi:" + posi);
        requesting = true;
        cacheComplete = false;
        currentVideo = video;
        currentQuality = quality;
        try {
            initProxy(true);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        canPlay = true;
        ready = true;
        mode = MODE_DOWNLOAD;
        if (video.tableId == lastVideoId) {
            ready = false;
        } else {
            lastVideoId = 0;
        }
        countRequest(false, video.tableId);
        requestMvUrl(quality, video.tableId, video.getUrl());
        return true;
    }

    @Override
    public void onCacheInterrupted(CacheFilterNode node) {
        // A pending request is dropped when caching is interrupted.
        this.cacheActive = false;
        this.requestPending = false;
    }

    @Override
    public String resolvePath(MediaItem video, String quality) {
        // Unlike hasCacheFile, only the mvcache folder is checked.
        if (video != null && !TextUtils.isEmpty(quality)) {
            boolean cacheExist;
            String cachePath = ConfigStrings.getDir(ConfigStrings.DIR_MVCACHE)
                    + video.tableId
                    + "-"
                    + video.fileSize + ".mp4";
            cacheExist = (new File(cachePath)).exists();
            if (cacheExist) {
                return cachePath;
            }
        }
        return null;
    }


    @Override
    public void autoClearOldCacheFiles() {

        if (clearScheduled) {
            return;
        }
        clearScheduled = true;

        ThreadUtil.execute(ThreadUtil.ThreadMode.NORMAL, new Runnable() {
            @Override
            public void run() {
                int count = 0;
                File[] files = FileUtils.listFiles(ConfigStrings.getDir(ConfigStrings.DIR_MVCACHE));
                if (files != null && files.length > 0) {
                    try {
                        // A file is deleted when its last change is more than a week old, which is
                        // 604800000 ms. For example, a file changed 8 days ago has sub of about
                        // 691200000, so it is deleted. Only the top-level listing is scanned.
                        for (int i = files.length - 1; i >= 0; i--) {
                            File file = files[i];
                            long modifyTime = file.lastModified();
                            long currentTime = System.currentTimeMillis();
                            long sub = currentTime - modifyTime;
                            if (sub > ONE_WEEK_MS) {
                                count++;
                                file.delete();
                            }
                        }
                        Logger.debug(LOG_TAG, "-----autoClearOldCacheFiles--count=" + count);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void cancelAll() {

        // Caching is broken in every mode and canPlay is set. ready stays true for the cached and
        // finished modes, whose file is complete, and is false for the unfinished and download
        // modes.
        if (proxyCache != null) {
            proxyCache.breakCache();
        }

        if (mode == MODE_CACHED) {
            this.canPlay = true;
            ready = true;
        } else if (mode == MODE_FINISHED) {
            this.canPlay = true;
            ready = true;
        } else if (mode == MODE_UNFINISHED) {
            this.canPlay = true;
            ready = false;
        } else if (mode == MODE_DOWNLOAD) {
            this.canPlay = true;
            ready = false;
        }
    }

    @Override
    public boolean hasPendingTasks() {
        // True when the cache is complete or the proxy is still writing.
        if (this.cacheComplete) {
            return true;
        }
        return this.cacheActive;
    }

    /**
     * proxyCache must be non-null here; both callers reach this only with a proxy. For MP4, a bus
     * task removes the current item's MP4L entry and then registers the path via checkTask. The
     * flags are reset inside each listener callback, so they change when the bus delivers. An
     * empty path becomes a file IO error.
     */
    protected void notifyCacheReady(final String quality) {
        final String cachePath = proxyCache.getFinishedPath();
        if (!TextUtils.isEmpty(cachePath)) {
            EventBus.getInstance().post(new EventBus.Task() {
                @Override
                public void run() {
                    if ("MP4".equals(quality)) {
                        ManagerProvider.getCacheManager().deleteCache(currentVideo, "MP4L");
                    }
                    ManagerProvider.getCacheManager().checkTask(currentVideo, quality, cachePath);
                }
            });

            EventBus.getInstance().notifyObservers(EventType.OBSERVER_MVCACHE, new EventBus.EventCallback<MvCacheListener>() {
                @Override
                public void call(MvCacheListener listener) {
                    requestPending = false;
                    canPlay = true;
                    ready = false;

                    listener.onMessage(cachePath);
                }
            });
        } else {
            EventBus.getInstance().notifyObservers(EventType.OBSERVER_MVCACHE, new EventBus.EventCallback<MvCacheListener>() {
                @Override
                public void call(MvCacheListener listener) {
                    listener.onDownloadError(ERROR_FILEIO_ERROR);
                }
            });
        }

    }

    @Override
    public int getErrorCode() {
        return 0;
    }

    /**
     * The last reported progress value, where -1 means none has been sent.
     */
    private int progress = -1;

    @Override
    public void onProgress(CacheFilterNode node, final int localProgress) {
        // Only changed values are forwarded, so repeated callbacks with the same percentage send
        // one event.
        if (progress != localProgress) {
            progress = localProgress;
            Logger.debug("CacheDown", "---downloadCacheProcess-------" + localProgress + "--------------------");
            EventBus.getInstance().notifyObservers(EventType.OBSERVER_MVCACHE, new EventBus.EventCallback<MvCacheListener>() {
                @Override
                public void call(MvCacheListener listener) {
                    listener.onDownloadProgress(localProgress);
                }
            });
        }
    }

    @Override
    public void onCacheUpdated(CacheFilterNode node) {
        this.cacheActive = false;
        if (node == null) {
            return;
        }

        // The cache is complete when the sizes match. For example, 5000 of 5000 gives true and
        // 4000 of 5000 gives false. Only then does a pending request get notifyCacheReady with the
        // node's quality.
        if (node.cacheFileSize == node.urlContentSize) {
            cacheComplete = true;
        } else {
            cacheComplete = false;
        }

        if (!cacheComplete) {
            return;
        }

        if (requestPending) {
            Logger.debug("CacheDown", "---endCacheFile---" + node.toString());
            notifyCacheReady(node.quality);
            requestPending = false;
        }
    }

    @Override
    public void onCacheLoaded(CacheFilterNode node, final long count) {
        // The count reported by the proxy is forwarded to listeners as the file size.
        this.cacheActive = true;
        EventBus.getInstance().notifyObservers(EventType.OBSERVER_MVCACHE, new EventBus.EventCallback<MvCacheListener>() {
            @Override
            public void call(MvCacheListener listener) {
                listener.onGetFileSize(count);
            }
        });
    }

    @Override
    public void onCacheError(CacheFilterNode node, Exception e) {
        this.cacheActive = false;

        // Listeners are told only on the first error while a request is pending. cacheError then
        // stays set until saveTaskState, so handleRequest fails while no writing is active.
        if (!cacheError && requestPending) {
            EventBus.getInstance().notifyObservers(EventType.OBSERVER_MVCACHE, new EventBus.EventCallback<MvCacheListener>() {
                @Override
                public void call(MvCacheListener listener) {
                    listener.onDownloadError(ERROR_FILEIO_ERROR);
                }
            });
        }
        cacheError = true;
        requestPending = false;

        //重置当前标志位
        if (mode == MODE_CACHED) {
            this.canPlay = true;
            ready = true;
        } else if (mode == MODE_FINISHED) {
            this.canPlay = true;
            ready = true;
        } else if (mode == MODE_UNFINISHED) {
            this.canPlay = true;
            ready = false;
        } else if (mode == MODE_DOWNLOAD) {
            this.canPlay = true;
            ready = false;
        }
    }

    public static void setProxy(boolean enable, String ip, int port) {
        Logger.debug(LOG_TAG, "set proxy info " + "useProxy=" + enable + " ip=" + ip + " port=" + port);
        agentIp = ip;
        agentPort = port;
        useWoProxy = enable;
        // Listeners are told whether the proxy is now in use through onMVPlayerAutoStop.
        EventBus.getInstance().notifyObservers(EventType.OBSERVER_MVCACHE, new EventBus.EventCallback<MvCacheListener>() {
            @Override
            public void call(MvCacheListener listener) {
                listener.onMVPlayerAutoStop(useWoProxy);
            }
        });
    }
}
