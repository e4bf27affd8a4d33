/*
 * Mutable holder describing one cached media file, handed to CacheListener callbacks; toString
 * prints each field on its own line for logging.
 */
package com.melnodex.video.proxy.cache;

public final class CacheFilterNode {
	/**
	 * 缓存对应的媒体id
	 */
	public long cacheId;
	
	/**
	 * 缓存媒体的质量
	 */
	public String quality;
	/**
	 * 缓存的媒体文件路径
	 */
	public String cacheFile;

	/**
	 * 缓存的媒体文件已经下载下来的大小
	 */
	public long cacheFileSize;
	
	/**
	 * 缓存媒体文件字节大小，如果urlSize不等cacheFileSize,那说明缓存文件没有下载完
	 */
	public long urlContentSize;
	

	@Override
	public String toString() {
		return "CacheFilterNode [cacheId=" + cacheId + ",\n quality=" + quality + ",\n cacheFile=" + cacheFile + ",\n cacheFileSize=" + cacheFileSize
				+
				",\n urlContentSize=" + urlContentSize + "]";
	}

}
