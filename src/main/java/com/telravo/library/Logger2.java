package com.telravo.library;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The P2P library's log: every line goes to logcat under the "P2P" tag; in debug mode it is also
 * appended to p2p.log in the directory that P2P.setAndroidContext names.
 */
public final class Logger2 {

    private static final String TAG = "P2P";

    private static final Logger2 INSTANCE = new Logger2();

    private static String logDir;

    private boolean debugMode;

    private Writer writer;

    private Logger2() {
    }

    public static Logger2 getInstance() {
        return INSTANCE;
    }

    public static void setLogDir(String dir) {
        synchronized (INSTANCE) {
            logDir = dir;
            INSTANCE.closeWriter();
        }
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
        INSTANCE.write("D", message);
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
        INSTANCE.write("E", message);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "exception", throwable);
        INSTANCE.write("E", Log.getStackTraceString(throwable));
    }

    public synchronized void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        if (!debugMode) {
            closeWriter();
        }
    }

    public synchronized boolean isDebugMode() {
        return debugMode;
    }

    public synchronized void close() {
        closeWriter();
    }

    private synchronized void write(String level, String message) {
        if (!debugMode || logDir == null) {
            return;
        }
        try {
            if (writer == null) {
                writer = new FileWriter(new File(logDir, "p2p.log"), true);
            }
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            writer.write(time + " " + level + " " + message + "\n");
            writer.flush();
        } catch (IOException e) {
            closeWriter();
        }
    }

    private void closeWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
                // already closed
            }
            writer = null;
        }
    }
}
