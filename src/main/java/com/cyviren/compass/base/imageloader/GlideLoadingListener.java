package com.cyviren.compass.base.imageloader;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 图片加载的监听器接口
 */
public interface GlideLoadingListener<R> {

    /**
     * Each callback gets the target view. R is the resource type delivered on success.
     */
    void onLoadStarted(View view, Drawable placeholder);

    /**
     * GlideImageLoader calls this on success. Java callers implement the same callback under the name
     * onLoadSuccess, which this default hands on to.
     */
    default void onResourceReady(View view, R resource) {
        onLoadSuccess(view, resource);
    }

    default void onLoadSuccess(View view, R resource) {
    }

    void onLoadFailed(View view, Drawable errorDrawable);

    void onLoadCleared(View view, Drawable placeholder);

}
