/*
 * Shows the entries of an archive in the cloud drive as a browsable list, reading each folder from
 * a content URI through a cursor loader whose id is the hash of the lower-cased full path.
 * Fragment arguments supply the archive path, the starting sub-path and the request fields, and
 * createIntentBuilder copies those fields into every builder handed to UnzipFileListActivity or
 * BusinessUnzipGuideDialogActivity. Entering a folder goes through the guide activity, and the
 * folder is pushed onto mPathStack only when onActivityResult reports success; backToParent pops
 * that stack and restarts the parent folder's loader. A long click enters multi-select, where the
 * bottom bar downloads or extracts the chosen entries. A tap on a single file extracts it through
 * UnzipViewModel2, whose open event then calls openFileWithLocal.
 */
package com.jaldevel.drive.unzip.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.R;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.storage.config.SortRule;
import com.jaldevel.drive.cloudfile.storage.config.StorageTaskStatus;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.db.provider.uri.CloudFileUris;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.extension.FragmentExtensions;
import com.jaldevel.drive.files.safebox.SafeBoxFiles;
import com.jaldevel.drive.kernel.android.util.file.FileNameUtils;
import com.jaldevel.drive.kernel.architecture.db.cursor.CloudFileCursor;
import com.jaldevel.drive.kernel.architecture.db.cursor.CloudFileCursorLoader;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.preview.image.PreviewBeanLoaderParams;
import com.jaldevel.drive.statistics.StatisticsLogger;
import com.jaldevel.drive.ui.dialog.CommonDialog;
import com.jaldevel.drive.ui.manager.DialogCtrListener;
import com.jaldevel.drive.ui.widget.BaseFragment;
import com.jaldevel.drive.ui.widget.EmptyView;
import com.jaldevel.drive.ui.widget.PullWidgetListView;
import com.jaldevel.drive.ui.widget.titlebar.TitleBar2;
import com.jaldevel.drive.unzip.model.UnzipFileInfo;
import com.jaldevel.drive.unzip.UnzipIntents;
import com.jaldevel.drive.unzip.presenter.UnzipFileListAdapter;
import com.jaldevel.drive.unzip.presenter.UnzipSizeChecker;
import com.jaldevel.drive.unzip.viewmodel.UnzipViewModel2;
import com.jaldevel.drive.util.FileSizeFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Stack;

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;

/**
 * The fragment is its own click, item-click, long-click, loader and selection listener, so all of
 * these callbacks share the fields below. onLoadFinished and backToParent cast the host to
 * UnzipFileListActivity without checking, so they expect to be hosted by that activity.
 */
