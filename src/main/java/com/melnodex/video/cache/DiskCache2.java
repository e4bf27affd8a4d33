/*
 * Stores byte and text payloads as files under CACHE_DIR/<category>/<key hash>.dat and keeps one
 * expiry entry per key hash in an in-memory SparseArray. Each write replaces any existing file and
 * records a new CacheEntry built from the live mode and time. readBytes, readText, exists and
 * getFilePath only look at the file, while isExpired and getEntry also consult the entries. The
 * entries stay in memory until saveExpireTimes writes them as hash*date lines into a cache file of
 * their own, and loadExpireTimes reads them back. Files that cannot be deleted are renamed to
 * .delay files, which clearDelayFiles removes later.
 */
package com.melnodex.video.cache;

import android.util.SparseArray;

import com.melnodex.video.storage.ConfigStrings;
import common.lib.base.file.FileUtils;
import common.lib.data.cache.CacheEntry;
import lib.common.core.text.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Random;

public class DiskCache2 {

    // 缓存文件夹
    private static String CACHE_DIR = ConfigStrings.getDir(ConfigStrings.DIR_HTTPCACHE) + File.separator;

    // 缓存文件扩展名
    private static String DAT_EXT = ".dat";

    private static String DELAY_EXT = ".delay";

    private static String[] DAT_EXTS = new String[]{DAT_EXT};

    private static String[] DELAY_EXTS = new String[]{DELAY_EXT};

    private static String EXPIRE_FILE = "expireTime";

    private static String EXPIRE_TAG = "expireTime";

    /**
     * Keyed by key.hashCode() alone, so the same key in two categories shares one record, and a
     * later write to either key overwrites it.
     */
    private SparseArray<CacheEntry> entries = new SparseArray<CacheEntry>();

    /**
     * Seeded from the clock and used only to pick names for .delay files.
     */
    private Random random = new Random(System.currentTimeMillis());

    /**
     * Maps a key to its file path by hash: key "abc" in HTTP_CACHE gives CACHE_DIR +
     * "HTTP_CACHE/96354.dat". It returns "" when the key or category is empty, and new
     * File("").exists() is false, so findFile then returns null.
     */
    private String buildPath(String category, String key) {
        if (StringUtils.isEmpty(key) || StringUtils.isEmpty(category)) {
            return "";
        }
        return CACHE_DIR + category + File.separator + key.hashCode() + DAT_EXT;
    }

    private File findFile(String category, String key) {
        String path = buildPath(category, key);
        File fd = new File(path);
        if (fd.exists()) {
            return fd;
        }
        return null;
    }

    /**
     * Encodes with the platform default charset, which matches the decoding in readText. An
     * OutOfMemoryError from encoding or writing is swallowed, so the call just returns.
     */
    public void writeText(String category, int fileLiveMode, int fileLiveTime, String key, String text) {
        try {
            writeBytes(category, fileLiveMode, fileLiveTime, key, text.getBytes());
        } catch (OutOfMemoryError e) {

        }
    }

    /**
     * Follows the same replace-then-write flow as writeBytes, but writes through
     * FileUtils.writeString and returns the built path. The expiry entry is recorded without
     * checking whether the write succeeded.
     */
    public String writeTextAndGetPath(String category, int fileLiveMode, int fileLiveTime, String key, String text) {
        FileUtils.createDir(CACHE_DIR + category);

        File file = findFile(category, key);
        if (file != null) {
            if (FileUtils.exists(file.getPath())) {
                removeFile(file.getPath());
            }
        }

        String filePath = buildPath(category, key);
        FileUtils.writeString(text, filePath);
        entries.put(key.hashCode(), new CacheEntry().increase(fileLiveMode, fileLiveTime));
        return filePath;
    }

