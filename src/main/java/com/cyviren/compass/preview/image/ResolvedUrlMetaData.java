/*
 * Holds one image URL sized to the screen, computed when the object is constructed or the URL is
 * set. For a full URL, everything after its "&size=" is replaced by the screen size and quality
 * 80. For a CloudFile, the thumbnail URL is used that way; failing that, the path is used if it is
 * already a URL; otherwise a signed server thumbnail URL is built from the path. getPath and
 * isAvailable reach getUrl and isRemote through the IMetaData defaults.
 */
package com.cyviren.compass.preview.image;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.config.AppConstants;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.base.imageloader.ImageRequestHelper;
import com.cyviren.compass.business.paths.AppConfig;

import lib.common.app.base.config.throttle.ListThrottleConfig;

public class ResolvedUrlMetaData implements IMetaData {

    private String resolvedUrl;

    public ResolvedUrlMetaData(@NonNull String fullUrl) {
        resolvedUrl = buildResizedUrl(fullUrl, "80");
    }

    public ResolvedUrlMetaData(@NonNull CloudFile file) {
        resolvedUrl = resolveUrl(file);
    }

    private String resolveUrl(@NonNull CloudFile file) {
        if (file == null) {
            return null;
        }

        String loadUrl;
        if (AppConfig.isUrl(file.getThumbUrl())) {
            loadUrl = buildResizedUrl(file.getThumbUrl(), "80");
        } else if (AppConfig.isUrl(file.getFilePath())) {
            loadUrl = file.getFilePath();
        } else {
            // A file whose path is neither a URL nor non-empty gets no URL.
            if (TextUtils.isEmpty(file.getFilePath())) {
                return null;
            }
            // https only when the server setting is https too; a plain http server has no https.
            String protocol = ListThrottleConfig.getInstance().httpsEnabled
                    && "https".equals(Uri.parse(AppConfig.getBaseUrl()).getScheme()) ? "https://" : "http://";
            // Adds the clamped screen size, then devuid; appendSign receives the URL built so far,
            // so firstlaunchtime is added after signing.
            loadUrl = AppConfig.buildThumbnailUrl(protocol,
                    AppConfig.getHost(), Uri.encode(file.getFilePath()), screenParam());
            loadUrl += ("&devuid=" + Uri.encode(AppConstants.deviceUid));

            ImageRequestHelper imageRequestHelper = new ImageRequestHelper(BaseApplication.getInstance2());
            loadUrl = imageRequestHelper.appendSign(loadUrl, file.md5);

            if (AppConstants.firstLaunchTime > 0) {
                loadUrl = loadUrl + "&firstlaunchtime=" + AppConstants.firstLaunchTime;
            }
        }

        return loadUrl;
    }

    private String screenParam() {
        int w = DeviceInfoUtils.getDisplayMetrics().widthPixels;
        int h = DeviceInfoUtils.getDisplayMetrics().heightPixels;

        return "c" + this.clampPixel(w) + "_u" + this.clampPixel(h);
    }

    /**
     * Keeps the URL up to and including "&size=" (6 characters) and appends the clamped size;
     * "...&size=c200_u200" on a 1080 by 2400 screen becomes "...&size=c1080_u1600&quality=80".
     */
    private String buildResizedUrl(String url, String quality) {
        return url.substring(0, url.indexOf("&size=") + 6)
            + "c" + clampPixel(DeviceInfoUtils.getDisplayMetrics().widthPixels)
            + "_u" + clampPixel(DeviceInfoUtils.getDisplayMetrics().heightPixels) + "&quality=" + quality;
    }

    /**
     * Caps each dimension at 1600 pixels.
     */
    private int clampPixel(int value) {
        return ((value > 1600) ? 1600 : value);
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    @Override
    public void setUrl(String url) {
        // A set URL is resized the same way as in the constructor.
        resolvedUrl = buildResizedUrl(url, "80");
    }

    @Override
    public String getUrl() {
        return resolvedUrl;
    }
}
