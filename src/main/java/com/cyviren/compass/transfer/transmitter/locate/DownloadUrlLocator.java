package com.cyviren.compass.transfer.transmitter.locate;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the addresses a download reads from. A download link (http or https) is its own address;
 * a cloud path is located through the file server, which this build has no client for, so it
 * yields no address and the download fails with "no url". The token variant adds the rate
 * limiter's token and time stamp to the link. No speed limit is known without the server (0).
 */
public class DownloadUrlLocator {

    private final String source;
    private final boolean resumable;
    private final String ndusCookie;
    private final String cookieToken;
    private boolean prepared;
    private long speedLimit;

    public DownloadUrlLocator(String source, boolean resumable, String ndusCookie, String cookieToken) {
        this.source = source;
        this.resumable = resumable;
        this.ndusCookie = ndusCookie;
        this.cookieToken = cookieToken;
    }

    public void prepare() {
        prepared = true;
    }

    /** Same as prepare, for a download that may reuse a cached copy. */
    public void prepareCached() {
        prepare();
    }

    public List<LocateDownloadUrls> locate() {
        List<LocateDownloadUrls> urls = new ArrayList<>(1);
        if (prepared && isLink(source)) {
            urls.add(new LocateDownloadUrls(source));
        }
        return urls;
    }

    public List<LocateDownloadUrls> locateCached() {
        return locate();
    }

    public List<LocateDownloadUrls> locateWithToken(String token, String timeStamp) {
        List<LocateDownloadUrls> plain = locate();
        List<LocateDownloadUrls> urls = new ArrayList<>(plain.size());
        for (LocateDownloadUrls url : plain) {
            String separator = url.url.contains("?") ? "&" : "?";
            urls.add(new LocateDownloadUrls(url.url + separator + "token=" + android.net.Uri.encode(token)
                    + "&timestamp=" + android.net.Uri.encode(timeStamp)));
        }
        return urls;
    }

    public long getSpeedLimit() {
        return speedLimit;
    }

    public boolean isResumable() {
        return resumable;
    }

    /** The cookie the requests of this download carry. */
    public String getCookie() {
        return TextUtils.isEmpty(ndusCookie) ? null : "ndus=" + ndusCookie;
    }

    public void release() {
        prepared = false;
    }

    private static boolean isLink(String source) {
        return source != null && (source.startsWith("http://") || source.startsWith("https://"));
    }
}
