/*
 * Shows the files listed in a parsed BT torrent, lets the user tick some of them and pick a cloud
 * folder, and then submits an offline download task for that selection. startActivity packs the
 * title, torrent path, sha1 and parsed entries into the Intent, and initView builds a file list
 * fragment and a destination path panel from them. getFiles drops padding entries and records each
 * kept file under its original torrent position. Choosing a folder in the panel triggers a quota
 * check. If there is enough room, addTask encodes the chosen positions and launches the task, and
 * the result receivers report success or errors back through the IView methods.
 */
package com.jaldevel.drive.offlinedownload.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.valnetec.drive.R;
import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.io.model.Quota;
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher;
import com.jaldevel.drive.cloudfile.utils.CloudFileUtils;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.util.WeakRefResultReceiver;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.ads.AdManager;
import com.cyviren.compass.ads.view.AddRestTaskAdDialogKt;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.error.ErrorMessageMapper;
import com.cyviren.compass.files.provider.SelectFolderLauncher;
import com.cyviren.compass.offlinedownload.module.RestTaskInfo;
import com.cyviren.compass.offlinedownload.receiver.GetOfflineFileInfoResultReceiver;
import com.cyviren.compass.offlinedownload.receiver.OfflineDownloadResultReceiver;
import com.cyviren.compass.offlinedownload.ui.MutilShareFileFragment;
import com.cyviren.compass.offlinedownload.ui.SelectUploadPathFragment;
import com.cyviren.compass.offlinedownload.ui.io.model.TorrentFileInfo;
import com.cyviren.compass.offlinerest.RestTaskServiceLauncher;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.ui.manager.DialogBuilder;
import com.cyviren.compass.ui.transfer.TransferListTabActivity;
import com.cyviren.compass.ui.view.IPathSelectTaker;
import com.cyviren.compass.ui.view.IView;
import com.cyviren.compass.ui.widget.titlebar.GeneralTitleBar;
import com.cyviren.compass.ui.widget.titlebar.ICommonTitleBarClickListener;
import com.cyviren.compass.util.FileSizeFormatter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Acts as the list fragment's click and selection listener, the path panel's action taker, the
 * IView that receivers report errors to, and the title bar listener.
 */
