package com.jaldevel.drive.kernel.system.io.util;

/** Path helpers that its callers reach under this name; they hand on to com.jaldevel.drive.kernel.system.util.file.PathUtils. */
public final class PathUtils {

    private PathUtils() {
    }

    public static String formatFileSize(long bytes) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.formatFileSize(bytes);
    }
}
