/*
 * Resolves the app's storage locations: initBaseDir picks a writable working directory under the
 * app's external cache directory, and getDir maps a numeric type constant to a subdirectory of it,
 * creating that directory on demand. Other helpers list storage volumes from environment
 * variables, the mount command and the Environment API to find secondary cards. initBaseDir must
 * succeed before getDir or getRelativeDir, because rootDir and baseDir stay null until then. All
 * state is static.
 */
package com.melnodex.video.storage;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import common.lib.base.file.FileUtils;
import app.zip.PathUtils;

import common.base.core.callback.ItemFilter;
import lib.common.core.text.StringUtils;

import com.melnodex.video.DuoVideoLib;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class ConfigStrings {

    /**
     * Type codes for getDir are spread through the class; together they use each value from 0 to
     * 20 exactly once, so a new code must not reuse one.
     */
    public static final int DIR_ROOT = 0; // 根目录
    public static final int DIR_DOWNLOAD = 2; // 下载目录

    public static final int DIR_HTTPCACHE = 11; // http session缓存
    public static final int DIR_LOG = 10; // 日志
    public static final int DIR_IMG_CACHE = 18; // 图片缓存
    public static final int DIR_SD_CARD = 15; // 有外置SDCard
    public static final int DIR_TEMP = 17; // 临时文件

    public static final int KWDIR_HOME = 1; // home目录
    public static final int KWDIR_PLAYLISTS = 5; // 自由歌单
    public static final int KWDIR_CODECS = 6; //视频码率
    public static final int KWDIR_PLAYCACHE = 7; // 播放缓存
    public static final int KWDIR_CRASH = 8; // 崩溃记录
    public static final int KWDIR_AD = 9; // 广告用

    /**
     * Splits the primary storage path into segments so the last one can be checked for a numeric
     * user id.
     */
    private static final Pattern pathSplitter = Pattern.compile("/");

    public static String getRelativeDir(int type) {
        String path = getDir(type);
        if (!StringUtils.isEmpty(path)) {
            // replace strips every occurrence of rootDir, not only the prefix. For DIR_ROOT the
            // result is just the separator.
            path = path.replace(rootDir, "");
        }
        return path;
    }

    /**
     * Returns the first non-empty volume that differs from the primary path, or null.
     * getStorageVolumes builds its result from a HashSet, so with several candidates the one
     * chosen isn't fixed.
     */
    public static String findSecondaryStorage() {
        final String emulated = getExternalStoragePath();
        if (TextUtils.isEmpty(emulated)) {
            return null;
        }
        final String[] volumes = getStorageVolumes();
        if (volumes != null && volumes.length != 0) {
            for (String volume : volumes) {
                if (!TextUtils.isEmpty(volume)) {
                    // return the first found volume which is not the primary one
                    if (!volume.equals(emulated)) {
                        return volume;
                    }
                }
            }
        }
        return null;
    }

    public static String getExternalStoragePath() {
        String path = Environment.getExternalStorageDirectory().getPath();
        return path;
    }

    public static final int DIR_GAME = 12; // 游戏目录

    public static final int DIR_MVCACHE = 13; // mv缓存
    public static final int DIR_GAME_DOWNLOAD = 14; // 游戏下载目录

    public static String mSdcardPath = null;

    /**
     * The result is cached once found. While media is unmounted it stays null and is checked again
     * on the next call.
     */
    private static String getSdcardPath() {
        if (mSdcardPath == null) {
            String sdcardState = Environment.getExternalStorageState();
            if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
                File dir = Environment.getExternalStorageDirectory();
                if (dir != null) {
                    mSdcardPath = dir.toString();
                }
            }
        }
        return mSdcardPath;
    }

    public static final int DIR_RECORDINGS = 16; // 录音目录

    // 返回所有sd卡目录，包括模拟的和物理的

    public static String[] getStorageVolumes() {
        final Set<String> paths = new HashSet<>();
        final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
        final String rawSecondaryStoragesStr = System
                .getenv("SECONDARY_STORAGE");
        final String rawEmulatedStorageTarget = System
                .getenv("EMULATED_STORAGE_TARGET");
        // Without an emulated target, the primary card is physical, so it is taken from
        // EXTERNAL_STORAGE or from the fixed fallback.
        if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
            // 如果是物理sd卡，需要单独添加进去。模拟sd卡的情况会在"SECONDARY_STORAGE"里面添加
            if (TextUtils.isEmpty(rawExternalStorage)) {
                // 如果没有进行/storage设置，模拟一下
                paths.add("/storage/sdcard0");
            } else {
                paths.add(rawExternalStorage);
            }
        } else {
            // 有模拟sd卡，以下针对模拟卡做处理，如果系统版本号是4.2，则安卓对应的卡为emulated/0或emulated/1.
            String rawUserId = "";
            // On API 17 and later, multi-user emulated storage ends in the user id. For example,
            // "/storage/emulated/0" yields "0", giving EMULATED_STORAGE_TARGET + "/0".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {// 版本在4.2及以上
                final String path1 = Environment.getExternalStorageDirectory().getAbsolutePath();
                final String[] folders = pathSplitter.split(path1);
                final String lastFolder = folders[folders.length - 1];
                boolean isDigit = false;
                try {
                    // Used only as a numeric check; a non-numeric last segment leaves rawUserId
                    // empty, so the bare target is added.
                    Integer.valueOf(lastFolder);
                    isDigit = true;
                } catch (NumberFormatException ignored) {
                }
                rawUserId = isDigit ? lastFolder : "";
            }
            // /storage/emulated/0[1,2,...]
            if (TextUtils.isEmpty(rawUserId)) {
                paths.add(rawEmulatedStorageTarget);
            } else {
                paths.add(rawEmulatedStorageTarget + File.separator
                        + rawUserId);
            }
        }
        // 得到各物理sd卡路径，多个模拟卡也会在此列出,各sd卡以：为间隔拼接

        if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
            // Several secondary volumes arrive joined by the platform path separator and are split
            // into separate entries.
            final String[] rawSecondaryStorages = rawSecondaryStoragesStr
                    .split(File.pathSeparator);
            Collections.addAll(paths, rawSecondaryStorages);
        }

        return paths.toArray(new String[paths.size()]);
    }

    public static final int DIR_ACTIVE = 19; // 激活目录
    public static final int SVIDEO_CACHE = 20; // 短视频缓存

    private static String baseDir; // 实际使用的工作目录
    private static String probeName = ""; // 探测目录可用性的文件名
    private static String rootDir; // 外部缓存根目录

    /**
     * Tries up to three passes over the same five candidates, each pass looser than the last:
     * first an existing writable directory that already holds the probe file, then any existing
     * writable directory with free space, then any directory that exists or can be created. The
     * first match becomes baseDir. Returns false if no external cache directory is available or no
     * pass matches.
     */
    public static boolean initBaseDir() {
        File cacheFile = DuoVideoLib.CONTEXT.getExternalCacheDir();
        if (cacheFile == null) {
            return false;
        }
        rootDir = cacheFile.getAbsolutePath();
        // pickDir builds its candidates from baseDir, so baseDir must be reset from rootDir before
        // any pass.
        baseDir = PathUtils.join(rootDir, "");
        String path = pickDir(new ItemFilter<String>() {
            @Override
            public boolean accept(String path) {
                File dir = new File(path);
                File probe = new File(path, probeName);
                return dir.exists() && dir.isDirectory() && dir.canWrite()
                        && probe.exists() && probe.exists();
            }
        });
        if (path != null) {
            baseDir = path;
            return true;
        }

        path = pickDir(new ItemFilter<String>() {
            @Override
            public boolean accept(String path) {
                File dir = new File(path);
                return dir.exists()
                        && dir.isDirectory()
                        && dir.canWrite()
                        && FileUtils.hasFreeSpace(PathUtils.join(path, probeName),
                        0);
            }
        });
        if (path != null) {
            baseDir = path;
            return true;
        }

        path = pickDir(new ItemFilter<String>() {
            @Override
            public boolean accept(String path) {
                File dir = new File(path);
                // This pass creates missing candidate directories as a side effect, even if the
                // later space check rejects them.
                if (!dir.exists() && !dir.mkdirs()) {
                    return false;
                }
                return FileUtils.hasFreeSpace(PathUtils.join(path, probeName), 0);
            }
        });
        if (path != null) {
            baseDir = path;
            return true;
        }
        return false;
    }

    /**
     * Candidates are baseDir itself, then baseDir with 1 to 4 appended, tried in that order. A
     * null filter yields null.
     */
    private static String pickDir(ItemFilter<String> filter) {
        for (int i = 0; i < 5; i++) {
            String candidatePath = baseDir + (i > 0 ? String.valueOf(i) : "");
            if (filter != null && filter.accept(candidatePath)) {
                return candidatePath;
            }
        }
        return null;
    }

    /**
     * Several types share a location: DIR_MVCACHE and KWDIR_CACHE both map to "cache", with
     * DIR_IMG_CACHE and SVIDEO_CACHE beneath it. KWDIR_AD maps to the working directory itself,
     * and an unknown type maps to an empty string.
     */
    public static String getDir(int type) {
        String dir;
        switch (type) {
            case DIR_ROOT:
                dir = rootDir;
                break;
            case KWDIR_HOME:
                dir = baseDir;
                break;
            case DIR_DOWNLOAD:
                dir = PathUtils.join(baseDir, "download");
                break;
            case KWDIR_PLAYLISTS:
                dir = PathUtils.join(baseDir, DuoVideoLib.PACKAGE_NAME,
                        "playlists");
                break;
            case DIR_LOG:
                dir = PathUtils.join(baseDir, DuoVideoLib.PACKAGE_NAME, "log");
                break;
            case DIR_HTTPCACHE:
                dir = PathUtils.join(baseDir, DuoVideoLib.PACKAGE_NAME, "xml");
                break;
            case KWDIR_CODECS:
                dir = PathUtils.join(baseDir, "codecs");
                break;
            case KWDIR_PLAYCACHE:
                dir = PathUtils.join(baseDir, "playcache");
                break;
            case KWDIR_AD:
                dir = PathUtils.join(baseDir, "");
                break;
            case DIR_SD_CARD:
                // May be null while external media is unmounted.
                dir = getSdcardPath();
                break;
            case DIR_GAME:
                dir = PathUtils.join(baseDir, "gamesv3");
                break;
            case DIR_GAME_DOWNLOAD:
                dir = PathUtils.join(baseDir, "gamesv3", "download");
                break;
            case DIR_MVCACHE:
                dir = PathUtils.join(baseDir, "cache");
                break;
            case DIR_RECORDINGS:
                dir = PathUtils.join(baseDir, "recordings");
                break;
            case DIR_TEMP:
                dir = PathUtils.join(baseDir, "temp");
                break;
            case DIR_IMG_CACHE:
                dir = PathUtils.join(baseDir, "cache", "img");
                break;
            case DIR_ACTIVE:
                dir = PathUtils.join(baseDir, "active");
                break;
            case SVIDEO_CACHE:
                dir = PathUtils.join(baseDir, "cache", "svideo");
                break;
            case KWDIR_CRASH:
                dir = PathUtils.join(baseDir, "crash");
                break;
            case KWDIR_CACHE:
                dir = PathUtils.join(baseDir, "cache");
                break;
            case KWDIR_LYRIC:
                dir = PathUtils.join(baseDir, "lyrics");
                break;
            default:
                dir = "";
                break;
        }
        // The trailing separator lets callers append a file name directly.
        if (!TextUtils.isEmpty(dir) && (!dir.endsWith(File.separator)))
            dir = dir + File.separator;
        if (dir == null) {
            // A null path, from DIR_SD_CARD unmounted or rootDir before init, is returned without
            // trying to create anything.
            return null;
        }
        File file = new File(dir);
        if (!file.exists()) {
            // The mkdirs result is ignored, so the returned path may still not exist.
            file.mkdirs();
        }
        return dir;
    }

    public static final int KWDIR_CACHE = 3; // 缓存

    public static final int KWDIR_LYRIC = 4; // 歌词

    /**
     * Runs the shell mount command and reads its output line by line. Lines matching the keyword
     * filters are skipped; from the rest, the second space-separated field, the mount point, is
     * collected once each.
     */
    public static List<String> getMountedVolumes() {
        List<String> list = new ArrayList<>();
        String sdcardPath = getExternalStoragePath();
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("mount");
            InputStream is = p.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            while ((line = br.readLine()) != null) {
                if (line.contains("secure"))
                    continue;
                if (line.contains("asec"))
                    continue;
                if (line.contains("media"))
                    continue;
                if (line.contains("system"))
                    continue;
                if (line.contains("cache"))
                    continue;
                if (line.contains(""))
                    continue;
                if (line.contains("data"))
                    continue;
                if (line.contains(""))
                    continue;
                if (line.contains("shell"))
                    continue;
                if (line.contains("root"))
                    continue;
                if (line.contains("acct"))
                    continue;
                if (line.contains("proc"))
                    continue;
                if (line.contains("misc"))
                    continue;
                if (line.contains(""))
                    continue;
                if (line.contains("") || line.contains("fuse")
                        || line.contains("")) {
                    // A mount line reads as device, mount point, type and options, so index 1 is
                    // the mount point.
                    String[] info = line.split(" ");// 以空格分开
                    if (info != null && info.length > 1) {
                        String s = info[1];// 取对应的路径
                        if (s != null && !list.contains(s)) {
                            if (s.contains("")) {
                                list.add(info[1]);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is only printed, and the volumes gathered so far are still returned.
            e.printStackTrace();
        } finally {
            if (p != null) {
                // Destroying the process in finally releases it even when reading fails.
                p.destroy();
            }
        }
        // The returned list includes the primary storage path even when the mount output adds
        // nothing.
        if (!list.contains(sdcardPath)) {
            list.add(sdcardPath);
        }
        return list;
    }
}
