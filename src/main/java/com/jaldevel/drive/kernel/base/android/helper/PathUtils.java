package com.jaldevel.drive.kernel.base.android.helper;

/** Path helpers that its callers reach under this name; they hand on to com.jaldevel.drive.kernel.system.util.file.PathUtils. */
public final class PathUtils {

    private PathUtils() {
    }

    public static String getFileName(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getFileName(path);
    }

    public static String getParentPath(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getParentPath(path);
    }

    public static boolean matchPath(String first, String second) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.isSamePath(first, second);
    }
}
