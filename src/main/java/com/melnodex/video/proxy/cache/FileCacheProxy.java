/*
 * Writes an HTTP-streamed media item into a cache file opened for random access, so the file can
 * be played while it downloads. setMvInfo selects the current item and derives the cache name.
 * createCacheFile or loadCacheFileToAppend opens the unfinished file, appendCacheToFile writes
 * chunks at given offsets, and saveUnfinishCacheFile or saveFinishCacheFile closes it, the second
 * also renaming it to the finished extension. userBreakCacheFile and cacheErrored block writes
 * until reset clears them, and one reused CacheFilterNode carries progress and errors to the
 * listener.
 */
package com.melnodex.video.proxy.cache;

import android.net.Uri;

import com.melnodex.video.storage.ConfigStrings;
import com.melnodex.video.model.MediaItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import common.lib.base.file.FileUtils;
import common.lib.base.log.Logger;
import lib.core.base.io.StreamUtils;

public class FileCacheProxy implements CacheProxy {

	/**
	 * Current item. Every write and save method compares the passed item against it by reference,
	 * so a different but equal MediaItem object is ignored.
	 */
	MediaItem mv = null;
	
	/**
	 * 当前缓存的媒体质量
	 */
	String quality = "MP4";

	/**
	 * 缓存名称
	 */
	String cacheName = null;
	
	/**
	 * 缓存文件文件夹
	 */
	String cacheDir = null;
	/**
	 * 已够保存文件
	 */
	File cacheFile = null;
	/**
	 * 设置写流
	 */
	RandomAccessFile randomAccessFile = null;
	/**
	 * 建立文件通道准备下载写出
	 */
	FileChannel fileChannel = null;
	/**
	 * 当前传出的缓存信息
	 */
	CacheFilterNode cacheInfo = null;

	/**
	 * 判断是否无效的缓存文件，应该删除
	 */
	boolean cacheErrored = false;

	/**
	 * Set when a write is made or attempted. Both save methods close and report the file only
	 * while this is true.
	 */
	private boolean cacheModified = false;

	/**
	 * Set by breakCache. While it is true, the create, load and append methods return without
	 * touching the file, until reset clears it.
	 */
	private boolean userBreakCacheFile = false;

	/**
	 * 缓存文件的消息转发
	 */
	CacheListener listener;
	
	public FileCacheProxy(CacheListener l) {
		listener = l;
		cacheDir = ConfigStrings.getDir(ConfigStrings.DIR_MVCACHE);
	}

	/**
	 * Quality is not part of the name: tableId 7 and fileSize 1000 give "7-1000" for any quality.
	 */
	private String buildCacheName(MediaItem mv, String quality) {
		return mv.tableId + "-" + mv.fileSize;
	}
	
	/**
	 * 创建新缓存文件
	 * @param mv 媒体视频
	 * @param firstData 下载的数据字节数组
	 * @param totalLength httpStream的数据长度
	 * @param curByte 写入起始位置
	 */
	@Override
	public synchronized void createCacheFile(MediaItem mv, byte[] firstData, long totalLength, long curByte) {
		if (userBreakCacheFile) {
			Logger.log("HttpGetProxy", "createCacheFile-failed->but userBreakCacheFile is true");
			return;
		} // end of if

		// A stream left open by an earlier call is saved first, so its data and listener update
		// are kept before a new file is opened.
		if (randomAccessFile != null) {
			Logger.log("HttpGetProxy", "createCacheFile--->has unfinish file--->save old file");
			saveUnfinishCacheFile(mv);
		} // end of if

		if (mv == null || mv != this.mv) {
			Logger.log("HttpGetProxy", "createCacheFile--->mv=" + mv + "--->is curMv:" + (mv == this.mv));
			return;
		} // end of if
		cacheFile = new File(cacheDir + cacheName + EXT_UNFINISH);
		Logger.log("HttpGetProxy", "cache file path:" + cacheDir + cacheName + EXT_UNFINISH);
		try {
			Logger.log("HttpGetProxy", "is cacheing file exist:" + cacheFile.exists());
			// Writing may start only inside or at the end of existing data, so no gap is left. A
			// 500-byte file accepts curByte 0 to 500 and returns for 501. A missing file has
			// length 0, so only 0 passes.
			if (curByte > cacheFile.length()) {
				Logger.log("HttpGetProxy", "beginpos:" + curByte + ",filesize:" + cacheFile.length() + ", so just return, do not append data");
				return;
			}

			Logger.log("HttpGetProxy", "set write file pointer to beginPos:" + curByte);
			// Mode "rw" creates the file if it is absent and keeps existing bytes, which allows
			// resuming.
			closeCacheFile();
			randomAccessFile = new RandomAccessFile(cacheFile, "rw");
			fileChannel = randomAccessFile.getChannel();
			// 第一次打开用写文件
			if (firstData != null) {
				fileChannel.position(curByte);
				cacheModified = true;
				fileChannel.write(ByteBuffer.wrap(firstData));
				Logger.log("HttpGetProxy", "createCacheFile--->firstdata--->" + firstData.length);
			}
			if (listener != null) {
				if (cacheInfo == null) {
					cacheInfo = new CacheFilterNode();
				} // end of if

				cacheInfo.cacheFile = cacheFile.getAbsolutePath();
				cacheInfo.cacheId = mv.tableId;
				// This reports the first chunk's length, not the file's length, when writing into
				// an existing file.
				cacheInfo.cacheFileSize = firstData != null ? firstData.length : 0;
				cacheInfo.urlContentSize = totalLength;
				cacheInfo.quality = quality;

				listener.onCacheCreated(cacheInfo);
			}
		} catch (Exception e) {
			Logger.log("HttpGetProxy", "createCacheFile --------e2-----IOException-----");
			// On any failure the partial file is marked invalid, closed and deleted. The flag
			// stops later appends and saves until reset.
			cacheErrored = true;
			if (listener != null) {
				if(cacheInfo == null){
					cacheInfo = new CacheFilterNode();
				}
				cacheInfo.cacheId = this.mv.tableId;
				cacheInfo.quality = quality;
				listener.onCacheError(cacheInfo, e);
			} // end of if
			closeCacheFile();

			try {
				if (cacheFile != null)
					cacheFile.delete();
			} catch (Exception e1) {
			}

			cacheFile = null;

		}
	}
	
