package com.cyviren.compass.base.imageloader;

import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jaldevel.drive.base.imageloader.SimpleFileInfo;
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType;

/**
 * Shows cloud files' thumbnails in views, by file (path and md5) and size type, and releases a
 * view's image when it goes away.
 */
class PreloadHelper {

    private final Context context;
    private final IGlidePreLoadListener preloadListener;
    private final ImageRequestHelper helper;

    PreloadHelper(Context context, IGlidePreLoadListener preloadListener, ImageRequestHelper helper) {
        this.context = context;
        this.preloadListener = preloadListener;
        this.helper = helper;
    }

    /** Cancels the view's load and drops its image, so the bitmap can be reused. */
    void releaseView(ImageView imageView) {
        Glide.with(context).clear(imageView);
        imageView.setImageDrawable(null);
    }

    /** Loads the file's thumbnail at the size into the view, with thumbUrl as its placeholder image. */
    void loadFragmentThumbnail(Fragment fragment, String thumbUrl, SimpleFileInfo fileInfo,
                               ThumbnailSizeType size, String fallbackUrl, RequestOptions options,
                               ImageView target, GlideLoadingListener listener) {
        String url = helper.getThumbnailUrl(fileInfo, size);
        GlideImageLoader loader = preloadListener instanceof GlideImageLoader
                ? (GlideImageLoader) preloadListener : GlideImageLoader.getInstance();
        loader.loadImageCore(fragment, thumbUrl, url, fallbackUrl, options, target, listener);
    }
}
