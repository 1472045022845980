/*
 * Stand-in for the app's own ad SDK's image loader (com.jallevio.ads.AftImageLoader), which is not
 * in the tree: hands the loading on to Glide.
 */
package com.jallevio.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public final class AftImageLoader {
    /** Told whether the image loaded. */
    public interface LoadCallback {
        void onLoaded(boolean success);
    }

    private static final AftImageLoader INSTANCE = new AftImageLoader();

    private AftImageLoader() {
    }

    public static AftImageLoader getInstance() {
        return INSTANCE;
    }

    public void loadUri(Context context, String url, ImageView imageView) {
        loadUri(context, url, imageView, null);
    }

    public void loadUri(Context context, String url, ImageView imageView, final LoadCallback callback) {
        if (context == null || imageView == null) {
            if (callback != null) {
                callback.onLoaded(false);
            }
            return;
        }
        Glide.with(context).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                        boolean isFirstResource) {
                if (callback != null) {
                    callback.onLoaded(false);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                if (callback != null) {
                    callback.onLoaded(true);
                }
                return false;
            }
        }).into(imageView);
    }

    /** Loads url with rounded corners of radiusPx, showing placeholderRes until it arrives. */
    public void loadLandingRoundCornerUrl(Context context, String url, ImageView imageView, int placeholderRes,
                                          int radiusPx) {
        if (context == null || imageView == null) {
            return;
        }
        RequestOptions options = new RequestOptions().placeholder(placeholderRes).error(placeholderRes);
        if (radiusPx > 0) {
            options = options.transform(new RoundedCorners(radiusPx));
        }
        Glide.with(context).load(url).apply(options).into(imageView);
    }
}
