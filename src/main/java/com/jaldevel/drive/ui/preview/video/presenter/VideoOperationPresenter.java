/*
 * Routes share, delete, save and download requests from the video player screen to the current
 * IVideoOperation source. Each request first calls doCustomOperation, and a true result stops the
 * default action. Share builds a FileShareController from the source's ShareOption and shows the
 * player's share view; save and download are passed straight back to the source. Delete can first
 * show a confirm dialog chosen from the path, then asks CloudFileService to remove the file. The
 * result comes back through a receiver that holds this presenter and tells the player view whether
 * the deletion succeeded.
 */
package com.jaldevel.drive.ui.preview.video.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.jaldevel.drive.base.utils.PerformanceTracker;
import com.jaldevel.drive.cloudfile.constant.CloudFileConstants;
import com.jaldevel.drive.cloudfile.service.CloudFileService;
import com.jaldevel.drive.component.base.ErrorDialogHelper;
import com.jaldevel.drive.files.provider.DeleteDialogHelper;
import com.jaldevel.drive.files.ui.cloudfile.presenter.JaldevelFilePresenter;
import com.jaldevel.drive.kernel.android.ext.WeakRefResultReceiver;
import com.jaldevel.drive.kernel.architecture.config.AppConfig;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteExceptionInfo;
import com.jaldevel.drive.preview.video.VideoPlayerConstants.VideoPlayQuality;
import com.jaldevel.drive.sharelink.ui.controller.FileShareController;
import com.jaldevel.drive.statistics.JaldevelStatisticsLog;
import com.jaldevel.drive.ui.manager.DialogCtrListener;
import com.jaldevel.drive.ui.preview.video.source.IVideoOperation;
import com.jaldevel.drive.ui.preview.video.source.IVideoOperation.VideoOperationType;
import com.jaldevel.drive.ui.preview.video.view.IVideoPlayerView;
import com.jaldevel.drive.ui.share.IFileShareController;
import com.jaldevel.drive.ui.share.ShareOption;
import com.jaldevel.drive.ui.share.ShareSourceType;

import java.util.ArrayList;

/**
 * 用于处理视频播放界面用户的数据操作请求
 */
public class VideoOperationPresenter {
    /**
     * Receives the share view request and the delete outcome; the delete receiver reaches it
     * through the presenter it was built with.
     */
    private IVideoPlayerView playerView;
    /**
     * Replaced on each share request that yields a ShareOption, so it holds the controller from
     * the latest one.
     */
    private IFileShareController mFileShareController;
    /**
     * Built once in the constructor and reused for every delete request made through this
     * presenter.
     */
    private DeleteFileResultReceiver deleteFileReceiver;

    public VideoOperationPresenter(IVideoPlayerView playerView) {
        this.playerView = playerView;
        // A Handler built with no argument binds to the calling thread's Looper and throws if that
        // thread has none, so the presenter must be created on a looper thread, normally the main
        // thread, where delete results are then delivered.
        deleteFileReceiver = new DeleteFileResultReceiver(this, new Handler());
    }

    /**
     * 请求删除当前播放的视频
     */
    private void deleteRemoteFile(Activity activity, String path, String safeBoxToken) {
        // An empty or null path sends no request, so the view gets no delete callback at all.
        if (!TextUtils.isEmpty(path)) {
            // The service takes a list of paths, so the single file is wrapped in a one-element
            // list.
            ArrayList<String> deletePaths = new ArrayList<String>();
            deletePaths.add(path);
            CloudFileService.deleteFiles(activity, deleteFileReceiver, deletePaths, safeBoxToken);
        }
    }

    /**
     * 请求分享当前播放的视频
     */
    public void share(FragmentActivity activity, IVideoOperation videoOperation) {
        // A source that returns true has handled sharing itself, so no controller is created and
        // no share view is shown.
        if (videoOperation.doCustomOperation(VideoOperationType.SHARE)) {
            return;
        }
        // The three fixed values are combined by ShareSourceType into one source type that is
        // handed to the controller.
        int type = ShareSourceType.getSourceType(3, 10, 12);
        ShareOption param = videoOperation.getShareFileOption(activity);
        // A null option means the source offers nothing to share, and the call ends silently.
        if (param != null) {
            mFileShareController = new FileShareController(activity, param, null, type);
            mFileShareController.setShareType(2);
            playerView.showShareView();
            // The share view is shown before sharing starts, and the current screen orientation is
            // passed along with an empty first argument.
            mFileShareController.shareFile("", activity.getResources().getConfiguration().orientation);
        }
    }

