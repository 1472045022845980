package com.cyviren.compass.base.imageloader;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * The listeners of one {@link GlideImageLoader#loadImageCore} call: they record the load statistics of
 * the image and of its preload thumbnail, and load the fallback URL when an
 * {@link ImageSourcePair} fails.
 */
class ImageLoadHolder {

    private final ImageView target;
    private final String imageUrl;
    private final String preloadUrl;
    private final boolean fromThumbnailFile;

    final RequestListener<Drawable> loadListener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> t,
                                    boolean isFirstResource) {
            GlideImageLoader.getInstance().stopPreloadTask();
            if (model instanceof ImageSourcePair) {
                String fallback = ((ImageSourcePair) model).getFallbackUrl();
                if (!TextUtils.isEmpty(fallback) && target != null) {
                    target.post(() -> Glide.with(target.getContext().getApplicationContext())
                            .load(fallback).into(new HeaderAwareDataObserver(target)));
                }
            }
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> t,
                                       DataSource dataSource, boolean isFirstResource) {
            GlideImageLoader.getInstance().onRequestLoaded(imageUrl, t == null ? null : t.getRequest(),
                    dataSource, false, !fromThumbnailFile);
            return false;
        }
    };

    final RequestListener<Drawable> preloadListener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> t,
                                    boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> t,
                                       DataSource dataSource, boolean isFirstResource) {
            GlideImageLoader.getInstance().onRequestLoaded(preloadUrl, t == null ? null : t.getRequest(),
                    dataSource, true, false);
            return false;
        }
    };

    ImageLoadHolder(ImageView target, String imageUrl, String preloadUrl, boolean fromThumbnailFile) {
        this.target = target;
        this.imageUrl = imageUrl;
        this.preloadUrl = preloadUrl;
        this.fromThumbnailFile = fromThumbnailFile;
    }
}