	@Override
	public synchronized File getCacheFile(MediaItem mvInfo) {
		File f = null;
		// The file is only returned for the current item object, and only if the unfinished file
		// exists on disk.
		if (mvInfo != null && mvInfo == mv && cacheName != null) {
			f = new File(cacheDir + cacheName + EXT_UNFINISH);
			if (f.exists())
				return f;
		}
		return null;
	}
	
	@Override
	public synchronized boolean hasCacheFile(MediaItem item) {
		boolean rst = false;
		if (item != null && item == mv && cacheName != null) {
			File f = new File(cacheDir + cacheName + EXT_UNFINISH);
			rst = f.exists();
		}
		return rst;
	}
	
	@Override
	public String getFinishedPath() {
		File f = new File(cacheDir + cacheName + EXT_FINISH);
		if(f.exists()) {
			File dst = new File(ConfigStrings.getDir(ConfigStrings.DIR_DOWNLOAD) + cacheName + EXT_FINISH);
			if(FileUtils.copy(f, dst)){
				f.delete();	
				return dst.getAbsolutePath();
			}
		}
		return null;
	}

	/**
	 * 缓存任务完成后，保存缓存文件（更名）
	 * @param mv 缓存的媒体视频
	 */
	@Override
	public synchronized void saveFinishCacheFile(MediaItem mv) {
		// Needs an error-free, modified, open file for the current item; otherwise it only logs.
		if (!cacheErrored && cacheModified && mv != null && mv == this.mv && randomAccessFile != null && cacheFile != null) {
			try {
				fileChannel.close();
				randomAccessFile.close();

				randomAccessFile = null;
				fileChannel = null;
				cacheModified = false;
				Logger.log("HttpGetProxy", "saveFinishCacheFile-->save file:" + cacheFile.length());
				Thread.sleep(0);
				File fileNew = new File(cacheDir + cacheName + EXT_FINISH);
				cacheFile.renameTo(fileNew);
				Logger.log("HttpGetProxy", "saveFinishCacheFile-->rename file:" + fileNew.getName());
				if (listener != null && cacheInfo != null) {
					// Both sizes are set to the finished length, so a listener computing progress
					// sees it complete.
					cacheInfo.cacheFileSize = fileNew.length();
					cacheInfo.urlContentSize = fileNew.length();
					cacheInfo.cacheFile = fileNew.getAbsolutePath();

					listener.onCacheUpdated(cacheInfo);
				}
			} catch (Exception e) {
				Logger.log("HttpGetProxy", "###e###saveFinishCacheFile##IOException####" + e.getMessage());
			}
		} else {
			Logger.log("HttpGetProxy",
					"----saveFinishCacheFile++failed-----" + "modifyFlag:" + cacheModified + "-->mv is cur:" + (mv == this.mv) + "--->stream is "
							+ randomAccessFile);
		}
	} // end of saveFinishCacheFile()
	

