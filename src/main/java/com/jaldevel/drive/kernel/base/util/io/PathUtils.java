package com.jaldevel.drive.kernel.base.util.io;

/** Path helpers that its callers reach under this name; they hand on to com.jaldevel.drive.kernel.system.util.file.PathUtils. */
public final class PathUtils {

    private PathUtils() {
    }

    public static boolean delete(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.delete(path);
    }
}