public class BTFileListActivity extends BaseActivity implements
        MutilShareFileFragment.ListItemClickListener,
        MutilShareFileFragment.OnArticleSelectedListener,
        IPathSelectTaker, IView, ICommonTitleBarClickListener {
    
    private static final String TAG = "BTFileListActivity";
    
    /* BT种子文件路径 */
    private String mPath;
    /* 种子sha1值 */
    private String mSha1;
    /* torrent文件id转下载目录索引数组 */
    private SparseArray<CloudFile> mIndexFiles;
    /* 最大选择数 */
    private static final int MAX_SELECT_IDX = 200;
    /* 全部选中 */
    private static final int SELECT_ALL_IDX = 0;
    
    /**
     * addTask relies on getChooseItem returning the same CloudFile instances that getFiles stored
     * in mIndexFiles, because SparseArray.indexOfValue compares values by reference rather than
     * equals.
     */
    private MutilShareFileFragment mFileListFragment;
    private SelectUploadPathFragment mSelectUploadPathFragment;
    
    /**
     * Holds the destination folder of the most recent addTask call.
     */
    private String mSavePath;
    
    /**
     * Extra key for the task source label; addTask reads it back and passes it to
     * RestTaskServiceLauncher.addRestTask.
     */
    public static final String PARAM_TASK_FROM = "task_from";

    private static final String EXTRA_IS_GOTO_TRANSFERLISTACTIVITY = "EXTRA_IS_GOTO_TRANSFERLISTACTIVITY";

    /**
     * 文件名含此标记的为BT填充文件，不展示
     */
    private static final String PADDING_FILE_TERM = "_____padding_file";

    /**
     * 开始处理BT文件解析
     * 
     * @param context Context
     * @param title 标题
     * @param path 原始BT文件的存放地址
     * @param returnResult ArrayList\<TorrentFileInfo\>
     */
    public static void startActivity(final Activity context, final String title,
            final String path, final ArrayList<TorrentFileInfo> returnResult, String uid,
            boolean isGotoTransferListActivity, String taskFrom) {
        // The extra keys written here must match the reads elsewhere: EXTRA_TEXT is read as mPath,
        // EXTRA_UID as mSha1, EXTRA_RETURN_RESULT by getFiles, and PARAM_TASK_FROM by addTask.
        context.startActivity(new Intent(context.getApplicationContext(),
                BTFileListActivity.class)
                .putExtra(Intent.EXTRA_TITLE, title)
                .putExtra(Intent.EXTRA_TEXT, path)
                .putExtra(Intent.EXTRA_UID, uid)
                .putExtra(Intent.EXTRA_RETURN_RESULT, returnResult)
                .putExtra(EXTRA_IS_GOTO_TRANSFERLISTACTIVITY, isGotoTransferListActivity)
                .putExtra(PARAM_TASK_FROM, taskFrom));
    }

    /**
     * Builds the title bar and both fragments; the default destination offered in the path panel
     * is the folder that contains the torrent file.
     */
    @Override
    protected void initView() {
        mTitleBar = new GeneralTitleBar(this);
        mTitleBar.setRightLabel(R.string.select_all);
        mTitleBar.setMiddleTitle(R.string.title_dialog_download);
        mPath = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        // 默认跳转到当前目录
        String path = PathUtils.getParentPath(mPath);
        // When the torrent path yields no parent, the panel starts at the root separator instead.
        if (TextUtils.isEmpty(path)) {
            path = File.separator;
        }

        // Both fragments go into a single transaction, and commitAllowingStateLoss lets the commit
        // go through even if instance state has already been saved.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The list starts with nothing selected and folders cannot be chosen; the custom right
        // title is later filled with the selected-size text by onSelectedChange.
        final MutilShareFileFragment.Options options = new MutilShareFileFragment.Options.OptionsBuilder()
                .setDefaultSelectAll(false)
                .setFolderChooseAble(false)
                .setCustomLeftTitle(true)
                .setCustomRightTitle(true)
                .setAudioSelectDefault(true)
                .setVideoSelectDefault(true)
                .build();
        mSelectUploadPathFragment = SelectUploadPathFragment
                .newInstance(new CloudFile(path), getString(R.string.select_path_panel_title));
        // onActivityResult finds this fragment by the tag "CopyByUserFragmentView", so the tag
        // must stay the same in both places.
        transaction.add(R.id.select_path_panel, mSelectUploadPathFragment,
                "CopyByUserFragmentView");

        // getFiles also rebuilds mIndexFiles, which addTask needs before it can map selections
        // back to torrent positions.
        mFileListFragment = MutilShareFileFragment.newInstance(getIntent()
                .getStringExtra(Intent.EXTRA_TITLE), getFiles(), options);
        transaction.add(R.id.file_list_container, mFileListFragment,
                "MutilShareFileFragment");
        transaction.commitAllowingStateLoss();

        // Listeners are attached only after the fragments exist; registerActionTaker is paired
        // with unregisterActionTaker in onDestroy.
        mTitleBar.setTopTitleBarClickListener(this);
        mFileListFragment.setListItemClickListener(this);
        mFileListFragment.setSelectedListener(this);
        mSelectUploadPathFragment.registerActionTaker(this);
        // The uid extra carries the torrent's sha1, which addTask copies into the task info.
        mSha1 = getIntent().getStringExtra(Intent.EXTRA_UID);
    }
    
    /**
     * 过滤文件
     * 
     * @return ArrayList\<Cloudfile\>
     */
    private ArrayList<CloudFile> getFiles() {
        // A missing extra is treated as an empty list, so the fragment then shows no files and
        // mIndexFiles stays empty.
        ArrayList<TorrentFileInfo> list = getIntent()
                .getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);
        if (list == null) {
            list = new ArrayList<TorrentFileInfo>();
        }
        ArrayList<CloudFile> files = new ArrayList<CloudFile>();
        // 初始化
        mIndexFiles = new SparseArray<CloudFile>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            TorrentFileInfo info = list.get(i);
            // Keeps entries whose name is empty or lacks the padding marker. For example, [a.mkv,
            // x_____padding_file_1, b.srt] gives files [a.mkv, b.srt] and mIndexFiles {0: a.mkv,
            // 2: b.srt}, so the keys are torrent positions, not list positions.
            if (TextUtils.isEmpty(info.fileName)
                    || !info.fileName.contains(PADDING_FILE_TERM)) {
                CloudFile file = new CloudFile();
                file.path = info.fileName;
                file.size = info.size;
                // path keeps the full torrent-relative name, while filename holds only its last
                // segment for display.
                file.filename = PathUtils.getFileName(info.fileName);
                files.add(file);
                mIndexFiles.append(i, file);
            }
        }
        return files;
    }
    
    /**
     * Sums the sizes of the given files with CloudFileUtils.getTotalSize and inserts the formatted
     * total into the selected-size string resource.
     */
    private String getTotalSizeString(ArrayList<CloudFile> shareFiles) {
        String text = getResources().getString(R.string.selected_file_size_text,
                FileSizeFormatter.formatSize(CloudFileUtils.getTotalSize(shareFiles)));

        return text;
    }
    
    @Override
    public void onSelectedChange(int count) {
        // The done button is enabled only while at least one file is ticked, and the size text is
        // recomputed over the whole current selection on each change.
        mSelectUploadPathFragment.setDoneBtnEnabled(count > 0);
        mFileListFragment.setRightTitle(getTotalSizeString(mFileListFragment.getChooseItem()));
    }

    @Override
    public void onSelectedAllChange(boolean selectedAll) {
        // Switches the right label between "select all" and "cancel select all" to match the
        // fragment's current state.
        if (selectedAll) {
            mTitleBar.setRightLabel(R.string.cancel_select_all);
        } else {
            mTitleBar.setRightLabel(R.string.select_all);
        }
    }
    
    /**
     * Receives the quota lookup for a chosen folder and carries that folder path through to
     * addTask; result code 1 carries a Quota and code 2 is the failure path.
     */
    private static class GetQuotaReceiver extends WeakRefResultReceiver<BTFileListActivity> {
        private final String mPath;
        private GetQuotaReceiver(BTFileListActivity obj, Handler handler, String path) {
            super(obj, handler);
            mPath = path;
        }

        @Override
        protected void onResult(BTFileListActivity host, int resultCode, Bundle resultData) {
            // Results that arrive after the activity started finishing or lost its context are
            // dropped.
            if (host.isFinishing() || host.getContext() == null) {
                return;
            }

            switch (resultCode) {
                case 1:
                    // The class loader has to be set before getParcelable so the Quota parcelable
                    // can be unmarshalled.
                    resultData.setClassLoader(Quota.class.getClassLoader());
                    Quota quota = resultData.getParcelable("com.jaldevel.drive.RESULT");
                    // Free space is total minus used, compared with the selected size. With total
                    // 100, used 70 and 40 selected, 30 < 40, so the error branch runs; a null
                    // quota also takes that branch.
                    if (quota != null && quota.total - quota.used >= CloudFileUtils
                            .getTotalSize(host.mFileListFragment.getChooseItem())) {
                        host.addTask(mPath);
                    } else {
                        // The panel is reset and the no-space message is shown for 36009.
                        host.mSelectUploadPathFragment.showError(null);
                        new DialogBuilder().showOneButtonDialog(host,
                                R.string.title_offline_download_failed,
                                ErrorMessageMapper.getErrorMessage(36009), R.string.ok_button);
                    }
                    break;
                // Only a network error stops the flow here; any other failed quota lookup still
                // goes on to addTask.
                case 2:
                    if (ServiceHelper.hasNetworkError(resultData)) {
                        ToastUtils.showToast(host.getApplicationContext(),
                                R.string.load_data_failed);
                        host.mSelectUploadPathFragment.showError(null);
                    } else {
                        host.addTask(mPath);
                    }
                    break;
            }
        }
    }
    
    /**
     * Passes a FileInfoSuccessReceiver into its superclass and keeps only a weak reference to the
     * activity, so a late result after finish is ignored.
     */
    private static final class AddRestTaskReceiver extends OfflineDownloadResultReceiver {
        private WeakReference<BTFileListActivity> weakReference;

        AddRestTaskReceiver(IView view, BTFileListActivity activity) {
            super(view, new FileInfoSuccessReceiver(view, activity));
            weakReference = new WeakReference<>(activity);
        }

        @Override
        protected void onResult(IView view, int resultCode, Bundle resultData) {
            super.onResult(view, resultCode, resultData);

            BTFileListActivity activity = weakReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (resultCode) {
                case 1:
                    // 添加任务成功
                    if (!activity.showAdDialog()) {
                        ToastUtils.showToast(BaseApplication.getInstance(), R.string.add_task_success);
                        activity.finish();
                    }
                    break;
            }
        }
    }

    /**
     * On result code 1 it calls showSuccess on the view, which addTask sets to this activity.
     */
    private static class FileInfoSuccessReceiver extends GetOfflineFileInfoResultReceiver {
        private WeakReference<BTFileListActivity> weakReference;

        FileInfoSuccessReceiver(IView view, BTFileListActivity activity) {
            super(view);
            weakReference = new WeakReference<>(activity);
        }

        @Override
        protected void onResult(IView view, int resultCode, Bundle resultData) {
            super.onResult(view, resultCode, resultData);
            BTFileListActivity activity = weakReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (resultCode) {
                case 1:
                    // 请求离线文件信息成功
                    view.showSuccess(null);
                    break;
            }
        }
    }

    /**
     * Fills a BT RestTaskInfo with the destination, the torrent path, the sha1 and the selected
     * torrent positions, then launches the task with a fresh receiver.
     */
    private void addTask(String path) {
        mSavePath = path;
        RestTaskInfo taskInfo = RestTaskInfo.obtainBTRestTaskInfo();
        taskInfo.savePath = mSavePath;
        taskInfo.sourcePath = mPath;
        taskInfo.sha1 = mSha1;
        // 当选择数目大于200，则选择全部
        ArrayList<CloudFile> fileList = mFileListFragment.getChooseItem();
        // Up to 200 chosen files are sent as an explicit list; with more, the single value
        // SELECT_ALL_IDX ("0") is sent instead.
        if (fileList.size() <= MAX_SELECT_IDX) {
            StringBuilder builder = new StringBuilder();
            for (CloudFile f : fileList) {
                // Maps each chosen file back to its original torrent position through its
                // reference in mIndexFiles.
                int idx = mIndexFiles.keyAt(mIndexFiles.indexOfValue(f));
                // For example, files stored under keys 0 and 2 produce "1,3,".
                builder.append(idx + 1); // 索引从0开始，所以加1
                builder.append(",");
            }
            taskInfo.selectedIdx = builder.toString();
            // Every entry ends with a comma, so a non-empty result has at least two characters and
            // loses its trailing comma here ("1,3," becomes "1,3"); an empty selection stays "".
            if (taskInfo.selectedIdx.length() > 1) {
                taskInfo.selectedIdx = taskInfo.selectedIdx
                        .substring(0, taskInfo.selectedIdx.length() - 1);
            }
        } else {
            taskInfo.selectedIdx = String.valueOf(SELECT_ALL_IDX);
        }
        final String taskFrom = getIntent().getStringExtra(PARAM_TASK_FROM);
        RestTaskServiceLauncher.addRestTask(getApplicationContext(),
                new AddRestTaskReceiver(this, this), taskInfo, taskFrom);
        // Reports the BT save click event after the task request has been sent.
        StatisticsReporter.reportEvent("remote_upload_click_bt_save");
    }

    @Override
    public void onListItemClick(CloudFile file, int position, View v) {
        // Toggles the row's checkbox itself and then tells the fragment the new state; rows
        // without that checkbox view are ignored.
        v = v.findViewById(R.id.item_share_file_list_choose);
        if (null == v) {
            return;
        }
        final CheckBox cb = (CheckBox) v;
        cb.toggle();
        mFileListFragment.checkItem(position, cb);
    }

    @Override
    public void showError(String errorMsg){
        // Forwards the message to the path panel unless the context is already gone.
        if (getContext() == null) {
            return;
        }
        mSelectUploadPathFragment.showError(errorMsg);
    }
    
    @Override
    public void showError(int errorCode) {
        if (getContext() == null || isFinishing()) {
            return;
        }

        // Codes 36009, -32 and -10 are only logged here, with no dialog and no panel reset;
        // GetQuotaReceiver shows its own dialog for 36009.
        if (errorCode == 36009
                || errorCode == -32
                || errorCode == -10) {
            DebugLog.d(TAG, "ERROR_PAN_TRANSFER_NO_MORE_STORAGE");
            return;
        }

        int msgId = ErrorMessageMapper.getErrorMessage(errorCode);
        // 36018 replaces the mapped message with the file-too-big text.
        if (errorCode == 36018) {
            msgId = R.string.offline_download_download_file_too_big;
        }
        // Resets the path panel before showing the one-button failure dialog.
        mSelectUploadPathFragment.showError(null);
        new DialogBuilder().showOneButtonDialog(this, R.string.title_offline_download_failed, msgId,
                R.string.ok_button);
    }

    @Override
    public void showError(int errorCode, String errorMsg) {
        if (getContext() == null || isFinishing()) {
            return;
        }

        // Applies the same skip list and 36018 override as showError(int).
        if (errorCode == 36009
                || errorCode == -32
                || errorCode == -10) {
            DebugLog.d(TAG, "ERROR_PAN_TRANSFER_NO_MORE_STORAGE");
            return;
        }

        int msgId = ErrorMessageMapper.getErrorMessage(errorCode);
        if (errorCode == 36018) {
            msgId = R.string.offline_download_download_file_too_big;
        }
        mSelectUploadPathFragment.showError(null);
        // Text sent by the server wins when it is non-empty; otherwise the dialog falls back to
        // the mapped message id.
        if (!TextUtils.isEmpty(errorMsg)) {
            new DialogBuilder().showOneButtonTextDialog(this, getString(R.string.title_offline_download_failed),
                    errorMsg, getString(R.string.ok_button));
        } else {
            new DialogBuilder().showOneButtonDialog(this, R.string.title_offline_download_failed,
                    msgId, R.string.ok_button);
        }
    }

    @Override
    public void showSuccess(String successInfo) {

    }
    
    private boolean showAdDialog() {
        final Resources resources = getResources();

        // The first callback finishes the activity and the second opens the transfer list tab with
        // index 2; each returns null to satisfy the Kotlin function type.
        return AddRestTaskAdDialogKt.showAddRestAdDialog(this, resources.getString(R.string.add_task_success),
                AdManager.INSTANCE.getBtAddTaskDialogAd(),
                () -> {
                    finish();
                    return null;
                }, () -> {
                    startActivity(TransferListTabActivity.getTransferActivityIntent(this, 2));
                    return null;
                });
    }

    @Override
    public void onDirItemClick(CloudFile file) {
    }

    @Override
    public void onPathSelectBegin(CloudFile file) {
        // Opens the folder picker with REQUEST_CODE; its result comes back through
        // onActivityResult.
        SelectFolderLauncher.startSelectFolderForActivity(this, 103, file, REQUEST_CODE);
    }

    @Override
    public void onPathSelectEnd(CloudFile file) {
        // Choosing a folder does not add the task right away; it first starts the quota check,
        // whose receiver decides whether addTask runs.
        getQuota(file.getFilePath());
    }

    @Override
    public void onBackButtonClicked() {
        onBackPressed();
    }

    @Override
    public void onRightButtonClicked(View view) {
        // The fragment toggles select-all and reports the new state back through
        // onSelectedAllChange, which updates this label.
        mFileListFragment.setSelectedAll();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // requestWindowFeature has to be called before any content is set, so it comes before
            // super.onCreate. Every lifecycle override below sends throwables to
            // GaeaExceptionCatcher instead of letting them propagate.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            AdManager.INSTANCE.getBtAddTaskDialogAd().setVisible(false);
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
            // Sets the text the path panel shows while the download capacity is being checked.
            mSelectUploadPathFragment.setLoadingText(getString(R.string.offline_download_check_download_capacity));
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // Detaches this activity from the path panel so the panel stops calling back into it.
            mSelectUploadPathFragment.unregisterActionTaker();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    private static final int REQUEST_CODE = 10001;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // A folder picked with REQUEST_CODE is shown in the panel; every result, whatever its
            // request code, is also passed on to the path fragment found by its tag.
            if (requestCode == REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    CloudFile path = data.getParcelableExtra("SELECT_PATH");
                    mSelectUploadPathFragment.showCurrentTargetPath(path);
                }
            }
            Fragment fragment = getSupportFragmentManager()
                    .findFragmentByTag("CopyByUserFragmentView");
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    private void getQuota(String path) {
        // The no-argument Handler binds to the calling thread's looper, so
        // GetQuotaReceiver.onResult runs on that thread.
        CloudFileTaskLauncher.startGetQuota(getApplicationContext(), new GetQuotaReceiver(this, new Handler(), path));
    }

    @Override
    protected int getLayoutId() {
        // The layout must provide the select_path_panel and file_list_container containers that
        // initView adds the fragments into.
        return R.layout.activity_bt_file_list;
    }
}
