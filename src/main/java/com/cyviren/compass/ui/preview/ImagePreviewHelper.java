/*
 * Opens full-screen image pagers for cloud, feed and recycle-bin images. Each entry point first
 * counts two statistics events and then checks a permission and the storage state, and returns
 * quietly when either check fails. The pager intents carry the loader parameters under
 * "loader_params" and optional extras under "image_preview_extras". The loader itself lives in one
 * static field shared by every instance. Some build and open methods replace that loader,
 * getImageLoader exposes it, and releaseImageLoader releases it and clears it.
 */
package com.cyviren.compass.ui.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.kernel.system.device.storage.CacheDirProvider;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.permission.request.PermissionChecker;
import com.cyviren.compass.cloudimage.cursor.CloudImagePreviewBeanLoader;
import com.cyviren.compass.cloudimage.cursor.CursorImageLoader;
import com.cyviren.compass.preview.image.BasePreviewBeanLoader;
import com.cyviren.compass.preview.image.CloudFileListBeanLoader;
import com.cyviren.compass.preview.image.PreviewBeanLoaderParams;
import com.cyviren.compass.preview.model.FeedImageBean;
import com.cyviren.compass.statistics.StatisticsLog;
import com.cyviren.compass.ui.cloudfile.RecycleBinImagePagerActivity;
import com.cyviren.compass.ui.personalpage.FeedImagePagerActivity;
import com.cyviren.compass.ui.preview.image.ImagePagerActivity;
import com.cyviren.compass.ui.preview.image.ImagePreviewExtras;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * CloudImage或Image打开帮助类
 *
 */
public class ImagePreviewHelper {
    /**
     * Shared across all helper instances. It is set by buildImagePreviewIntent when the type
     * matches, and by buildFeedImageIntent, openImagePagerWithLoader and setImageLoader.
     * releaseImageLoader clears it.
     */
    private static BasePreviewBeanLoader imageLoader = null;

    private Intent buildImagePreviewIntent(Activity activity, @NonNull PreviewBeanLoaderParams params,
                                           ArrayList<CloudFile> parentFiles, ImagePreviewExtras extras) {
        // Counted before the permission check, so a refused preview is still counted.
        StatisticsLog.updateCount("DTImagePreview");
        StatisticsLog.updateCount("open_image_file");
        if (!checkPreviewPermission(activity)) {
            return null;
        }

        int type = params.type;
        // The loader class is chosen by params.type. For example, type 21 gives a
        // CloudImagePreviewBeanLoader, type 9 a CloudFileListBeanLoader and type 25 a
        // CursorImageLoader. Any other type leaves the previous static loader in place.
        if (type == 2 || type == 11
                || type == 21 || type == 22
                || type == 26) {
            // A null extras means the loader is told there is no local file.
            imageLoader = new CloudImagePreviewBeanLoader(params.position, parentFiles, extras == null ? false : extras.hasLocalFile);
        } else if (type == 1 || type == 9) {
            imageLoader = CloudFileListBeanLoader.create(params.position, parentFiles);
        } else if (type == 24
                || type == 25) {
            imageLoader = CursorImageLoader.create(params.position, parentFiles);
        }

        // The field can still be null here when no loader was ever set and the type matched no
        // branch.
        if (imageLoader != null) {
            imageLoader.setPositions(params.forwardPos, params.backwardPos);
        }

        // No target class is set here. openImagePager and openImagePagerForResult set
        // ImagePagerActivity after a non-null return.
        Intent intent = new Intent();
        intent.putExtra("loader_params", params);
        intent.putExtra("image_preview_extras", extras);
        return intent;
    }

    /**
     * Returns false without a toast when permission request 11 is still needed. Storage
     * availability is tested before writability, so only one of the two toasts can show.
     */
    private boolean checkPreviewPermission(Activity activity) {
        PermissionChecker checker = new PermissionChecker(activity);
        if (checker.needRequestPermission(11)) {
            return false;
        }
        if (!CacheDirProvider.isStorageAvailable()) {
            ToastUtils.showToast(2132282186);
            return false;
        } else if (!CacheDirProvider.isStorageWritable()) {
            ToastUtils.showToast(2132280146);
            return false;
        }

        return true;
    }

    public void releaseImageLoader() {
        // The field is nulled after release, so a second call does nothing and getImageLoader then
        // returns null.
        if (imageLoader != null) {
            imageLoader.release();
            imageLoader = null;
        }
    }

    public BasePreviewBeanLoader getImageLoader() {
        return imageLoader;
    }

