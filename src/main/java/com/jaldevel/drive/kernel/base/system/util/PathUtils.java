package com.jaldevel.drive.kernel.base.system.util;

/** Path helpers that its callers reach under this name; they hand on to com.jaldevel.drive.kernel.system.util.file.PathUtils. */
public final class PathUtils {

    private PathUtils() {
    }

    public static String buildPath(String dir, String name) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getFilePath(dir, name);
    }

    public static String getDisplayName(String path, String fileName) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getDisplayName(path, fileName);
    }

    public static String getReadableSize(long bytes) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.formatFileSize(bytes);
    }
}
