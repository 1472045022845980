/*
 * Holds one image URL, built once at class initialization by appending a fixed webp path to
 * AppConfig's resource base URL.
 */
package com.cyviren.compass.ui.tutorial;

import com.cyviren.compass.business.paths.AppConfig;

import org.jetbrains.annotations.NotNull;

public final class UploadGuideImage {

    @NotNull
    private static final String uploadImageUrl =
            AppConfig.getResourceBaseUrl() + "/moder_cdn_resource/ic_new_user_guide_upload.webp";

    public static final String getUploadImageUrl() {
        return uploadImageUrl;
    }

}
