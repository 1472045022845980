/*
 * Supplies two guide image URLs built once, at class initialisation, from the configured base URL
 * plus fixed resource paths. A base URL changed after that time does not reach these values.
 */
package com.cyviren.compass.offlinedownload.ui;

import com.cyviren.compass.business.paths.AppConfig;

import org.jetbrains.annotations.NotNull;

public final class WhatsAppGuideUrlsKt {
    @NotNull
    private static final String firstGuideUrl = AppConfig.getBaseUrl() + "/moder_cdn_resource/whats_app_how_to_use_first.webp";
    @NotNull
    private static final String secondGuideUrl = AppConfig.getBaseUrl() + "/moder_cdn_resource/whats_app_how_to_use_second.webp";

    public static final String getFirstGuideUrl() {
        return firstGuideUrl;
    }

    public static final String getSecondGuideUrl() {
        return secondGuideUrl;
    }
}
