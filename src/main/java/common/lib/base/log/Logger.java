/*
 * Static logger that sends each message at or above a minimum priority to android.util.Log and,
 * once openLogFile has succeeded, appends a time-stamped line to that file. trace writes its
 * caller's position to Logcat and to the trace file whatever the level. Writers and level are
 * static, so all calls share them, and file appends are serialized on the class lock.
 */
package common.lib.base.log;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log facade of the app: writes to {@link android.util.Log} and, once opened, to a log file
 * and a trace file.
 */
public class Logger {
    private static final Logger INSTANCE = new Logger();
    /**
     * Null until opened, or after a failed open; while null, file output is skipped.
     */
    private static Writer logFile;
    private static Writer traceFile;
    /**
     * VERBOSE, the lowest priority, lets every message through.
     */
    private static int level = Log.VERBOSE;

    public static Logger getInstance() {
        return INSTANCE;
    }

    /**
     * Writes the shared static field, so it changes the level for all callers; setLevel(Log.WARN)
     * drops debug and info.
     */
    public void setLevel(int level) {
        Logger.level = level;
    }

    public static void openLogFile(boolean append, String path) {
        // A failed open leaves file logging off.
        logFile = open(append, path);
    }

    public static void openTraceFile(boolean append, String path) {
        traceFile = open(append, path);
    }

    private static Writer open(boolean append, String path) {
        try {
            // With append false an existing file is emptied.
            return new FileWriter(path, append);
        } catch (IOException e) {
            return null;
        }
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void log(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void debug(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void info(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void print(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void write(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void warn(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public static void error(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void e(String tag, Throwable e) {
        // The whole stack trace is logged as one message.
        print(Log.ERROR, tag, Log.getStackTraceString(e));
    }

    public static void printException(String tag, Throwable e) {
        print(Log.ERROR, tag, Log.getStackTraceString(e));
    }

    public static void trace() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // stack[0] is trace itself, so stack[1] is the method that called it.
        String where = stack.length > 1 ? stack[1].toString() : "";
        // Not filtered by level.
        Log.v("Trace", where);
        append(traceFile, "Trace", where);
    }

    private static void print(int priority, String tag, String msg) {
        // Log priorities rise from VERBOSE 2 to ERROR 6; with level WARN 5, an info message at 4
        // is dropped.
        if (priority < level) {
            return;
        }
        // String.valueOf makes a null tag or message print as "null".
        Log.println(priority, String.valueOf(tag), String.valueOf(msg));
        append(logFile, tag, msg);
    }

    private static synchronized void append(Writer file, String tag, String msg) {
        if (file == null) {
            return;
        }
        try {
            // Month-day and hours:minutes:seconds.milliseconds in US locale.
            String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            file.write(time + " " + tag + ": " + msg + "\n");
            // Flushed after each line so it reaches the file without waiting for a buffer to fill;
            // write errors are swallowed so logging never throws.
            file.flush();
        } catch (IOException ignored) {
        }
    }
}
