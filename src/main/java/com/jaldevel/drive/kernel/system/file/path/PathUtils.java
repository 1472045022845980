package com.jaldevel.drive.kernel.system.file.path;

/** Path helpers that its callers reach under this name; they hand on to com.jaldevel.drive.kernel.system.util.file.PathUtils. */
public final class PathUtils {

    private PathUtils() {
    }
    public static final String PATH_CONNECTOR = "/";
    public static final String PATH_SEPARATOR = "/";
    public static final String SEPARATOR = "/";

    public static String appendSeparator(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.appendSeparator(path);
    }

    public static String getFileExtension(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getExtension(path);
    }

    public static String getFileName(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getFileName(path);
    }

    public static String getParentPath(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getParentPath(path);
    }
}
