/*
 * Holds one image URL, built once at class initialization by appending a fixed webp path to
 * AppConfig's resource base URL.
 */
package com.cyviren.compass.ui.tutorial;

import com.cyviren.compass.business.paths.AppConfig;

import org.jetbrains.annotations.NotNull;

public final class ViewGuideImage {

    @NotNull
    private static final String viewImageUrl = AppConfig.getResourceBaseUrl() +
            "/moder_cdn_resource/ic_new_user_guide_view.webp";


    public static final String getViewImageUrl() {
        return viewImageUrl;
    }
}
