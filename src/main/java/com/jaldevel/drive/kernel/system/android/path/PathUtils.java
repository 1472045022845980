package com.jaldevel.drive.kernel.system.android.path;

/** Path helpers that its callers reach under this name; they hand on to com.jaldevel.drive.kernel.system.util.file.PathUtils. */
public final class PathUtils {

    private PathUtils() {
    }
    public static final String SEPARATOR = "/";
}
