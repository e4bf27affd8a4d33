/*
 * Reads a whole stream into memory, as bytes or as text, and closes several resources in one call.
 */
package lib.core.base.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
    public static void closeAll(Closeable... closeables) {
        for (Closeable c : closeables) {
            if (c == null) {
                continue;
            }
            try {
                // Any exception from close is swallowed so that the remaining closeables still get
                // closed.
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Reads until end of stream but leaves the stream open; closing it is up to the caller.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static String readString(InputStream in, String charset) throws IOException {
        // A null charset means UTF-8.
        return new String(readBytes(in), charset == null ? "UTF-8" : charset);
    }
}
