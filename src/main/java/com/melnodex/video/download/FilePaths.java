/*
 * Builds absolute file paths inside configured directories, each named from an id or name plus an
 * extension, for the cached, downloaded, temporary and zip forms of a media item.
 */
package com.melnodex.video.download;

import java.io.File;

import com.melnodex.video.storage.ConfigStrings;
import com.melnodex.video.model.MediaItem;

import app.zip.PathUtils;

public class FilePaths {
    public static String getCacheFilePath(String vid, String ext) {
        File cacheFilePath = new File(ConfigStrings.getDir(ConfigStrings.DIR_DOWNLOAD));
        return (new File(cacheFilePath, vid + "." + ext)).getAbsolutePath();
    }

    /**
     * Uses the cache directory when it is configured and falls back to the download directory when
     * it is null.
     */
    public static String getDownloadFilePath(String vid, String ext) {
        String rootDir = ConfigStrings.getDir(ConfigStrings.KWDIR_CACHE);
        if (rootDir == null)
            return (new File(ConfigStrings.getDir(ConfigStrings.DIR_DOWNLOAD), vid + "." + ext)).getAbsolutePath();
        return (new File(ConfigStrings.getDir(ConfigStrings.KWDIR_CACHE), vid + "." + ext)).getAbsolutePath();
    }

    /**
     * Temp files sit in the cache directory with a "tmp_" prefix, so they stay apart from finished
     * files of the same name.
     */
    public static String getTempFilePath(String name, String ext) {
        File downPath = new File(ConfigStrings.getDir(ConfigStrings.KWDIR_CACHE));
        return (new File(downPath, "tmp_" + name + "." + ext)).getAbsolutePath();
    }

    /**
     * A null item gives a null path; otherwise the zip is named from the item's tableId.
     */
    public static String getZipFilePath(MediaItem video) {
        if (video == null) {
            return null;
        }
        String zipStr = PathUtils.join(ConfigStrings.getDir(ConfigStrings.DIR_GAME_DOWNLOAD), video.tableId + ".zip");
        File zipFile = new File(zipStr);
        return zipFile.getAbsolutePath();
    }
}
