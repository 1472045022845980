package com.jaldevel.drive.kernel.base.android.file;

/** Path helpers that its callers reach under this name; they hand on to com.jaldevel.drive.kernel.system.util.file.PathUtils. */
public final class PathUtils {

    private PathUtils() {
    }
    public static final String SEPARATOR = "/";

    public static String getExtension(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getExtension(path);
    }

    public static String getFileExtension(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getExtension(path);
    }

    public static String getNameWithoutExtension(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.stripExtension(path);
    }
}
