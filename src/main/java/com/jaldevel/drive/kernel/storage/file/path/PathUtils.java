package com.jaldevel.drive.kernel.storage.file.path;

/** Path helpers that its callers reach under this name; they hand on to com.jaldevel.drive.kernel.system.util.file.PathUtils. */
public final class PathUtils {

    private PathUtils() {
    }
    public static final String FILE_SEPARATOR = "/";

    public static String getParentPath(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getParentPath(path);
    }
}
