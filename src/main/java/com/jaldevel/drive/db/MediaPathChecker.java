package com.jaldevel.drive.db;

import com.jaldevel.drive.cloudfile.utils.FileType;

/**
 * Tells audio and video server paths apart by their extension, for the media search lists.
 */
public final class MediaPathChecker {

    private MediaPathChecker() {
    }

    public static boolean isAudio(String serverPath) {
        return FileType.isMusic(serverPath);
    }

    public static boolean isVideo(String serverPath) {
        return FileType.isVideo(serverPath);
    }
}
