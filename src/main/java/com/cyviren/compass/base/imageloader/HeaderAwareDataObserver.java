package com.cyviren.compass.base.imageloader;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * The Glide target of {@link GlideImageLoader}'s loads: shows the image in its view and tells the
 * caller's {@link GlideLoadingListener}, if any, each step of the load.
 */
public class HeaderAwareDataObserver extends DrawableImageViewTarget {

    @Nullable
    private final GlideLoadingListener listener;

    public HeaderAwareDataObserver(ImageView view) {
        this(view, null);
    }

    public HeaderAwareDataObserver(ImageView view, @Nullable GlideLoadingListener listener) {
        super(view);
        this.listener = listener;
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        super.onLoadStarted(placeholder);
        if (listener != null) {
            listener.onLoadStarted(view, placeholder);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        super.onResourceReady(resource, transition);
        if (listener != null) {
            listener.onResourceReady(view, resource);
        }
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        if (listener != null) {
            listener.onLoadFailed(view, errorDrawable);
        }
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        super.onLoadCleared(placeholder);
        if (listener != null) {
            listener.onLoadCleared(view, placeholder);
        }
    }
}
