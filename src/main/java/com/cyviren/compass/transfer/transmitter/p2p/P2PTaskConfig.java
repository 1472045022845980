package com.cyviren.compass.transfer.transmitter.p2p;

import com.jaldevel.drive.kernel.util.RFile;

/** What a P2P download is to fetch: the local file, its cloud path or link, size and md5. */
public class P2PTaskConfig {
    public final RFile localFile;
    public final String remoteUrl;
    public final long fileSize;
    public final String md5;
    public final String fgid;
    public final boolean isPreview;

    public P2PTaskConfig(RFile localFile, String remoteUrl, long fileSize, String md5, String fgid,
                         boolean isPreview) {
        this.localFile = localFile;
        this.remoteUrl = remoteUrl;
        this.fileSize = fileSize;
        this.md5 = md5;
        this.fgid = fgid;
        this.isPreview = isPreview;
    }
}
