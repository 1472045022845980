/*
 * Answers whether a server path has a local download record by asking DownloadRecordHelper; a null
 * or empty path counts as not downloaded and is never looked up.
 */
package com.cyviren.compass.ui.preview.video.helper;

import android.content.Context;
import android.text.TextUtils;

import com.jaldevel.drive.kernel.storage.local.download.DownloadRecordHelper;

/**
 * @fileName: VideoDownloadChecker
 * @Description: 视频下载
 **/
public class VideoDownloadChecker {

    public static boolean isDownloaded(Context context, final String mServerPath) {
        boolean isDownloaded = false;
        if (!TextUtils.isEmpty(mServerPath)) {
            isDownloaded = DownloadRecordHelper.getInstance(context).isDownloaded(mServerPath);
        }

        return isDownloaded;

    }

}
