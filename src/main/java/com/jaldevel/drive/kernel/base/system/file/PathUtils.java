package com.jaldevel.drive.kernel.base.system.file;

/** Path helpers that its callers reach under this name; they hand on to com.jaldevel.drive.kernel.system.util.file.PathUtils. */
public final class PathUtils {

    private PathUtils() {
    }

    public static boolean comparePath(String first, String second) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.isSamePath(first, second);
    }

    public static String getFileName(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getFileName(path);
    }
}
