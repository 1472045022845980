package aft.report;

import android.content.Context;
import android.text.TextUtils;

import aft.event.Event;
import aft.event.EventUploader;
import aft.session.AppSession;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts one upload body to the upload url and keeps what happened: whether a response came, the
 * exception if any, and how long it took.
 */
class EventSender {
    private final AppSession session;
    private boolean hasResponse;
    private Exception exception;
    private long duration = -1;

    EventSender(AppSession session) {
        this.session = session;
    }

    /** Sends url the body as JSON; true on a 2xx answer. A null body sends "{}". */
    boolean send(Context context, String url, String body) {
        hasResponse = false;
        exception = null;
        long start = System.currentTimeMillis();
        if (TextUtils.isEmpty(url)) {
            duration = 0;
            return false;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (session != null && session.getLastId() != 0) {
                conn.setRequestProperty("X-Event-Id", String.valueOf(session.getLastId()));
            }
            byte[] bytes = (body == null ? "{}" : body).getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(bytes);
            }
            int code = conn.getResponseCode();
            hasResponse = true;
            try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                if (in != null) {
                    byte[] buf = new byte[4096];
                    while (in.read(buf) != -1) {
                        // drain so the connection can be reused
                    }
                }
            }
            return code >= 200 && code < 300;
        } catch (Exception e) {
            exception = e;
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            duration = System.currentTimeMillis() - start;
        }
    }

    /** Adds event to the uploader's round and sends that round to the uploader's url. */
    boolean send(Context context, EventUploader uploader, Event event) {
        if (uploader == null) {
            return false;
        }
        uploader.add(event);
        return send(context, uploader.getUrl(), uploader.getPayload());
    }

    boolean hasResponse() {
        return hasResponse;
    }

    Exception getException() {
        return exception;
    }

    long getDuration() {
        return duration;
    }
}