public class UnzipFileListFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        LoaderManager.LoaderCallbacks<CloudFileCursor<CloudFile>>,
        UnzipFileListAdapter.OnArticleSelectedListener {

    public static final String TAG = "UnzipFileListFragment";

    /**
     * Minimum number of milliseconds between cursor deliveries, passed to setUpdateThrottle in
     * onCreateLoader.
     */
    private static final int UPDATE_THROTTLE = 500;
    /**
     * Bundle key under which startLoader stores the folder URI and from which onCreateLoader reads
     * it back.
     */
    protected static final String EXTRA_URI = "com.baidu.netdisk.EXTRA_URI";
    /**
     * Set on the folder-entry builder. onActivityResult pushes the new folder only when this code
     * comes back RESULT_OK with data; any other result rolls mSubPath back.
     */
    private static final int REQUEST_CODE_GET_LIST = 100;
    private static final int REQUEST_CODE_SET_PATH_ALL = 101;
    private static final int REQUEST_CODE_SET_PATH_SAVE = 102;
    /**
     * Set on the download builder. A RESULT_OK with this code only logs.
     */
    private static final int REQUEST_CODE_DOWNLOAD = 103;
    /**
     * A RESULT_OK with data on this code extracts the returned sub-paths through
     * copyAndDownloadPreviewFile.
     */
    private static final int REQUEST_CODE_PREVIEW = 104;
    private static final int REQUEST_CODE_UNZIP = 105;
    private UnzipViewModel2 mViewModel;

    private PullWidgetListView mListView;
    private EmptyView mBodyEmptyView;
    private Bundle mBundle;
    /**
     * Mirrors the list's choice mode. Item clicks and the bottom bar both branch on it, and
     * setChoiceMode keeps it in step with the list.
     */
    private int mChoiceMode = PullWidgetListView.CHOICE_MODE_NONE;
    private LinearLayout mEditBarView;
    private Button mBtnDownload;
    private Button mBtnSaveCurrent;
    private Button mBtnSaveOther;
    private UnzipFileListAdapter mAdapter;
    /**
     * Archive path from the arguments. The loader path is mPath + mSubPath, and extraction targets
     * are named from its file name.
     */
    private String mPath;
    /**
     * Folder inside the archive now shown. The separator alone means the archive root, and
     * onItemClick changes it before the folder result is known.
     */
    private String mSubPath;
    private int mType;
    private String mProduct;
    private String mFsid;
    private long mPrimaryId;
    private long mUk;
    private String mExtra;
    private String mPassword;
    /**
     * Current directory taken from the arguments. It decides isInSafeBoxDir and goes into every
     * builder as the current dir.
     */
    private String mCurrentPath;
    /**
     * Holds mPage values: startLoader pushes one on each forward load and pops one on each back
     * load.
     */
    private Stack<Integer> mPageStack;
    private int mPage = 0;
    /**
     * Sub-paths of the folders loaded so far, with the innermost on top. After a successful load
     * its top equals mSubPath, and backToParent treats an empty stack as nothing to go back to.
     */
    private Stack<String> mPathStack;
    private String mFileMd5;
    private CloudFile mCloudFile;
    /**
     * True when the current directory lies in the safe box. In that case the download button stays
     * off while a folder is selected, and the save-elsewhere button is off.
     */
    private boolean isInSafeBoxDir;

    /**
     * new Instance and send param to fragment.
     * @param data param.
     * @return Fragment.
     */
    public static UnzipFileListFragment newInstance(Bundle data) {
        UnzipFileListFragment fragment = new UnzipFileListFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Order matters here. initParam creates the stacks and path fields that startLoader reads,
        // and initView must build mAdapter and mListView before any loader result can arrive.
        initParam();
        initView(inflater, container);
        startLoader(false);
        initViewModel();
        return mLayoutView;
    }

    /**
     * With isBack false, pushes the current sub-path and page, resets mPage and starts the loader
     * with initLoader, which reuses an existing loader that has the same id. With isBack true,
     * restores the saved page and calls restartLoader so the folder is queried again; backToParent
     * must already have set mSubPath.
     */
    private void startLoader(boolean isBack) {
        String accountName = AccountManager.AccountSession.getCurrentAccountName();
        Bundle bundle = new Bundle();
        // Built from the current mSubPath, so callers must update mSubPath before calling.
        String path = mPath + mSubPath;
        if (isBack) {
            mPage = mPageStack.pop();
        } else {
            mPathStack.push(mSubPath);
            mPageStack.push(mPage);
            mPage = 0;
        }
        DebugLog.d(TAG, "initLoader path: " + path);
        bundle.putParcelable(EXTRA_URI, CloudFileUris.buildFileUri(path, accountName));
        // loaders are keyed by the lower-cased full path
        if (isBack) {
            // The id must be computed exactly as destroyLoader computes it, or the old loader
            // would not be found later.
            getLoaderManager().restartLoader(path.toLowerCase().hashCode(), bundle, this);
        } else {
            getLoaderManager().initLoader(path.toLowerCase().hashCode(), bundle, this);
        }

    }

    private void initParam() {
        mPathStack = new Stack<>();
        mPageStack = new Stack<>();
        mBundle = getArguments();
        // Without arguments, the stacks exist but every path field stays null.
        if (mBundle == null) {
            return;
        }
        mPath = mBundle.getString("extra_key_path");
        mType = mBundle.getInt("extra_key_activity_type");
        mSubPath = mBundle.getString("extra_key_subpath");
        mProduct = mBundle.getString("extra_key_product");
        mFsid = mBundle.getString("extra_key_fsid");
        // A missing primary id or uk defaults to 0.
        mPrimaryId = mBundle.getLong("extra_key_primaryid", 0L);
        mUk = mBundle.getLong("extra_key_uk", 0L);
        mExtra = mBundle.getString("extra_key_extra");
        mFileMd5 = mBundle.getString("extra_key_file_md5");
        mPassword = mBundle.getString("extra_key_password");
        mCloudFile = (CloudFile) mBundle.getParcelable("extra_key_cloud_file");
        mCurrentPath = mBundle.getString("extra_key_current_dir");
        // Safe-box state is read from the current directory rather than from mPath. This differs
        // from the safe-box checks on mPath in onItemClick and downloadZipFiles.
        isInSafeBoxDir = this.mCurrentPath.contains("/_pcs_.safebox");
        DebugLog.d(TAG, "path: " + mPath + " mSubPath: " + mSubPath + " mType: " + mType +
                " md5: " + mFileMd5);

    }

    private void initView(final LayoutInflater inflater, final ViewGroup container) {
        mLayoutView = inflater.inflate(R.layout.fragment_unzip_file_list, container, false);
        mBodyEmptyView = (EmptyView) findViewById(R.id.body_empty_view);
        mListView = (PullWidgetListView) mLayoutView.findViewById(R.id.zip_list_view);
        // Starts in no-choice mode to match the initial mChoiceMode, so the equality check in
        // setChoiceMode stays consistent.
        mListView.setChoiceMode(PullWidgetListView.CHOICE_MODE_NONE);
        // The fragment is passed in as the selection listener, so selection changes in the adapter
        // arrive at onSelectedItemChange and onSelectedOrDeselectAllChange.
        mAdapter = new UnzipFileListAdapter(this, mListView, this, mType);
        mListView.setAdapter(mAdapter);
        initBottomBar();
        initListener();
    }

    private void initBottomBar() {
        mEditBarView = (LinearLayout) findViewById(R.id.zip_edit_menu);
        mBtnDownload = (Button) findViewById(R.id.menu_download);
        mBtnSaveCurrent = (Button) findViewById(R.id.menu_save_current);
        mBtnSaveOther = (Button) findViewById(R.id.menu_save_other);
        // All three buttons share onClick, which tells them apart by view id.
        mBtnDownload.setOnClickListener(this);
        mBtnSaveCurrent.setOnClickListener(this);
        mBtnSaveOther.setOnClickListener(this);

    }

    /**
     * Called on entering multi-select. While the host reports a task in progress, all three
     * buttons are disabled; in the safe box, download is also disabled whenever a folder is
     * selected. The last statement then sets the save-elsewhere button from the safe-box flag
     * alone, so it ends enabled outside the safe box and disabled inside it, whatever the task
     * state.
     */
    private void checkEditEnable() {
        if (getActivity() instanceof UnzipFileListActivity) {
            boolean inTask = ((UnzipFileListActivity) getActivity()).isInTask();
            boolean disableEdit = inTask;
            if (isInSafeBoxDir) {
                boolean folderSelect = mAdapter.isSelectFold();
                mBtnDownload.setEnabled(!inTask && !folderSelect);
            } else {
                mBtnDownload.setEnabled(!disableEdit);
            }
            mBtnSaveOther.setEnabled(!disableEdit);
            mBtnSaveCurrent.setEnabled(!disableEdit);
        }
        mBtnSaveOther.setEnabled((!isInSafeBoxDir));
    }

    private void initListener() {
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        // Pull-to-refresh is turned off because the content comes only from the loader.
        mListView.setIsRefreshable(false);
        mListView.changeLottieView();
        mListView.setSelection(0);
    }

    private void initViewModel() {
        mViewModel = FragmentExtensions.getViewModel(this, UnzipViewModel2.class);

        // The observer is tied to the view lifecycle, so events stop reaching openFileWithLocal
        // once the view is destroyed; null events are ignored.
        mViewModel.getOpenFileEvent().observe(getViewLifecycleOwner(), info -> {
            if (info != null) {
                openFileWithLocal(info);
            }
        });

    }

    /**
     * Acts on an entry the view model has made ready. An empty name builds a type 5 builder for
     * the archive root and hands it to unzipFileTo, or shows a toast if the entry is unavailable.
     * A named entry is dispatched by file type.
     */
    private void openFileWithLocal(UnzipFileInfo info) {
        Activity activity = getActivity();
        // The event can arrive after the host has gone, so nothing is launched against a destroyed
        // activity.
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        String fileName = info.getName();
        if (TextUtils.isEmpty(fileName)) {
            if (!info.isAvailable()) {
                ToastUtils.showToast(R.string.file_not_exist);
                return;
            }
            UnzipIntents.UnzipIntentBuilder builder = createIntentBuilder(5);
            builder.setPath(mPath);
            builder.setSubPath(FileNameUtils.SEPARATOR);
            builder.setFileMd5(info.getFileMd5());
            builder.setSize(info.getSize());
            builder.setToPath(info.getToPath());
            builder.setSubPaths(info.getSubPaths());
            if (getActivity() instanceof UnzipFileListActivity) {
                ((UnzipFileListActivity) getActivity()).unzipFileTo(builder, true);
            }

            return;
        }

        CloudFile cloudFile = info.getCloudFile();
        // Checks run in order. Images go to the preview even without a cloud file. Videos need a
        // cloud file, or they fall through to the archive check. The generic opener also needs a
        // cloud file, so other entries without one are ignored.
        if (FileType.isImage(fileName)) {
            viewImage(info.getParentPath(), info.getServerPath());
        } else if (FileType.isVideo(fileName) && cloudFile != null) {
            playVideo(cloudFile);
        } else if (FileType.isZipOrRarFile(fileName)) {
            // A nested zip or rar becomes a new archive: its server path is the archive path and
            // the root is the sub-path, so it opens as a fresh listing through the guide activity.
            UnzipIntents.UnzipIntentBuilder builder = createIntentBuilder(1);
            builder.setPath(info.getServerPath());
            builder.setSubPath(FileNameUtils.SEPARATOR);
            builder.setFileMd5(info.getFileMd5());
            builder.setSize(info.getSize());
            BusinessUnzipGuideDialogActivity.Companion.start(getActivity(), builder);
            StatisticsLogger.logClick("vip_user_click_unzip_count");
            StatisticsLogger.logEvent("user_click_unzip_file_type",
                    "fileType=" + FileNameUtils.getFileType(info.getServerPath()));
        } else if (cloudFile != null) {
            DriveContext.openFile(getActivity(), this, cloudFile, null);
        }
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        // A running storage task blocks every bottom-bar action, and hasRunningTask has already
        // shown the toast.
        if (hasRunningTask()) {
            return;
        }
        if (id == R.id.menu_download) {
            downloadZipFiles();
        } else if (id == R.id.menu_save_current) {
            StatisticsLogger.logClick("user_click_unzip_to_current");
            // The flag goes straight to unzipFileTo as toSpecialFolder; the current-folder button
            // passes true and the other button passes false.
            unzipCopyFiles(true);
        } else if (id == R.id.menu_save_other) {
            StatisticsLogger.logClick("user_click_unzip_to_file");
            unzipCopyFiles(false);
        }
    }

    /**
     * In no-choice mode, a tap on a folder enters it through the guide activity and a tap on a
     * file extracts that file for opening. In multi-select, a tap selects the row through the
     * adapter instead.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
        if (cursor == null) {
            return;
        }
        String filePath = cursor.getString(cursor.getColumnIndex("server_path"));
        String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
        boolean isDir = CloudFileContract.isDirectory(cursor.getInt(cursor.getColumnIndex("isdir")));
        long size = cursor.getLong(cursor.getColumnIndex("file_size"));
        DebugLog.d(TAG, "filePath: " + filePath + " fileName: " + fileName + " isDir: " + isDir
                + " size: " + size);

        if (mChoiceMode == PullWidgetListView.CHOICE_MODE_NONE) {
            if (isDir) {
                // The root sub-path is the separator alone, so it is dropped before joining to
                // avoid a doubled separator. At the root, folder docs gives SEPARATOR+docs; inside
                // that, folder img gives SEPARATOR+docs+SEPARATOR+img.
                String subPath = mSubPath.equals(FileNameUtils.SEPARATOR) ? "" : mSubPath;
                mSubPath = subPath + FileNameUtils.SEPARATOR + fileName;
                clickDirctory(mPath, mSubPath, size);
                DebugLog.d(TAG, "click dir: path: " + mPath + " subPath: " + mSubPath
                        + " size: " + size);
            } else {
                // Checked only for files; entering a folder is allowed even while a task runs.
                if (hasRunningTask()) {
                    return;
                }
                // Only entries that pass the size check, and only when the archive path is known,
                // are extracted; any other case gets the warning dialog.
                if (UnzipSizeChecker.INSTANCE.checkSize(size) && !TextUtils.isEmpty(mPath)) {
                    ArrayList<String> list = new ArrayList<>();
                    String item = mSubPath.equals(FileNameUtils.SEPARATOR) ? "" : mSubPath;
                    item = item + FileNameUtils.SEPARATOR + fileName;
                    list.add(item);
                    // The target folder name is the archive's base name plus its MD5, so a given
                    // archive always extracts into the same folder. For example, base name photos
                    // and MD5 ab12 give SEPARATOR+Unzipped file+SEPARATOR+photos_ab12.
                    String fileNameNoExt = FileNameUtils.stripExtension(FileNameUtils.getFileName(mPath)) + "_" + mFileMd5;
                    String toPath = FileNameUtils.SEPARATOR + "Unzipped file" + FileNameUtils.SEPARATOR + fileNameNoExt;
                    // Archives in the safe box extract inside the safe box, so the prefix is added
                    // in front of the whole target.
                    if (mPath.contains("/_pcs_.safebox")) {
                        toPath = "/_pcs_.safebox" + toPath;
                    }
                    // topath is where the tapped file itself will sit after extraction: the target
                    // folder followed by the entry's sub-path inside the archive.
                    String topath = toPath + item;
                    DebugLog.d(TAG, "click item: path: " + mPath + " subPath: " + item + " toPath: " + toPath + " toFilePath: " + topath);
                    mViewModel.unzipFiles(topath, toPath, list, true);
                } else {
                    // Warning dialog that formats the same fixed byte count into both its title
                    // and its message; neither button callback takes any action.
                    CommonDialog dialog = new CommonDialog();
                    String formatSize = FileSizeFormatter.formatSize(52428800L);
                    String title = getString(R.string.font_overflow_warning, formatSize);
                    String content = getString(R.string.too_display_large, formatSize);
                    dialog.init(getActivity(), title, content, getString(R.string.ok));
                    dialog.setDialogCtrListener(new DialogCtrListener() {
                        @Override
                        public void onCancelBtnClick() {

                        }

                        @Override
                        public void onOkBtnClick() {

                        }
                    });
                    dialog.setCancelable(false);
                }
            }
        } else {
            // Header rows are subtracted so that the adapter receives a data position rather than
            // a list position.
            UnzipFileListAdapter.UnzipFileItem item = mAdapter.createFormCursor(cursor);
            selectItem(position - mListView.getHeaderViewsCount(), fileName, item);
        }
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position,
                                   final long id) {
        // Returning true in every branch consumes the event, so Android does not also deliver an
        // item click.
        if (mChoiceMode == PullWidgetListView.CHOICE_MODE_MULTIPLE) {
            return true;
        }
        Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
        if (cursor == null) {
            return true;
        }
        String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
        UnzipFileListAdapter.UnzipFileItem item = mAdapter.createFormCursor(cursor);
        selectItem(position - mListView.getHeaderViewsCount(), fileName, item);
        return true;
    }

    /**
     * Every selection change refreshes the rows and then recomputes which bottom-bar buttons are
     * enabled.
     */
    private void selectItem(int position, String fileName, UnzipFileListAdapter.UnzipFileItem item) {
        mAdapter.addSelectItem(position, fileName, item);
        mAdapter.notifyDataSetChanged();
        setBottomBar();
    }

    /**
     * Folders are not loaded here directly. The guide activity is started with
     * REQUEST_CODE_GET_LIST, and onActivityResult either loads the folder or rolls mSubPath back.
     * The builder carries the archive's MD5 and cloud file, not the folder's own.
     */
    private void clickDirctory(String path, String subPath, long size) {
        if (getActivity() == null || getActivity().isDestroyed()) {
            return;
        }
        UnzipIntents.UnzipIntentBuilder builder = createIntentBuilder(3);
        builder.setPath(path);
        builder.setSubPath(subPath);
        builder.setSize(size);
        builder.setFileMd5(mFileMd5);
        builder.setCloudFile(mCloudFile);
        builder.setRequestCode(REQUEST_CODE_GET_LIST);
        BusinessUnzipGuideDialogActivity.Companion.start(getActivity(), builder);
    }

    @Override
    public Loader<CloudFileCursor<CloudFile>> onCreateLoader(final int id, final Bundle args) {
        DebugLog.d(TAG, "onCreateLoader");
        // The URI was stored by startLoader under EXTRA_URI, so args is always the bundle built
        // there.
        Uri uri = (Uri) args.getParcelable(EXTRA_URI);
        CloudFileCursorLoader cursorLoader;
        // Queries every row at the URI with the AZ projection, with no selection or sort order,
        // and maps rows to CloudFile through its factory.
        cursorLoader = new CloudFileCursorLoader<>(
                getContext(), uri, CloudFileContract.Query.AZ, null, null,
                null, CloudFile.FACTORY);
        cursorLoader.setUpdateThrottle(UPDATE_THROTTLE);
        return cursorLoader;
    }

    /**
     * A null cursor is ignored. An empty cursor asks the host to show its empty view and leaves
     * the adapter on its previous cursor. Otherwise, the host's empty view is hidden in no-choice
     * mode only, the adapter switches cursors, and in multi-select the count is refreshed because
     * the total row count may have changed.
     */
    @Override
    public void onLoadFinished(final Loader<CloudFileCursor<CloudFile>> cursorLoader,
                               final CloudFileCursor<CloudFile> cursor) {
        if (cursor == null) {
            DebugLog.d(TAG, "onLoadFinished cursor = null");
            return;
        }
        updateTitle();
        if (cursor.getCount() == 0) {
            DebugLog.d(TAG, "onLoadFinished cursor = 0");
            ((UnzipFileListActivity) getActivity()).showEmptyView();
            return;
        } else if (mChoiceMode == PullWidgetListView.CHOICE_MODE_NONE) {
            ((UnzipFileListActivity) getActivity()).hideEmptyView();
        }
        mAdapter.changeCursor(cursor);
        if (mChoiceMode == PullWidgetListView.CHOICE_MODE_MULTIPLE) {
            getTitleBar().updateSelectCount(mAdapter.getSelectSize(), mAdapter.getCount());
        }
        // Second emptiness check, based on the adapter's own count, which swaps the list for the
        // in-fragment empty text.
        if (mAdapter.isEmpty()) {
            mListView.setVisibility(View.GONE);
            mBodyEmptyView.setVisibility(View.VISIBLE);
            mBodyEmptyView.setEmptyText(R.string.unzip_file_empty);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mBodyEmptyView.setVisibility(View.GONE);
        }

        DebugLog.d(TAG, "cursorLoader onLoadFinished");
    }

    @Override
    public void onLoaderReset(final Loader<CloudFileCursor<CloudFile>> cursorLoader) {
        // Releases the cursor so the adapter holds no rows from a loader that has been reset.
        mAdapter.changeCursor(null);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys only the loader for the folder shown now, using the same id rule as
        // startLoader.
        destroyLoader(mPath + mSubPath);
    }

    @Override
    public void onSelectedItemChange(final int count, final int op) {
        // Any selection change enters multi-select; setChoiceMode returns at once if the list is
        // already in that mode.
        switchToEditMode(count);
        updateTitleBar();
    }

    @Override
    public void onSelectedOrDeselectAllChange(final int selectedAll, final int op) {
        updateTitleBar();
    }

    public void switchToEditMode(final int index) {
        setChoiceMode(PullWidgetListView.CHOICE_MODE_MULTIPLE);
        // The index is shifted by the header count because the list's checked positions include
        // header rows.
        mListView.setItemChecked(mListView.getHeaderViewsCount() + index, true);
        DebugLog.d(TAG, "current click position:" + index);
    }

    /**
     * set listview choice mode.
     *
     * @param choiceMode mode.
     */
    public void setChoiceMode(final int choiceMode) {
        // The early return means repeated calls do not replay the animation or reset the
        // selection.
        if (mChoiceMode == choiceMode) {
            return;
        }
        mChoiceMode = choiceMode;
        mListView.setChoiceMode(mChoiceMode);
        if (mChoiceMode == PullWidgetListView.CHOICE_MODE_MULTIPLE) {
            mEditBarView.setVisibility(View.VISIBLE);
            checkEditEnable();
            // Bottom padding keeps the last rows from sitting under the edit bar, which is now
            // visible.
            mListView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.list_view_margin));
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.edit_bar_show_animation);
            mEditBarView.startAnimation(animation);
        } else {
            mListView.setPadding(0, 0, 0, 0);
            mEditBarView.setVisibility(View.GONE);
            // Leaving multi-select clears every selection, so the next edit session starts empty.
            mAdapter.resetSelectMap();
        }
        if (getActivity() instanceof UnzipFileListActivity) {
            ((UnzipFileListActivity) getActivity()).showFooterView(mChoiceMode != PullWidgetListView.CHOICE_MODE_MULTIPLE);
        }
        updateTitleBar();
    }

    /**
     * update title bar status.
     */
    public void updateTitleBar() {
        TitleBar2 titleBar = getTitleBar();
        // The host may not provide a title bar yet, in which case nothing is updated.
        if (titleBar == null) {
            DebugLog.d(TAG, "updateTitleBar titleBar = null");
            return;
        }
        if (mChoiceMode == PullWidgetListView.CHOICE_MODE_MULTIPLE) {
            titleBar.switchToEditMode();
            titleBar.updateSelectCount(mAdapter.getSelectSize(), mAdapter.getCount());
        } else {
            titleBar.showNormalMode();
        }
    }

    private TitleBar2 getTitleBar() {
        // Assumes the host is a BaseActivity; any other host would fail on this cast.
        return ((BaseActivity) getActivity()).getTitleBar();
    }

    /**
     * Goes back one folder or closes the host, in this order. An empty stack finishes the host.
     * The host's empty view at the root finishes it. Multi-select only exits selection. The root
     * finishes the host. Otherwise the top is popped and the parent reloads. For example, a stack
     * of SEPARATOR and SEPARATOR+docs, showing docs, pops to SEPARATOR, destroys docs' loader and
     * restarts the root's loader.
     */
    public void backToParent() {
        if (mPathStack.isEmpty()) {
            getActivity().finish();
            return;
        }
        if (((UnzipFileListActivity) getActivity()).isShowEmptyView() && mPathStack.peek().equals(FileNameUtils.SEPARATOR)) {
            getActivity().finish();
            return;
        }
        if (mChoiceMode == PullWidgetListView.CHOICE_MODE_MULTIPLE) {
            setChoiceMode(0);
            updateTitleBar();
            setBottomBar();
            return;
        }
        if (mPathStack.peek().equals(FileNameUtils.SEPARATOR)) {
            getActivity().finish();
        } else {
            // Captured before mSubPath changes, so that the child folder's loader id is the one
            // destroyed.
            String path = mPath + mSubPath;
            String pop = mPathStack.pop();
            DebugLog.d(TAG, "mPathStack pop subPath: " + pop);
            // The new top of the stack is the parent folder that startLoader(true) will reload.
            mSubPath = mPathStack.peek();
            destroyLoader(path);
            startLoader(true);
        }
    }

    private void setBottomBar() {
        // In multi-select, an empty selection disables all three buttons. In the safe box,
        // download also needs no folder in the selection, and save-elsewhere stays off. Outside
        // multi-select, all three buttons are enabled.
        if (mChoiceMode == PullWidgetListView.CHOICE_MODE_MULTIPLE) {
            boolean selectedFile = !mAdapter.getSelectMap().isEmpty();
            if (isInSafeBoxDir) {
                boolean folderSelect = mAdapter.isSelectFold();
                selectedFile &= !folderSelect;
            }
            mBtnDownload.setEnabled(selectedFile);
            mBtnSaveCurrent.setEnabled(!mAdapter.getSelectMap().isEmpty());
            mBtnSaveOther.setEnabled(mAdapter.getSelectMap().isEmpty() ? false : !isInSafeBoxDir);
        } else {
            mBtnDownload.setEnabled(true);
            mBtnSaveCurrent.setEnabled(true);
            mBtnSaveOther.setEnabled(true);
        }
    }

    /**
     * select or deselect all items of listview.
     */
    public void selectOrDeselectAll() {
        // Passes the adapter's current all-selected state to selectOrDeselectAll, then recomputes
        // the bottom bar from the new selection.
        if (mAdapter.isSelectAll()) {
            mAdapter.selectOrDeselectAll(true);
        } else {
            mAdapter.selectOrDeselectAll(false);
        }
        setBottomBar();
    }

    protected void destroyLoader(String path) {
        DebugLog.d(TAG, "destroyLoader path: " + path);
        // Uses the same id formula as startLoader, so the same path string always maps to the same
        // loader.
        int id = path.toLowerCase().hashCode();
        getLoaderManager().destroyLoader(id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with data pushes and loads the folder that onItemClick already
        // put into mSubPath.
        if (REQUEST_CODE_GET_LIST == requestCode && resultCode == Activity.RESULT_OK && data != null) {
            startLoader(false);
            DebugLog.d(TAG, "onActivityResult initLoader");
        } else if (REQUEST_CODE_GET_LIST == requestCode) {
            // On a cancelled or empty result, mSubPath is restored from the stack top, which
            // undoes the change onItemClick made before the guide activity started.
            mSubPath = mPathStack.peek();
        }
        if (REQUEST_CODE_DOWNLOAD == requestCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                DebugLog.d(TAG, "REQUEST_CODE_DOWNLOAD");
            }

        } else if (REQUEST_CODE_PREVIEW == requestCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                copyAndDownloadPreviewFile(data);
            }

        } else if (REQUEST_CODE_UNZIP == requestCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String toPath = data.getStringExtra("extra_key_topath");
            }

        }
    }

    private void updateTitle() {

        // At the archive root, the title is the archive's file name without its extension; inside
        // a folder, it is that folder's last name.
        if (mSubPath.equals(FileNameUtils.SEPARATOR)) {
            String fileNameNoExt = FileNameUtils.stripExtension(FileNameUtils.getFileName(mPath));
            getTitleBar().setTitle(fileNameNoExt);
        } else {
            getTitleBar().setTitle(FileNameUtils.getFileName(mSubPath));
        }

    }

    /**
     * Builds a type 2 builder from the current selection, which also leaves multi-select, and lets
     * the host decide where the entries go.
     */
    public void unzipCopyFiles(Boolean toSpecialFolder) {
        if (getActivity() instanceof UnzipFileListActivity) {
            UnzipIntents.UnzipIntentBuilder builder = createUnzipBuilderWithSelected(2);
            builder.setRequestCode(REQUEST_CODE_UNZIP);
            ((UnzipFileListActivity) getActivity()).unzipFileTo(builder, toSpecialFolder);
        }
    }

    /**
     * Downloads the selected entries into a new folder named from the archive's base name plus a
     * timestamp, rather than the MD5 used for single files. Each download therefore gets its own
     * folder, for example report_ followed by fourteen digits under Unzipped file.
     */
    public void downloadZipFiles() {
        String path = mPath;
        String fileName = FileNameUtils.getFileName(path);
        // If no file name can be taken from the path, the whole archive path is used as the name.
        if (fileName == null) {
            fileName = mPath;
        }
        String fileNameNoExt = FileNameUtils.stripExtension(fileName);
        fileNameNoExt = fileNameNoExt + "_" + getStringToday();
        String toPath = FileNameUtils.SEPARATOR + "Unzipped file" + FileNameUtils.SEPARATOR + fileNameNoExt;
        if (mPath.contains("/_pcs_.safebox")) {
            toPath = "/_pcs_.safebox" + toPath;
        }
        if (getActivity() instanceof UnzipFileListActivity) {
            UnzipIntents.UnzipIntentBuilder builder = createUnzipBuilderWithSelected(4);
            builder.setToPath(toPath);
            builder.setRequestCode(REQUEST_CODE_DOWNLOAD);
            ((UnzipFileListActivity) getActivity()).downloadZipFile(builder);
        }
    }

    /**
     * Each selected entry becomes a sub-path joined the same way as in onItemClick. The list is
     * built before setChoiceMode, because leaving multi-select clears the adapter's selection map.
     */
    private UnzipIntents.UnzipIntentBuilder createUnzipBuilderWithSelected(int state) {
        Collection<UnzipFileListAdapter.UnzipFileItem> values = mAdapter.getSelectValuesList();
        DebugLog.d(TAG, " downloadZipFiles list: " + values.size());
        ArrayList<String> list = new ArrayList<>();
        for (UnzipFileListAdapter.UnzipFileItem value : values) {
            String item = mSubPath.equals(FileNameUtils.SEPARATOR) ? "" : mSubPath;
            item = item + FileNameUtils.SEPARATOR + value.fileName;
            list.add(item);
        }
        setChoiceMode(PullWidgetListView.CHOICE_MODE_NONE);
        updateTitleBar();
        setBottomBar();
        UnzipIntents.UnzipIntentBuilder builder = createIntentBuilder(state);
        builder.setPath(mPath);
        builder.setSubPaths(list);
        return builder;
    }

    private String getStringToday() {
        Date currentTime = new Date();
        // Local time down to the second, giving fourteen digits with no separators.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateString = formatter.format(currentTime);
        return dateString;
    }

    private boolean hasRunningTask() {
        // A new status object is created on each call, and only the exact string running counts as
        // busy. The toast is shown here, so callers only return.
        StorageTaskStatus status = new StorageTaskStatus();
        if ("running".equals(status.getStatus())) {
            ToastUtils.showToast(R.string.task_running_message);
            return true;
        }

        return false;
    }

    private void copyAndDownloadPreviewFile(Intent intent) {

        // The first returned sub-path is the file to open, so the result must carry at least one
        // sub-path.
        ArrayList<String> subPaths = intent.getStringArrayListExtra("extra_key_subpaths");
        String toPath = intent.getStringExtra("extra_key_topath");
        String item = toPath + subPaths.get(0);
        DebugLog.d(TAG, "downloadItem filePath: " + item);
        mViewModel.unzipFiles(item, toPath, subPaths, false);

    }

    protected void viewImage(String path, String currentPath) {
        String currentAccount = AccountManager.AccountSession.getCurrentAccountName();
        Uri contentUri;
        String[] projection;
        // Safe-box paths are queried from the safe-box table by user id; any other path is queried
        // from the cloud-file table for the current account.
        if (path.contains("/_pcs_.safebox")) {
            projection = SafeBoxFiles.getProjection();
            contentUri = SafeBoxFiles.getUri(AccountManager.AccountSession.getUid());
        } else {
            projection = CloudFileContract.Query.AZ;
            contentUri = CloudFileContract.CloudFileUriBuilder.buildUri(path, currentAccount);
        }

        // Matches only non-folder rows with exactly this server path, so the preview opens on the
        // one tapped image.
        String selection = "isdir=0 AND server_path=?";
        String[] selectionArgs = {currentPath};
        DebugLog.d(TAG, "viewImage::selection = " + selection + " arg: " + currentPath);
        PreviewBeanLoaderParams params = new PreviewBeanLoaderParams(contentUri, projection,
                selection, selectionArgs, new SortRule().getSortRule(), 0,
                4);
        if (path.contains("/_pcs_.safebox")) {
            // Safe-box previews get their own preview type; any other path keeps the type set in
            // the constructor.
            params.type = 8;
        }

        params.hideViewPosition = 272;
        DriveContext.openImagePreviewActivity1(getActivity(), params, null, null);
    }

    protected void playVideo(CloudFile fileInfo) {
        ArrayList<CloudFile> videoList = new ArrayList<>();
        // The player gets a one-item list, so it plays only this file.
        videoList.add(fileInfo);
        if (getActivity() != null) {
            DriveContext.openNormalMedia(getActivity(), videoList);
        }
    }

    public void openPreviewFile(String srcPath, String toPath, String filePath) {
        // Does nothing until initViewModel has run at the end of onCreateView.
        if (mViewModel != null) {
            ArrayList<String> sourcePath = new ArrayList<>(1);
            sourcePath.add(filePath);
            mViewModel.unzipFiles(srcPath, toPath, sourcePath, false);
        }
    }

    public void showListView(boolean bShow) {
        mListView.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    /**
     * create IntentBuilder.
     *
     * @param type type of builder.
     * @return UnzipIntentBuilder.
     */
    public UnzipIntents.UnzipIntentBuilder createIntentBuilder(int type) {
        // Every builder in this class starts here, so the request fields from the arguments go
        // with each launch; callers add the paths and request code afterwards.
        UnzipIntents.UnzipIntentBuilder builder = new UnzipIntents.UnzipIntentBuilder(type);
        builder.setProduct(mProduct);
        builder.setFsid(mFsid);
        builder.setPrimaryId(mPrimaryId);
        builder.setUk(mUk);
        builder.setExtra(mExtra);
        builder.setPassword(mPassword);
        builder.setCurrentDir(mCurrentPath);
        return builder;

    }

}
