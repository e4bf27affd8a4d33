/*
 * Builds file-system paths from pieces with the platform separator, so that two neighbouring
 * pieces meet at one separator instead of none or two, whichever side supplies it.
 */
package app.zip;

import java.io.File;

public class PathUtils {
    /** Joins the parts with one separator between each two; empty parts add nothing but that separator. */
    public static String join(String... parts) {
        StringBuilder path = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            // A null part is treated like an empty one.
            String part = parts[i] == null ? "" : parts[i];
            if (i > 0) {
                // An empty first part leaves the builder empty here, so join("", "b") yields a
                // leading separator, "/b" on Unix.
                boolean endsWith = path.length() > 0 && path.charAt(path.length() - 1) == File.separatorChar;
                boolean startsWith = part.startsWith(File.separator);
                if (endsWith && startsWith) {
                    // Only one leading separator is dropped: "a/" joined with "//b" gives "a//b".
                    part = part.substring(1);
                } else if (!endsWith && !startsWith) {
                    path.append(File.separatorChar);
                }
            }
            path.append(part);
        }
        return path.toString();
    }

    /**
     * Same result as join with exactly these two parts.
     */
    public static String combine(String first, String second) {
        return join(first, second);
    }
}
