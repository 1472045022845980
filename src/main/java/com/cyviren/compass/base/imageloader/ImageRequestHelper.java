package com.cyviren.compass.base.imageloader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;

import com.cyviren.compass.business.paths.AppConfig;
import com.jaldevel.drive.base.imageloader.SimpleFileInfo;

/**
 * Builds the server's thumbnail URLs: the file's path, its md5 (which keys the cache, so a
 * changed file gets a new thumbnail) and a size parameter "c<width>_u<height>" for each
 * {@link ThumbnailSizeType}. The full-screen size is the screen's, each side capped at 1600.
 */
public class ImageRequestHelper {

    private static final int MAX_SIDE = 1600;

    private final DisplayMetrics metrics;

    public ImageRequestHelper(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public ThumbnailSize getThumbnailSize(ThumbnailSizeType type) {
        switch (type) {
            case THUMBNAIL_SIZE_48:
                return new ThumbnailSize(48, 48);
            case THUMBNAIL_SIZE_64:
            case THUMBNAIL_FULL_PRELOAD_SIZE_64:
                return new ThumbnailSize(64, 64);
            case THUMBNAIL_SIZE_96:
                return new ThumbnailSize(96, 96);
            case THUMBNAIL_SIZE_144:
                return new ThumbnailSize(144, 144);
            case THUMBNAIL_SIZE_200:
                return new ThumbnailSize(200, 200);
            case THUMBNAIL_SIZE_300:
                return new ThumbnailSize(300, 300);
            case THUMBNAIL_MAX_SIZE_1600:
                return new ThumbnailSize(MAX_SIDE, MAX_SIDE);
            case THUMBNAIL_FULL_SCREEN_SIZE:
            default:
                return new ThumbnailSize(Math.min(metrics.widthPixels, MAX_SIDE),
                        Math.min(metrics.heightPixels, MAX_SIDE));
        }
    }

    /** The size parameter of [type], e.g. "c96_u96". */
    public String getSizeParam(ThumbnailSizeType type) {
        ThumbnailSize size = getThumbnailSize(type);
        return "c" + size.width + "_u" + size.height;
    }

    /** The size that a parameter such as "c300_u400" names; null when it has another form. */
    @Nullable
    public ThumbnailSize parseThumbnailSize(String sizeParam) {
        if (TextUtils.isEmpty(sizeParam)) {
            return null;
        }
        int pos = sizeParam.indexOf('_');
        if (pos <= 1 || pos + 2 >= sizeParam.length()) {
            return null;
        }
        try {
            return new ThumbnailSize(Integer.parseInt(sizeParam.substring(1, pos)),
                    Integer.parseInt(sizeParam.substring(pos + 2)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The thumbnail URL of the file at [type]'s size; null without a path. */
    @Nullable
    public String getThumbnailUrl(SimpleFileInfo fileInfo, ThumbnailSizeType type) {
        if (fileInfo == null || TextUtils.isEmpty(fileInfo.mPath)) {
            return null;
        }
        String url = AppConfig.buildThumbnailUrl("https://", AppConfig.getHost(),
                Uri.encode(fileInfo.mPath), getSizeParam(type));
        return appendSign(url, fileInfo.mMd5);
    }

    /** The full-screen thumbnail URL of a remote path. */
    @Nullable
    public String getFilePath(String path) {
        return getThumbnailUrl(new SimpleFileInfo(path, null), ThumbnailSizeType.THUMBNAIL_FULL_SCREEN_SIZE);
    }

    /** The 96px thumbnail URL of a remote path, the one that lists show. */
    @Nullable
    public String getCompletePath(String remotePath) {
        return getThumbnailUrl(new SimpleFileInfo(remotePath, null), ThumbnailSizeType.THUMBNAIL_SIZE_96);
    }

    /** [url] with the file's md5 added, so that the cached thumbnail follows the file's content. */
    public String appendSign(String url, @Nullable String md5) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(md5)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "md5=" + Uri.encode(md5);
    }

    /**
     * The URL that keys an image: an http(s) URL without the parameters that change from one
     * launch to the next (firstlaunchtime), so that the same image is found in the cache again.
     */
    public static String getUrlKey(String url) {
        if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        return url.replaceAll("[&?]firstlaunchtime=[^&]*", "");
    }
}
