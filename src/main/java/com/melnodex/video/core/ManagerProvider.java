/*
 * Lazily builds one shared cache store and one shared download manager, each created on its
 * getter's first call and returned again on later calls.
 */
package com.melnodex.video.core;

import com.melnodex.video.cache2.DownloadManager;
import com.melnodex.video.cache2.MvCacheManager;
import com.melnodex.video.cache3.CacheStore;
import com.melnodex.video.cache3.FileCacheStore;

/**
 * 管理器提供者
 */
public final class ManagerProvider {

	private static DownloadManager downloadManager;
	/**
	 * Typed as the cache3 CacheStore, not the cache2 MvCacheManager that its name suggests.
	 */
	private static CacheStore cacheManager;

	public static CacheStore getCacheManager() {
		if (cacheManager == null) {
			cacheManager = new FileCacheStore();
		}
		return cacheManager;
	}

	public static DownloadManager getDownloadManager() {
		if (downloadManager == null) {
			downloadManager = new MvCacheManager();
		}
		return downloadManager;
	}

}
