package com.jaldevel.drive.kernel.system.util.path;

/** Path helpers that its callers reach under this name; they hand on to com.jaldevel.drive.kernel.system.util.file.PathUtils. */
public final class PathUtils {

    private PathUtils() {
    }
    public static final String SEPARATOR = "/";

    public static String formatPath(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.normalizePath(path);
    }

    public static String getFileName(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getFileName(path);
    }

    public static String getParentPath(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getParentPath(path);
    }

    public static String normalizePath(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.normalizePath(path);
    }
}
