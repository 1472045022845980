package com.jaldevel.drive.kernel.base.util.path;

/** Path helpers that its callers reach under this name; they hand on to com.jaldevel.drive.kernel.system.util.file.PathUtils. */
public final class PathUtils {

    private PathUtils() {
    }

    public static String getExtensionFromPath(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getExtension(path);
    }

    public static String getFileExtension(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getExtension(path);
    }
}
