package com.jaldevel.drive.kernel.util.system.io;

/** Path helpers that its callers reach under this name; they hand on to com.jaldevel.drive.kernel.system.util.file.PathUtils. */
public final class PathUtils {

    private PathUtils() {
    }

    public static java.util.List<java.io.File> listChildren(java.io.File dir, boolean recursive) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.listFiles(dir, recursive);
    }
}
