/*
 * Runs the bottom toolbar of an image preview pager, with download, share, delete and edit buttons
 * that act on the image the host last passed to setCurrentBean. newInstance stores arguments, and
 * onCreateView reads them: a source code and a zip flag enable or hide buttons, and a bit mask
 * sets which buttons show. Each action first rejects files whose id is 0, since those exist only
 * on the device. Cloud deletion goes through CloudFileService and returns through a weak-reference
 * result receiver. Local and offline deletion finish on the spot. Both report back to the host
 * through IImagePagerBottomBarListener.
 */
package com.jaldevel.drive.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jaldevel.drive.BaseApplication;
import com.jaldevel.drive.R;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.base.network.NetworkChecker;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.service.CloudFileService;
import com.jaldevel.drive.cloudimage.domain.CloudImageDomainRepository;
import com.jaldevel.drive.common.ServiceLocator;
import com.jaldevel.drive.component.base.ErrorDialogHelper;
import com.jaldevel.drive.files.domain.IFiles;
import com.jaldevel.drive.files.helper.PictureEditTransmissionHelper;
import com.jaldevel.drive.files.provider.FileDialogHelper;
import com.jaldevel.drive.files.safebox.SafeBoxFiles;
import com.jaldevel.drive.files.ui.cloudfile.download.CloudFileSource;
import com.jaldevel.drive.kernel.android.ext.WeakRefResultReceiver;
import com.jaldevel.drive.kernel.android.util.ThreadHelper;
import com.jaldevel.drive.kernel.android.util.network.NetworkConditions;
import com.jaldevel.drive.kernel.architecture.config.AppConfig;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteExceptionInfo;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.permission.request.PermissionRequester;
import com.jaldevel.drive.preview.image.ImagePreviewData;
import com.jaldevel.drive.sharelink.ui.controller.FileShareController;
import com.jaldevel.drive.statistics.BroadcastStatistics;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.statistics.StatisticsLogger;
import com.jaldevel.drive.transfer.base.OnProcessListener;
import com.jaldevel.drive.transfer.base.TransferTask;
import com.jaldevel.drive.transfer.task.TaskResultReceiver;
import com.jaldevel.drive.transfer.task.process.download.DownloadTask;
import com.jaldevel.drive.transferlist.TransferListManager;
import com.jaldevel.drive.ui.manager.CommonDialogController;
import com.jaldevel.drive.ui.manager.DialogCtrListener;
import com.jaldevel.drive.ui.manager.DialogManager;
import com.jaldevel.drive.ui.share.IFileShareController;
import com.jaldevel.drive.ui.share.ShareHelper;
import com.jaldevel.drive.ui.share.ShareOption;
import com.jaldevel.drive.ui.transfer.TransferCallback;
import com.jaldevel.drive.ui.widget.BaseFragment;
import com.jaldevel.drive.ui.widget.LoadingDialog;
import com.jaldevel.drive.util.TransferUtils;
import com.jaldevel.drive.vip.VipManager;
import com.jaldevel.drive.vip.ui.BusinessGuideActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OnImagePagerFooterToolBarFragment extends BaseFragment {

    private static final String TAG = "ImagePagerFooterToolBarFragment";

    /**
     * Request code that onActivityResult answers with onOriginalPicResult(true) when the result is
     * RESULT_OK.
     */
    public static final int GET_ORIGINAL_PIC_REQUEST = 100;

    private static final String ARG_KEY_IS_ZIP = "ARG_KEY_IS_ZIP";

    private static final String ARG_KEY_FROM = "ARG_KEY_FROM";

    private static final String ARG_KEY_POSITION = "ARG_KEY_POSITION";

    private Button mButtonDownload;

    private Button mButtonDelete;

    private Button mButtonShare;

    private View mCLEditContainer;

    private Button mButtonEdit;

    /**
     * Source code read from the arguments; 8 sets isFromSafeBox and 26 hides download and share
     * and routes unsynced deletes to the offline dialog.
     */
    private int from;

    /**
     * 已加入下载的图片
     */
    private final SparseArray<ImagePreviewData> downloadMap = new SparseArray<>();

    /**
     * Host callback; the delete and original-picture paths call it without a null check, so it
     * must be set before those actions run.
     */
    private IImagePagerBottomBarListener mListener;

    /**
     * Image the buttons act on; null until setCurrentBean is called, and most actions return early
     * while it is null.
     */
    private ImagePreviewData mCurrentBean;

    /**
     * Loading dialog shown while a cloud delete is running and dismissed by
     * DeleteFileResultReceiver.
     */
    private Dialog mProgressDialog;

    private IFileShareController mFileShareController;

    /**
     * Stays -1 until a share starts, then holds the Configuration orientation that share() was
     * called with.
     */
    private int mLastShowOrintation = -1;

    private boolean isFromSafeBox = false;

    /**
     * Posts on ThreadHelper's handler and, for any result code, puts the activity back to
     * unspecified orientation after the portrait lock set by the edit button's upgrade guide.
     */
    private final ResultReceiver mResultReceiver = new ResultReceiver(ThreadHelper.getHandler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // The fragment may already be detached when the result arrives, so the activity is
            // checked first.
            if (getActivity() != null) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    };

    public void setImagePagerBottomBarListener(IImagePagerBottomBarListener listener) {
        mListener = listener;
    }

    /**
     * Callbacks to the pager host: whether the original picture was obtained, and whether a delete
     * succeeded (true) or failed (false).
     */
    public interface IImagePagerBottomBarListener {
        /**
         * 获取原图的结果
         */
        void onOriginalPicResult(boolean state);
        void onDeleteResult(boolean state);
    }

    /**
     * Packs the zip flag, source code and button mask into arguments, which onCreateView reads
     * later.
     */
    public static OnImagePagerFooterToolBarFragment newInstance(boolean zipImage, int from, int position) {
        OnImagePagerFooterToolBarFragment fragment = new OnImagePagerFooterToolBarFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_KEY_IS_ZIP, zipImage);
        args.putInt(ARG_KEY_FROM, from);
        args.putInt(ARG_KEY_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 已加入下载的图片
     */
    public SparseArray<ImagePreviewData> getDownloadMap() {
        // Returns the live array rather than a copy, so callers see entries added by download
        // progress and the clearing done in onDestroy.
        return downloadMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the host decides where the toolbar view is attached.
        View view = inflater.inflate(R.layout.setup_image_pager_tool_bar, null, false);

        mButtonDownload = (Button) view.findViewById(R.id.bt_download);
        mButtonDelete = (Button) view.findViewById(R.id.bt_delete);
        mButtonShare = (Button) view.findViewById(R.id.bt_share);
        mCLEditContainer = view.findViewById(R.id.cl_edit);
        mButtonEdit = view.findViewById(R.id.bt_edit);

        // The edit container starts hidden every time the view is created.
        mCLEditContainer.setVisibility(View.GONE);
        Bundle bundle = getArguments();
        if (bundle != null) {
            from = bundle.getInt(ARG_KEY_FROM);
            isFromSafeBox = from == 8;
            // Share stays visible but disabled for zip images and safe box files.
            if (bundle.getBoolean(ARG_KEY_IS_ZIP) || isFromSafeBox) {
                mButtonShare.setEnabled(false);
            }

            // This runs before checkViewVisible, so a mask other than 273 can set download and
            // share visibility again; with mask 257, for example, download becomes visible even
            // for source 26.
            if (from == 26) {
                mButtonDownload.setVisibility(View.GONE);
                mButtonShare.setVisibility(View.GONE);
            }
            // A missing mask defaults to 273, which is 256 + 16 + 1, so every button keeps its
            // layout visibility.
            int position = bundle.getInt(ARG_KEY_POSITION, 273);
            checkViewVisible(position);
        }
        initListener();
        return view;
    }

    // position 为按钮显示位掩码: 256 下载, 16 分享, 1 删除, 273 表示全部显示
    private void checkViewVisible(int position) {
        // Returning early keeps the visibility set from the layout and from the source code; any
        // other mask sets all three buttons explicitly.
        if (position == 273) {
            return;
        }
        mButtonDownload.setVisibility(getViewVisible(position, 256));
        mButtonShare.setVisibility(getViewVisible(position, 16));
        mButtonDelete.setVisibility(getViewVisible(position, 1));
    }

    private void initListener() {
        mButtonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != getActivity()) {
                    // checkPermission returning true means the click stops here; downloadPic
                    // repeats the same check.
                    if (new PermissionRequester(getActivity()).checkPermission(11)) {
                        return;
                    }
                }
                downloadPic(v);
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("preview_image_click_download");
            }
        });

        mButtonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePic();
            }
        });

        mButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JaldevelStatisticsLogForMutilFields.getInstance().logEventIgnoreType("preview_image_click_share", false);
                StatisticsLogger.logClick("share_entrance_image_preview_click");
                sharePic(v);
            }
        });

        mButtonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is checked for null, destroyed and finishing before its orientation
                // is changed or a page is opened from it.
                final Activity activity = getActivity();
                if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
                // Locks portrait before either branch; mResultReceiver undoes the lock after the
                // guide, and onViewCreated undoes it when the view is rebuilt.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // VIP users open the photo editor on the current file; other users get the guide
                // screen, whose result comes back through mResultReceiver.
                if (VipManager.isVip()) {
                    if (mCurrentBean != null && mCurrentBean.getFile() != null) {
                        PictureEditTransmissionHelper transmissionHelper =
                                new PictureEditTransmissionHelper(getActivity(), mCurrentBean.getFile());
                        transmissionHelper.openPhotoEditorPage();
                    }
                } else {
                    BusinessGuideActivity.startSceneGuide(activity,
                            -1, 10025,
                            mResultReceiver
                    );
                }
            }
        });
    }

    /**
     * The zipImage and position parameters are not read; the delete mask comes from the arguments
     * instead.
     */
    public void setCurrentBean(ImagePreviewData imagePreviewData, boolean zipImage, int position) {
        mCurrentBean = imagePreviewData;
        // A fileId of 0 marks a file that is not synced to the cloud. Download and share refuse
        // such files with a toast, and here the delete button is hidden. For any other bean the
        // button follows the visibility mask from the arguments again.
        if (mCurrentBean != null && mCurrentBean.getFile() != null
                && mCurrentBean.getFile().getFileId() == 0L) {
            mButtonDelete.setVisibility(View.GONE);
        } else {
            Bundle args = getArguments();
            int mask = args != null ? args.getInt(ARG_KEY_POSITION, 273) : 273;
            mButtonDelete.setVisibility(getViewVisible(mask, 1));
        }
    }


    @Override
    public void onDestroy() {
        // Clears the download entries when the fragment is destroyed, so anything holding the
        // array from getDownloadMap sees it empty.
        downloadMap.clear();
        super.onDestroy();
    }

    /**
     * Used as a gate by delete and share, which return silently when no network is available.
     */
    private boolean checkNetwork() {
        return new NetworkChecker(getContext()).isNetworkAvailable();
    }

    /**
     * The checks run in order: permission, no bean, unsynced file, already downloading, already
     * downloaded; each ends the call, and only a file passing all of them is queued.
     */
    public void downloadPic(View view) {
        if (new PermissionRequester(getActivity()).checkPermission(11)) {
            return;
        }
        if (null == mCurrentBean) {
            return;
        }

        if (mCurrentBean.getFile() != null && mCurrentBean.getFile().getFileId() == 0L) {
            ToastUtils.showToast(R.string.can_not_execute_on_unsynced_file);
            return;
        }

        if (mCurrentBean.isDownloading()) {
            ToastUtils.showToast(getActivity(), R.string.transfering);
            return;
        }

        if (mCurrentBean.isDownloaded()) {
            ToastUtils.showToast(getActivity(), R.string.download_save);
            return;
        }

        // The start notice is sent before the task is enqueued.
        TransferUtils.notifyDownloadStart(getActivity(), mCurrentBean.getFileName(), true);

        // The list always holds exactly one entry, the bean's file, so the isEmpty check below
        // passes.
        List<CloudFile> list = new ArrayList<>(1);
        list.add(mCurrentBean.getFile());

        NetworkConditions.reset();

        if (!CollectionUtils.isEmpty(list)) {
            CloudFileSource source = new CloudFileSource();
            final OnProcessListener listener = new OnProcessListener() {
                @Override
                public void onProgress(int progress) {
                    // Each reported progress value is used as a key mapped to whatever bean is
                    // current when the callback runs.
                    downloadMap.put(progress, mCurrentBean);
                }

                @Override
                public void onProcessItem(int index, TransferTask task) {

                }
            };
            TransferCallback callback = new TransferCallback();
            DownloadTask downloadTask = new DownloadTask(source, listener, callback);
            // The result receiver's success and failure handlers are empty, so progress is
            // reported only through the listener above.
            new TransferListManager(getActivity()).enqueue(list, downloadTask,
                    new TaskResultReceiver(this, new Handler()) {
                        @Override
                        public void handleSuccess(Object userData) {

                        }

                        @Override
                        public void handleFailed(Object userData) {

                        }
                    }, 0);

        }

        // Shown once the task has been handed to the transfer list.
        ToastUtils.showToast(getActivity(), R.string.already_add_download_task);
    }

    public void deletePic() {
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("preview_image_click_delete");
        // Every delete path, local ones included, needs a network; without one the click does
        // nothing after logging the event.
        if (!checkNetwork()) {
            return;
        }

        // Unsynced files (fileId 0) are deleted without the server: source 26 removes them through
        // IFiles, any other source deletes the file from disk; synced files go to the cloud
        // confirmation dialog.
        if (mCurrentBean != null && mCurrentBean.getFile() != null
                && mCurrentBean.getFile().getFileId() == 0L) {
            if (from == 26) {
                showDeleteOfflineFileDialog(mCurrentBean.getFile());
            } else {
                showDeleteLocalFileDialog();
            }
        } else {
            showDialogDel();
        }
    }

    private void sharePic(View view) {
        if (mCurrentBean != null && mCurrentBean.getFile() != null
                && mCurrentBean.getFile().getFileId() == 0L) {
            ToastUtils.showToast(R.string.can_not_execute_on_unsynced_file);
            return;
        }
        // Any exception thrown while building or starting the share is logged and swallowed, so a
        // failed share leaves the preview open.
        try {
            if (!checkNetwork()) {
                return;
            }

            int shareSourceType = ShareHelper.ShareSourceType.getShareType(3, 10, 11);

            ArrayList<CloudFile> list = new ArrayList<>();
            if (mCurrentBean == null) {
                return;
            }
            CloudFile cloudFile = mCurrentBean.getFile();
            if (cloudFile == null) {
                return;
            }
            list.add(cloudFile);

            // A one-element array passed to the share options as a result flag, so the share code
            // can set it.
            boolean[] resultFlag = new boolean[1];
            ShareOption option = new ShareOption.ShareOptionBuilder(getActivity()).setFileList(list)
                    .setResultFlag(resultFlag).setShowResult(true).build();
            mFileShareController = new FileShareController(getActivity(), option, null,
                    shareSourceType);
            mFileShareController.setShareType(1);

            final Resources resources = getResources();
            Configuration config = resources.getConfiguration();
            // The orientation in use when sharing starts is kept and also passed to share().
            mLastShowOrintation = config.orientation;
            mFileShareController.share(null, config.orientation);
        } catch (Exception e) {
            DebugLog.e(TAG, e.getMessage(), e);
        }
    }

    private void showDeleteOfflineFileDialog(CloudFile file) {
        CommonDialogController dialogController = new CommonDialogController();
        Dialog dialog = dialogController.createDialog(getActivity(), R.string.delete_file_title,
                R.string.delete_offline_file_message, R.string.str_ok, R.string.cancel);

        dialogController.setListener(new DialogCtrListener() {
            @Override
            public void onOkBtnClick() {
                // The dialog is dismissed first; the file is then removed and success is reported
                // without waiting for any result.
                dialog.dismiss();
                IFiles files = ServiceLocator.get(
                        getContext().getApplicationContext(), IFiles.class);
                files.removeFile(file);
                mListener.onDeleteResult(true);
            }

            @Override
            public void onCancelBtnClick() {
                dialog.dismiss();
            }
        });
    }

    /**
     * On confirmation, deletes the unsynced image's file from device storage; every dismiss and
     * the show are skipped once the activity is finishing.
     */
    private void showDeleteLocalFileDialog() {
        DialogManager dialogManager = new DialogManager();
        // 最后一个参数为对话框布局
        final Dialog dialog = dialogManager.createDialog(getActivity(), R.string.delete_local_file_title,
                R.string.delete_local_file_message, R.string.delete_local_file_content, 2131952523);

        // Both buttons are looked up in the dialog's own layout, so that layout must contain these
        // ids.
        Button okButton = (Button) dialog.findViewById(R.id.alertTitle_OK);
        Button cancelButton = (Button) dialog.findViewById(R.id.alertTitle_Cancel);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteLocalFlie();
                if (!getActivity().isFinishing()) {
                    dialog.dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getActivity().isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
        if (!getActivity().isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Only runs for a current file with id 0 and a non-empty local path; any other case returns
     * without a toast.
     */
    private void deleteLocalFlie() {
        CloudFile cloudFile = mCurrentBean.getFile();
        if (cloudFile != null && cloudFile.getFileId() == 0L) {
            final String filePath = cloudFile.localUrl;
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            ToastUtils.showToast(R.string.delete_local_file_delete);
            // A missing file counts as a failure here, so trying to delete an image already gone
            // shows the failure toast.
            boolean result = deleteSingleLocalFlie(filePath);

            if (result) {
                ToastUtils.showToast(R.string.delete_local_file_success);
                // 文件删除成功,同时删除本地缩略图
                deleteSingleLocalFlie(cloudFile.localThumbnailUrl);
                // If the file is already gone the image entry is removed at once; otherwise the
                // check is made once more after 5000 ms, and if the file still exists then nothing
                // is removed.
                if (filePath != null && !new File(filePath).exists()) {
                    CloudImageDomainRepository domainRepository = new CloudImageDomainRepository();
                    domainRepository.removeImage(AccountManager.INSTANCE.getUid(), BaseApplication.getApp(), filePath);
                } else {
                    // Posting on a button ties the delayed check to a view of this toolbar.
                    mButtonDelete.postDelayed(() -> {
                        if (filePath != null && !new File(filePath).exists()) {
                            CloudImageDomainRepository domainRepository = new CloudImageDomainRepository();
                            domainRepository.removeImage(AccountManager.INSTANCE.getUid(), BaseApplication.getApp(), filePath);
                        }
                    }, 5 * 1000);
                }
                // 删除相册文件
                Uri uri = Uri.fromFile(new File(filePath));
                if (uri == null) {
                    return;
                }
                // Scanning the now missing path lets the media store drop its entry for the image.
                final Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                BaseApplication.getApp().getApplicationContext().sendBroadcast(scanFileIntent);
                BroadcastStatistics.logBroadcast(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // Success is reported only on the path where the main file was deleted.
                mListener.onDeleteResult(true);
            } else {
                ToastUtils.showToast(R.string.delete_local_file_failed);
            }
        }
    }

    /**
     * 删除单个本地文件
     *
     * @param filePath 文件路径
     */
    private boolean deleteSingleLocalFlie(String filePath) {
        // An empty or null path counts as success, so a missing thumbnail path never fails the
        // operation.
        if (filePath == null || filePath.isEmpty()) {
            return true;
        }

        final File file = new File(filePath);
        if (!file.exists()) { // 文件不存在,不进行删除
            return false;
        }
        // 确保是文件,不是文件夹
        return file.isFile() && file.delete();
    }


    /**
     * The dialog is chosen by order: paths starting with /apps get the app-file dialog, then safe
     * box files get the safe box dialog, and anything else gets the standard delete dialog; each
     * confirms through sendRequestDelFile.
     */
    private void showDialogDel() {
        if (mCurrentBean == null) {
            return;
        }

        DialogCtrListener listener = new DialogCtrListener() {
            @Override
            public void onOkBtnClick() {
                sendRequestDelFile();
            }

            @Override
            public void onCancelBtnClick() {

            }
        };
        if (mCurrentBean.getFile() != null && mCurrentBean.getFile().getFilePath().startsWith("/apps")) {
            FileDialogHelper.showAppFileDeleteDialog(getActivity(), listener);
        } else if (isFromSafeBox) {
            showSafeBoxDeleteDialog(getActivity(), listener);
        } else {
            FileDialogHelper.showFileDeleteDialog(getActivity(), listener, false);
        }
    }

    /**
     * Static so it can be used without a fragment instance; it builds the confirmation dialog
     * through CommonDialogController and attaches the caller's listener.
     */
    public static void showSafeBoxDeleteDialog(Activity activity, DialogCtrListener listener) {
        CommonDialogController dialogController = new CommonDialogController();
        dialogController.createDialog(activity, R.string.delete_file_title,
                R.string.safe_box_delete_file_message, R.string.str_ok, R.string.cancel);

        dialogController.setListener(listener);

    }

    /**
     * Holds the fragment through a weak reference, so a pending cloud delete does not keep a
     * destroyed fragment alive; onResult gets the fragment as target.
     */
    private static class DeleteFileResultReceiver extends WeakRefResultReceiver<OnImagePagerFooterToolBarFragment> {

        DeleteFileResultReceiver(OnImagePagerFooterToolBarFragment target, Handler handler) {
            super(target, handler);
        }

        @Override
        protected void onResult(OnImagePagerFooterToolBarFragment target, int resultCode, Bundle resultData) {
            DebugLog.i(TAG, "DelFile::onResult:::resultData:"
                    + resultData + ":resultCode:" + resultCode);

            // The loading dialog is dismissed before any result code is handled, including codes
            // other than 1 and 2.
            target.dismissLoadingDialog();

            switch (resultCode) {
                case 1: {
                    // Code 1 is success; files whose server path contains the safe box folder are
                    // also removed from the local safe box list before the host is told.
                    CloudFile file = target.mCurrentBean.getFile();
                    // 被删除的文件位于安全盒时，一并从安全盒移除
                    if (file != null && file.path.contains("/_pcs_.safebox")) {
                        SafeBoxFiles.removeFromSafeBox(file);
                    }
                    target.mListener.onDeleteResult(true);
                }
                break;
                case 2: {
                    // Code 2 is failure, with the error number and remote error info read from the
                    // result bundle.
                    int errno = resultData.getInt("com.jaldevel.drive.ERROR");
                    RemoteExceptionInfo exception = resultData.getParcelable(
                            "com.jaldevel.drive.ERROR_INFO");
                    // A remote error handled by its own dialog ends processing, and so does an
                    // error number handled by handleError; only an error neither one handles
                    // reaches onDeleteResult(false).
                    if (new ErrorDialogHelper().handleRemoteError(target.getActivity(), exception)) {
                        return;
                    }

                    // The same 351 is the request code for which onActivityResult sends the delete
                    // again on RESULT_OK.
                    if (new ErrorDialogHelper().handleError(target.getActivity(), errno, 351)) {
                        return;
                    }
                    target.mListener.onDeleteResult(false);
                }
                break;
            }
        }
    }

    /**
     * Created with a Handler on the thread that builds the fragment, so results are delivered
     * there.
     */
    final DeleteFileResultReceiver mDeleteFileResultReceiver =
            new DeleteFileResultReceiver(this, new Handler());

    /**
     * Sends a delete for the single current file's path and shows a loading dialog that the back
     * key cannot close; nothing is sent when the bean or its file is null.
     */
    private void sendRequestDelFile() {
        if (mCurrentBean == null) {
            return;
        }
        CloudFile file = mCurrentBean.getFile();
        if (file != null) {
            showLoadingDialog(R.string.delete_file_loading);

            ArrayList<String> filelist = new ArrayList<>();
            filelist.add(file.getFilePath());

            // Only safe box deletes send the stored safe box token; other deletes send an empty
            // string.
            String safeToken = isFromSafeBox ? AppConfig.getPreferences().getString("key_safe_box_token") : "";

            // The outcome comes back through mDeleteFileResultReceiver, which dismisses the
            // loading dialog and tells the host.
            CloudFileService.deleteCloudFiles(getContext(), mDeleteFileResultReceiver, filelist, safeToken);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            // Clears any orientation lock left by the edit flow each time the view is created.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == OnImagePagerFooterToolBarFragment.GET_ORIGINAL_PIC_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                mListener.onOriginalPicResult(true);
            }
        } else if (requestCode == 351
                && resultCode == Activity.RESULT_OK) {
            // Sends the delete again after the screen opened for code 351 returns RESULT_OK.
            sendRequestDelFile();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces any earlier reference in mProgressDialog; the key listener consumes the back key so
     * the user cannot dismiss the dialog while the delete runs.
     */
    private void showLoadingDialog(int textId) {
        mProgressDialog =
                LoadingDialog.show(getActivity(), getString(textId));
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }

                return false;
            }
        });
    }

    private void dismissLoadingDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Returns VISIBLE only when every bit of action is set in position; for mask 257, action 16
     * gives 257 & 16 = 0, so share is GONE, while action 256 gives 256, so download is VISIBLE.
     */
    private int getViewVisible(int position, int action) {
        return (position & action) == action ? View.VISIBLE : View.GONE;
    }
}
