/*
 * Static helpers for files and folders on java.io.File, most of which report trouble by a return
 * value or by doing nothing instead of throwing. Deletion comes in a recursive form and a
 * single-entry form; writes create missing parent folders first; a move tries a rename and falls
 * back to copy then delete. Every listing goes through one helper that turns a null, missing or
 * unreadable folder into an empty array.
 */
package common.lib.base.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import lib.core.base.io.StreamUtils;

/** File helpers. The list methods never return null. */
public class FileUtils {
    public static boolean exists(String path) {
        // A null path gives false instead of a NullPointerException.
        return path != null && new File(path).exists();
    }

    /** Deletes a file or a whole folder tree. */
    public static void delete(String path) {
        if (path != null) {
            // A null path is ignored.
            deleteTree(new File(path));
        }
    }

    /** Deletes one file or empty folder, as deleteFile. */
    public static void clean(String path) {
        deleteFile(path);
    }

    private static void deleteTree(File file) {
        // listFiles gives null for a plain file or an unreadable folder, which ends the recursion
        // there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        // Children go first because a folder can only be deleted once empty; failures are ignored,
        // so a locked entry leaves its parents in place.
        file.delete();
    }

    /** Deletes one file or empty folder. */
    public static void deleteFile(String path) {
        if (path != null) {
            // A non-empty folder is left as it is, and the result of delete is ignored.
            new File(path).delete();
        }
    }

    public static void createDir(String path) {
        // Creates every missing parent too; the result is ignored, and createDirs does the same.
        new File(path).mkdirs();
    }

    public static void createDirs(String path) {
        new File(path).mkdirs();
    }

    public static String readText(String path) {
        try (InputStream in = new FileInputStream(path)) {
            // Any IOException, such as a missing file, gives null.
            return StreamUtils.readString(in, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static void writeString(String text, String path) {
        // Stored as UTF-8; whether the write succeeded is not passed back.
        write(path, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void writeLong(String path, long value) {
        // Stored as decimal text, so 1234 becomes the four characters "1234".
        write(path, String.valueOf(value).getBytes(StandardCharsets.UTF_8));
    }

    private static boolean write(String path, byte[] data) {
        File file = new File(path);
        // A bare file name has no parent, so nothing is created for it.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // FileOutputStream empties an existing file before writing; on failure the result is
        // false.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static long getFileSize(String path) {
        // File.length is 0 for a missing file too, so absent and empty look the same.
        return path == null ? 0 : new File(path).length();
    }

    public static void moveFile(String src, String dst, boolean overwrite) {
        File from = new File(src);
        File to = new File(dst);
        // With overwrite false an existing target is kept and nothing is moved.
        if (to.exists()) {
            if (!overwrite) {
                return;
            }
            // The target is removed first because whether renameTo replaces an existing file
            // depends on the platform.
            to.delete();
        }
        // The source is deleted only after a successful copy, so a failed copy leaves it in place.
        if (!from.renameTo(to) && copy(from, to)) {
            from.delete();
        }
    }

    public static boolean copy(File src, File dst) {
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        // Both streams are closed by try-with-resources; a failure partway can leave a partial
        // target file.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The files of a folder whose names end with one of the suffixes, or all its files when none is given. */
    public static File[] listFiles(String dir, String... suffixes) {
        List<File> result = new ArrayList<File>();
        for (File file : children(dir)) {
            // Subfolders are skipped, and the suffix test is case-sensitive: ".MP4" does not match
            // ".mp4".
            if (file.isFile() && endsWithAny(file.getName(), suffixes)) {
                result.add(file);
            }
        }
        return result.toArray(new File[0]);
    }

    public static File[] listFilesWithSuffix(String dir, String... suffixes) {
        return listFiles(dir, suffixes);
    }

    public static File[] findFiles(String dir, String regex, Object unused) {
        // An invalid expression throws PatternSyntaxException, which is not caught.
        Pattern pattern = Pattern.compile(regex);
        List<File> result = new ArrayList<File>();
        for (File file : children(dir)) {
            // matches needs the whole name: ".*\\.log" matches "a.log", but "log" alone does not.
            if (file.isFile() && pattern.matcher(file.getName()).matches()) {
                result.add(file);
            }
        }
        return result.toArray(new File[0]);
    }

    public static List<File> listDirs(String dir) {
        List<File> result = new ArrayList<File>();
        for (File file : children(dir)) {
            if (file.isDirectory()) {
                result.add(file);
            }
        }
        return result;
    }

    private static File[] children(String dir) {
        // A null path, a missing folder or a plain file all give an empty array.
        File[] files = dir == null ? null : new File(dir).listFiles();
        return files == null ? new File[0] : files;
    }

    private static boolean endsWithAny(String name, String[] suffixes) {
        // With no suffixes, or a null array, every file passes.
        if (suffixes == null || suffixes.length == 0) {
            return true;
        }
        for (String suffix : suffixes) {
            if (name.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    public static String getParentPath(String path) {
        // Null when the path has no parent part, as for "a.txt".
        return new File(path).getParent();
    }

    public static String getParent(String path) {
        return getParentPath(path);
    }

    /** Whether the folder that would hold this path exists and has at least the given free bytes. */
    public static boolean hasFreeSpace(String path, long bytes) {
        // The parent of the path is checked, not the path: for "/sdcard/x/f.mp4" the space of
        // "/sdcard/x" is compared.
        File dir = new File(path).getParentFile();
        return dir != null && dir.isDirectory() && dir.getUsableSpace() >= bytes;
    }
}
