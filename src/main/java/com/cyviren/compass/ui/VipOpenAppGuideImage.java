/*
 * Exposes one fixed image address, built once at class load from AppConfig's resource base URL and
 * a constant path.
 */
package com.cyviren.compass.ui;

import com.cyviren.compass.business.paths.AppConfig;

import org.jetbrains.annotations.NotNull;

// VIP 打开 App 引导背景图地址
public final class VipOpenAppGuideImage {
    @NotNull
    private static final String imagePath = AppConfig.getResourceBaseUrl()+"/moder_cdn_resource/vip_bg_open_app_guide.webp";

    public static final String getImagePath() {
        return imagePath;
    }
}
