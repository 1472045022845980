package com.cyviren.compass.base.imageloader;

import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * An image known by two URLs: the image's own, and a fallback (another size or host) that is
 * loaded when the image has none.
 */
public class ImageSourcePair extends GlideUrl {

    public ImageSourcePair(String imageUrl, String fallbackUrl) {
        super(TextUtils.isEmpty(imageUrl) ? fallbackUrl : imageUrl);
    }
}