	/**
	 * 释放资源
	 */
	@Override
	public void release() {
		// The listener is cleared first, so the final save below fires no callback.
		listener = null;
		saveUnfinishCacheFile(mv);
		mv = null;
	}

	/**
	 * 读取没有缓存完的文件URI
	 * cacheName只在初始化或者重置缓存媒体时才有被重置
	 * @return
	 */
	@Override
	public Uri getUnfinishedUri() {
		if (cacheName != null) {
			File f = new File(cacheDir + cacheName + EXT_UNFINISH);
			if (f.exists()) {
				// Files of 1024 bytes or less are deleted and treated as absent; a 1000-byte
				// leftover returns null.
				if(f.length() > 1024){
					return  Uri.fromFile(f);
				} else {
					f.delete();
				}
			}
		}
		return null;
	}

	/**
	 * 读取缓存完毕的文件URI
	 * cacheName只在初始化或者重置缓存媒体时才有被重置
	 * @return
	 */
	@Override
	public Uri getFinishedUri() {
		if (cacheName != null) {
			File f = new File(cacheDir + cacheName + EXT_FINISH);
			if (f.exists()) {
				if(f.length() > 1024) {
					return Uri.fromFile(f);
				} else {
					f.delete();
				}
			}
		}
		return null;
	}

	/**
	 * 追加缓存
	 * @param mv 缓存的媒体视频
	 * @param buffer 缓存数据的字节数组
	 * @param len 缓存长度
	 * @param offset 缓存起始位置
	 */
	@Override
	public synchronized void appendCacheToFile(MediaItem mv, byte[] buffer, int len, long offset) {
		if (userBreakCacheFile) {
			Logger.log("HttpGetProxy", "appendCacheToFile-failed->but userBreakCacheFile is true");
			return;
		} // end of if

		// Appending needs an open stream, so createCacheFile or loadCacheFileToAppend must have
		// succeeded for this same item.
		if (cacheErrored || mv == null || mv != this.mv || cacheName == null || randomAccessFile == null) {
			return;
		}

		try {
			cacheModified = true;
			// Same no-gap rule as createCacheFile: the chunk must start within or at the end of
			// the current file length.
			if (offset > cacheFile.length()) {
				Logger.log("HttpGetProxy", "appendCacheToFile-failed->beginpos:" + offset + ",filelength:" + cacheFile.length());
				return;
			}
			fileChannel.position(offset);
			// When the buffer is larger, only its first len bytes are copied and written; len 300
			// of a 4096-byte buffer writes 300 bytes at offset.
			if (buffer.length == len) {
				fileChannel.write(ByteBuffer.wrap(buffer));
			} else {
				byte[] realData = new byte[len];
				System.arraycopy(buffer, 0, realData, 0, len);
				fileChannel.write(ByteBuffer.wrap(realData));
			}

			if (listener != null) {
				// Progress uses the file's on-disk length, which can exceed the bytes written this
				// session when earlier data exists.
				cacheInfo.cacheFileSize = cacheFile.length();

				listener.onProgress(cacheInfo, computeProgress(cacheFile.length(), cacheInfo.urlContentSize));

			}

		} catch (IOException e) {
			if (listener != null && cacheInfo != null) {
				cacheInfo.cacheId = this.mv.tableId;
				cacheInfo.quality = quality;
				listener.onCacheError(cacheInfo, e);
			} // end of if
			Logger.log("HttpGetProxy", "---3-------------------appendCacheToFile:" + e.getMessage());
			cacheErrored = true;
		}
	}

