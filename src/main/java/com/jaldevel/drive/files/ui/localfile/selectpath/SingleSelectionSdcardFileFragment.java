/*
 * Lets the user pick one folder by browsing local storage in a list, starting from the root "/". A
 * stack of visited paths drives navigation. Entering a folder pushes its path and starts a loader
 * keyed by the path's hashCode, while the back key and path-header taps pop the stack and restart
 * the loader for the new top. Each finished load swaps the new cursor into the adapter and reports
 * the top of the stack to an optional listener. In the download flow (TYPE_FROM_DOWNLOAD) it also
 * calls DownloadPathPickActivity, redirects main storage to the backup path and scrolls to the
 * directory passed as "current_directory".
 */
package com.jaldevel.drive.files.ui.localfile.selectpath;

import android.database.MatrixCursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.jaldevel.drive.R;
import com.jaldevel.drive.files.ui.localfile.baseui.SingleSelectionBaseFragment;
import com.jaldevel.drive.files.ui.widget.FSFolderPathLayout;
import com.jaldevel.drive.kernel.android.util.storage.BackupAvailabilityChecker;
import com.jaldevel.drive.kernel.android.util.storage.DeviceStorageManager;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfo;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.localfile.basecursorloader.BaseCursorLoader;
import com.jaldevel.drive.localfile.model.LocalFileModel;
import com.jaldevel.drive.localfile.source.LocalFileSource;
import com.jaldevel.drive.ui.localfile.baseui.FolderItemClickListener;
import com.jaldevel.drive.ui.manager.CommonDialogController;
import com.jaldevel.drive.ui.manager.DialogCtrListener;

import java.util.ArrayList;
import java.util.Stack;

/**
 * SDCard中的文件选择界面
 * 包括了单目录选择的功能
 */
