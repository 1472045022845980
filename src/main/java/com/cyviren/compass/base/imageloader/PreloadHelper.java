package com.cyviren.compass.base.imageloader;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jaldevel.drive.base.imageloader.GlideLoadingListener;
import com.jaldevel.drive.base.imageloader.SimpleFileInfo;

/** Loads a file's thumbnail into a view through its loader, and lets go of a view's image. */
public class PreloadHelper {

    private final Context context;
    private final ImageLoader2 loader;
    private final ImageRequestHelper helper;

    public PreloadHelper(Context context, ImageLoader2 loader, ImageRequestHelper helper) {
        this.context = context;
        this.loader = loader;
        this.helper = helper;
    }

    /**
     * Loads [thumbUrl], or when it is empty the thumbnail of [fileInfo] at [size], into [target];
     * [fallbackUrl] stands in when neither URL exists.
     */
    public void loadFragmentThumbnail(@Nullable Fragment fragment, @Nullable String thumbUrl,
                                      SimpleFileInfo fileInfo, ThumbnailSizeType size,
                                      @Nullable String fallbackUrl, RequestOptions options,
                                      ImageView target, @Nullable GlideLoadingListener listener) {
        String url = TextUtils.isEmpty(thumbUrl) ? helper.getThumbnailUrl(fileInfo, size) : thumbUrl;
        loader.loadImageCore(fragment, null, TextUtils.isEmpty(url) ? fallbackUrl : url, null,
                options, target, listener);
    }

    /** Cancels the view's load and frees its image. */
    public void releaseView(ImageView imageView) {
        Glide.with(context).clear(imageView);
    }
}
