package com.jaldevel.drive.kernel.system.storage.file;

/** Path helpers that its callers reach under this name; they hand on to com.jaldevel.drive.kernel.system.util.file.PathUtils. */
public final class PathUtils {

    private PathUtils() {
    }
    public static final String PATH_CONNECTOR = "/";
    public static final String SEPARATOR = "/";

    public static boolean deletePath(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.delete(path);
    }

    public static String getChild(String dir, String name) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getFilePath(dir, name);
    }

    public static String getFileName(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getFileName(path);
    }
}
