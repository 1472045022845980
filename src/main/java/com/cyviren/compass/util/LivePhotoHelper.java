/*
 * Tracks downloads and previews of live photos, judged by FileType.isLivp on file names. Each such
 * event bumps one of two statistics counters, chosen by whether it came from a preview. The first
 * event also shows a one-button dialog, gated by a stored flag that is cleared before showing.
 * Preview reports are moved onto the main thread before any dialog or counter work.
 */
package com.cyviren.compass.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.ui.manager.CommonDialogManager;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;

import java.util.List;

public final class LivePhotoHelper {
    public static void showLivePhotoFirstPrompt(Activity activity) {
        // The flag defaults to true and is cleared and committed before the dialog is shown, so
        // later calls skip the prompt even if showing it fails.
        if (ConfigManager3.getInstance().getBoolean("key_live_photo_download_first_prompt", true)) {
            ConfigManager3.getInstance().putBoolean("key_live_photo_download_first_prompt", false);
            ConfigManager3.getInstance().commit();
            showLivePhotoPrompt(activity);
        }
    }

    /**
     * 管控照片下载，是否为动态照片下载
     *
     * @param cloudFiles 选择的文件列表
     */
    public static void reportLivePhotoDownloads(Activity activity, List<CloudFile> cloudFiles, boolean isVideoPreview) {
        if (cloudFiles == null || cloudFiles.size() == 0) {
            return;
        }
        boolean isLivePhoto = false;
        // One live photo anywhere in the list is enough: the loop stops at the first match, so a
        // call bumps a counter at most once however many live photos are selected.
        for (int i = 0; i < cloudFiles.size(); i++) {
            CloudFile cloudFile = cloudFiles.get(i);
            if (FileType.isLivp(cloudFile.getFileName())) {
                isLivePhoto = true;
                break;
            }
        }
        if (isLivePhoto) {
            showLivePhotoFirstPrompt(activity);
            // Where the download started picks the counter: the preview screen or any other
            // screen.
            if (isVideoPreview) {
                StatisticsLogForMutilFields.getInstance().updateCount("live_photo_preview_download_count");
            } else {
                StatisticsLogForMutilFields.getInstance().updateCount("live_photo_other_download_count");
            }
        }
    }

    /**
     * 管控照片预览，是否为动态照片预览
     */
    public static void reportLivePhotoOnMainThread(Activity activity, String fileName, boolean isPhotoPreview) {
        StringBuilder filename = new StringBuilder();
        filename.append("fileName:");
        filename.append(fileName);
        // Already on the main looper it runs directly; otherwise it posts to the main thread,
        // since showing a dialog must happen on the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            reportLivePhotoPreview(activity, fileName, isPhotoPreview);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    reportLivePhotoPreview(activity, fileName, isPhotoPreview);
                }
            });
        }
    }

    private static void reportLivePhotoPreview(Activity activity, String fileName, boolean isPhotoPreview) {
        // Names that are not live photos do nothing: no prompt and no count.
        if (FileType.isLivp(fileName)) {
            StringBuilder photoPreview = new StringBuilder();
            photoPreview.append("photoPreview:");
            photoPreview.append(isPhotoPreview);
            showLivePhotoFirstPrompt(activity);
            if (isPhotoPreview) {
                StatisticsLogForMutilFields.getInstance().updateCount("live_photo_preview_download_count");
            } else {
                StatisticsLogForMutilFields.getInstance().updateCount("live_photo_other_download_count");
            }
        }
    }

    private static void showLivePhotoPrompt(Activity activity) {
        // The title is empty; the message and button text come from the app's string resources.
        new CommonDialogManager().showSingleButtonDialog(activity, "", activity.getString(2132280835),
                activity.getString(2132279730));
    }
}