    /** The share-link page calls {@link #buildFeedImageIntent} under this name. */
    public Intent buildPreviewIntent(Context context, BasePreviewBeanLoader loader, FeedImageBean feedImageBean) {
        return buildFeedImageIntent(context, loader, feedImageBean);
    }

    public Intent buildFeedImageIntent(Context context, BasePreviewBeanLoader loader, FeedImageBean dianTaiImageBean) {
        StatisticsLog.updateCount("DTImagePreview");
        StatisticsLog.updateCount("open_image_file");

        // Returns null for a non-Activity context, because the permission check needs an Activity.
        if (!(context instanceof Activity)) {
            return null;
        } else if (!checkPreviewPermission((Activity) context)) {
            return null;
        }

        //保持普通预览和 feed 预览的全局唯一
        imageLoader = loader;

        // FLAG_ACTIVITY_NEW_TASK is set so the caller can start the intent from any context.
        Intent intent = new Intent(context, FeedImagePagerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_image_bean", dianTaiImageBean);
        intent.putExtras(bundle);

        return intent;
    }

    public void openImagePreview(Activity activity, PreviewBeanLoaderParams params) {
        // A requestCode of -1 makes startImagePreview use a plain start with NEW_TASK instead of a
        // start for result.
        startImagePreview(activity, params, false, null, -1, -1, null);
    }

    public void openImagePreviewForResult(Activity activity, PreviewBeanLoaderParams params, int requestCode) {
        startImagePreview(activity, params, false, null, requestCode, -1, null);
    }

    public void openImagePager(Activity activity, @NonNull PreviewBeanLoaderParams params, ArrayList<CloudFile> parentFiles, final ImagePreviewExtras extras) {
        Intent intent = buildImagePreviewIntent(activity, params, parentFiles, extras);
        if (intent != null) {
            intent.setClass(activity, ImagePagerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        }
    }

    public void openImagePreviewWithFlags(Activity activity, PreviewBeanLoaderParams params, boolean filesSelectEnable,
                                          HashSet<Integer> canSelectedList, int requestCode, final int currentPageMaxCount) {
        startImagePreview(activity, params, filesSelectEnable, canSelectedList, requestCode, currentPageMaxCount, null);
    }

    /**
     * The static loader is not touched here. The pager gets only the params and extras placed on
     * the intent.
     */
    public void startImagePreview(Activity activity, PreviewBeanLoaderParams params, boolean filesSelectEnable,
                                  HashSet<Integer> canSelectedList, int requestCode, final int currentPageMaxCount, ImagePreviewExtras extras) {
        StatisticsLog.updateCount("DTImagePreview");
        StatisticsLog.updateCount("open_image_file");
        if (!checkPreviewPermission(activity)) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("loader_params", params);
        intent.putExtra("image_preview_extras", extras);
        intent.setClass(activity, ImagePagerActivity.class);
        try {
            // Only a positive code starts for result, and then without NEW_TASK. A value of 0 or
            // -1 falls back to a plain start with NEW_TASK.
            if (requestCode > 0) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        } catch (SecurityException ex) {
            //ignore
        }
        // Runs even when the start above threw a SecurityException.
        activity.overridePendingTransition(0, 0);
    }

    public void openImagePagerWithLoader(Context context, BasePreviewBeanLoader loader) {
        StatisticsLog.updateCount("DTImagePreview");
        StatisticsLog.updateCount("open_image_file");
        if (!(context instanceof Activity)) {
            return;
        } else if (!checkPreviewPermission((Activity) context)) {
            return;
        }
        // The caller's loader becomes the shared one before the pager starts. The intent itself
        // carries no params or extras.
        imageLoader = loader;
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void openImagePagerForResult(Activity activity, @NonNull PreviewBeanLoaderParams params, ArrayList<CloudFile> parentFiles, int requestCode, final ImagePreviewExtras extras) {
        Intent intent = buildImagePreviewIntent(activity, params, parentFiles, extras);
        if (intent != null) {
            intent.setClass(activity, ImagePagerActivity.class);
            // Unlike openImagePager, no NEW_TASK flag is set, so the result comes back to this
            // activity.
            activity.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(0, 0);
        }
    }

    public void openRecycleBinImagePreview(Activity activity, PreviewBeanLoaderParams params) {
        StatisticsLog.updateCount("DTImagePreview");
        StatisticsLog.updateCount("open_image_file");
        if (!checkPreviewPermission(activity)) {
            return;
        }

        // Only the params go along, and the default transition is kept.
        Intent intent = new Intent();
        intent.putExtra("loader_params", params);
        intent.setClass(activity, RecycleBinImagePagerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public void setImageLoader(BasePreviewBeanLoader imageLoader) {
        ImagePreviewHelper.imageLoader = imageLoader;
    }
}
