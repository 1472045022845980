/*
 * Fetches a shared file's metadata through ShareLinkService and shows the first returned file's
 * name, size and thumbnail in the view, then sends its properties out as a local broadcast. The
 * presenter keeps the link identifiers given at construction, and loadFileInfo passes them with a
 * result receiver. That receiver is a static nested class that gets the presenter as its target in
 * each callback and runs on a Handler made at construction. Results that arrive while the view is
 * being destroyed are dropped before onSuccess runs.
 */
package com.jaldevel.drive.sharelink.ui.presenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaldevel.drive.BaseApplication;
import com.jaldevel.drive.base.imageloader.GlideImageLoader;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.sharelink.service.ShareLinkService;
import com.jaldevel.drive.sharelink.ui.presenter.view.ICopyFileInfoView;
import com.jaldevel.drive.statistics.BroadcastStatistics;
import com.jaldevel.drive.util.FileSizeFormatter;
import com.jaldevel.drive.util.receiver.BaseResultReceiver;

import java.util.ArrayList;

/**
 * wap分享转网盘转存 ui交互处理类
 */

public class CopyFileInfoPresenter {
    private String linkCode;

    private ArrayList<String> paths;

    private String mShareId;

    private String shareUk;

    private String shareFsid;

    private ICopyFileInfoView view;

    private CustomResultReceiver resultReceiver;

    /**
     * The Handler is made on the constructing thread's looper, so the receiver's callbacks run on
     * that thread; the constructor therefore needs a thread that has a looper.
     */
    public CopyFileInfoPresenter(ICopyFileInfoView view, ArrayList<String> paths, String linkCode, String shareId, String shareUk, String shareFsid) {
        this.view = view;
        this.paths = paths;
        this.linkCode = linkCode;
        this.mShareId = shareId;
        this.shareUk = shareUk;
        this.shareFsid = shareFsid;
        resultReceiver = new CustomResultReceiver(this, new Handler());
    }

    /**
     * Returns no data itself; the metadata comes back later through resultReceiver.
     */
    public void loadFileInfo() {
        ShareLinkService.getShareFileMeta(view.getContext(), resultReceiver, "", linkCode, mShareId, shareUk, shareFsid);
    }

    /**
     * Static, so it holds no implicit reference to an outer presenter; the presenter it acts on is
     * passed into each callback.
     */
    private static class CustomResultReceiver extends BaseResultReceiver<CopyFileInfoPresenter> {

        CustomResultReceiver(CopyFileInfoPresenter target, Handler handler) {
            super(target, handler, null);
        }

        @Override
        protected boolean onInterceptResult(CopyFileInfoPresenter presenter, int resultCode, Bundle resultData) {
            DebugLog.d("CopyFileInfoPresenter", "getShareFileMeta::onResult resultCode = " + resultCode);
            // While the view is being torn down, every result is intercepted.
            if (presenter.view.isDestroying()) {
                DebugLog.d("CopyFileInfoPresenter", "onResult::mView.isDestroying()");
                return true;
            }

            // When the view is still alive, the base class decides whether to intercept.
            return super.onInterceptResult(presenter, resultCode, resultData);
        }

        @Override
        protected void onSuccess(CopyFileInfoPresenter presenter, Bundle data) {
            super.onSuccess(presenter, data);
            ArrayList<CloudFile> fileOpArrayList = null;
            if (null != data) {
                fileOpArrayList = data.getParcelableArrayList("com.jaldevel.drive.EXTRA_GET_SHARE_FILE_LIST_BY_ROOT");
            }
            // A missing bundle or an empty list ends here, so nothing is shown and no broadcast is
            // sent.
            if (null == fileOpArrayList || fileOpArrayList.size() == 0) {
                return;
            }
            // Only the first file is used; any further entries are ignored.
            CloudFile fileOperation = fileOpArrayList.get(0);
            presenter.view.showFileName(TextUtils.isEmpty(fileOperation.filename) ? "" : fileOperation.filename);
            presenter.view.showFileSize(FileSizeFormatter.formatSize(fileOperation.size));
            if (null != fileOperation.thumbs) {
                if (!TextUtils.isEmpty(fileOperation.thumbs.url1)) {
                    // The url1 check gates both branches, so an empty url1 shows no thumbnail even
                    // if url3 is set. Otherwise a 720-pixel-wide screen loads url3, and a
                    // 320-pixel-wide one loads url1.
                    if (DeviceInfoUtils.getScreenWidth() >= 480) {
                        GlideImageLoader.getInstance().displayImage(fileOperation.thumbs.url3, 2131560557, 2131560557, 2131560557, true, presenter.view.getThumbnailImageView(), null);
                    } else {
                        GlideImageLoader.getInstance().displayImage(fileOperation.thumbs.url1, 2131560557, 2131560557, 2131560557, true, presenter.view.getThumbnailImageView(), null);
                    }
                }
            }

            // The title, dlink and path extras are each blanked when the filename is empty, not
            // when their own value is. The path is URI-encoded, and size and md5 are passed
            // unchanged.
            LocalBroadcastManager.getInstance(BaseApplication.getApp()).
                    sendBroadcast(new Intent("ACTION_FILE_PROPERTY").
                            putExtra("KEY_FILE_PROPERTY_TITLE", TextUtils.isEmpty(fileOperation.filename) ? "" : fileOperation.filename).
                            putExtra("KEY_FILE_PROPERTY_DLINK", TextUtils.isEmpty(fileOperation.filename) ? "" : fileOperation.dlink).
                            putExtra("KEY_FILE_PROPERTY_PATH", TextUtils.isEmpty(fileOperation.filename) ? "" : Uri.encode(fileOperation.path)).
                            putExtra("KEY_FILE_PROPERTY_SIZE", fileOperation.size).
                            putExtra("KEY_FILE_PROPERTY_MD5", fileOperation.md5));
            // Records that this broadcast action was sent.
            BroadcastStatistics.statBroadcast("ACTION_FILE_PROPERTY");
            DebugLog.d("CopyFileInfoPresenter", "getShareFileMeta::onResult fileSize" + fileOperation.size);
        }
    }
}
