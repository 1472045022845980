package com.jaldevel.drive.kernel.base.android.path;

/** Cloud path constants. */
public final class PathConstants {

    /** The cloud root, which is also the separator between path segments. */
    public static final String CLOUD_PATH_ROOT = "/";

    private PathConstants() {
    }
}
