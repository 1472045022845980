package com.jaldevel.drive.kernel.system.core.util;

/** Path helpers that its callers reach under this name; they hand on to com.jaldevel.drive.kernel.system.util.file.PathUtils. */
public final class PathUtils {

    private PathUtils() {
    }

    public static String getFileName(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getFileName(path);
    }

    public static String getFileType(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getExtension(path).toLowerCase(java.util.Locale.ROOT);
    }
}
