/*
 * Lets the user choose which files of a magnet link to download and which cloud folder to save
 * them to, then submits an offline download task. The file list from the launching intent becomes
 * CloudFile rows in a list fragment, and a second fragment holds the target folder. When the user
 * confirms a folder, the activity first fetches the storage quota. If enough space is free, or the
 * quota lookup fails for a reason other than the network, addTask sends the chosen 1-based file
 * positions and the save path to the task service. Result receivers then report back through the
 * IView methods, and a success closes the screen.
 */
package com.cyviren.compass.offlinedownload.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.valnetec.drive.R;
import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.io.model.Quota;
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.util.WeakRefResultReceiver;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.error.ErrorMessageMapper;
import com.cyviren.compass.files.provider.SelectFolderLauncher;
import com.cyviren.compass.offlinedownload.io.model.MagnetFileInfo;
import com.cyviren.compass.offlinedownload.module.RestTaskInfo;
import com.cyviren.compass.offlinedownload.receiver.GetOfflineFileInfoResultReceiver;
import com.cyviren.compass.offlinedownload.receiver.OfflineDownloadResultReceiver;
import com.cyviren.compass.offlinerest.RestTaskServiceLauncher;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.ui.manager.DialogBuilder;
import com.cyviren.compass.ui.transfer.TransferListTabActivity;
import com.cyviren.compass.ui.view.IPathSelectTaker;
import com.cyviren.compass.ui.view.IView;
import com.cyviren.compass.ui.widget.titlebar.ICommonTitleBarClickListener;
import com.cyviren.compass.ui.widget.titlebar.GeneralTitleBar;
import com.jaldevel.drive.cloudfile.utils.CloudFileUtils;
import com.cyviren.compass.util.FileSizeFormatter;

import java.io.File;
import java.util.ArrayList;

/**
 * Add torrent resource to offline download server.
 */