    /**
     * Rebuilds entries from the file saveExpireTimes writes: each CRLF-separated line
     * "hash*dateTime" is split on '*'. Lines with fewer than two fields, a non-integer hash or a
     * date whose parsing throws are skipped, and loaded entries overwrite ones with the same hash.
     * This must run before clearExpired, which deletes every .dat file that has no entry.
     */
    public void loadExpireTimes() {
        byte[] data = readBytes(EXPIRE_FILE, EXPIRE_TAG);

        if (data == null || data.length == 0) {
            return;
        }

        String[] expireTimes = new String(data).split("\r\n");
        if (expireTimes == null) {
            return;
        }
        String[] fields;
        for (String expireTime : expireTimes) {
            try {
                fields = expireTime.split("\\*");
            } catch (Exception e) {
                continue;
            }
            if (fields.length > 1) {
                try {
                    int hashCode = Integer.parseInt(fields[0]);
                    CacheEntry entry = new CacheEntry(fields[1]);
                    entries.put(hashCode, entry);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Returns without writing when there are no entries, so an empty map never overwrites an
     * earlier saved file.
     */
    public void saveExpireTimes() {
        if (entries.size() == 0) {
            return;
        }

        StringBuffer buffer = new StringBuffer();
        for (int idx = 0; idx < entries.size(); idx++) {
            int hashCode = entries.keyAt(idx);
            CacheEntry entry = entries.get(hashCode);
            if (entry == null) {
                continue;
            }
            buffer.append(hashCode);
            buffer.append("*");
            buffer.append(entry.toDateTimeString());
            buffer.append("\r\n");
        }
        // Goes through writeBytes like any other key, so this also records an entry for the expiry
        // file's own hash, after the buffer has already been built.
        writeBytes(EXPIRE_FILE, 31536000, 2, EXPIRE_TAG, buffer.toString().getBytes());
    }

    /**
     * A key counts as expired when its file is missing, no entry exists for its hash, or the entry
     * is before a freshly constructed CacheEntry. A file written in an earlier run therefore reads
     * as expired until loadExpireTimes has restored its entry.
     */
    public boolean isExpired(String category, String key) {
        File file = findFile(category, key);
        if (file == null || !file.exists()) {
            return true;
        }
        CacheEntry entry = getEntryForKey(key);
        CacheEntry currentEntry = new CacheEntry();
        if (entry == null || entry.before(currentEntry)) {
            return true;
        }

        return false;
    }

    public String readText(String category, String key) {
        byte[] data = readBytes(category, key);
        if (data == null) {
            return null;
        }
        String text = null;
        try {
            text = new String(data);
        } catch (OutOfMemoryError e) {
            text = null;
        }
        return text;
    }

    /**
     * Reads the file in one read call into a buffer sized by available(). Any Throwable, including
     * OutOfMemoryError, yields null.
     */
    public byte[] readBytes(String category, String key) {
        File file = findFile(category, key);
        if (file == null || !FileUtils.exists(file.getPath())) {
            return null;
        }

        byte[] data;
        try {
            FileInputStream fis = new FileInputStream(file.getPath());
            try {
                data = new byte[fis.available()];
                fis.read(data);
            } finally {
                fis.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        return data;
    }

    /**
     * Creates the category directory, removes the old file for the key (renaming it to .delay if
     * deletion fails), then writes the new file. The entry is updated only after a successful
     * write; on IOException the partial file is removed and any previous entry stays.
     */
    public void writeBytes(String category, int fileLiveMode, int fileLiveTime, String key, byte[] data) {
        FileUtils.createDir(CACHE_DIR + category);

        File file = findFile(category, key);
        if (file != null) {
            if (FileUtils.exists(file.getPath())) {
                removeFile(file.getPath());
            }
        }
        String filePath = buildPath(category, key);
        File newFile = new File(filePath);
        try {
            newFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(newFile);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
            entries.put(key.hashCode(), new CacheEntry().increase(fileLiveMode, fileLiveTime));
        } catch (IOException e) {
            e.printStackTrace();
            removeFile(filePath);
        }
    }

    /**
     * Returns null when the file is gone, even if an entry is still recorded for the key.
     */
    public CacheEntry getEntry(String category, String key) {
        File file = findFile(category, key);
        if (file == null || !FileUtils.exists(file.getPath())) {
            return null;
        }
        return getEntryForKey(key);
    }

    public String getFilePath(String category, String key) {
        File file = findFile(category, key);
        if (file == null || !FileUtils.exists(file.getPath())) {
            return null;
        }
        return file.getPath();
    }

    public boolean exists(String category, String key) {
        File file = findFile(category, key);
        if (file == null) {
            return false;
        }
        return FileUtils.exists(file.getPath());
    }

    /**
     * Deletes through FileUtils, then checks what is left. If a directory survives, its .dat files
     * are removed recursively, but the directory itself and any non-.dat files stay. If a file
     * survives, it is renamed to a random .delay name in the same directory.
     */
    private void removeFile(String filePath) {
        FileUtils.deleteFile(filePath);

        File file = new File(filePath);
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] datFiles = FileUtils.listFiles(filePath, DAT_EXTS);
                for (File datFile : datFiles) {
                    removeFile(datFile.getPath());
                }
            } else {
                // 无法直接删除时改名为 .delay 文件, 由 clearDelayFiles 清理
                String tp = FileUtils.getParentPath(filePath) + File.separator;
                String newFile = random.nextInt() + DELAY_EXT;
                // On a clash, another random number is prepended: if "12.delay" exists and the
                // next int is 34, the name becomes "3412.delay", repeated until a name is free.
                while (FileUtils.exists(tp + newFile)) {
                    newFile = random.nextInt() + newFile;
                }
                file.renameTo(new File(tp + newFile));
            }
        }
    }

    /**
     * Walks every category directory and deletes each .dat file whose hash has no entry or an
     * entry before a fresh CacheEntry. Every .dat name must parse as an int (negative hashes such
     * as "-5.dat" do); otherwise a NumberFormatException ends the sweep.
     */
    public void clearExpired() {
        List<File> categorys = FileUtils.listDirs(CACHE_DIR);
        for (File category : categorys) {
            String categoryPath = category.getPath();
            File[] datFiles = FileUtils.listFiles(categoryPath, DAT_EXTS);
            for (File datFile : datFiles) {
                // 缓存文件名是 key 的 hashCode, 过期时间也按它记录
                CacheEntry entry = entries.get(Integer.parseInt(datFile.getName().replace(DAT_EXT, "")));
                CacheEntry currentEntry = new CacheEntry();
                if (entry == null || entry.before(currentEntry)) {
                    removeFile(datFile.getPath());
                }
            }
        }
    }

    public void remove(String category, String key) {
        File file = findFile(category, key);
        if (file == null) {
            return;
        }
        if (FileUtils.exists(file.getPath())) {
            removeFile(file.getPath());
        }
    }

    private CacheEntry getEntryForKey(String key) {
        int hashCode = key.hashCode();
        return entries.get(hashCode);
    }

    /**
     * An empty or null category clears the whole cache directory rather than one category. The
     * in-memory entries are left untouched.
     */
    public void clearCategory(String category) {
        String path = CACHE_DIR;
        if (!StringUtils.isEmpty(category)) {
            path += category;
        }

        removeFile(path);
    }

    /**
     * Looks only one level down, inside each category directory, which is where removeFile leaves
     * .delay files for cached files. The return value of delete is ignored.
     */
    public void clearDelayFiles() {
        List<File> categorys = FileUtils.listDirs(CACHE_DIR);
        for (File category : categorys) {
            String categoryPath = category.getPath();
            File[] datFiles = FileUtils.listFiles(categoryPath, DELAY_EXTS);
            for (File datFile : datFiles) {
                datFile.delete();
            }
        }
    }
}
