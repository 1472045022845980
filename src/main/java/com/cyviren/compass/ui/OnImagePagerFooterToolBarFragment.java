/*
 * A bottom toolbar for an image pager that offers download, share, delete and edit for the item
 * most recently passed to setCurrentBean. The creation arguments decide which buttons appear.
 * These are a source value, a zip flag, and an integer read under the position key that is tested
 * as a bitmask: 256 for download, 16 for share and 1 for delete. Delete picks its path from the
 * item. Items whose cloud file id is 0 are removed from local disk, or through the offline dialog
 * when the source is 26. Any other item starts a remote delete task, whose outcome returns through
 * DeleteFileResultReceiver. Outcomes reach the host through IImagePagerBottomBarListener, which is
 * called without a null check, so setImagePagerBottomBarListener must run before any delete or
 * refresh result arrives.
 */
package com.cyviren.compass.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valnetec.drive.R;
import com.jaldevel.drive.base.network.NetworkChecker;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher;
import com.jaldevel.drive.common.ContextManagerKt;
import com.jaldevel.drive.kernel.android.ext.WeakRefResultReceiver;
import com.jaldevel.drive.kernel.android.util.network.NetworkMonitor;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteExceptionInfo;
import com.jaldevel.drive.kernel.system.MainThreadHandler;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.permission.request.PermissionChecker;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.cloudimage.domain.CloudImageProviderHelper;
import com.cyviren.compass.component.base.ErrorDialogHelper;
import com.cyviren.compass.files.domain.IFiles;
import com.cyviren.compass.files.helper.PictureEditTransmissionHelper;
import com.cyviren.compass.files.provider.FileDialogs;
import com.cyviren.compass.files.safebox.SafeBoxFileDTOKt;
import com.cyviren.compass.files.ui.cloudfile.task.CloudFileOperationCallback;
import com.cyviren.compass.GlobalSettingsHolder;
import com.cyviren.compass.preview.image.PreviewItem;
import com.cyviren.compass.sharelink.ui.controller.FileShareController;
import com.cyviren.compass.statistics.BroadcastStat;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.transfer.base.FileInfo;
import com.cyviren.compass.transfer.base.OnProcessListener;
import com.cyviren.compass.transfer.task.TaskResultReceiver;
import com.cyviren.compass.transfer.task.download.DownloadProcessorFactory;
import com.cyviren.compass.transferlist.DownloadTaskManagerWrapper;
import com.cyviren.compass.ui.manager.CommonDialogManager;
import com.cyviren.compass.ui.manager.DialogBuilder;
import com.cyviren.compass.ui.manager.DialogCtrListener;
import com.cyviren.compass.ui.share.IFileShareController;
import com.cyviren.compass.ui.share.ShareOption;
import com.cyviren.compass.ui.share.bitpack.IntPacker;
import com.cyviren.compass.ui.transfer.TransferProcessCallback;
import com.cyviren.compass.ui.widget.BaseFragment;
import com.cyviren.compass.ui.widget.LoadingDialog;
import com.cyviren.compass.util.LivePhotoHelper;
import com.cyviren.compass.vip.VipInfoManager;
import com.cyviren.compass.vip.ui.BusinessGuideActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OnImagePagerFooterToolBarFragment extends BaseFragment {
    /**
     * Request code answered in onActivityResult by asking the listener to refresh.
     */
    public static final int GET_ORIGINAL_PIC_REQUEST = 100;

    private static final String TAG = "ImagePagerFooterToolBarFragment";

    private static final String ARG_KEY_IS_ZIP = "ARG_KEY_IS_ZIP";

    private static final String ARG_KEY_FROM = "ARG_KEY_FROM";

    private static final String ARG_KEY_POSITION = "ARG_KEY_POSITION";

    /**
     * ImagePagerActivity implements onDataChanged under the name onDeleteResult; onRefresh is
     * heard only by listeners that override it.
     */
    public interface IImagePagerBottomBarListener {
        /**
         * Default bridge: implementers that only override onDeleteResult still receive every data
         * change reported by this fragment.
         */
        default void onDataChanged(boolean deleteSuccess) {
            onDeleteResult(deleteSuccess);
        }

        default void onDeleteResult(boolean success) {
        }

        default void onRefresh(boolean activityResult) {
        }

        default void onSupportOpenByThirdApp(boolean supported) {
        }
    }

    /**
     * Maps a download process id to the preview item being downloaded. Entries are added when a
     * download process starts, read by callers through getDownloadMap, and cleared in onDestroy.
     */
    private final SparseArray<PreviewItem> downloadMap = new SparseArray<>();

    /**
     * Loading dialog shown while a remote delete runs. DeleteFileResultReceiver dismisses it on
     * every result code.
     */
    private Dialog mProgressDialog;

    private Button mButtonEdit;

    private Button mButtonDownload;

    private Button mButtonDelete;

    private View mButtonShare;

    private IFileShareController mFileShareController;

    private IImagePagerBottomBarListener mListener;

    /**
     * Item currently shown by the pager. It stays null until setCurrentBean is called, and most
     * actions return early while it is null.
     */
    private PreviewItem mCurrentBean;

    /**
     * Source value taken from the arguments in onCreateView. 8 marks the safe box and 26 hides
     * download and share; it also routes local deletes to the offline dialog.
     */
    private int from;

    /**
     * Screen orientation captured just before a share starts, and handed to the share controller.
     */
    private int mLastShowOrintation = -1;

    /**
     * True only when from is 8. It disables sharing, selects the safe box delete dialog and adds
     * the safe box token to delete requests.
     */
    private boolean isFromSafeBox = false;

    private View shareEarnRed;

    /**
     * Receives the result of the non-VIP guide screen opened from the edit button. It undoes the
     * portrait lock set before that screen was opened.
     */
    private final ResultReceiver mResultReceiver = new ResultReceiver(MainThreadHandler.getHandler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // 恢复屏幕方向
            if (getActivity() != null) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    };

    /**
     * Container for the edit button. onCreateView hides it, and nothing in this class shows it
     * again.
     */
    private View mCLEditContainer;

    /**
     * 检查并设置button visible
     * @param toolFlag 一个由各按钮标识位组成的标识
     */
    private void checkViewVisible(int toolFlag) {
        // 273 is 256 | 16 | 1, so when all three bits are set the layout's own visibilities are
        // kept. This also keeps the hides applied earlier for source 26. Any other value can
        // re-show download or share.
        if (toolFlag == 273) {
            return;
        }

        // Example: flag 17 (16 | 1) hides download, because 17 & 256 is 0, and shows share and
        // delete.
        mButtonDownload.setVisibility(
                getViewVisible(toolFlag, 256));
        mButtonShare.setVisibility(
                getViewVisible(toolFlag, 16));
        mButtonDelete.setVisibility(
                getViewVisible(toolFlag, 1));
    }

    /**
     * Checked before share, delete and (indirectly) download paths; a false result just ends the
     * action with no message from this class.
     */
    private boolean checkNetwork() {
        return new NetworkChecker(getContext()).isNetworkAvailable();
    }

    /**
     * Handles only items with file id 0 and a non-empty local path. Any other item does nothing
     * here.
     */
    private void deleteLocalFlie() {
        final CloudFile cloudFile = mCurrentBean.getCloudFile();
        if (cloudFile != null && cloudFile.getFileId() == 0) {
            final String localUrl = cloudFile.localUrl;
            if (TextUtils.isEmpty(localUrl)) {
                return;
            }

            ToastUtils.showToast(2132280070);
            // The thumbnail is deleted only after the main file is removed, and its result is
            // ignored. A null or empty thumbnail path counts as success.
            if (deleteSingleLocalFlie(localUrl)) {
                ToastUtils.showToast(2132280061);

                deleteSingleLocalFlie(cloudFile.localThumbnailUrl);

                // If the file is already gone, the provider entry is removed at once. Otherwise a
                // single retry runs 5000 ms later on the delete button's queue, again only if the
                // file no longer exists.
                if (localUrl != null && !new File(localUrl).exists()) {
                    new CloudImageProviderHelper().deleteLocalPath(
                            Account.INSTANCE.getAccessToken(),
                            BaseApplication.getInstance(),
                            localUrl);
                } else {
                    mButtonDelete.postDelayed(() -> {
                        if (localUrl != null && !new File(localUrl).exists()) {
                            new CloudImageProviderHelper().deleteLocalPath(
                                    Account.INSTANCE.getAccessToken(),
                                    BaseApplication.getInstance(),
                                    localUrl);
                        }
                    }, 5000);
                }

                // Notify the file is deleted.
                Uri uri = Uri.fromFile(new File(localUrl));
                if (uri == null) {
                    return;
                }

                // A media scanner broadcast for the deleted path, so the system media index can
                // drop it; the host is then told the data changed.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                BaseApplication.getInstance().getApplicationContext().sendBroadcast(intent);
                BroadcastStat.reportSend(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mListener.onDataChanged(true);
            } else {
                ToastUtils.showToast(2132280060);
            }
        }
    }

    /**
     * Returns true for a null or empty path, so callers can pass optional paths. Returns false
     * when the path is missing or is not a regular file; otherwise returns the result of
     * File.delete.
     */
    private boolean deleteSingleLocalFlie(final String localUrl) {
        if (localUrl == null || localUrl.isEmpty()) {
            return true;
        }
        File file = new File(localUrl);
        if (!file.exists()) {
            return false;
        }
        if (!file.isFile()) {
            return false;
        }

        return file.delete();
    }

    /**
     * Safe to call when no dialog was ever shown or it is already closed.
     */
    private void dismissLoadingDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Every bit of buttonFlag must be set in toolFlag. For example, (273 & 256) == 256 gives
     * VISIBLE, and (17 & 256) == 256 fails and gives GONE.
     */
    private int getViewVisible(int toolFlag, int buttonFlag) {
        return (toolFlag & buttonFlag) == buttonFlag ? View.VISIBLE : View.GONE;
    }

    /**
     * Must run after the buttons are found in onCreateView, since every listener is attached to
     * those views.
     */
    private void initListener() {
        mButtonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result from checkPermission(11) ends the click here. downloadPic repeats
                // the same check for callers that skip this listener.
                if (getActivity() != null
                        && new PermissionChecker(getActivity()).checkPermission(11)) {
                    return;
                }
                downloadPic(v);
                // The event is logged whenever downloadPic was reached, even if downloadPic itself
                // returned early.
                StatisticsLogForMutilFields.getInstance().logEvent("preview_image_click_download");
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
                StatisticsLogForMutilFields.getInstance().logEvent("preview_image_click_share", false);
                StatisticsReporter.report("share_entrance_image_preview_click");
                sharePic(v);
            }
        });
        mButtonEdit.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SourceLockedOrientationActivity")
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }

                // Portrait is locked before both branches. The guide branch unlocks through
                // mResultReceiver, and onViewCreated also resets the orientation.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // VIP users go straight to the photo editor for the current cloud file. Others are
                // sent to the guide scene, with mResultReceiver to receive its result.
                if (VipInfoManager.isVip()) {

                    if (mCurrentBean != null && mCurrentBean.getCloudFile() != null) {

                        // 跳转编辑sdk，需要判空
                        PictureEditTransmissionHelper pictureEditTransmissionHelper = new PictureEditTransmissionHelper(getActivity(), mCurrentBean.getCloudFile());
                        pictureEditTransmissionHelper.openPhotoEditorPage(() -> kotlin.Unit.INSTANCE);

                    }

                } else {
                    BusinessGuideActivity.startSceneGuide(activity, -1, 10025, mResultReceiver);

                }
            }
        });
    }

    /**
     * The position argument is stored as the button bitmask that onCreateView and setCurrentBean
     * read back; isZip disables sharing.
     */
    public static OnImagePagerFooterToolBarFragment newInstance(
            boolean isZip, int from, int position) {
        OnImagePagerFooterToolBarFragment fragment = new OnImagePagerFooterToolBarFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_KEY_IS_ZIP, isZip);
        bundle.putInt(ARG_KEY_FROM, from);
        bundle.putInt(ARG_KEY_POSITION, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sends one path for deletion. The loading dialog shown here blocks back presses until
     * DeleteFileResultReceiver dismisses it.
     */
    private void sendRequestDelFile() {
        if (mCurrentBean == null) {
            return;
        }
        CloudFile cloudFile = mCurrentBean.getCloudFile();
        if (cloudFile == null) {
            return;
        }

        showLoadingDialog(2132280069);

        ArrayList<String> filePaths = new ArrayList<String>();
        filePaths.add(cloudFile.getFilePath());

        // Safe box deletions carry the token stored in config; all others send an empty string.
        String safeBoxVerifyToken =
                isFromSafeBox ?
                        ConfigManager3.getInstance().getString("key_safe_box_token") : "";

        CloudFileTaskLauncher.startDeleteFiles(
                getContext(),
                mDeleteFileResultReceiver,
                filePaths,
                safeBoxVerifyToken);
    }

    /**
     * Items with file id 0 cannot be shared and only get a toast. Others need the network and a
     * non-null cloud file, and are shared as a one-file list.
     */
    private void sharePic(View v) {
        if (mCurrentBean != null
                && mCurrentBean.getCloudFile() != null
                && mCurrentBean.getCloudFile().getFileId() == 0) {
            ToastUtils.showToast(2132281854);
            return;
        }
        try {
            if (!checkNetwork()) {
                return;
            }

            int sharePageEntrance = IntPacker.packThree(3, 10, 11);

            ArrayList<CloudFile> content = new ArrayList<CloudFile>();
            if (mCurrentBean == null) {
                return;
            }
            CloudFile file = mCurrentBean.getCloudFile();
            if (file == null) {
                return;
            }
            content.add(file);
            final boolean[] selectHolder = {false};
            boolean isVisible = GlobalSettingsHolder.ShareEarnRedDot.isVisible();
            ShareOption.Builder builder = new ShareOption.Builder(getActivity());
            builder.setFiles(content);
            builder.setSelectionHolder(selectHolder);
            builder.setAutoDismiss(true);
            builder.setRedDotVisible(isVisible);
            ShareOption shareOption = builder.build();
            // A new controller is built on every share, so settings such as the red dot state are
            // read fresh each time.
            mFileShareController =
                    new FileShareController(getActivity(), shareOption, null, sharePageEntrance);
            mFileShareController.setFromWhere(1);
            // The current orientation is stored and passed along, so the share UI opens for the
            // orientation in use.
            mLastShowOrintation = getResources().getConfiguration().orientation;
            mFileShareController.startShare(null, mLastShowOrintation);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Confirmation for deleting a local item. OK runs deleteLocalFlie before closing the dialog;
     * every show and dismiss is skipped while the activity is finishing.
     */
    private void showDeleteLocalFileDialog() {
        final Dialog dialog = new DialogBuilder().showDialogWithLayout(getActivity(),
                2132282607,
                2132282604,
                2132282605,
                R.layout.timeline_delete_dialog_location_context);
        final Button ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
        Button cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteLocalFlie();
                if (!getActivity().isFinishing()) {
                    dialog.dismiss();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
     * Confirmation used when the source is 26. On OK it hands the file to IFiles.getOfflineStatus
     * and reports a successful data change to the listener.
     */
    private void showDeleteOfflineFileDialog(final CloudFile file) {
        final CommonDialogManager cdm = new CommonDialogManager();
        final Dialog dialog = cdm.showConfirmDialogFromResIds(getActivity(),
                2132280059, 2132280062,
                2132279928, 2132279741);
        cdm.setDialogListener(new DialogCtrListener() {
            @Override
            public void onCancelBtnClick() {
                dialog.dismiss();
            }

            @Override
            public void onOkBtnClick() {
                dialog.dismiss();
                IFiles iFiles = ContextManagerKt.findManager(getContext().getApplicationContext(), IFiles.class);
                iFiles.getOfflineStatus(file);
                mListener.onDataChanged(true);
            }
        });
    }

    /**
     * Chooses one of three dialogs for remote deletion: paths under /apps first, then the safe box
     * dialog, then the default one. Each sends the delete request on OK.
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
        if (mCurrentBean.getCloudFile() != null && mCurrentBean.getCloudFile().getFilePath().startsWith("/apps")) {
            FileDialogs.showFileDialogWithListener(getActivity(), listener);
        } else if (isFromSafeBox) {
            showSafeBoxDeleteDialog(getActivity(), listener);
        } else {
            FileDialogs.showFileDialog(getActivity(), listener, false);
        }
    }

    /**
     * Replaces mProgressDialog with the new dialog. The key listener consumes back presses, so the
     * dialog stays until the delete result dismisses it.
     */
    private void showLoadingDialog(int textId) {
        mProgressDialog = LoadingDialog.show(getActivity(),
                getString(textId));
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent; the host attaches the returned view.
        final View rootView = inflater.inflate(R.layout.fragment_imagepager_footer_opration_bar,
                null,
                false);
        mButtonDownload = (Button) rootView.findViewById(R.id.button_download);
        mButtonDelete = (Button) rootView.findViewById(R.id.button_delete);
        mButtonShare = rootView.findViewById(R.id.button_share);
        shareEarnRed = rootView.findViewById(R.id.share_earn_red);
        mCLEditContainer = rootView.findViewById(R.id.cl_edit_container);
        mButtonEdit = rootView.findViewById(R.id.btn_to_edit);
        mCLEditContainer.setVisibility(View.GONE);

        boolean isVisible = GlobalSettingsHolder.ShareEarnRedDot.isVisible();
        shareEarnRed.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        final Bundle arguments = getArguments();
        if (arguments != null) {
            from = arguments.getInt(ARG_KEY_FROM);
            // Must be set before any button is used, because share, delete and the delete request
            // all branch on it.
            isFromSafeBox = (from == 8);
            // zip or safe box files cannot be shared
            if (arguments.getBoolean(ARG_KEY_IS_ZIP) || isFromSafeBox) {
                mButtonShare.setEnabled(false);
            }
            // These hides hold only when the bitmask is 273. Any other bitmask is applied
            // afterwards in checkViewVisible and may show the buttons again.
            if (from == 26) {
                mButtonDownload.setVisibility(View.GONE);
                mButtonShare.setVisibility(View.GONE);
            }
            // A missing position key falls back to 273, which leaves visibility unchanged.
            checkViewVisible(arguments.getInt(ARG_KEY_POSITION,
                    273));
        }

        initListener();
        return rootView;
    }

    /**
     * Returns the live map, not a copy, so changes made by callers affect this fragment.
     */
    public SparseArray<PreviewItem> getDownloadMap() {
        return downloadMap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case GET_ORIGINAL_PIC_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    mListener.onRefresh(true);
                }
                break;
            // 351 is the code passed to handleErrorCode on delete failure. A RESULT_OK here sends
            // the same delete request again.
            case 351:
                if (resultCode == Activity.RESULT_OK) {
                    sendRequestDelFile();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        downloadMap.clear();
        super.onDestroy();
    }

    /**
     * Clears any orientation lock left over when the view is recreated.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Must be called after onCreateView, because it changes mButtonDelete.
     */
    public void setCurrentBean(PreviewItem currentBean, boolean isZip, int position) {
        mCurrentBean = currentBean;
        // Hides delete for device-only files; for any other item delete follows the flag from the
        // arguments again. isZip and position are ignored.
        if (mCurrentBean!=null && mCurrentBean.getCloudFile()!=null && mCurrentBean.getCloudFile().getFileId() == 0) {
            mButtonDelete.setVisibility(View.GONE);
        } else {
            Bundle args = getArguments();
            mButtonDelete.setVisibility(getViewVisible(args != null ? args.getInt(ARG_KEY_POSITION, 273) : 273, 1));
        }
    }

    public void setImagePagerBottomBarListener(IImagePagerBottomBarListener listener) {
        mListener = listener;
    }


    /**
     * The network is required before either delete path, even for local files. Items with file id
     * 0 go to the local or offline dialog, depending on the source.
     */
    public void deletePic() {
        StatisticsLogForMutilFields.getInstance().logEvent("preview_image_click_delete");
        if (!checkNetwork()) {
            return;
        }
        if (mCurrentBean != null && mCurrentBean.getCloudFile() != null && mCurrentBean.getCloudFile().getFileId() == 0) {
            if (from == 26) {
                showDeleteOfflineFileDialog(mCurrentBean.getCloudFile());
            } else {
                showDeleteLocalFileDialog();
            }
        } else {
            showDialogDel();
        }
    }

    /**
     * Ends without downloading when permission is pending, no item is set, the item is local only,
     * or it is already downloaded or available. Each of the last three cases shows its own toast.
     */
    public void downloadPic(View v) {
        if (new PermissionChecker(getActivity()).checkPermission(11)) {
            return;
        }
        if (mCurrentBean == null) {
            return;
        }
        if (mCurrentBean.getCloudFile() != null && mCurrentBean.getCloudFile().getFileId() == 0) {
            ToastUtils.showToast(2132281850);
            return;
        }
        if (mCurrentBean.isDownloaded()) {
            ToastUtils.showToast(getActivity(), 2132279501);
            return;
        }
        if (mCurrentBean.isAvailable()) {
            ToastUtils.showToast(getActivity(), 2132279500);
            return;
        }
        // The live photo report runs before the task is queued, using the current file name.
        LivePhotoHelper.reportLivePhotoOnMainThread(getActivity(),
                mCurrentBean.getFileName(),
                true);
        List<CloudFile> downloadList = new ArrayList<>(1);
        downloadList.add(mCurrentBean.getCloudFile());

        // Refreshes the network state before queuing, so the download manager sees current
        // connectivity.
        NetworkMonitor.refresh();
        if (!CollectionUtils.isEmpty(downloadList)) {
            CloudFileOperationCallback callback = new CloudFileOperationCallback();
            // The process listener records the process id against the current item when a download
            // starts. That is how getDownloadMap learns about running downloads.
            DownloadProcessorFactory processorFactory = new DownloadProcessorFactory(callback,
                    new OnProcessListener() {
                        @Override
                        public void onProcessStart(int id) {
                            downloadMap.put(id, mCurrentBean);
                        }

                        @Override
                        public void onProcessUpdate(int id, FileInfo fileInfo) {

                        }
                    }, new TransferProcessCallback());
            DownloadTaskManagerWrapper manager = new DownloadTaskManagerWrapper(getActivity());
            manager.addTaskList(downloadList, processorFactory, new TaskResultReceiver(this, new Handler()) {
                @Override
                public void handleFailed(@NonNull @NotNull Object result) {

                }

                @Override
                public void handleSuccess(@NonNull @NotNull Object result) {

                }
            }, 0);
        }
        // Shown after the task is handed to the manager, without waiting for it to start or
        // finish.
        ToastUtils.showToast(getActivity(),
                2132279356);
    }

    /**
     * Handles the result of the remote delete started by sendRequestDelFile. It runs on the main
     * thread through the handler passed in, with a non-null owner.
     */
    private static class DeleteFileResultReceiver
            extends WeakRefResultReceiver<OnImagePagerFooterToolBarFragment> {

        DeleteFileResultReceiver(
                OnImagePagerFooterToolBarFragment owner, Handler handler) {
            super(owner, handler);
        }

        @Override
        protected void onResult(@NonNull OnImagePagerFooterToolBarFragment owner,
                int resultCode, Bundle resultData) {
            String tag = "DelFile::onResult:::"
                    + "resultData:" + resultData
                    + ":resultCode:" + resultCode;
            // Dismissed first, so the blocking loading dialog closes for every result code,
            // including unknown ones.
            owner.dismissLoadingDialog();

            switch (resultCode) {
                // Code 1 is success. Files whose path contains the safe box folder also have their
                // safe box record deleted asynchronously before the listener is notified.
                case 1:
                    CloudFile cloudFile = owner.mCurrentBean.getCloudFile();

                    if (cloudFile != null && cloudFile.path.contains
                            ("/_pcs_.safebox")) {
                        SafeBoxFileDTOKt.deleteSafeBoxFileAsync(cloudFile);
                    }
                    owner.mListener.onDataChanged(true);
                    break;
                // Code 2 is failure. The remote exception info is tried first, then the error
                // number with request 351. Only if neither helper handles it is the listener told
                // that the delete failed.
                case 2:
                    int errno = resultData.getInt("com.jaldevel.drive.ERROR");
                    RemoteExceptionInfo info = resultData.getParcelable("com.jaldevel.drive.ERROR_INFO");
                    if (new ErrorDialogHelper().handleRemoteException(owner.getActivity(), info)
                            || new ErrorDialogHelper().handleErrorCode(owner.getActivity(), errno, 351)) {
                        // 返回true表示已经处理，无需额外处理
                        return;
                    }
                    owner.mListener.onDataChanged(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created together with the fragment, and passed to every delete task this fragment starts.
     */
    final DeleteFileResultReceiver mDeleteFileResultReceiver = new DeleteFileResultReceiver(
            this, new Handler());

    /**
     * Static so it needs only an activity. Unlike the other dialogs, it leaves the dialog's
     * behavior on OK and cancel entirely to the given listener.
     */
    public static void showSafeBoxDeleteDialog(@NonNull Activity activity, DialogCtrListener listener) {
        CommonDialogManager tipDialogManager = new CommonDialogManager();
        tipDialogManager
                .showConfirmDialogFromResIds(activity, 2132280059,
                        2132280057, 2132279928, 2132279741);
        tipDialogManager.setDialogListener(listener);
    }
}
