/*
 * Carries out share, save, delete and download actions on the current video for the player view.
 * Each action first lets the target IVideoOperation handle it through doCustomOperation and stops
 * if it does. Otherwise, save and download delegate back to the target, share builds and shows a
 * share dialog, and delete starts a background delete task. The delete result reaches
 * DeleteFileResultReceiver, which lets shared error handlers act first and otherwise reports
 * success or failure to the view.
 */
package com.cyviren.compass.ui.preview.video.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.jaldevel.drive.cloudfile.constant.CloudFileConstants;
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher;
import com.jaldevel.drive.kernel.android.ext.WeakRefResultReceiver;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteExceptionInfo;
import com.cyviren.compass.ShareEarnRedDot;
import com.cyviren.compass.base.utils.MessageDispatcher;
import com.cyviren.compass.component.base.ErrorDialogHelper;
import com.cyviren.compass.files.provider.FileDialogs;
import com.cyviren.compass.files.ui.cloudfile.presenter.JaldevelFilePresenter;
import com.cyviren.compass.preview.video.VideoPlayerConstants;
import com.cyviren.compass.sharelink.ui.controller.FileShareController;
import com.cyviren.compass.statistics.StatisticsLog;
import com.cyviren.compass.ui.manager.DialogCtrListener;
import com.cyviren.compass.ui.preview.video.source.IVideoOperation;
import com.cyviren.compass.ui.preview.video.view.IVideoPlayerView;
import com.cyviren.compass.ui.share.IFileShareController;
import com.cyviren.compass.ui.share.ShareOption;
import com.cyviren.compass.ui.share.bitpack.IntPacker;

import java.util.ArrayList;

public class VideoOperationPresenter {

    private IVideoPlayerView playerView;
    /**
     * Created once in the constructor with a Handler on the constructing thread's looper, so
     * delete results are delivered on that thread.
     */
    private DeleteFileResultReceiver deleteReceiver;
    private IFileShareController shareController;

    public VideoOperationPresenter(IVideoPlayerView playerView) {
        this.playerView = playerView;
        deleteReceiver = new DeleteFileResultReceiver(this, new Handler());
    }

    public void onVideoPathChanged(String path) {

    }

    /**
     * 视频分享操作
     *
     * @param activity shareActivity
     * @param target   IVideoOperation
     */
    public void share(FragmentActivity activity, IVideoOperation target) {
        // A true return means the target handled sharing itself, and none of the default steps
        // below run.
        if (target.doCustomOperation(IVideoOperation.VideoOperationType.SHARE)) {
            return;
        }
        // IntPacker packs the three component values into the single int that FileShareController
        // takes.
        final int shareComponents = IntPacker.packThree(3, 10, 12);
        boolean isShowGiveRewardTips = ShareEarnRedDot.INSTANCE.shouldShowRewardTips();
        ShareOption shareOption = target.getShareFileOption(activity);
        // Without a share option, neither the share view nor the dialog is shown.
        if (shareOption == null) return;
        // The option is rebuilt through its builder only to set the reward tips flag.
        ShareOption.Builder builder = shareOption.toBuilder();
        builder.setShowRewardTips(isShowGiveRewardTips);
        shareOption = builder.build();
        shareController = new FileShareController(activity, shareOption, null, shareComponents);
        shareController.setFromWhere(2);
        playerView.showShareView();
        shareController.showShareDialog("",
                activity.getResources().getConfiguration().orientation);
    }

    /**
     * 视频转存操作
     *
     * @param activity Activity
     * @param target   IVideoOperation
     */
    public void save(Activity activity, IVideoOperation target) {
        if (target.doCustomOperation(IVideoOperation.VideoOperationType.SAVE)) {
            return;
        }
        target.doSaveOperation(activity);
    }

