package com.jaldevel.drive.kernel.core.system.path;

/** Path helpers that its callers reach under this name; they hand on to com.jaldevel.drive.kernel.system.util.file.PathUtils. */
public final class PathUtils {

    private PathUtils() {
    }

    public static String getFileExtension(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getExtension(path);
    }

    public static String getParentDir(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getParentPath(path);
    }

    public static String getRelativeDir(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.appendSeparator(com.jaldevel.drive.kernel.system.util.file.PathUtils.getParentPath(path));
    }
}
