/*
 * Lets the user browse local storage folders and pick one, keeping a stack of visited paths whose
 * top is the folder on screen and whose bottom is the root "/". Tapping a folder row, tapping a
 * crumb in the path header, or pressing back pushes or pops that stack, destroys the loader of the
 * folder being left, and starts a loader keyed by the new path's hash. Each FileCursorLoader
 * result is swapped into the adapter, and the listener is told the folder now on screen. In
 * download mode on KitKat or above, the root and the default sdcard can be redirected to a custom
 * cache path, and the list scrolls to the "current_directory" argument.
 */
package com.cyviren.compass.files.ui.localfile.selectpath;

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

import com.valnetec.drive.R;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceUtils;
import com.jaldevel.drive.kernel.system.device.storage.CacheDirProvider;
import com.jaldevel.drive.kernel.system.storage.device.DeviceStorageManager;
import com.cyviren.compass.files.ui.localfile.baseui.SingleSelectionBaseFragment;
import com.cyviren.compass.files.ui.widget.FSFolderPathLayout;
import com.cyviren.compass.localfile.basecursorloader.FileCursorLoader;
import com.cyviren.compass.localfile.source.FileListDataSource;
import com.cyviren.compass.localfile.model.LocalFileInfo;
import com.cyviren.compass.ui.localfile.baseui.FolderItemClickListener;
import com.cyviren.compass.ui.manager.CommonDialogManager;
import com.cyviren.compass.ui.manager.DialogCtrListener;

import java.util.ArrayList;
import java.util.Stack;

