/*
 * Builds two image URLs for the share tab introduction by appending fixed resource paths to
 * AppConfig.getBaseUrl(). The URLs are computed once, when the class initializes, and each getter
 * returns the same string.
 */
package com.cyviren.compass.sharelink.ui;

import com.cyviren.compass.business.paths.AppConfig;

import org.jetbrains.annotations.NotNull;

public final class ShareIntroduceUrls {

    @NotNull
    public static final String tabShareIntroduce1Url = AppConfig.getBaseUrl() + "/moder_cdn_resource/ic_tab_share_introduce_1.webp";

    @NotNull
    public static final String getTabShareIntroduce1Url() {
        return tabShareIntroduce1Url;
    }

    @NotNull
    public static final String tabShareIntroduce2Url = AppConfig.getBaseUrl() + "/moder_cdn_resource/ic_tab_share_introduce_2.webp";
    @NotNull
    public static final String getTabShareIntroduce2Url() {
        return tabShareIntroduce2Url;
    }

}