	@Override
	public synchronized void loadCacheFileToAppend(MediaItem mv, int curByte, long totalLength) {
		if (userBreakCacheFile) {
			Logger.log("HttpGetProxy", "loadCacheFileToAppend-failed->but userBreakCacheFile is true");
			return;
		} // end of if

		// Reopens an existing unfinished file without setting a position, because each append
		// positions itself. If the file is absent nothing is opened, so later appends return
		// early.
		if (mv != null && mv == this.mv) {
			cacheFile = new File(cacheDir + cacheName + EXT_UNFINISH);
			if (cacheFile.exists()) {
				try {
					closeCacheFile();
					randomAccessFile = new RandomAccessFile(cacheFile, "rw");
					fileChannel = randomAccessFile.getChannel();
					Logger.log("HttpGetProxy", "loadCacheFileToAppend-->old file size:" + cacheFile.length());

					if (listener != null) {
						if (cacheInfo == null) {
							cacheInfo = new CacheFilterNode();
						}
						cacheInfo.cacheFile = cacheFile.getAbsolutePath();
						cacheInfo.cacheId = this.mv.tableId;
						cacheInfo.cacheFileSize = cacheFile.length();
						cacheInfo.urlContentSize = totalLength;
						cacheInfo.quality = quality;

						listener.onCacheLoaded(cacheInfo, cacheFile.length());
					}
				} catch (FileNotFoundException e1) {
					Logger.log("HttpGetProxy", "---3-------------------loadCacheFileToAppend:" + "---ex->" + e1.getMessage());
					// The file is marked invalid and references dropped, so appends return early
					// until reset and a new create.
					cacheErrored = true;
					randomAccessFile = null;
					cacheFile = null;
				}
			} else {
				Logger.log("HttpGetProxy", "---2-------------------loadCacheFileToAppend:" + "--not exists-->" + curByte);
			}
		}
	}

	/**
	 * 保存未完成的缓存文件
	 * @param mv 缓存的媒体视频
	 */
	@Override
	public synchronized void saveUnfinishCacheFile(MediaItem mv) {
		// Same guard as saveFinishCacheFile minus the cacheFile check; the file keeps its
		// unfinished extension so it can be resumed.
		if (!cacheErrored && cacheModified && mv != null && mv == this.mv && randomAccessFile != null) {
			try {
				fileChannel.close();
				randomAccessFile.close();

				randomAccessFile = null;
				fileChannel = null;
				cacheModified = false;
				Logger.log("HttpGetProxy", "saveUnfinishCacheFile-->save file:" + cacheFile.length());

				if (listener != null) {
					cacheInfo.cacheFileSize = cacheFile.length();
					listener.onCacheUpdated(cacheInfo);
				}
				// Clearing cacheFile as well means the next write needs create or load to open the
				// file again.
				cacheFile = null;
			} catch (Exception e) {
				Logger.log("HttpGetProxy", "++e+saveUnfinishCacheFile+++:" + e.getMessage());
			}
		} else {
			Logger.log("HttpGetProxy", "++3+saveUnfinishCacheFile++failed++++" + "modifyFlag:" + cacheModified + "-->mv is cur:" + (mv == this.mv)
					+ "--->stream is " + randomAccessFile);
		}
	} // end of saveUnfinishCacheFile()

	/**
	 * 关闭没有保存的缓存文件
	 */
	private synchronized void closeCacheFile() {
		StreamUtils.closeAll(randomAccessFile);
		randomAccessFile = null;
		fileChannel = null;
	}

	/**
	 * 设置需要缓存的媒体
	 * @param mvInfo 需要设置的缓存媒体
	 */
	@Override
	public void setMvInfo(MediaItem mvInfo, String quality) {

		// 上一个还没有关闭，先关闭，再设置
		if (mv != null) {
			Logger.log("HttpGetProxy", "setMvInfo");
			saveUnfinishCacheFile(mv);
			closeCacheFile();
			cacheFile = null;
			mv = null;
		}

		mv = mvInfo;

		this.quality = quality;

		// A null item leaves cacheName unchanged, so the URI getters still look at the previous
		// item's files.
		if (mvInfo != null) {
			cacheName = buildCacheName(mvInfo, quality);
		}

	}

	@Override
	public void breakCache() {
		// The flag is set before saving; saveUnfinishCacheFile does not check it, so the partial
		// data is still stored.
		userBreakCacheFile = true;

		if (listener != null) {
			listener.onCacheInterrupted(cacheInfo);
		}

		if (cacheModified) {
			saveUnfinishCacheFile(mv);
		}
	}

	/**
	 * 缓存单个媒体的进度百分比
	 * @param cur 当前字节数
	 * @param total 总字节数
	 * @return
	 */
	private int computeProgress(long cur, long total) {
		// Float division times 100, truncated: cur 250 and total 1000 give 25. A total of 0 gives
		// Integer.MAX_VALUE, or 0 when cur is also 0.
		return (int) (1.0f * cur / total * 1.0f * 100);
	}

	/**
	 * 重置部分属性，获取置限制标志
	 * @param clear 是否清楚所有缓存状态
	 */
	@Override
	public void reset(boolean clear) {
		// clear forgets the item and file references. Flags are reset either way, which re-enables
		// writing after breakCache or an error.
		if (clear) {
			mv = null;
			randomAccessFile = null;
			cacheFile = null;
		} // end of if

		cacheModified = false;
		userBreakCacheFile = false;
		cacheErrored = false;
	}
}
