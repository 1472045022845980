package com.jaldevel.drive.kernel.system.io.path;

/** Path helpers that its callers reach under this name; they hand on to com.jaldevel.drive.kernel.system.util.file.PathUtils. */
public final class PathUtils {

    private PathUtils() {
    }
    public static final String PATH_CONNECTOR = "/";

    public static String getFileName(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getFileName(path);
    }

    public static String getParentPath(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getParentPath(path);
    }
}