public class SingleSelectionSdcardFileFragment extends SingleSelectionBaseFragment
        implements AdapterView.OnItemClickListener, FolderItemClickListener {
    /**
     * Argument key for mFromType, read with getInt in onCreate, so a missing value gives 0, which
     * matches neither TYPE constant.
     */
    public static final String EXTRA_TYPE_FROM =
            "com.jaldevel.drive.ui.localfile.test.SingleSelectionSdcardFileFragment.EXTRA_TYPE_FROM";
    public static final int TYPE_FROM_BACKUP = 0x2;
    public static final int TYPE_FROM_DOWNLOAD = 0x1;
    /**
     * Bundle key that carries the folder path from each navigation method into onCreateLoader.
     */
    private static final String EXTRA_PATH =
            "com.jaldevel.drive.ui.localfile.test.SingleSelectionSdcardFileFragment.EXTRA_PATH";
    private static final String TAG = "SingleSelectionSdcardFileFragment";
    private DeviceStorageManager mDeviceStorageManager;
    /**
     * Top is the folder currently loaded; onCreate seeds it with "/", and popping "/" on back
     * finishes the activity.
     */
    private Stack<String> mHistoryPath;
    private FSFolderPathLayout mPathHeader;
    private ListView mFileListView;
    private ShowDirectoryListener mOnShowDirectoryChangedListener;
    private ArrayList<String> mAddedPaths;
    private int mFromType;
    /**
     * In download mode, each finished load scrolls the list to the row whose FILE_PATH equals this
     * value.
     */
    private String mCurrentDirectory;

    public static SingleSelectionSdcardFileFragment newInstance(Bundle args) {
        SingleSelectionSdcardFileFragment fragment = new SingleSelectionSdcardFileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resolves the target and then loads it. For example, "/" with a single sdcard becomes the
     * default sdcard path. If that path is the default sdcard and a custom cache path is set in
     * download mode, it becomes the cache path instead. With a second sdcard, download mode and no
     * custom cache, "/" becomes the second sdcard path; otherwise "/" stays as it is.
     */
    private void enterDir(String path) {
        if (path.equals("/") && mDeviceStorageManager.hasSdcard()) {
            if (!mDeviceStorageManager.hasSecondSdcard()) {
                path = mDeviceStorageManager.getDefaultSdcardPath();
            } else if (mFromType == TYPE_FROM_DOWNLOAD && DeviceUtils.isKitKatOrAbove() &&
                    TextUtils.isEmpty(CacheDirProvider.getCustomCachePath(getContext()))) {
                path = mDeviceStorageManager.getSecondSdcardPath();
            }
        }
        if (path.equals(mDeviceStorageManager.getDefaultSdcardPath()) && mFromType == TYPE_FROM_DOWNLOAD &&
                DeviceUtils.isKitKatOrAbove()) {
            String cachePath = CacheDirProvider.getCustomCachePath(getContext());
            if (!TextUtils.isEmpty(cachePath)) {
                path = cachePath;
            }
        }

        // The back and header handlers destroy loaders by the same path hash, so ids must be
        // derived this way everywhere.
        int loaderId = path.hashCode();
        Bundle args = new Bundle();
        args.putString(EXTRA_PATH, path);
        initLoader(loaderId, args);
        // Pushed so that onBackKeyPressed can pop it and safePeek reports it to the listener.
        mHistoryPath.push(path);
        mPathHeader.refreshViews(path);
    }

    /**
     * Falls back to "/" when peek throws because the stack is empty.
     */
    private String safePeek() {
        String result = "/";
        try {
            result = mHistoryPath.peek();
        } catch (Exception e) {
            e.getMessage();
        }
        return result;
    }

    public SingleSelectionSdcardFileAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * 加载数据
     */
    @Override
    protected void initLoader(final int loaderId, final Bundle bundle) {
        LoaderManager.getInstance(this).initLoader(loaderId, bundle,
                new LoaderManager.LoaderCallbacks<Pair<MatrixCursor, LocalFileInfo>>() {
                    @Override
                    public void onLoadFinished(Loader<Pair<MatrixCursor, LocalFileInfo>> loader,
                                               Pair<MatrixCursor, LocalFileInfo> data) {

                        // A null result only shows the empty view; the adapter keeps its previous
                        // cursor.
                        if (data == null) {
                            showEmptyView();
                            return;
                        }

                        MatrixCursor cursor = data.first;
                        LocalFileInfo fileInfo = data.second;
                        // No return here: an empty but non-null cursor is still swapped in, so the
                        // old rows are cleared.
                        if (cursor == null || cursor.getCount() == 0) {
                            showEmptyView();
                        }
                        if (cursor != null) {
                            clearCurrentItem();
                            // In download mode the host activity must be a
                            // DownloadPathPickActivity, or this cast throws.
                            if (mFromType == TYPE_FROM_DOWNLOAD) {
                                ((DownloadPathPickActivity) getActivity()).setSelectAndRighButtonEnabled();
                            }
                            mAdapter.swapCursor(cursor);
                            if (mOnShowDirectoryChangedListener != null) {
                                mOnShowDirectoryChangedListener.onShowDirectoryChanged(safePeek());
                            }

                            // Linear scan from the first row; the first row whose FILE_PATH equals
                            // mCurrentDirectory is scrolled to. A null mCurrentDirectory matches
                            // no row.
                            if (mFromType == TYPE_FROM_DOWNLOAD && cursor.moveToFirst()) {
                                int currentPosition;
                                do {
                                    String filePath = cursor.getString(cursor.getColumnIndex("FILE_PATH"));
                                    if (filePath.equals(mCurrentDirectory)) {
                                        currentPosition = cursor.getPosition();
                                        mFileListView.setSelection(currentPosition);
                                        break;
                                    }
                                } while (cursor.moveToNext());
                            }
                        }
                    }

                    @Override
                    public Loader<Pair<MatrixCursor, LocalFileInfo>> onCreateLoader(int id,
                                                                                    Bundle args) {
                        // Defaults to "/" when the loader is created without arguments.
                        String path = "/";
                        if (args != null) {
                            path = args.getString(EXTRA_PATH);
                        }
                        return new FileCursorLoader(getContext(), path,
                                new FileListDataSource());
                    }

                    @Override
                    public void onLoaderReset(Loader<Pair<MatrixCursor, LocalFileInfo>> loader) {

                    }
                });
    }



    /**
     * True only when both storages exist and both report as available.
     */
    public boolean isDoubleSdcard() {
        return mDeviceStorageManager.isDefaultSdcardAvailable() && mDeviceStorageManager.hasSecondSdcard()
                && mDeviceStorageManager.isSecondSdcardAvailable() && mDeviceStorageManager.hasSdcard();
    }

    /**
     * False, not "/", when the stack is missing or empty.
     */
    public boolean isRootDir() {
        if (mHistoryPath != null && !mHistoryPath.isEmpty()) {
            String dir = mHistoryPath.peek();
            return dir.equals("/");
        }
        return false;
    }

    @Override
    public boolean onBackKeyPressed() {
        // With no history left there is nothing to go back to, so the screen closes.
        if (mHistoryPath.isEmpty()) {
            getActivity().finish();
            return true;
        }

        // Drops the current folder. For example, ["/", "/sd"] pops "/sd" and reloads "/"; the next
        // back pops "/" and finishes.
        String poppedStr = mHistoryPath.pop();
        if (poppedStr.equals("/")) {
            getActivity().finish();
            return true;
        }

        clearCurrentItem();
        // Destroying the popped folder's loader makes a later visit run a fresh load instead of
        // reusing stale data.
        LoaderManager.getInstance(this).destroyLoader(poppedStr.hashCode());
        String previousPath = mHistoryPath.peek();
        int loaderId = previousPath.hashCode();
        Bundle args = new Bundle();
        args.putString(EXTRA_PATH, previousPath);
        initLoader(loaderId, args);
        mPathHeader.refreshViews(previousPath);

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHistoryPath = new Stack<String>();
        // The root is pushed before any navigation, so peek normally has a value.
        mHistoryPath.push("/"); // 根目录
        mDeviceStorageManager = DeviceStorageManager.getInstance(getContext());
        Bundle bundle = getArguments();
        if (bundle != null) {
            mFromType = bundle.getInt(EXTRA_TYPE_FROM);
            // The argument bundle is also handed to the adapter in onViewCreated.
            mCurrentDirectory = bundle.getString("current_directory");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle extras) {
        return inflater.inflate(R.layout.local_file_sdcard_fragment, null);
    }

    @Override
    public void onCurrentPositionSelectedListener(int currentPosition) {
        if (mFromType == TYPE_FROM_DOWNLOAD) {
            ((DownloadPathPickActivity) getActivity()).onListRadioBtnClick(currentPosition);
        }
    }

    @Override
    public void onFolderItemClicked(View v, String fullPath) {
        if (mHistoryPath.size() == 0) {
            getActivity().finish();
            return;
        }

        // When the custom cache differs from the default sdcard, clicks on its strict ancestors
        // are ignored, except "/". For example, with cache "/sd/a/c", a click on "/sd/a" does
        // nothing, while "/sd/a/c" and "/" proceed.
        if (mFromType == TYPE_FROM_DOWNLOAD && DeviceUtils.isKitKatOrAbove()) {
            // 缓存位于自定义目录时，不进入其上级目录
            String cacheDir = CacheDirProvider.getCustomCachePath(getContext());
            if (!TextUtils.isEmpty(cacheDir) && !cacheDir.equals(mDeviceStorageManager.getDefaultSdcardPath())) {
                if (cacheDir.startsWith(fullPath) && !cacheDir.equals(fullPath) && !fullPath.equals("/")) {
                    return;
                }
            }
        }

        // At the root, header clicks are ignored.
        String curDir = mHistoryPath.peek();
        if (curDir.equals("/")) {
            return;
        }

        String path = fullPath;
        // Pops until the top is fullPath, "/" or empty, destroying each popped loader. For
        // example, ["/", "/sd", "/sd/a", "/sd/a/b"] with a click on "/sd" pops two entries and
        // stops at "/sd". If fullPath is not in the stack, the loop stops at "/" and the root
        // loads.
        if (!curDir.equals(fullPath)) {
            do {
                LoaderManager.getInstance(this).destroyLoader(mHistoryPath.pop().hashCode());
                path = mHistoryPath.peek();
            } while (!TextUtils.isEmpty(path) && !path.equals("/") && !path.equals(fullPath));
        }

        clearCurrentItem();
        // When fullPath is the current folder, nothing was popped; destroying its loader here
        // makes initLoader reload it, so clicking the current crumb refreshes it.
        LoaderManager.getInstance(this).destroyLoader(curDir.hashCode());
        int loaderId = path.hashCode();
        Bundle args = new Bundle();
        args.putString(EXTRA_PATH, path);
        initLoader(loaderId, args);

        mPathHeader.refreshViews(path);
    }

    /**
     * 点击目录时进入该目录
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows that are not directories are ignored.
        if (mAdapter.isDir(position)) {
            clearCurrentItem();
            final String path = mAdapter.getFileAtPosition(position).getFilePath();
            // 如果是sdk版本在KitKat及以上
            if (mFromType == TYPE_FROM_DOWNLOAD && DeviceUtils.isKitKatOrAbove()) {
                String extSdcard = mDeviceStorageManager.getDefaultSdcardPath();
                String cacheDir = CacheDirProvider.getCustomCachePath(getContext());
                // Entering the default sdcard in download mode, when it is not the cache path,
                // waits for OK in the dialog. Cancel leaves the folder unchanged, though
                // clearCurrentItem has already run.
                if (!TextUtils.isEmpty(extSdcard) && extSdcard.equals(path) && !extSdcard.equals(cacheDir)) {
                    // 弹出提示框，确认后再进入该目录
                    CommonDialogManager dialog = new CommonDialogManager();
                    dialog.showDialog(getActivity(), R.string.cache_path_dialog_title,
                            R.string.cache_path_dialog_message, R.string.i_know, R.string.cancel_text);
                    dialog.setOnDialogCtrListener(new DialogCtrListener() {

                        @Override
                        public void onCancelBtnClick() {
                        }

                        @Override
                        public void onOkBtnClick() {
                            enterDir(path);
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

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mFileListView = view.findViewById(R.id.file_list);
        mFileListView.setOnItemClickListener(this);
        // mEmptyView is used here, so it must already be set by the super call above.
        mFileListView.setEmptyView(mEmptyView);

        mPathHeader = view.findViewById(R.id.local_folder_path);
        mPathHeader.setFirstItemText(R.string.backup_from_sd_card);
        mPathHeader.setFolderItemClickListener(this);

        // The header starts at the root, matching the "/" seeded in onCreate.
        mPathHeader.refreshViews("/");
        mAdapter = new SingleSelectionSdcardFileAdapter(getContext(), getArguments());
        mFileListView.setAdapter(mAdapter);

        // Selection changes come back through onCurrentPositionSelectedListener, which forwards
        // them to the download activity.
        mAdapter.setSelectChangeListener(this);
    }

    public void setOnShowDirectoryChangedListener(ShowDirectoryListener listener) {
        this.mOnShowDirectoryChangedListener = listener;
    }

    @Override
    protected void showEmptyView() {
        // Also notifies the listener, so it sees the current folder even when a load is null or
        // empty.
        super.showEmptyView();
        if (mOnShowDirectoryChangedListener != null) {
            mOnShowDirectoryChangedListener.onShowDirectoryChanged(safePeek());
        }
    }

   interface ShowDirectoryListener {

        void onShowDirectoryChanged(
                String dir);
    }

}
