package com.cyviren.compass.transfer.base;

import com.jaldevel.drive.kernel.util.RFile;

/**
 * One file of an upload request: the local file to send and the cloud directory it goes to.
 */
public class Uploadable {

    public final RFile localFile;

    public final String remoteDir;

    public Uploadable(RFile localFile, String remoteDir) {
        this.localFile = localFile;
        this.remoteDir = remoteDir;
    }

    /** The cloud path of the uploaded file: the directory plus the local file's name. */
    public String getRemotePath() {
        String dir = remoteDir == null || remoteDir.isEmpty() ? "/" : remoteDir;
        return dir.endsWith("/") ? dir + localFile.name() : dir + "/" + localFile.name();
    }
}
