package com.cyviren.compass.transfer.base;

import com.jaldevel.drive.kernel.util.RFile;

/**
 * One file of an upload request: the local file to send, the cloud directory it goes to and the
 * upload type of its request.
 */
public class Uploadable {

    public final RFile localFile;

    public final String remoteDir;

    public final int uploadType;

    public Uploadable(RFile localFile, String remoteDir, int uploadType) {
        this.localFile = localFile;
        this.remoteDir = remoteDir;
        this.uploadType = uploadType;
    }

    /** The cloud path of the uploaded file: the directory plus the local file's name. */
    public String getRemotePath() {
        String dir = remoteDir == null || remoteDir.isEmpty() ? "/" : remoteDir;
        return dir.endsWith("/") ? dir + localFile.name() : dir + "/" + localFile.name();
    }
}
