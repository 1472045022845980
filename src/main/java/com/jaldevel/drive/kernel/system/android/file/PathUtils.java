package com.jaldevel.drive.kernel.system.android.file;

/** Path helpers that its callers reach under this name; they hand on to com.jaldevel.drive.kernel.system.util.file.PathUtils. */
public final class PathUtils {

    private PathUtils() {
    }
    public static final String PATH_SEPARATOR = "/";
    public static final String ROOT_PATH = "/";

    public static String fileTypeOf(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getExtension(path).toLowerCase(java.util.Locale.ROOT);
    }

    public static String getBaseName(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getFileName(path);
    }

    public static String getFileExtension(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getExtension(path);
    }

    public static String parentDirOf(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getParentPath(path);
    }

    public static String stripExtension(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.stripExtension(path);
    }
}
