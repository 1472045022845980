package com.telravo.library;

/**
 * Stand-in for the P2P kernel's crash-dump uploader: the native kernel is not part of this build
 * (P2P is off, see README), so it leaves no dumps and nothing is sent.
 */
public final class DmpUploader {

    private DmpUploader() {
    }

    public static void upload(String url, String deviceId, String dumpDir, String debugLogPath, String version) {
        Logger2.log("dump upload skipped: " + dumpDir);
    }
}
