/*
 * Resolves a local file Uri for a media item by first checking a cache file named from the item's
 * table id and file size, then searching the download directory for any file starting with that
 * table id. The task list is created empty by init, and size reports zero until then.
 */
package com.melnodex.video.cache3;

import android.net.Uri;

import common.lib.base.file.FileUtils;

import com.melnodex.video.storage.ConfigStrings;
import com.melnodex.video.model.MediaItem;
import com.melnodex.video.download.FilePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileCacheStore implements CacheStore {
	/**
	 * Joins id and quality with an underscore, so id 42 with quality "hd" gives "42_hd".
	 */
	public static String buildKey(long id, String quality) {
		return id + "_" + quality;
	}

	List<MediaItem> tasks;

	@Override
	public List<MediaItem> getTasks() {
		return tasks;
	}

	@Override
	public Uri getCacheUri(MediaItem item, String quality) {
		if (item == null) {
			return null;
		}
		// The name is "tableId-fileSize", so table id 7 with size 5000 asks FilePaths for "7-5000"
		// with extension "mp4".
		File cacheFile = new File(FilePaths.getCacheFilePath(item.tableId + "-" + item.fileSize, "mp4"));
		if (cacheFile.exists()) {
			// A file of 1024 bytes or less is deleted, and the lookup falls through to the
			// download directory.
			if (cacheFile.length() > 1024) {
				return Uri.fromFile(cacheFile);
			}
			cacheFile.delete();
		}
		try {
			// For table id 7 the pattern is "7-.*.mp4". Only the first match is returned, and any
			// exception from the search gives null.
			File[] files = FileUtils.findFiles(ConfigStrings.getDir(ConfigStrings.DIR_DOWNLOAD), item.tableId + "-.*.mp4", null);
			if (files != null && files.length > 0) {
				return Uri.fromFile(files[0]);
			}
		} catch (Exception ex) {
		}
		return null;
	}

	@Override
	public void init() {
		tasks = new ArrayList<MediaItem>();
		initTasks();
	}

	@Override
	public int size() {
		return tasks != null ? tasks.size() : 0;
	}

	private void initTasks() {
	}

	@Override
	public void release() {
	}

	@Override
	public MediaItem findTask(MediaItem mi, String quality) {
		return null;
	}

	@Override
	public MediaItem createTask(MediaItem mi, String quality) {
		return null;
	}

	@Override
	public boolean checkTask(MediaItem mi, String quality, String savePath) {
		return mi != null;
	}

	@Override
	public boolean isCached(MediaItem mi, String quality) {
		return true;
	}

	@Override
	public void deleteCache(MediaItem mi, String quality) {
	}
}
