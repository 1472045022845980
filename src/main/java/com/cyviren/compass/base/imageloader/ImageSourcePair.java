package com.cyviren.compass.base.imageloader;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * An image URL with a second URL to show when the first one fails. Glide loads and caches it as
 * the first URL; {@link ImageLoadHolder} turns to the fallback on failure.
 */
public class ImageSourcePair extends GlideUrl {

    private final String fallbackUrl;

    public ImageSourcePair(String imageUrl, String fallbackUrl) {
        super(imageUrl);
        this.fallbackUrl = fallbackUrl;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }
}
