/*
 * Declares a media cache contract where tasks are found, created, checked against a URL, resolved
 * to a Uri and deleted by media item and string key, alongside inherited lifecycle calls.
 */
package com.melnodex.video.cache3;

import android.net.Uri;

import com.melnodex.video.core.ComponentLifecycle;
import com.melnodex.video.model.MediaItem;

import java.util.List;

public interface CacheStore extends ComponentLifecycle {
	int size();
	MediaItem findTask(MediaItem item, String key);
	boolean checkTask(MediaItem item, String key, String url);
	MediaItem createTask(MediaItem item, String key);
	List<MediaItem> getTasks();
	Uri getCacheUri(MediaItem item, String key);
	boolean isCached(MediaItem item, String key);
	void deleteCache(MediaItem item, String key);
}
