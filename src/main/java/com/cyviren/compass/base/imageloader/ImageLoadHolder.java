package com.cyviren.compass.base.imageloader;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * The listeners of one view's load, which count each arrived image in the loader's statistics:
 * the preload (thumbnail) one as a preload, the main one as an original image unless a cached
 * thumbnail file stood in for it.
 */
@SuppressWarnings("rawtypes")
public class ImageLoadHolder {

    public final RequestListener preloadListener;
    public final RequestListener loadListener;

    public ImageLoadHolder(ImageView target, final String imageUrl, final String preloadUrl,
                           final boolean fromThumbnailFile) {
        preloadListener = listener(preloadUrl, true, false);
        loadListener = listener(imageUrl, false, !fromThumbnailFile);
    }

    @SuppressWarnings("rawtypes")
    private static RequestListener listener(final String url, final boolean isPreload,
                                                    final boolean isOriginal) {
        return new RequestListener() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                        Target target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target,
                                           DataSource dataSource, boolean isFirstResource) {
                ImageLoader2.getInstance().onRequestLoaded(url, target.getRequest(), dataSource,
                        isPreload, isOriginal);
                return false;
            }
        };
    }
}
