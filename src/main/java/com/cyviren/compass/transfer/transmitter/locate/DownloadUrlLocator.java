package com.cyviren.compass.transfer.transmitter.locate;

import android.text.TextUtils;

import com.jaldevel.drive.cloudfile.io.FileManagerApi;
import com.jaldevel.drive.cloudfile.io.model.GetMetaResponse;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds the addresses a download reads from. A download link (http or https) is its own address;
 * a cloud path gets its download link (dlink) from the file's metas (filemetas with dlink=1),
 * asked with the account's session. The token variant adds the rate limiter's token and time
 * stamp to the link. The server names no speed limit (0).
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
        } else if (prepared && !TextUtils.isEmpty(source) && source.startsWith("/")) {
            String dlink = locateDlink(source);
            if (!TextUtils.isEmpty(dlink)) {
                urls.add(new LocateDownloadUrls(dlink));
            }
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

    /** The cloud file's dlink from its metas; null when the file or the answer is missing. */
    private String locateDlink(String path) {
        try {
            GetMetaResponse response = new FileManagerApi(ndusCookie, cookieToken)
                    .getFileMetas(Collections.singletonList(path), true);
            if (response != null && response.info != null && response.info.length > 0
                    && response.info[0] != null) {
                return response.info[0].dlink;
            }
        } catch (IOException | JSONException | RemoteException e) {
            return null;
        }
        return null;
    }

    private static boolean isLink(String source) {
        return source != null && (source.startsWith("http://") || source.startsWith("https://"));
    }
}
