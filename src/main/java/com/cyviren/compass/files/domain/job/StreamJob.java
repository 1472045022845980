/*
 * Base for timed jobs that stream a file over HTTP. buildDownloadUrl assembles a stream URL from
 * configured format strings, and openStreamConnection opens a GET connection to such a URL,
 * calling setStreamHeaders to add cookies, user agent and an optional byte range before
 * connecting. A caller builds the URL first and passes it as the path; a null connection means the
 * path was empty or opening failed, and a returned connection is already connected and left to the
 * caller to read and disconnect.
 */
package com.cyviren.compass.files.domain.job;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.jaldevel.drive.base.network.FallbackManager;
import com.jaldevel.drive.base.network.NetworkUtils;
import com.jaldevel.drive.base.network.StokenManager;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.architecture.net.RequestCommonParams;
import com.google.gson.Gson;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.business.paths.AppConfig;

import java.io.IOException;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public abstract class StreamJob extends TimedJob {
    static final ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<>();

    public StreamJob(String name) {
        super(name);
    }

    /**
     * Device ids are serialized to a JSON array and URL-encoded before formatting, and the domain
     * comes from a new FallbackManager on every call; an empty pcsUA selects the shorter format,
     * otherwise pcsUA fills the extra slot between the device ids and the common params.
     */
    public static String buildDownloadUrl(Context context, String base, String query, String path, List<String> devuids, String pcsUA) {
        String deviceIds = new Gson().toJson(devuids);
        String service = new FallbackManager().getDomain();
        String url = NetworkUtils.buildUrl(context,
                TextUtils.isEmpty(pcsUA) ?
                        String.format(AppConfig.getStreamUrlFormat(), service, path, Uri.encode(deviceIds), AppConfig.getCommonParams())
                        :
                        String.format(AppConfig.getStreamUrlFormatWithExtra(), service, path, Uri.encode(deviceIds), pcsUA, AppConfig.getCommonParams()));
        // The base/query pair is appended only when both are non-empty; if either is empty the
        // built URL is returned as is.
        return !TextUtils.isEmpty(query) & !TextUtils.isEmpty(base) ? NetworkUtils.appendQuery(url, base, query) : url;
    }

    /**
     * Returns null for an empty path or when opening throws a protocol, I/O or null-pointer
     * exception; the range arguments only shape the Range header.
     */
    protected HttpURLConnection openStreamConnection(String path, boolean hasRange, int offset, int streamOffset) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        URL url;
        HttpURLConnection conn = null;
        // esl=1 is always added, while isplayer=1 is added only if the path lacks "isplayer"; for
        // example "...?a=b" becomes "...?a=b&esl=1&isplayer=1", and a path ending in "&" gets no
        // second ampersand.
        String extraParam = path.contains("isplayer") ? "esl=1" : "esl=1&isplayer=1";
        path = path + (path.endsWith("&") ? "" : "&") + extraParam;
        try {
            url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setInstanceFollowRedirects(true);
            // Connecting and each read wait at most 20 seconds; a timeout surfaces as an
            // IOException and so yields null.
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            // Request properties must be set before connect, since HttpURLConnection rejects them
            // once connected.
            setStreamHeaders(conn, hasRange, offset, streamOffset);

            // Installs a fresh process-wide default cookie handler on every call, replacing
            // whatever default was set before.
            CookieManager cookieManager = new CookieManager();
            CookieManager.setDefault(cookieManager);

            conn.connect();
            return conn;
        } catch (ProtocolException pe) {
            pe.getMessage();
            if (conn != null) {
                conn.disconnect();
            }
        } catch (IOException ie) {
            ie.getMessage();
            if (conn != null) {
                conn.disconnect();
            }
        } catch (NullPointerException ne) {
            ne.getMessage();
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    private void setStreamHeaders(HttpURLConnection conn, boolean hasRange, int offset, int stremOffset) {
        conn.setRequestProperty("Content-Transfer-Encoding", "binary");
        // The cookie value starts from the account key under ndus, then StokenManager, seeded with
        // the same key, adds its token and extra cookies before building the header string.
        String cookies = "ndus=" + Account.INSTANCE.getSecretKey();
        StokenManager stokenManager = new StokenManager(Account.INSTANCE.getSecretKey());
        conn.setRequestProperty("Cookie", stokenManager.buildCookie(stokenManager.addExtraCookies(stokenManager.addStoken(cookies))));
        conn.setRequestProperty("User-Agent", RequestCommonParams.getUserAgent());
        conn.setRequestProperty("Content-Encoding", "gzip");
        // A range is sent only when requested and the end lies past the start; offset 0 with
        // stremOffset 1023 gives "bytes=0-1023", while equal values send no Range at all.
        if(hasRange && stremOffset > offset) {
            StringBuilder sb = new StringBuilder("bytes=");
            sb.append(offset).append("-").append(stremOffset);
            conn.setRequestProperty("Range", sb.toString());
        }
    }
}
