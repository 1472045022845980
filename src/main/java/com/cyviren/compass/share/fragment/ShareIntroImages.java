/*
 * Holds the two share-tab introduction image URLs, built once by appending fixed webp paths to the
 * CDN base URL from AppConfig.
 */
package com.cyviren.compass.share.fragment;

import com.cyviren.compass.business.paths.AppConfig;

import org.jetbrains.annotations.NotNull;

public final class ShareIntroImages {

    @NotNull
    private static final String intro1Url;

    @NotNull
    private static final String intro2Url;

    static {
        // Computed once at class load, so a later change to the CDN base URL is not reflected in
        // these URLs.
        intro1Url = AppConfig.getCdnBaseUrl() + "/moder_cdn_resource/ic_tab_share_introduce_1.webp";
        intro2Url = AppConfig.getCdnBaseUrl() + "/moder_cdn_resource/ic_tab_share_introduce_2.webp";
    }

    public static final String getIntro1Url() {
        return intro1Url;
    }

    public static final String getIntro2Url() {
        return intro2Url;
    }
}
