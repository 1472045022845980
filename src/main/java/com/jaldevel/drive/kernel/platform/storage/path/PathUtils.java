package com.jaldevel.drive.kernel.platform.storage.path;

/** Path helpers that its callers reach under this name; they hand on to com.jaldevel.drive.kernel.system.util.file.PathUtils. */
public final class PathUtils {

    private PathUtils() {
    }

    public static String getStorageDisplayName(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getFileName(path);
    }

    public static android.net.Uri pathToUri(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.toUri(path);
    }
}
