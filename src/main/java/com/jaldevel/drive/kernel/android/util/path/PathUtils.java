package com.jaldevel.drive.kernel.android.util.path;

/** Path helpers that its callers reach under this name; they hand on to com.jaldevel.drive.kernel.system.util.file.PathUtils. */
public final class PathUtils {

    private PathUtils() {
    }
    public static final String SEPARATOR = "/";

    public static String getExtension(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getExtension(path);
    }

    public static String getParentPath(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getParentPath(path);
    }

    public static android.net.Uri getUriFromPath(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.toUri(path);
    }

    public static String toSafeFileName(String name) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.toSafeFileName(name);
    }
}
