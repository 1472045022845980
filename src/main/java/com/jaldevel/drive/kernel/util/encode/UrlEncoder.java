package com.jaldevel.drive.kernel.util.encode;

import android.net.Uri;

/** A URL made safe to put in one query value (every reserved character escaped). */
public final class UrlEncoder {

    private UrlEncoder() {
    }

    public static String encode(String url) {
        return url == null ? "" : Uri.encode(url);
    }
}