    /**
     * 视频删除操作
     *
     * @param activity Activity
     * @param target   IVideoOperation
     * @param needTip  是否弹出删除确认框
     */
    public void delete(final Activity activity, IVideoOperation target, boolean needTip) {
        StatisticsLog.logEvent("video_click_delete");
        if (target.doCustomOperation(IVideoOperation.VideoOperationType.DELETE)) {
            return;
        }

        final String serverPath = target.getVideoServerPath();
        // Safe box paths send the stored safe box token with the delete request; other paths send
        // an empty token.
        final boolean isSafeBox = CloudFileConstants.isSafeBoxPath(serverPath);
        String safeBoxInitToken = "";
        if (isSafeBox) {
            safeBoxInitToken = ConfigManager3.getInstance().getString("key_safe_box_token");
        }
        // Copied into a final local because the anonymous dialog listener below captures it.
        final String safeBoxToken = safeBoxInitToken;

        // With needTip set, the delete waits for the user's OK, and cancel does nothing.
        if (needTip) { // 显示框
            DialogCtrListener deleteDialogCtrListener = new DialogCtrListener() {
                @Override
                public void onOkBtnClick() {
                    requestDelete(activity, serverPath, safeBoxToken);
                }

                @Override
                public void onCancelBtnClick() {
                }
            };

            // The dialog depends on the path: the safe box confirm first, then paths under
            // "/apps", then the default. A null serverPath gets the default.
            if (isSafeBox) {
                JaldevelFilePresenter.showConfirmDialog(activity, deleteDialogCtrListener);
            } else if (serverPath != null && serverPath.startsWith("/apps")) {
                FileDialogs.showFileDialogWithListener(activity, deleteDialogCtrListener);
            } else {
                FileDialogs.showFileDialog(activity, deleteDialogCtrListener, false);
            }
        } else {
            requestDelete(activity, serverPath, safeBoxToken);
        }
    }

    /**
     * service删除接口
     *
     * @param activity   Activity
     * @param serverPath 服务器删除地址
     * @param safeToken  保险箱 token
     */
    private void requestDelete(Activity activity, String serverPath, String safeToken) {
        // A null or empty path sends no request, so the view receives no delete callback.
        if (!TextUtils.isEmpty(serverPath)) {
            ArrayList<String> files = new ArrayList<>();
            files.add(serverPath);
            CloudFileTaskLauncher.startDeleteFiles(activity, deleteReceiver, files, safeToken);
        }
    }

    /**
     * 视频下载操作
     *
     * @param activity Activity
     * @param target   IVideoOperation
     * @param quality  手动选择的清晰度。
     */
    public void download(Activity activity, IVideoOperation target, VideoPlayerConstants.VideoPlayQuality quality) {
        if (target.doCustomOperation(IVideoOperation.VideoOperationType.DOWNLOAD)) {
            return;
        }
        target.doDownloadOperation(activity, quality);
    }


    public void onDestroy() {
    }


    private static class DeleteFileResultReceiver extends WeakRefResultReceiver<VideoOperationPresenter> {

        DeleteFileResultReceiver(VideoOperationPresenter ref, Handler handler) {
            super(ref, handler);
        }

        @Override
        protected void onResult(@NonNull VideoOperationPresenter ref,
                                int resultCode,
                                Bundle resultData) {
            String message = "DelFile::onResult:::resultData:" + resultData + ":resultCode:" + resultCode;
            // Code 1 means success: the view is told and action 1090 is dispatched. Code 2 means
            // failure: the error info and then the error code go to ErrorDialogHelper, and the
            // view gets the failure only if neither is handled. Other codes are ignored.
            switch (resultCode) {
                case 1:
                    ref.playerView.onVideoDelete(true, 0);
                    MessageDispatcher.ActionTracker.dispatch(1090, 0, 0, null);
                    break;

                case 2:
                    int errorCode = resultData.getInt("com.jaldevel.drive.ERROR");
                    RemoteExceptionInfo remoteExceptionInfo = resultData
                            .getParcelable("com.jaldevel.drive.ERROR_INFO");

                    // A handled error ends here, so the view gets no onVideoDelete call.
                    if (new ErrorDialogHelper().handleRemoteError(ref.playerView.getActivity(), remoteExceptionInfo)) {
                        return;
                    }

                    if (new ErrorDialogHelper().handleErrorCode(ref.playerView.getActivity(), errorCode,
                            351)) {
                        return;
                    }
                    ref.playerView.onVideoDelete(false, errorCode);
                    break;
                default:
                    break;
            }
        }
    }
}
