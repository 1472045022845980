package com.cyviren.compass.base.imageloader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.jaldevel.drive.base.imageloader.SimpleFileInfo;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.config.AppConstants;
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType;
import com.cyviren.compass.business.paths.AppConfig;

/**
 * Builds the thumbnail server's URLs for cloud files: path, size parameter ("c{width}_u{height}"),
 * device id and the file's md5, which the image loader also uses as the cache signature.
 */
public class ImageRequestHelper {

    /** Each side of a full-screen thumbnail is capped at this many pixels. */
    private static final int MAX_SIDE = 1600;

    private final Context context;

    public ImageRequestHelper(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    /** The size in pixels that the server renders for a size type. */
    public ThumbnailSize getThumbnailSize(ThumbnailSizeType type) {
        switch (type) {
            case THUMBNAIL_SIZE_48:
                return new ThumbnailSize(48, 48);
            case THUMBNAIL_SIZE_64:
            case THUMBNAIL_FULL_PRELOAD_SIZE_64:
                return new ThumbnailSize(64, 64);
            case THUMBNAIL_SIZE_144:
                return new ThumbnailSize(144, 144);
            case THUMBNAIL_SIZE_200:
                return new ThumbnailSize(200, 200);
            case THUMBNAIL_SIZE_300:
                return new ThumbnailSize(300, 300);
            case THUMBNAIL_FULL_SCREEN_SIZE:
                return new ThumbnailSize(Math.min(MAX_SIDE, DeviceInfoUtils.getScreenWidth()),
                        Math.min(MAX_SIDE, DeviceInfoUtils.getScreenHeight()));
            case THUMBNAIL_MAX_SIZE_1600:
                return new ThumbnailSize(MAX_SIDE, MAX_SIDE);
            case THUMBNAIL_SIZE_96:
            default:
                return new ThumbnailSize(96, 96);
        }
    }

    public ThumbnailSize getSize(ThumbnailSizeType type) {
        return getThumbnailSize(type);
    }

    /** The URL's size parameter for a size type, e.g. "c96_u96". */
    public String getSizeParam(ThumbnailSizeType type) {
        ThumbnailSize size = getThumbnailSize(type);
        return "c" + size.width + "_u" + size.height;
    }

    /**
     * Reads a size parameter of the form {@code <char><width>_<char><height>}; null when it has
     * another form.
     */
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

    /**
     * The thumbnail URL of a cloud file at a size; null without a path. A path that is already an
     * http URL is returned as it is.
     */
    public String getThumbnailUrl(SimpleFileInfo fileInfo, ThumbnailSizeType type) {
        if (fileInfo == null || TextUtils.isEmpty(fileInfo.mPath)) {
            return null;
        }
        if (fileInfo.mPath.startsWith("http://") || fileInfo.mPath.startsWith("https://")) {
            return fileInfo.mPath;
        }
        String scheme = Uri.parse(AppConfig.getBaseUrl()).getScheme();
        String url = AppConfig.buildThumbnailUrl((scheme == null ? "http" : scheme) + "://",
                AppConfig.getHost(), Uri.encode(fileInfo.mPath), getSizeParam(type));
        url += "&devuid=" + Uri.encode(AppConstants.deviceUid);
        return appendSign(url, fileInfo.mMd5);
    }

    /** The URL of the path's 96px thumbnail, the one the file lists show. */
    public String getFilePath(String filePath) {
        return getThumbnailUrl(new SimpleFileInfo(filePath, null), ThumbnailSizeType.THUMBNAIL_SIZE_96);
    }

    /** The URL under which a server path's thumbnail is cached (96px, no md5). */
    public String getCompletePath(String remotePath) {
        return getFilePath(remotePath);
    }

    /** Adds the file's md5, which keys the cached image to the file's content; empty md5 adds nothing. */
    public String appendSign(String url, String md5) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(md5)) {
            return url;
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + "md5=" + Uri.encode(md5);
    }

    /** The URL as the loader keys it: trimmed, and empty for null. */
    public static String getUrlKey(String url) {
        return url == null ? "" : url.trim();
    }
}
