/*
 * Fills the image loader's cache with 96-size thumbnails of the newest cloud media. It does
 * nothing unless the config reports success for both the image diff and the video diff.
 */
package com.cyviren.compass.cloudimage.helper;

import com.jaldevel.drive.kernel.BaseShellApplication;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.base.imageloader.GlideImageLoader;
import com.cyviren.compass.base.imageloader.ThumbnailQuery;
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType;
import com.cyviren.compass.cloudimage.model.CloudMediaContract;
import com.cyviren.compass.monitor.performance.DevicePerformanceChecker;

public class CloudImagePreloader {

    public static void preloadThumbnails() {
        if (ConfigManager3.getInstance().getBoolean("is_diff_cloud_image_success")
                && ConfigManager3.getInstance().getBoolean("is_diff_cloud_video_success")) {
            // Low-performance devices preload 20 items and others 40. The count is a string
            // because it is spliced into the sort clause.
            String maxLimit = DevicePerformanceChecker.isLowPerformanceDevice(BaseShellApplication.getInstance()) ? "20" : "40";
            // The limit travels inside the sort-order string, giving newest-first order by
            // DATE_TAKEN capped at the chosen count.
            String sortOrder = CloudMediaContract.DATE_TAKEN.toString() + " DESC LIMIT " + maxLimit;
            String[] fields = {"server_path"};
            ThumbnailQuery request = new ThumbnailQuery(CloudMediaContract.CLOUD_MEDIA_URI.invoke(Account.INSTANCE.getAccessToken()), sortOrder, fields, null, null, false);
            // Only server_path is projected, and no selection is given, so every row of the
            // account's cloud_media URI is a candidate up to the limit.
            GlideImageLoader.getInstance().preloadFragmentThumbnail(null, ThumbnailSizeType.THUMBNAIL_SIZE_96, request);
        }
    }

}
