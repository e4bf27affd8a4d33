package com.melnodex.video.proxy.cache;

import android.net.Uri;

import com.melnodex.video.model.MediaItem;

import java.io.File;

public interface CacheProxy {

	String EXT_FINISH = ".mp4";
	String EXT_UNFINISH = ".cat";

	/**
	 * 设置缓存的媒体视频
	 * 
	 * @param info 媒体视频
	 */
	void setMvInfo(MediaItem info, String quality);

	/**
	 * 保存未完成的缓存文件，但是不重置缓存状态
	 * @param mv
	 */
	void saveUnfinishCacheFile(MediaItem mv);

	/**
	 * 加载已有的未完成缓存文件，以便继续追加
	 * @param nextMvInfo 下一个视频信息
	 * @param curByte 请求的数据段起点
	 * @param totalLength 媒体文件总大小
	 */
	void loadCacheFileToAppend(MediaItem nextMvInfo, int curByte, long totalLength);

	/**
	 * 追加缓存数据
	 * 
	 * @param mv 缓存的媒体视频
	 * @param buffer 缓存数据的字节数组
	 * @param len 缓存长度
	 * @param offset 缓存起始位置
	 */
	void appendCacheToFile(MediaItem mv, byte[] buffer, int len, long offset);

	/**
	 * 创建缓存文件
	 * @param mv 缓存的媒体视频
	 * @param firstData 下载的数据字节数组
	 * @param totalLength 需要下载到的字节长度
	 * @param curByte 当前下载的字节位置
	 */
	void createCacheFile(MediaItem mv, byte[] firstData, long totalLength, long curByte);

	/**
	 * 结束缓存
	 * @param mv 媒体视频
	 */
	void saveFinishCacheFile(MediaItem mv);

	/**
	 * 返回缓存的文件
	 */
	File getCacheFile(MediaItem mvInfo);

	/**
	 * 重置部分状态
	 * @param clear 是否清除当前媒体和文件状态
	 */
	void reset(boolean clear);

	boolean hasCacheFile(MediaItem item);

	void breakCache();

	void release();

	String getFinishedPath();

	Uri getUnfinishedUri();

	Uri getFinishedUri();
}
