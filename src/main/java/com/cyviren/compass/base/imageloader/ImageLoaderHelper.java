package com.cyviren.compass.base.imageloader;

import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;

/** Shows app drawables in list rows through Glide, so a recycled row drops its earlier request. */
public class ImageLoaderHelper {

    private static final ImageLoaderHelper INSTANCE = new ImageLoaderHelper();

    public static ImageLoaderHelper getInstance() {
        return INSTANCE;
    }

    public void displayDrawable(@DrawableRes int resId, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Glide.with(imageView).load(resId).into(imageView);
    }
}
