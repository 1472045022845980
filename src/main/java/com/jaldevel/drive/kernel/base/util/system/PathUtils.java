package com.jaldevel.drive.kernel.base.util.system;

/** Path helpers that its callers reach under this name; they hand on to com.jaldevel.drive.kernel.system.util.file.PathUtils. */
public final class PathUtils {

    private PathUtils() {
    }

    public static boolean copyStream(java.io.InputStream in, java.io.OutputStream out) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.copyStream(in, out);
    }

    public static String getFileExtension(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getExtension(path);
    }

    public static String getFileName(String path) {
        return com.jaldevel.drive.kernel.system.util.file.PathUtils.getFileName(path);
    }
}
