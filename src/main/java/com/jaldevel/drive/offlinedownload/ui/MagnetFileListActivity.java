/*
 * Lets the user pick which entries of a magnet or torrent file list to download offline and the
 * cloud folder to save them to. startActivity packs the entries, title, save path and source URL
 * into the intent, and initView builds a path-selector fragment and a file-list fragment from
 * getFiles, which also fills mIndexFiles. Finishing the path choice asks for the storage quota;
 * GetQuotaReceiver then calls addTask, which turns the chosen files back into 1-based source
 * indexes and submits the task. AddRestTaskReceiver shows a toast and its chained
 * FileInfoSuccessReceiver calls showSuccess, which closes the screen and may open the transfer
 * list.
 */
package com.jaldevel.drive.offlinedownload.ui;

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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.R;
import com.jaldevel.drive.base.service.ServiceErrorUtils;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.io.model.Quota;
import com.jaldevel.drive.cloudfile.service.CloudFileService;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.error.ErrorCodes;
import com.jaldevel.drive.files.provider.FileTaskLauncher;
import com.jaldevel.drive.kernel.android.util.AndroidFileUtils;
import com.jaldevel.drive.kernel.architecture.config.AppConfig;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.offlinedownload.io.model.MagnetFileInfo;
import com.jaldevel.drive.offlinedownload.module.RestTaskInfo;
import com.jaldevel.drive.offlinedownload.receiver.GetOfflineFileInfoResultReceiver;
import com.jaldevel.drive.offlinedownload.receiver.OfflineDownloadResultReceiver;
import com.jaldevel.drive.offlinedownload.service.OfflineDownloadApi;
import com.jaldevel.drive.statistics.StatisticsLogger;
import com.jaldevel.drive.ui.manager.DialogManager;
import com.jaldevel.drive.ui.transfer.TransferListTabActivity;
import com.jaldevel.drive.ui.view.IPathSelectTaker;
import com.jaldevel.drive.ui.view.IView;
import com.jaldevel.drive.ui.widget.titlebar.ICommonTitleBarClickListener;
import com.jaldevel.drive.ui.widget.titlebar.TitleBar2;
import com.jaldevel.drive.util.FileListUtils;
import com.jaldevel.drive.util.FileSizeFormatter;
import com.jaldevel.drive.util.WeakRefResultReceiver;

import java.io.File;
import java.util.ArrayList;

/**
 * For 种子中获取文件与文件夹选择列表 界面
 */