    /**
     * 请求删除远程文件，needConfirmDialog为true时先弹出确认窗口
     */
    public void delete(final Activity activity, IVideoOperation videoOperation, boolean needConfirmDialog) {
        /** 点击删除事件 */
        JaldevelStatisticsLog.reportEvent("video_click_delete");
        // The click event is logged above before this check, so taps handled by a custom operation
        // are still counted.
        if (videoOperation.doCustomOperation(VideoOperationType.DELETE)) {
            return;
        }
        final String serverPath = videoOperation.getVideoServerPath();
        // The safe-box token is read from AppConfig only for safe-box paths; other paths pass an
        // empty token.
        boolean inSafeBox = CloudFileConstants.isSafeBoxPath(serverPath);
        final String safeBoxToken = inSafeBox ? AppConfig.getInstance().getString(
                "key_safe_box_token") : "";
        // With needConfirmDialog false the file is deleted at once, with no dialog.
        if (needConfirmDialog) {
            DialogCtrListener delUCtr = new DialogCtrListener() {
                @Override
                public void onOkBtnClick() {
                    // serverPath and the token were computed before the dialog opened, so the OK
                    // button deletes the path seen at the time of the tap.
                    deleteRemoteFile(activity, serverPath, safeBoxToken);
                }

                // Cancelling only closes the dialog; nothing is deleted and the view is not told.
                @Override
                public void onCancelBtnClick() {
                }
            };
            // Dialog choice follows a fixed order: safe-box warning first, then the apps dialog
            // for paths starting with "/apps", else the general delete dialog. A null path gets
            // the general dialog, and deleteRemoteFile then ignores the OK tap.
            if (inSafeBox) {
                JaldevelFilePresenter.showDeleteWarningDialog(activity, delUCtr);
            } else if (serverPath != null && serverPath.startsWith("/apps")) {
                DeleteDialogHelper.showAppsDeleteDialog(activity, delUCtr);
            } else {
                DeleteDialogHelper.showDeleteDialog(activity, delUCtr, false);
            }
        } else {
            deleteRemoteFile(activity, serverPath, safeBoxToken);
        }
    }

    /**
     * 请求保存当前播放的视频
     */
    public void save(Activity activity, IVideoOperation videoOperation) {
        if (videoOperation.doCustomOperation(VideoOperationType.SAVE)) {
            return;
        }
        videoOperation.doSaveOperation(activity);
    }

    /**
     * 请求下载当前播放的视频
     */
    public void download(Activity activity, IVideoOperation videoOperation,
                         VideoPlayQuality videoDownloadQuality) {
        if (videoOperation.doCustomOperation(VideoOperationType.DOWNLOAD)) {
            return;
        }
        videoOperation.doDownloadOperation(activity, videoDownloadQuality);
    }

    public void destroy() {

    }

    /**
     * Static nested class, so its only link to the presenter is the ref handed to the superclass,
     * which onResult passes back in.
     */
    private static class DeleteFileResultReceiver extends WeakRefResultReceiver<VideoOperationPresenter> {

        DeleteFileResultReceiver(VideoOperationPresenter ref, Handler handler) {
            super(ref, handler);
        }

        @Override
        protected void onResult(VideoOperationPresenter ref, int resultCode, Bundle resultData) {
            DebugLog.i("VideoOperationPresenter", "DelFile::onResult:::resultData:" + resultData
                    + ":resultCode:" + resultCode);
            // Code 1 is success and code 2 is failure; any other code is logged and ignored.
            switch (resultCode) {
                case 1:
                    // Success tells the view the video was deleted with error number 0, then
                    // records a fixed performance action.
                    ref.playerView.onVideoDelete(true, 0);
                    PerformanceTracker.INSTANCE.trackAction(1090, 0, 0, null);
                    break;
                case 2:
                    // On failure, a handled remote exception or error code ends the method; only
                    // if neither helper handles it does the view get false with the error number.
                    int errorNum = resultData.getInt("com.jaldevel.drive.ERROR");
                    RemoteExceptionInfo remoteExceptionInfo = resultData.getParcelable("com.jaldevel.drive.ERROR_INFO");
                    if (new ErrorDialogHelper().handleRemoteException(ref.playerView.getActivity(), remoteExceptionInfo)) {
                        return;
                    }
                    if (new ErrorDialogHelper().handleErrorCode(
                            ref.playerView.getActivity(), errorNum, 351)) {
                        return;
                    }
                    ref.playerView.onVideoDelete(false, errorNum);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * The path argument is ignored.
     */
    public void setVideoName(String path) {
    }
}
