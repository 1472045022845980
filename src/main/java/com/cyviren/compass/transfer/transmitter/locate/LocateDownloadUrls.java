package com.cyviren.compass.transfer.transmitter.locate;

/**
 * One located download address of a file; a block tries each address in turn.
 */
public class LocateDownloadUrls {

    public final String url;

    public LocateDownloadUrls(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url;
    }
}
