package com.jaldevel.drive.kernel.system.storage.path;

/** Path helpers that its callers reach under this name; they hand on to com.jaldevel.drive.kernel.system.util.file.PathUtils. */
public final class PathUtils {

    private PathUtils() {
    }
    public static final String PATH_CONNECTOR = "/";
    public static final String SEPARATOR = "/";

    public static String getBaseName(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getFileName(path);
    }

    public static String getParentPath(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getParentPath(path);
    }

    public static String join(String dir, String name) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getFilePath(dir, name);
    }
}