public class MagnetFileListActivity extends BaseActivity implements MutilShareFileFragment.ListItemClickListener,
        MutilShareFileFragment.OnArticleSelectedListener,
        IPathSelectTaker,
        IView,
        ICommonTitleBarClickListener {
    /**
     * Request code for the folder picker started in onPathSelectBegin; onActivityResult reads
     * SELECT_PATH only when this code and RESULT_OK both match.
     */
    private static final int REQUEST_CODE = 10001;
    /**
     * When more than this many files are chosen, addTask sends SELECT_ALL_IDX instead of listing
     * each index.
     */
    private static final int MAX_SELECT_IDX = 200;
    private static final int SELECT_ALL_IDX = 0;

    private static final String TAG = "MagnetFileListActivity";
    /**
     * getFiles drops any entry whose name contains this text.
     */
    private static final String PADDING_FILE_TERM = "_____padding_file";
    private static final String EXTRA_IS_GOTO_TRANSFER_LIST_ACTIVITY = "EXTRA_IS_GOTO_TRANSFER_LIST_ACTIVITY";
    private static final String EXTRA_MAGNET_SOURCE_URL = "EXTRA_MAGNET_SOURCE_URL";

    private MutilShareFileFragment mFileListFragment;
    private SelectUploadPathFragment mSelectUploadPathFragment;
    private String mPath;
    private String mSavePath;
    private String mSourceUrl;

    /**
     * Keys are positions in the intent's MagnetFileInfo list, not in the shown list: entries [a,
     * padding, b] give keys 0 and 2.
     */
    private SparseArray<CloudFile> mIndexFiles; // TorrentFile's 索引 to CloudFile

    public static void startActivity(Context context,
                                     String title,
                                     String savePath,
                                     ArrayList<MagnetFileInfo> magnetFiles,
                                     String sourceUrl,
                                     boolean isGoto) {
        Intent intent = new Intent(context.getApplicationContext(),
                MagnetFileListActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, savePath);
        intent.putExtra(EXTRA_MAGNET_SOURCE_URL, sourceUrl);
        // The intent is built on the application context, and starting an activity from a
        // non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_IS_GOTO_TRANSFER_LIST_ACTIVITY, isGoto);
        // getFiles reads this list back from the same EXTRA_RETURN_RESULT key.
        intent.putParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT, magnetFiles);

        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_magnet_file_list;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before super.onCreate because Android rejects feature
        // requests once content has been added; any Throwable goes to GaeaExceptionCatcher instead
        // of crashing the screen.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onStart() {
        try {
            super.onStart();
            // Dereferences the fragment created in initView, so initView must have run before
            // onStart.
            mSelectUploadPathFragment.setLoadingText(getString(R.string.set_default_dir_loading));
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // Pairs with registerActionTaker in initView so the fragment drops its reference to
            // this activity.
            mSelectUploadPathFragment.unregisterActionTaker();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void initView() {
        mTitleBar = new TitleBar2(this);
        mTitleBar.setRightButtonText(R.string.select_all);
        mTitleBar.setTitleText(R.string.select_files);

        // EXTRA_TEXT carries the savePath argument of startActivity.
        mPath = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        mSourceUrl = getIntent().getStringExtra(EXTRA_MAGNET_SOURCE_URL);

        // 默认保存到父目录，没有父目录时保存到根目录
        String savePath = AndroidFileUtils.FileNameUtils.getParentPath(mPath);
        // A null or empty parent path falls back to the root separator "/".
        if (TextUtils.isEmpty(savePath)) {
            savePath = File.separator;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The right title is custom because onSelectedChange replaces it with the chosen size;
        // audio and video entries start selected.
        MutilShareFileFragment.Options options = new MutilShareFileFragment.Options.OptionsBuilder()
                .withDefaultSelectAll(false).withFolderChooseAble(false)
                .withCustomLeftTitle(true).withCustomRightTitle(true)
                .withAudioSelectDefault(true)
                .withVideoSelectDefault(true).build();

        mSelectUploadPathFragment = SelectUploadPathFragment.newInstance(
                new CloudFile(savePath), getString(R.string.offline_download_save_to));
        // onActivityResult finds this fragment by the same tag, so both strings must stay equal.
        transaction.add(R.id.fl_upload_path_container, mSelectUploadPathFragment,
                "CopyByUserFragmentView");

        // getFiles runs here and fills mIndexFiles, which addTask needs later to map chosen files
        // to indexes.
        mFileListFragment = MutilShareFileFragment.newInstance(
                getIntent().getStringExtra(Intent.EXTRA_TITLE), getFiles(), options);
        transaction.add(R.id.fl_send_file_list, mFileListFragment, "MutilShareFileFragment");
        // commitAllowingStateLoss does not throw if state was already saved, at the cost of the
        // transaction being lost on restore.
        transaction.commitAllowingStateLoss();
        mTitleBar.setClickListener(this);
        mFileListFragment.setListItemClickListener(this);
        mFileListFragment.setSelectedListener(this);
        mSelectUploadPathFragment.registerActionTaker(this);
    }

    @Override
    public void onRightButtonClicked(View view) {
        mFileListFragment.setSelectedAll(); // 点击全选按钮
    }

    @Override
    public void onBackButtonClicked() {
        onBackPressed();
    }

    @Override
    public void onDirItemClick(CloudFile cloudFile) {
    }

    @Override
    public void onPathSelectEnd(CloudFile cloudFile) {
        // Free space is checked before adding the task; new Handler() binds to the calling
        // thread's looper, and the receiver keeps the chosen folder path for addTask.
        CloudFileService.getQuota(getApplicationContext(),
                new GetQuotaReceiver(MagnetFileListActivity.this,
                        new Handler(), cloudFile.getFilePath()));
    }

    @Override
    public void onPathSelectBegin(CloudFile selectPath) {
        FileTaskLauncher.startFileTask(this, 103, selectPath, REQUEST_CODE);
    }

    @Override
    public void onListItemClick(CloudFile file, int position, View view) {
        // Rows without the torrent checkbox are ignored; the box is toggled first so checkItem
        // sees its new state.
        View cb = view.findViewById(R.id.file_item_torrent_checkbox);
        if (cb == null) {
            return;
        }
        CheckBox checkBox = (CheckBox) cb;
        checkBox.toggle();
        mFileListFragment.checkItem(position, checkBox);
    }

    @Override
    public void onSelectedChange(int selectedCnt) {
        // The done button is enabled only when at least one file is chosen, and the right title
        // shows the chosen total.
        boolean hasSelected = selectedCnt > 0;
        mSelectUploadPathFragment.setDoneBtnEnabled(hasSelected);

        mFileListFragment.setRightTitle(getTotalSizeString(mFileListFragment.getChooseItem()));
    }

    @Override
    public void onSelectedAllChange(boolean isAllSelected) {
        if (isAllSelected) {
            mTitleBar.setRightButtonText(R.string.canncel_select_all);
        } else {
            mTitleBar.setRightButtonText(R.string.select_all);
        }
    }

    @Override
    public void showError(final String message) {
        // The message text goes to the path fragment only; no dialog is shown here.
        if (getContext() == null) {
            return;
        }
        mSelectUploadPathFragment.showError(message);
    }

    @Override
    public void showError(final int errorCode) {
        if (getContext() == null || isFinishing()) {
            return;
        }
        int msgResId = ErrorCodes.getErrorResId(errorCode);
        // Code 36018 replaces the mapped text with the path-exists message.
        if (errorCode == 36018) {
            msgResId = R.string.offline_download_path_exists_message;
        }
        // The path fragment gets null while the dialog carries the message text.
        mSelectUploadPathFragment.showError(null);
        new DialogManager().showDialog(this, R.string.prompt, msgResId, R.string.ok);
    }

    @Override
    public void showError(int errorCode, String errorMsg) {
        if (getContext() == null || isFinishing()) {
            return;
        }
        int msgResId = ErrorCodes.getErrorResId(errorCode);
        if (errorCode == 36018) {
            msgResId = R.string.offline_download_path_exists_message;
        }
        mSelectUploadPathFragment.showError(null);
        // Server text is preferred; the mapped resource is used only when errorMsg is null or
        // empty.
        if (!TextUtils.isEmpty(errorMsg)) {
            new DialogManager().showTextDialog(this, getString(R.string.prompt),
                    errorMsg, getString(R.string.ok));
        } else {
            new DialogManager().showDialog(this, R.string.prompt, msgResId, R.string.ok);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
                // The picker returns the chosen folder as a CloudFile under SELECT_PATH, shown as
                // the new target.
                CloudFile file = data.getParcelableExtra("SELECT_PATH");

                mSelectUploadPathFragment.showCurrentTargetPath(file);
            }

            // The result is forwarded to the path fragment for every request code, not only
            // REQUEST_CODE.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("CopyByUserFragmentView");
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }


    @Override
    public void showSuccess(String msg) {
        if (getContext() == null) {
            return;
        }
        // finish comes first; the launch intent stays readable, and without the flag (default
        // false) the screen just closes.
        finish();
        Intent intent = getIntent();
        if (!intent.getBooleanExtra(EXTRA_IS_GOTO_TRANSFER_LIST_ACTIVITY, false)) {
            return;
        }
        Intent taskListIntent = TransferListTabActivity.getNewPageOfflineTabIntent(getApplicationContext());
        startActivity(taskListIntent);
    }

    /**
     * 获得文件列表
     *
     * @return 文件列表
     */
    private ArrayList<CloudFile> getFiles() {
        // A missing extra yields an empty list and an empty mIndexFiles.
        ArrayList<CloudFile> cloudFiles = new ArrayList<>();
        mIndexFiles = new SparseArray<>();
        ArrayList<MagnetFileInfo> magnetFiles = getIntent().getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);
        if (magnetFiles == null) {
            return cloudFiles;
        }
        for (int i = 0; i < magnetFiles.size(); i++) {
            MagnetFileInfo magnetFile = magnetFiles.get(i);
            // 源文件有时存在脏数据___padding_file，过滤掉
            if (TextUtils.isEmpty(magnetFile.fileName) || !magnetFile.fileName.contains(PADDING_FILE_TERM)) {
                CloudFile cloudFile = new CloudFile();
                cloudFile.path = magnetFile.fileName;
                cloudFile.size = magnetFile.size;
                cloudFile.filename = AndroidFileUtils.FileNameUtils.getFileName(magnetFile.fileName);
                // i only grows, so append keeps the keys sorted.
                mIndexFiles.append(i, cloudFile);
                cloudFiles.add(cloudFile);
            }
        }
        return cloudFiles;
    }

    /**
     * 获得选择的文件总大小
     *
     * @param lst 选择的文件列表
     * @return 文件总大小
     */
    private String getTotalSizeString(ArrayList<CloudFile> lst) {
        // The byte sum is formatted and put into the file_choose_size_unit string.
        long totalSize = FileListUtils.getTotalSize(lst);
        return getResources().getString(R.string.file_choose_size_unit,
                FileSizeFormatter.formatSize(totalSize));
    }

    /**
     * 添加task
     */
    private void addTask(String savePath) {
        mSavePath = savePath;
        RestTaskInfo restTaskInfo = RestTaskInfo.obtainMagnetRestTaskInfo();
        // A trailing slash is added when missing: "/movies" becomes "/movies/".
        restTaskInfo.savePath = savePath.endsWith("/") ? savePath : savePath + "/";
        restTaskInfo.sourceUrl = mSourceUrl;
        ArrayList<CloudFile> chooseFiles = mFileListFragment.getChooseItem();
        // 如果超过了限制，则传0
        if (chooseFiles.size() <= MAX_SELECT_IDX) {
            StringBuilder sb = new StringBuilder();
            for (CloudFile file : chooseFiles) {
                // SparseArray.indexOfValue matches by reference, so chosen items must be the same
                // CloudFile objects built in getFiles; keys 0 and 2 give "1,3,".
                sb.append(mIndexFiles.keyAt(mIndexFiles.indexOfValue(file)) + 1);
                sb.append(",");
            }
            restTaskInfo.selectedIdx = sb.toString();
            // Drops the trailing comma, so "1,3," becomes "1,3"; an empty choice gives "" and is
            // left as is.
            if (restTaskInfo.selectedIdx.length() > 1) {
                restTaskInfo.selectedIdx = restTaskInfo.selectedIdx.substring(0, restTaskInfo.selectedIdx.length() - 1);
            }
        } else {
            restTaskInfo.selectedIdx = String.valueOf(SELECT_ALL_IDX);
        }
        OfflineDownloadApi.addRestTask(getApplicationContext(),
                new AddRestTaskReceiver(MagnetFileListActivity.this), restTaskInfo, null);
        StatisticsLogger.logEvent("remote_upload_click_new_link_save");
        // The folder is saved under net_search_save_path once the request has been sent, not after
        // it succeeds.
        AppConfig.getInstance().putString("net_search_save_path", savePath);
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

    /**
     * Static nested class that holds the activity through WeakRefResultReceiver, so a pending
     * quota request does not keep a strong reference to it.
     */
    private static final class GetQuotaReceiver extends WeakRefResultReceiver<MagnetFileListActivity> {
        private final String mSelectPath;

        GetQuotaReceiver(MagnetFileListActivity owner, Handler handler, String selectPath) {
            super(owner, handler);
            mSelectPath = selectPath;
        }

        @Override
        protected void onResult(MagnetFileListActivity owner, int resultCode, Bundle resultData) {
            // A finishing or detached activity ignores the result, so no task is added.
            if (owner.isFinishing() || owner.getContext() == null) {
                return;
            }
            // Code 1 carries a Quota: total 100 and used 90 leave 10, and a selection of 12 fails
            // with 36009 while 10 or less adds the task.
            if (resultCode == 1) {
                // The class loader must be set before getParcelable so the Quota class can be
                // unparceled.
                resultData.setClassLoader(Quota.class.getClassLoader());
                Quota quota = resultData.getParcelable("com.jaldevel.drive.RESULT");
                long available = quota.total - quota.used;
                long selectedSize = FileListUtils.getTotalSize(owner.mFileListFragment.getChooseItem());
                if (available >= selectedSize) {
                    owner.addTask(mSelectPath);
                } else {
                    owner.showError(36009);
                }
            } else if (resultCode == 2) {
                // On code 2 a failed result shows a toast and resets the path fragment; any other
                // code-2 result still adds the task without a space check. Other codes do nothing.
                if (ServiceErrorUtils.isErrorResult(resultData)) {
                    ToastUtils.show(owner.getApplicationContext(), R.string.error_general_failure);
                    owner.mSelectUploadPathFragment.showError(null);
                    return;
                }

                owner.addTask(mSelectPath);
            }
        }
    }

    /**
     * The add request reports twice. This receiver shows the "added" toast on code 1, and the
     * chained FileInfoSuccessReceiver calls showSuccess on its own code 1, which closes
     * the screen.
     */
    private final class AddRestTaskReceiver extends OfflineDownloadResultReceiver {
        /**
         * The FileInfoSuccessReceiver is handed to the parent receiver, which chains it to this
         * request.
         */
        AddRestTaskReceiver(IView view) {
            super(view,
                    new FileInfoSuccessReceiver(view));
        }

        @Override
        protected void onResult(IView view, int resultCode, Bundle resultData) {
            // super.onResult runs first so the base receiver handles the result before the toast.
            super.onResult(view, resultCode, resultData);
            if (!view.isDestroying() && view.getContext() != null
                    && resultCode == 1) {
                ToastUtils.show(view.getContext(), R.string.add_to_offline_list);
            }
        }
    }

    /**
     * Inner class whose code-1 result calls showSuccess, which finishes the activity and may open
     * the offline tab of the transfer list.
     */
    private class FileInfoSuccessReceiver extends GetOfflineFileInfoResultReceiver {
        FileInfoSuccessReceiver(IView view) {
            super(view);
        }

        @Override
        protected void onResult(IView view, int resultCode, Bundle resultData) {
            super.onResult(view, resultCode, resultData);
            // The screen is closed only while the view is alive and has a context.
            if (!view.isDestroying() && view.getContext() != null
                    && resultCode == 1) {
                view.showSuccess(null);
            }
        }

    }
}