public class MagnetFileListActivity extends BaseActivity
        implements MutilShareFileFragment.ListItemClickListener,
        MutilShareFileFragment.OnArticleSelectedListener,
        ICommonTitleBarClickListener,
        IPathSelectTaker,
        IView {
    /**
     * When true, a successful add also opens the offline tab of the transfer list.
     */
    private static final String EXTRA_IS_GOTO_TRANSFER_LIST_ACTIVITY = "EXTRA_IS_GOTO_TRANSFER_LIST_ACTIVITY";
    private static final String EXTRA_MAGNET_SOURCE_URL = "EXTRA_MAGNET_SOURCE_URL";
    /**
     * Upper limit on the number of individually listed positions; beyond it addTask sends
     * SELECT_ALL_IDX instead.
     */
    private static final int MAX_SELECT_IDX = 200;
    /**
     * Request code for the folder picker, checked again in onActivityResult.
     */
    private static final int REQUEST_CODE = 10001;
    private static final int SELECT_ALL_IDX = 0;
    private static final String TAG = "MagnetFileListActivity";
    /**
     * Entries whose name contains this text are skipped by getFiles and never shown or sent.
     */
    private static final String PADDING_FILE_TERM = "_____padding_file";
    private MutilShareFileFragment mFileListFragment;
    private String mPath;
    private String mSavePath;
    private String mSourceUrl;
    private SelectUploadPathFragment mSelectUploadPathFragment;
    /**
     * Maps each kept file's position in the intent list to its CloudFile, so positions survive
     * even when padding entries are skipped.
     */
    private SparseArray<CloudFile> mIndexFiles;

    /**
     * The intent is built on the application context, and FLAG_ACTIVITY_NEW_TASK lets a
     * non-activity context start it.
     */
    public static void startActivity(Context context, String note, String path, ArrayList<MagnetFileInfo> file,
            String magnetSourceUrl,
            boolean isGoToTransferListActivity) {
        context.startActivity(new Intent(context.getApplicationContext(), MagnetFileListActivity.class)
                .putExtra(Intent.EXTRA_TITLE, note)
                .putExtra(Intent.EXTRA_TEXT, path)
                .putExtra(EXTRA_MAGNET_SOURCE_URL, magnetSourceUrl)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_IS_GOTO_TRANSFER_LIST_ACTIVITY, isGoToTransferListActivity)
                .putParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT, file));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_link;
    }

    @Override
    protected void initView() {
        // Both labels use raw resource ids; the right label is swapped in onSelectedAllChange.
        mTitleBar = new GeneralTitleBar(this);
        mTitleBar.setRightLabel(2132282228);
        mTitleBar.setMiddleTitle(2132280905);
        mPath = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        mSourceUrl = getIntent().getStringExtra(EXTRA_MAGNET_SOURCE_URL);
        // The folder is first set to the parent of the passed path, or to the root separator when
        // that parent is empty.
        String initPath = PathUtils.getParentPath(mPath);
        if (TextUtils.isEmpty(initPath)) {
            initPath = File.separator;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        MutilShareFileFragment.Options.OptionsBuilder optionsBuilder =
                new MutilShareFileFragment.Options.OptionsBuilder();
        optionsBuilder.setDefaultSelectAll(false);
        optionsBuilder.setFolderChooseAble(false);
        optionsBuilder.setCustomLeftTitle(true);
        optionsBuilder.setCustomRightTitle(true);
        optionsBuilder.setAudioSelectDefault(true);
        optionsBuilder.setVideoSelectDefault(true);
        MutilShareFileFragment.Options options = optionsBuilder.build();
        mSelectUploadPathFragment =
                SelectUploadPathFragment.newInstance(new CloudFile(initPath), getString(2132282165));
        // This tag must match the one looked up in onActivityResult, or picker results will not
        // reach this fragment.
        ft.add(R.id.share_link_op_area, mSelectUploadPathFragment, "CopyByUserFragmentView");
        mFileListFragment =
                MutilShareFileFragment.newInstance(getIntent().getStringExtra(Intent.EXTRA_TITLE), getFiles(), options);
        ft.add(R.id.share_link_info_area, mFileListFragment, "MutilShareFileFragment");
        // commitAllowingStateLoss does not throw if state was already saved, and the listeners
        // below can be set at once because the fragment objects already exist.
        ft.commitAllowingStateLoss();
        mTitleBar.setTopTitleBarClickListener(this);
        mFileListFragment.setListItemClickListener(this);
        mFileListFragment.setSelectedListener(this);
        mSelectUploadPathFragment.registerActionTaker(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Only a successful folder-picker result carries a "SELECT_PATH" CloudFile; it updates
            // the shown target folder.
            if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
                CloudFile file = data.getParcelableExtra("SELECT_PATH");
                mSelectUploadPathFragment.showCurrentTargetPath(file);
            }
            final String tag = "CopyByUserFragmentView";
            Fragment fm = getSupportFragmentManager().findFragmentByTag(tag);
            if (fm != null) {
                // Every result, not only the picker's, is forwarded to the path fragment.
                fm.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    public void onBackButtonClicked() {
        onBackPressed();
    }

    @Override
    public void onDirItemClick(CloudFile item) {
        // not support click name of folder;
    }

    @Override
    public void onListItemClick(CloudFile file, int idx, View itemView) {
        // Rows without the checkbox view ignore clicks.
        View cb = itemView.findViewById(R.id.item_share_file_list_choose);
        if (cb == null) {
            return;
        }
        CheckBox view = (CheckBox) cb;
        // The box is toggled before checkItem, so the fragment reads the new checked state.
        view.toggle();
        mFileListFragment.checkItem(idx, view);
    }


    @Override
    public void onPathSelectBegin(CloudFile path) {
        // The result comes back through onActivityResult with REQUEST_CODE.
        SelectFolderLauncher
                .startSelectFolderForActivity(this, 103, path, REQUEST_CODE);
    }

    @Override
    public void onPathSelectEnd(CloudFile path) {
        // The quota check runs before any task is added; GetQuotaReceiver decides whether addTask
        // runs.
        CloudFileTaskLauncher.startGetQuota(getApplicationContext(),
                new GetQuotaReceiver(this, new Handler(), path.getFilePath()));
    }

    @Override
    public void onRightButtonClicked(View v) {
        mFileListFragment.setSelectedAll();
    }

    @Override
    public void onSelectedAllChange(boolean flag) {
        if (flag) {
            mTitleBar.setRightLabel(2132280073);
        } else {
            mTitleBar.setRightLabel(2132282228);
        }
    }

    @Override
    public void onSelectedChange(int count) {
        // Confirming is possible only while at least one file is chosen, and the right title shows
        // the summed size of the chosen files.
        mSelectUploadPathFragment.setDoneBtnEnabled(count > 0);
        mFileListFragment.setRightTitle(getTotalSizeString(mFileListFragment.getChooseItem()));
    }

    @Override
    public void showError(int errorCode) {
        // Does nothing once the screen is gone or finishing, so no dialog is shown on a closing
        // activity.
        if (getContext() == null || isFinishing()) {
            return;
        }
        int message = ErrorMessageMapper.getErrorMessage(errorCode);
        // Error 36018 replaces the mapped text with its own message.
        if (errorCode == 36018) {
            message = 2132280904;
        }
        // Passing null resets the path fragment's error or loading state before the dialog
        // appears.
        mSelectUploadPathFragment.showError(null);
        new DialogBuilder().showOneButtonDialog(this, 2132279697, message, 2132279693);
    }

    @Override
    public void showError(int errorCode, String error) {
        if (getContext() == null || isFinishing()) {
            return;
        }

        int message = ErrorMessageMapper.getErrorMessage(errorCode);
        if (errorCode == 36018) {
            message = 2132280904;
        }
        mSelectUploadPathFragment.showError(null);
        // Text from the server takes priority; the mapped resource message is used only when that
        // text is null or empty.
        if (!TextUtils.isEmpty(error)) {
            new DialogBuilder().showOneButtonTextDialog(this, getString(2132279697), error, getString(2132279693));
        } else {
            new DialogBuilder().showOneButtonDialog(this, 2132279697, message, 2132279693);
        }
    }

    @Override
    public void showError(String message) {
        if (getContext() == null) {
            return;
        }
        // Unlike the code-based overloads, this one only passes the text to the path fragment and
        // shows no dialog.
        mSelectUploadPathFragment.showError(message);
    }

    @Override
    public void showSuccess(String message) {
        if (getContext() == null) {
            return;
        }
        // The screen closes first, and the transfer list is opened only when the launcher asked
        // for it.
        finish();
        if (getIntent().getBooleanExtra(EXTRA_IS_GOTO_TRANSFER_LIST_ACTIVITY, false)) {
            startActivity(TransferListTabActivity.getNewPageOfflineTabIntent(getApplicationContext()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // A window feature must be requested before content is added, so this comes before the
            // base onCreate.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }


    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // Detaches this activity from the path fragment so it no longer calls back into a
            // destroyed screen.
            mSelectUploadPathFragment.unregisterActionTaker();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try {
            super.onPostCreate(savedInstanceState);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onPostResume() {
        try {
            super.onPostResume();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onStart() {
        try {
            super.onStart();
            // The loading text is set again on every start.
            mSelectUploadPathFragment.setLoadingText(getString(2132282176));
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    private void addTask(String selectPath) {
        mSavePath = selectPath;
        RestTaskInfo taskInfo = RestTaskInfo.obtainMagnetRestTaskInfo();
        // The save path always ends with "/", for example "/movies" becomes "/movies/".
        taskInfo.savePath = selectPath.endsWith("/") ? selectPath : selectPath + "/";
        taskInfo.sourceUrl = mSourceUrl;

        ArrayList<CloudFile> list = mFileListFragment.getChooseItem();
        if (list.size() <= MAX_SELECT_IDX) {
            StringBuilder strArray = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                CloudFile cloudFile = list.get(i);
                // Turns a chosen file back into its intent position. If kept files sat at
                // positions 0 and 2 because a padding entry at 1 was skipped, choosing both gives
                // "1,3,".
                int idx = mIndexFiles.keyAt(mIndexFiles.indexOfValue(cloudFile));
                strArray.append(idx + 1).append(",");
            }

            taskInfo.selectedIdx = strArray.toString();

            // Removes the trailing comma, so "1,3," becomes "1,3"; an empty builder stays empty.
            if (taskInfo.selectedIdx.length() > 1) {
                taskInfo.selectedIdx = taskInfo.selectedIdx.substring(0, taskInfo.selectedIdx.length() - 1);
            }
        } else {
            // 选择过多时用 0 表示全选进行磁力下载
            taskInfo.selectedIdx = String.valueOf(SELECT_ALL_IDX);
        }

        RestTaskServiceLauncher.addRestTask(getApplicationContext(),
                new AddRestTaskReceiver(this),
                taskInfo,
                null);

        // After the task is sent, the selected path is saved under "net_search_save_path".
        StatisticsReporter.reportEvent("remote_upload_click_new_link_save");

        // 记住磁链添加的保存路径
        ConfigManager3.getInstance().putString("net_search_save_path",selectPath);
    }


    private ArrayList<CloudFile> getFiles() {
        ArrayList<CloudFile> cloudFileList = new ArrayList<CloudFile>();
        mIndexFiles = new SparseArray<>();
        // The magnet file entries are read from EXTRA_RETURN_RESULT; a missing extra yields an
        // empty list.
        ArrayList<MagnetFileInfo> list = getIntent().getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                MagnetFileInfo magnetFileInfo = list.get(i);
                if (!TextUtils.isEmpty(magnetFileInfo.fileName)
                        && magnetFileInfo.fileName.contains(PADDING_FILE_TERM)) {
                    continue;
                }
                CloudFile cloudFile = new CloudFile();
                cloudFile.path = magnetFileInfo.fileName;
                cloudFile.size = magnetFileInfo.size;
                cloudFile.filename = PathUtils.getFileName(cloudFile.path);
                // The key is the loop index over the full list, padding entries included, which is
                // why addTask's numbers match the intent order.
                mIndexFiles.append(i, cloudFile);
                cloudFileList.add(cloudFile);
            }
        }
        return cloudFileList;
    }

    private String getTotalSizeString(ArrayList<CloudFile> list) {
        // Formats the summed byte size of the given files into a resource string.
        return getResources().getString(2132282337,
                FileSizeFormatter.formatSize(CloudFileUtils.getTotalSize(list)));
    }

    /**
     * Holds the activity through WeakRefResultReceiver and keeps the folder to save to until the
     * quota result arrives.
     */
    private static final class GetQuotaReceiver extends WeakRefResultReceiver<MagnetFileListActivity> {
        private final String mSelectPath;

        GetQuotaReceiver(MagnetFileListActivity owner, Handler handler, String selectPath) {
            super(owner, handler);
            mSelectPath = selectPath;
        }

        @Override
        protected void onResult(@NonNull MagnetFileListActivity owner, int resultCode, Bundle resultData) {
            // Ignores results that arrive after the screen has started closing.
            if (owner.isFinishing() || owner.getContext() == null) {
                return;
            }
            if (resultCode == 1) {
                resultData.setClassLoader(Quota.class.getClassLoader());
                Quota quota = resultData.getParcelable("com.jaldevel.drive.RESULT");
                // With result code 1, the task is added only if the free space (total minus used)
                // is at least the total size of the chosen files; otherwise error 36009 is shown.
                if (quota.total - quota.used >= CloudFileUtils.getTotalSize(owner.mFileListFragment.getChooseItem())) {
                    owner.addTask(mSelectPath);
                } else {
                    owner.showError(36009);
                }
            } else if (resultCode == 2) {
                // With result code 2, a network error shows a toast and resets the path fragment,
                // while any other failure still adds the task without a space check.
                if (ServiceHelper.isNetworkError(resultData)) {
                    ToastUtils.showToast(owner.getApplicationContext(), 2132281074);
                    owner.mSelectUploadPathFragment.showError(null);
                } else {
                    owner.addTask(mSelectPath);
                }
            }
        }
    }

    /**
     * A successful add shows a toast. The chained FileInfoSuccessReceiver then calls
     * showSuccess, which closes this screen.
     */
    private final class AddRestTaskReceiver extends OfflineDownloadResultReceiver {

        /**
         * The second argument is a receiver chained to this one for the file-info step.
         */
        AddRestTaskReceiver(IView view) {
            super(view,
                    new FileInfoSuccessReceiver(view));
        }

        @Override
        protected void onResult(@NonNull IView owner,
                int resultCode,
                Bundle resultData) {
            // The base handling runs first; the toast follows only while the view is alive.
            super.onResult(owner, resultCode, resultData);
            if (owner.isDestroying() || owner.getContext() == null) {
                return;
            }
            if (resultCode == 1) {
                ToastUtils.showToast(owner.getContext(), 2132281205);
            }
        }

    }

    /**
     * Non-static, so it is tied to an activity instance, and it acts only on the IView it is
     * given.
     */
    private class FileInfoSuccessReceiver extends GetOfflineFileInfoResultReceiver {

        FileInfoSuccessReceiver(IView view) {
            super(view);
        }

        @Override
        protected void onResult(@NonNull IView owner, int resultCode, Bundle resultData) {
            super.onResult(owner, resultCode, resultData);
            if (owner.isDestroying() || owner.getContext() == null) {
                return;
            }
            if (resultCode == 1) {
                // Calls showSuccess(null), which closes this screen and may open the transfer
                // list.
                owner.showSuccess(null);
            }
        }

    }
}
