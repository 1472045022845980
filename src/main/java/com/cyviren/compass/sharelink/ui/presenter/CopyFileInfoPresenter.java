/*
 * Requests a shared file's list through the share service and pushes the first returned file's
 * name, size and thumbnail into the view. It then broadcasts that file's title, download link,
 * encoded path, size and md5 locally under ACTION_FILE_PROPERTY. loadShareFileMeta starts the
 * request, and CustomResultReceiver handles the reply with the presenter passed back to it as the
 * request.
 */
package com.cyviren.compass.sharelink.ui.presenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.base.imageloader.GlideImageLoader;
import com.cyviren.compass.sharelink.service.ShareServiceLauncher;
import com.cyviren.compass.sharelink.ui.presenter.view.ICopyFileInfoView;
import com.cyviren.compass.statistics.BroadcastStat;
import com.cyviren.compass.util.FileSizeFormatter;
import com.cyviren.compass.util.receiver.BaseResultReceiver;

import java.util.ArrayList;

public class CopyFileInfoPresenter {
    private ICopyFileInfoView view;
    private String shareId;
    private String uk;
    private String shareKey;
    private String shareFrom;
    /**
     * Built once in the constructor with new Handler(), so results are delivered on the looper of
     * the thread that created the presenter. That thread must have a looper.
     */
    private CustomResultReceiver resultReceiver;

    public CopyFileInfoPresenter(ICopyFileInfoView view, ArrayList<String> paths, String shareId, String uk, String shareKey, String shareFrom) {
        this.view = view;
        this.shareId = shareId;
        this.uk = uk;
        this.shareKey = shareKey;
        this.shareFrom = shareFrom;
        this.resultReceiver = new CustomResultReceiver(this, new Handler());
    }

    public void loadShareFileMeta() {

        // The reply comes back through resultReceiver into CustomResultReceiver.
        ShareServiceLauncher.requestShareListByRoot(this.view.getContext(), this.resultReceiver, "", this.shareId, this.uk, this.shareKey, this.shareFrom);
    }

    /**
     * Static, so the presenter arrives only as the request argument of each callback.
     */
    private static class CustomResultReceiver
    extends BaseResultReceiver<CopyFileInfoPresenter> {
        CustomResultReceiver(CopyFileInfoPresenter request, Handler handler) {
            super(request, handler, null);
        }

        @Override
        protected boolean onInterceptResult(@NonNull CopyFileInfoPresenter request, int resultCode, @Nullable Bundle resultData) {
            String msg = "getShareFileMeta::onResult resultCode = " + resultCode;
            // Once the view is being destroyed, every result is intercepted
            if (request.view.isDestroying()) {
                return true;
            }
            return super.onInterceptResult(request, resultCode, resultData);
        }

        @Override
        protected void onSuccess(@NonNull CopyFileInfoPresenter request, @Nullable Bundle resultData) {
            // The base handling runs before the view is updated.
            super.onSuccess(request, resultData);
            ArrayList fileList = null;
            if (resultData != null) {
                fileList = resultData.getParcelableArrayList("com.jaldevel.drive.EXTRA_GET_SHARE_FILE_LIST_BY_ROOT");
            }
            // If the bundle is missing, or the list is missing or empty, nothing is shown and
            // nothing is broadcast.
            if (fileList == null || fileList.size() == 0) {
                return;
            }
            // Only the first file in the list is used.
            CloudFile cloudFile = (CloudFile)fileList.get(0);
            request.view.showFileName(TextUtils.isEmpty(cloudFile.filename) ? "" : cloudFile.filename);
            request.view.showFileSize(FileSizeFormatter.formatFileSize(cloudFile.size));
            // A thumbnail loads only when thumbs exist and url1 is non-empty. At 480 dpi and
            // above, url3 is loaded instead, and the check above covers url1 alone. The default
            // video drawable is used for placeholder, error and fallback.
            if (cloudFile.thumbs != null && !TextUtils.isEmpty(cloudFile.thumbs.url1)) {
                if (DeviceInfoUtils.getDensityDpi() >= 480) {
                    GlideImageLoader.getInstance().displayImage(cloudFile.thumbs.url3, R.drawable.sharelink_video_default, R.drawable.sharelink_video_default, R.drawable.sharelink_video_default, true, request.view.getThumbnailImageView(), null);
                } else {
                    GlideImageLoader.getInstance().displayImage(cloudFile.thumbs.url1, R.drawable.sharelink_video_default, R.drawable.sharelink_video_default, R.drawable.sharelink_video_default, true, request.view.getThumbnailImageView(), null);
                }
            }
            // Title, dlink and path become "" whenever filename is empty, even if dlink or path
            // exist. The path is URI-encoded, so "/a b.mp4" is sent as "%2Fa%20b.mp4". Size and
            // md5 are sent as they are.
            LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(new Intent("ACTION_FILE_PROPERTY").putExtra("KEY_FILE_PROPERTY_TITLE", TextUtils.isEmpty(cloudFile.filename) ? "" : cloudFile.filename).putExtra("KEY_FILE_PROPERTY_DLINK", TextUtils.isEmpty(cloudFile.filename) ? "" : cloudFile.dlink).putExtra("KEY_FILE_PROPERTY_PATH", TextUtils.isEmpty(cloudFile.filename) ? "" : Uri.encode(cloudFile.path)).putExtra("KEY_FILE_PROPERTY_SIZE", cloudFile.size).putExtra("KEY_FILE_PROPERTY_MD5", cloudFile.md5));
            // Reported only after the broadcast has been sent.
            BroadcastStat.reportSend("ACTION_FILE_PROPERTY");
            String msg = "getShareFileMeta::onResult fileSize" + cloudFile.size;
        }
    }

}