public class SingleSelectionSdcardFileFragment extends SingleSelectionBaseFragment implements
        AdapterView.OnItemClickListener, FolderItemClickListener {

    private static final String TAG = "SingleSelectionSdcardFileFragment";

    /**
     * Bundle key under which each loader receives the directory it should list.
     */
    private static final String EXTRA_PATH = "com.jaldevel.drive.ui.localfile.test"
            + ".SingleSelectionSdcardFileFragment.EXTRA_PATH";

    /**
     * Argument key holding TYPE_FROM_DOWNLOAD or TYPE_FROM_BACKUP; onCreate reads it, and it
     * switches on the download-only branches throughout.
     */
    public static final String EXTRA_TYPE_FROM = "com.jaldevel.drive.ui.localfile.test"
            + ".SingleSelectionSdcardFileFragment.EXTRA_TYPE_FROM";

    public static final int TYPE_FROM_DOWNLOAD = 1;

    public static final int TYPE_FROM_BACKUP = 2;

    /**
     * Receives the directory on top of the history stack each time a load finishes or the empty
     * view is shown.
     */
    interface OnShowDirectoryChangedListener {
        void onShowDirectoryChanged(String directory);
    }

    private ListView mFileListView;

    /**
     * Paths visited, oldest at the bottom; onCreate seeds it with "/", and the top is the
     * directory currently listed, so back navigation relies on "/" staying at the bottom.
     */
    private Stack<String> mHistoryPath;

    private FSFolderPathLayout mPathHeader;

    private ArrayList<String> mAddedPaths;

    private DeviceStorageManager mDeviceStorageManager;
    /**
     * Stays zero when the arguments lack EXTRA_TYPE_FROM, which disables every download-only
     * branch.
     */
    private int mFromType;
    /**
     * Directory the download picker was opened with; after a load the list scrolls to the row
     * whose FILE_PATH equals it.
     */
    private String mCurrentDirectory;
    private OnShowDirectoryChangedListener mOnShowDirectoryChangedListener;

    public static SingleSelectionSdcardFileFragment newInstance(Bundle arguments) {
        SingleSelectionSdcardFileFragment fragment = new SingleSelectionSdcardFileFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void initLoader(int id, Bundle args) {
        // Loader ids come from path hashCodes, and under LoaderManager's rules an id that already
        // has a loader reuses it and its data instead of reading args again; that is why the back
        // and header handlers destroy the loader of the folder they leave.
        LoaderManager.getInstance(this).initLoader(id, args,
                new LoaderManager.LoaderCallbacks<Pair<MatrixCursor, LocalFileModel>>() {

            @Override
            public void onLoaderReset(Loader<Pair<MatrixCursor, LocalFileModel>> loader) {
            }

            @Override
            public Loader<Pair<MatrixCursor, LocalFileModel>> onCreateLoader(int id, Bundle args) {
                // Falls back to "/" only when no args are given; with args, the EXTRA_PATH value
                // is used as is.
                String path = "/";
                if (args != null) {
                    path = args.getString(EXTRA_PATH);
                }
                return new BaseCursorLoader(getContext(), path, new LocalFileSource());
            }

            @Override
            public void onLoadFinished(Loader<Pair<MatrixCursor, LocalFileModel>> loader,
                                       Pair<MatrixCursor, LocalFileModel> result) {
                handleLoadResult(loader, result);
            }

            /**
             * 加载结果处理
             */
            private void handleLoadResult(Loader<Pair<MatrixCursor, LocalFileModel>> loader,
                                          Pair<MatrixCursor, LocalFileModel> result) {
                // A null pair means nothing was loaded, so only the empty view is updated.
                if (result == null) {
                    showEmptyView();
                    return;
                }
                MatrixCursor cursor = result.first;
                LocalFileModel localFileModel = result.second;

                // An empty cursor still falls through to the block below, so the adapter is
                // swapped to the empty list and the listener is told twice, once through
                // showEmptyView.
                if (cursor == null || cursor.getCount() == 0) {
                    showEmptyView();
                }
                if (cursor != null) {
                    // Drops the selection from the previous directory before the new rows are
                    // bound.
                    clearCurrentItem();
                    if (mFromType == TYPE_FROM_DOWNLOAD) {
                        ((DownloadPathPickActivity) getActivity()).setSelectAndRighButtonEnabled();
                    }
                    mAdapter.swapCursor(cursor);
                    if (mOnShowDirectoryChangedListener != null) {
                        mOnShowDirectoryChangedListener.onShowDirectoryChanged(safePeek());
                    }
                    // Walks the cursor from the first row, stops at the first row whose FILE_PATH
                    // equals mCurrentDirectory and scrolls the list to it; if no row matches, the
                    // list keeps its position.
                    if (mFromType == TYPE_FROM_DOWNLOAD && cursor.moveToFirst()) {
                        do {
                            if (cursor.getString(cursor.getColumnIndex("FILE_PATH"))
                                    .equals(mCurrentDirectory)) {
                                final int position = cursor.getPosition();
                                mFileListView.setSelection(position);
                                break;
                            }
                        } while (cursor.moveToNext());
                    }
                }
            }
        });
    }

    @Override
    protected void showEmptyView() {
        super.showEmptyView();
        // Keeps the listener's shown directory in step even when a load returns nothing.
        if (mOnShowDirectoryChangedListener != null) {
            mOnShowDirectoryChangedListener.onShowDirectoryChanged(safePeek());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHistoryPath = new Stack<>();
        // The root sits at the bottom of the history, and popping it in onBackKeyPressed finishes
        // the activity.
        mHistoryPath.push("/");
        mDeviceStorageManager = DeviceStorageManager.getInstance(getContext());
        Bundle args = getArguments();
        if (args != null) {
            mFromType = args.getInt(EXTRA_TYPE_FROM);
            mCurrentDirectory = args.getString("current_directory");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.single_selection_sdcard_file_fragment, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFileListView = (ListView) view.findViewById(R.id.file_list);
        mFileListView.setOnItemClickListener(this);
        mFileListView.setEmptyView(mEmptyView);

        mPathHeader = (FSFolderPathLayout) view.findViewById(R.id.common_path_header);
        mPathHeader.setFirstItemText(R.string.single_fs_my_files);
        mPathHeader.setFolderItemClickListener(this);
        // The header starts at the root to match the seeded history stack.
        mPathHeader.refreshViews("/");

        mAdapter = new SingleSelectionSdcardFileAdapter(getContext(), getArguments());
        mFileListView.setAdapter(mAdapter);
        mAdapter.setSelectChangeListener(this);
    }

    /**
     * Only directory rows react; taps on file rows do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
        /* 点击条目，进入下一级目录的时候不再显示各条目的选择状态 */
        if (mAdapter.isDir(position)) {
            clearCurrentItem();
            final String path = mAdapter.getFileAtPosition(position).getFilePath();
            // 进入主存储目录且与备份路径不同时, 先弹出确认对话框
            if (mFromType == TYPE_FROM_DOWNLOAD && DeviceInfo.isCustomPathSupported()) {
                String mainPath = mDeviceStorageManager.getMainStoragePath();
                String dubackupPath = BackupAvailabilityChecker.getBackupPath(getContext());

                // In the download flow with custom paths supported, tapping the main storage
                // folder while the backup path differs from it goes through a confirmation dialog
                // instead of entering at once.
                if (!TextUtils.isEmpty(mainPath) && mainPath.equals(path)
                        && !mainPath.equals(dubackupPath)) {
                    CommonDialogController mDialogController = new CommonDialogController();
                    mDialogController.setup(getActivity(), R.string.warning_title,
                            R.string.select_this_path, R.string.backup_title,
                            R.string.download_title);

                    // Only the OK callback enters the folder; cancelling leaves the current
                    // listing and history unchanged.
                    mDialogController.setListener(new DialogCtrListener() {
                        @Override
                        public void onOkBtnClick() {
                            enterDir(path);
                        }

                        @Override
                        public void onCancelBtnClick() {
                        }
                    });
                } else {
                    enterDir(path);
                }
            } else {
                enterDir(path);
            }
        }
    }

    /**
     * Resolves the folder to open, then starts its loader, pushes it on the history and redraws
     * the header. Example: in the download flow with custom paths, if main storage is "/m" and the
     * backup path is "/m/b", entering "/m" opens and pushes "/m/b".
     */
    private void enterDir(String path) {
        // "/" is redirected only when an extra storage exists. It goes to main storage if the
        // extra one isn't ready, or to the extra storage in the download flow when no backup path
        // is set.
        if (path.equals("/") && mDeviceStorageManager.hasExtraStorage()) {
            if (!mDeviceStorageManager.isExtraStorageReady()) {
                path = mDeviceStorageManager.getMainStoragePath();
            } else if (mFromType == TYPE_FROM_DOWNLOAD && DeviceInfo.isCustomPathSupported()) {
                String mpath = BackupAvailabilityChecker.getBackupPath(getContext());
                if (TextUtils.isEmpty(mpath)) {
                    path = mDeviceStorageManager.getExtraStoragePath();
                }
            }
        }
        // Runs after the root check, so a root already redirected to main storage above can be
        // redirected again to the backup path here.
        if (path.equals(mDeviceStorageManager.getMainStoragePath())
                && mFromType == TYPE_FROM_DOWNLOAD && DeviceInfo.isCustomPathSupported()) {
            String mpath = BackupAvailabilityChecker.getBackupPath(getContext());
            if (!TextUtils.isEmpty(mpath)) {
                path = mpath;
            }
        }

        // The same hash is used later to destroy this loader when the folder is left.
        int id = path.hashCode();
        Bundle args = new Bundle();
        args.putString(EXTRA_PATH, path);
        initLoader(id, args);
        mHistoryPath.push(path);
        mPathHeader.refreshViews(path);
    }

    /**
     * 响应返回的看事件
     *
     * @return true
     */
    @Override
    public boolean onBackKeyPressed() {
        // Finishes the activity when the history is empty or the popped entry is the root.
        // Otherwise it destroys the popped folder's loader and reloads the parent now on top. The
        // key is consumed in every case.
        if (mHistoryPath.isEmpty()) {
            getActivity().finish();
            return true;
        }
        String path = mHistoryPath.pop();
        if (path.equals("/")) {
            getActivity().finish();
        } else {
            clearCurrentItem();
            // Destroying the left folder's loader means a later visit gets a fresh loader and
            // rereads its contents.
            LoaderManager.getInstance(this).destroyLoader(path.hashCode());

            // The root entry pushed in onCreate lies below any non-root entry, so peek finds the
            // parent.
            path = mHistoryPath.peek();
            int id = path.hashCode();
            Bundle args = new Bundle();
            args.putString(EXTRA_PATH, path);
            initLoader(id, args);
            mPathHeader.refreshViews(path);
        }

        return true;
    }

    /**
     * 响应路径栏中目录项的点击, 回退到对应的目录
     *
     * @param view 被点击的控件
     * @param path 路径
     */
    @Override
    public void onFolderItemClicked(View view, String path) {
        // Moves back to a header folder by popping the history until its top is that path or the
        // root, then reloads it. Example: history "/", "/m", "/m/a", "/m/a/b" and a tap on "/m"
        // pops twice and lists "/m"; a path not in the history pops down to "/".
        if (mHistoryPath.size() == 0) {
            getActivity().finish();
            return;
        }
        // In the download flow with custom paths, taps on folders above a backup path that lies
        // outside main storage are ignored, except the root. For example, with backup "/e/bk",
        // tapping "/e" does nothing, while "/" and "/e/bk" still go through.
        if (mFromType == TYPE_FROM_DOWNLOAD && DeviceInfo.isCustomPathSupported()) {
            String backupPath = BackupAvailabilityChecker.getBackupPath(getContext());
            if (!TextUtils.isEmpty(backupPath)
                    && !backupPath.equals(mDeviceStorageManager.getMainStoragePath())
                    && backupPath.startsWith(path) && !backupPath.equals(path)
                    && !path.equals("/")) {
                return;
            }
        }

        String currentPath = mHistoryPath.peek();
        // Already at the root, so there is nowhere to go back to.
        if (currentPath.equals("/")) {
            return;
        }

        String targetPath;
        if (!currentPath.equals(path)) {
            // Pops before the first check, so the current folder always leaves the stack; a blank
            // entry also ends the loop.
            do {
                mHistoryPath.pop();
                targetPath = mHistoryPath.peek();
            } while (!TextUtils.isEmpty(targetPath)
                    && !(targetPath.equals("/") || targetPath.equals(path)));
        } else {
            // Tapping the folder already shown keeps the history, but its loader is destroyed and
            // recreated below, so it is reread.
            targetPath = currentPath;
        }
        clearCurrentItem();
        // Only the loader of the folder being left is destroyed; intermediate folders popped from
        // the history keep theirs.
        LoaderManager.getInstance(this).destroyLoader(currentPath.hashCode());

        int id = targetPath.hashCode();
        Bundle args = new Bundle();
        args.putString(EXTRA_PATH, targetPath);
        initLoader(id, args);
        mPathHeader.refreshViews(targetPath);
    }

    /**
     * 当前位置的条目被选择的时候进行响应
     *
     * @param position 条目位置
     */
    @Override
    public void onCurrentPositionSelectedListener(int position) {
        // Selection changes are forwarded to the download picker activity only; other flows ignore
        // them here.
        if (mFromType == TYPE_FROM_DOWNLOAD) {
            ((DownloadPathPickActivity) getActivity()).onListRadioBtnClick(position);
        }
    }

    /**
     * 获取当前的Adapter
     */
    public SingleSelectionSdcardFileAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * 是否是双挂载点
     */
    public boolean isDoubleSdcard() {
        // True only when main storage is mounted and ready and an extra storage exists and is
        // ready.
        return mDeviceStorageManager.isMainStorageMounted()
                && mDeviceStorageManager.isExtraStorageReady()
                && mDeviceStorageManager.isMainStorageReady()
                && mDeviceStorageManager.hasExtraStorage();
    }

    /**
     * 判断当前目录是不是Sdcard的根目录
     *
     * @return true : 当前所在目录为根目录 false；当前所在的目录为非根目录
     */
    public boolean isRootDir() {
        // 当前正在选择的是根目录
        return mHistoryPath != null && !mHistoryPath.isEmpty()
                && mHistoryPath.peek().equals("/");
    }

    private String safePeek() {
        try {
            // Falls back to "/" when peek throws, for example EmptyStackException on an empty
            // history, so the listener always gets a directory.
            return mHistoryPath.peek();
        } catch (Exception e) {
            DebugLog.e(TAG, e.getMessage(), e);
        }
        return "/";
    }

    public void setOnShowDirectoryChangedListener(OnShowDirectoryChangedListener listener) {
        mOnShowDirectoryChangedListener = listener;
    }
}
