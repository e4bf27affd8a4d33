/*
 * Callbacks through which a file cache reports its lifecycle: file creation or loading, progress
 * percentages, updates after saving, errors and interruption.
 */
package com.melnodex.video.proxy.cache;

public interface CacheListener {

	/** 缓存信息更新 */
	public void onCacheUpdated(CacheFilterNode cacheInfo);

	/** 缓存出现异常 */
	public void onCacheError(CacheFilterNode cacheInfo, Exception ex);

	/** 缓存进度 */
	public void onProgress(CacheFilterNode cacheInfo, int percentsAvailable);

	/** 已经存在缓存文件，加载后继续追加 */
	void onCacheLoaded(CacheFilterNode cacheInfo, long size);

	/** 创建缓存文件 */
	void onCacheCreated(CacheFilterNode cacheInfo);

	/** 缓存中断 */
	void onCacheInterrupted(CacheFilterNode cacheInfo);

}
