package com.jaldevel.drive.kernel.system.io.file;

/** Path helpers that its callers reach under this name; they hand on to com.jaldevel.drive.kernel.system.util.file.PathUtils. */
public final class PathUtils {

    private PathUtils() {
    }

    public static String getFileName(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getFileName(path);
    }

    public static boolean isFileModified(String path, long lastModified) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.isFileModified(path, lastModified);
    }
}
