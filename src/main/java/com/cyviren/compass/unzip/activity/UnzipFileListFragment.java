/*
 * Shows the entries of an archive stored in the cloud drive as a browsable list, and lets the user
 * open, unzip or download them. Arguments passed to newInstance provide the archive path, the
 * sub-path and the identity fields. startLoader then queries a database URI built from the archive
 * path plus the current sub-path and feeds the resulting cursor to the adapter. A folder tap goes
 * through a guide dialog activity, and a new level is pushed onto the path and page stacks only
 * after that activity reports success; backToParent pops levels and reloads. Multi-select builds
 * unzip or download parameters for the host UnzipFileListActivity, and single-file results from
 * OpenUnzipFileViewModel are routed by file type in openFileWithLocal.
 */
package com.cyviren.compass.unzip.activity;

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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.db.unzip.UpsertDownloadDbHelper;
import com.jaldevel.drive.kernel.architecture.db.cursor.DbCursorLoader;
import com.jaldevel.drive.kernel.architecture.db.cursor.ModelCursor;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.extension.FragmentViewModelKt;
import com.cyviren.compass.files.safebox.SafeBoxFileDTOKt;
import com.cyviren.compass.preview.image.PreviewBeanLoaderParams;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.ui.dialog.CommonDialog;
import com.cyviren.compass.ui.manager.DialogCtrListener;
import com.cyviren.compass.ui.widget.BaseFragment;
import com.cyviren.compass.ui.widget.EmptyView;
import com.cyviren.compass.ui.widget.PullWidgetListView;
import com.cyviren.compass.ui.widget.titlebar.AbstractTitleBar;
import com.cyviren.compass.ui.widget.titlebar.GeneralTitleBar;
import com.cyviren.compass.unzip.guide.UnzipGuideParams;
import com.cyviren.compass.unzip.model.UnzipFileBean;
import com.cyviren.compass.unzip.presenter.UnzipFileListAdapter;
import com.cyviren.compass.unzip.presenter.UnzipTaskManager;
import com.cyviren.compass.unzip.viewmodel.OpenUnzipFileViewModel;
import com.cyviren.compass.util.FileSizeFormatter;

import cloudfile.sort.CloudFileSortHelper;
import task.core.android.common.base.monitor.TaskMonitor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Stack;

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;

/**
 * Serves as its own click listener, loader callback and adapter selection listener, so UI events
 * and loader results all come back into the fields below. It needs a BaseActivity host for the
 * title bar, and backToParent and onLoadFinished cast the host straight to UnzipFileListActivity.
 */
public class UnzipFileListFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<ModelCursor<CloudFile>>,
        UnzipFileListAdapter.OnArticleSelectedListener, AdapterView.OnItemLongClickListener {
    public static final String TAG = "UnzipFileListFragment";
    /**
     * Seed for the bundle key built in the static block; changing it changes the key string, but
     * startLoader and onCreateLoader still agree because both read EXTRA_URI.
     */
    private static String uriSchemeSeed = "udiab";

    /**
     * Bundle key for the loader URI. startLoader writes it and onCreateLoader reads it, so the two
     * always match whatever value the static block computes.
     */
    protected static String EXTRA_URI;

    private static final int REQUEST_CODE_GET_LIST = 100;
    private static final int REQUEST_CODE_SET_PATH_ALL = 101;
    private static final int REQUEST_CODE_SET_PATH_SAVE = 102;
    private static final int REQUEST_CODE_DOWNLOAD = 103;
    private static final int REQUEST_CODE_PREVIEW = 104;
    private static final int REQUEST_CODE_UNZIP = 105;
    /**
     * Milliseconds between cursor reloads, so a burst of database changes is collapsed into at
     * most one refresh per interval.
     */
    private static final int UPDATE_THROTTLE = 500;
    private UnzipFileListAdapter mAdapter;
    private EmptyView mBodyEmptyView;
    private PullWidgetListView mListView;
    private String mPath;
    private String mExtra;
    private String mSubPath;
    private String mFsid;
    private long mPrimaryId;
    private long mUk;
    private String mProduct;
    private int mType;
    /**
     * Sub-paths of every level opened so far, root first, with the level on screen on top.
     * mSubPath runs ahead of the top only while a folder open is waiting on the guide dialog.
     */
    private Stack<String> mPathStack;
    /**
     * Page index saved for each level; startLoader(false) pushes it alongside mPathStack and
     * startLoader(true) pops it.
     */
    private Stack<Integer> mPageStack;
    /**
     * Mirrors the list's choice mode. setChoiceMode keeps the two in step, and most click handlers
     * branch on this value.
     */
    private int mChoiceMode = AbsListView.CHOICE_MODE_NONE;
    private Button mBtnDownload;
    private Button mBtnSaveCurrent;
    private Button mBtnSaveOther;
    private OpenUnzipFileViewModel mViewModel;
    private String mFileMd5;
    private LinearLayout mEditBarView;
    private Bundle mBundle;
    private String mPassword;
    private int mPage = 0;
    private CloudFile mCloudFile;
    private String mCurrentPath;
    /**
     * True when the current directory lies inside the safe box. It then disables saving elsewhere
     * and blocks downloading a selection that contains folders.
     */
    private boolean isInSafeBoxDir;

    static {
        // The key is built once, at class load, from a reversed slice of the seed wrapped in a
        // fixed prefix and suffix; this class only needs the result to be the same on both sides.
        String scheme = uriSchemeSeed;
        String radical = TextUtils.getReverse(scheme, 0, scheme.length() - 1).toString();
        EXTRA_URI = "com." + radical + ".netdisk" + ".EXTRA_URI";
    }

    /**
     * Sets the bottom-bar buttons as the bar appears. While the host reports a running task,
     * download and both save buttons are disabled; in the safe box, download also requires that no
     * folder is selected.
     */
    private void checkEditEnable() {
        if (getActivity() instanceof UnzipFileListActivity) {
            boolean isInTask = ((UnzipFileListActivity) getActivity()).isInTask();
            if (isInSafeBoxDir) {
                boolean selectFold = mAdapter.isSelectFold();
                mBtnDownload.setEnabled(!isInTask && !selectFold);
            } else {
                mBtnDownload.setEnabled(!isInTask);
            }
            mBtnSaveOther.setEnabled(!isInTask);
            mBtnSaveCurrent.setEnabled(!isInTask);
        }
        mBtnSaveOther.setEnabled(!isInSafeBoxDir);
    }

    /**
     * Does not list the folder itself: it asks the guide dialog activity for the listing with mode
     * GET_LIST, and onActivityResult loads it only on success. If the activity is gone it returns,
     * leaving mSubPath already advanced by the caller.
     */
    private void clickDirctory(String path, String subPath, long size) {
        if (getActivity() == null || getActivity().isDestroyed()) {
            return;
        }
        UnzipGuideParams builder = createIntentBuilder(3);
        builder.setPath(path);
        builder.setSubPath(subPath);
        builder.setSize(size);
        builder.setFileMd5(mFileMd5);
        builder.setCloudFile(mCloudFile);
        builder.setMode(REQUEST_CODE_GET_LIST);
        BusinessUnzipGuideDialogActivity.Companion.start(getActivity(), builder);
    }

    /**
     * Reads the target folder and sub-paths returned by a preview request and opens the first
     * sub-path joined under that folder, so the list must hold at least one entry. For example,
     * target "/out" and first sub-path "/a/b.txt" give "/out/a/b.txt".
     */
    private void copyAndDownloadPreviewFile(Intent data) {
        ArrayList<String> extraSubPaths = data.getStringArrayListExtra("extra_key_subpaths");
        String extraToPath = data.getStringExtra("extra_key_topath");
        String zipFileDirPath = extraToPath + extraSubPaths.get(0);
        String filePath = zipFileDirPath;
        String logMessage = "downloadItem filePath: " + filePath;
        mViewModel.openFile(filePath, extraToPath, extraSubPaths, false);
    }

    /**
     * Turns the current selection into full archive sub-paths and then leaves multi-select. The
     * paths are collected first because setChoiceMode(NONE) resets the adapter's select map. At
     * the root the sub-path contributes nothing, so "a.txt" becomes separator + "a.txt"; inside
     * "/docs" it becomes "/docs" + separator + "a.txt".
     */
    private UnzipGuideParams createUnzipBuilderWithSelected(int type) {
        Collection<UnzipFileListAdapter.SelectedFile> downloadList = mAdapter.getSelectValuesList();
        String logMessage = " downloadZipFiles list: " + downloadList.size();
        ArrayList<String> subPathList = new ArrayList<>();
        for (UnzipFileListAdapter.SelectedFile selectedFile : downloadList) {
            subPathList.add((mSubPath.equals(PathUtils.PATH_SEPARATOR) ? "" : mSubPath) +
                    PathUtils.PATH_SEPARATOR + selectedFile.fileName);
        }
        setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        updateTitleBar();
        setBottomBar();

        UnzipGuideParams builder = createIntentBuilder(type);
        builder.setPath(mPath);
        builder.setSubPaths(subPathList);
        return builder;
    }

    /**
     * Current moment formatted as yyyyMMddHHmmss in the default time zone. Folders named from it
     * therefore differ for requests made in different seconds.
     */
    private String getStringToday() {

        Date currentTime = new Date();


        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");

        String stringDate = formatter.format(currentTime);
        return stringDate;
    }

    /**
     * Requires the host to be a BaseActivity; updateTitleBar guards against a null title bar.
     */
    private GeneralTitleBar getTitleBar() {
        return ((BaseActivity) getActivity()).getTitleBar();
    }

    /**
     * Called before any action that starts work. When the task monitor reports "running" it shows
     * a toast, and the caller must stop.
     */
    private boolean hasRunningTask() {
        TaskMonitor taskMonitor = new TaskMonitor();
        String status = taskMonitor.getTaskStatus();
        if ("running".equals(status)) {
            ToastUtils.showToast(R.string.memory_downloading);
            return true;
        }
        return false;
    }

    private void initBottomBar() {
        mEditBarView = (LinearLayout) findViewById(R.id.sharefile_bottom_actionbar);
        mBtnDownload = ((Button) findViewById(R.id.btn_to_download));
        mBtnSaveCurrent = ((Button) findViewById(R.id.btn_save_current));
        mBtnSaveOther = ((Button) findViewById(R.id.btn_save_other));
        mBtnDownload.setOnClickListener(this);
        mBtnSaveCurrent.setOnClickListener(this);
        mBtnSaveOther.setOnClickListener(this);
    }

    /**
     * Pull-to-refresh is off; list content arrives only through the loader.
     */
    private void initListener() {
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setIsRefreshable(false);
        mListView.changeLottieView();
        mListView.setSelection(0);
    }

    /**
     * The stacks are created before the null-arguments check, so navigation code never meets null
     * stacks. The identity fields read here are later copied into every UnzipGuideParams by
     * createIntentBuilder.
     */
    private void initParam() {
        mPathStack = new Stack<>();
        mPageStack = new Stack<>();
        mBundle = this.getArguments();
        if (mBundle == null) {
            return;
        }
        mPath = mBundle.getString("extra_key_path");
        mType = mBundle.getInt("extra_key_activity_type");
        mSubPath = mBundle.getString("extra_key_subpath");
        mProduct = mBundle.getString("extra_key_product");
        mFsid = mBundle.getString("extra_key_fsid");
        mPrimaryId = mBundle.getLong("extra_key_primaryid", 0);
        mUk = mBundle.getLong("extra_key_uk", 0);
        mExtra = mBundle.getString("extra_key_extra");
        mFileMd5 = mBundle.getString("extra_key_file_md5");
        mPassword = mBundle.getString("extra_key_password");
        mCloudFile = mBundle.getParcelable("extra_key_cloud_file");
        mCurrentPath = mBundle.getString("extra_key_current_dir");
        // Safe-box mode is derived from the current-directory argument, so that argument has to be
        // present whenever arguments are given.
        isInSafeBoxDir = mCurrentPath.contains("/_pcs_.safebox");
        String logMessage = "path: " + mPath + " mSubPath: " + mSubPath +
                " mType: " + mType + " md5: " + mFileMd5;

    }

    /**
     * The adapter is built with mType, so initParam must run first. The list starts with no choice
     * mode, matching the initial value of mChoiceMode.
     */
    private void initView(LayoutInflater inflater, ViewGroup container) {
        mLayoutView = inflater.inflate(R.layout.fragment_unzip_filelist_layout, container, false);
        mBodyEmptyView = (EmptyView) findViewById(R.id.empty_view);
        mListView = (PullWidgetListView) mLayoutView.findViewById(R.id.listview);
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        mAdapter = new UnzipFileListAdapter(this, mListView, this, mType);
        mListView.setAdapter(mAdapter);
        initBottomBar();
        initListener();
    }

    /**
     * Each non-null open result is routed to openFileWithLocal. The observer is tied to the view's
     * lifecycle, so it stops receiving results once the view is destroyed.
     */
    private void initViewModel() {
        mViewModel = FragmentViewModelKt.getViewModel(this, OpenUnzipFileViewModel.class);
        mViewModel.getOpenResult().observe(getViewLifecycleOwner(), response -> {
            if (response != null) {
                openFileWithLocal(response);
            }
        });
    }

    /**
     * Arguments reach the fragment only through here; the caller must set the bundle keys that
     * initParam reads.
     */
    public static UnzipFileListFragment newInstance(Bundle bundle) {
        UnzipFileListFragment fragment = new UnzipFileListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Dispatches an open result. A blank name means nothing was opened: with previewFirst set, the
     * host unzips the whole request to the bean's target path; otherwise an error toast is shown.
     * Named results are routed by type: images go to the preview screen, videos with a CloudFile
     * go to the player, nested zip or rar archives open a new guide dialog, and anything else with
     * a CloudFile goes to the drive's generic opener. All other cases do nothing.
     */
    private void openFileWithLocal(UnzipFileBean bean) {
        Activity activity = getActivity();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        String filePath = bean.getName();
        if (TextUtils.isEmpty(filePath)) {
            if (!bean.isPreviewFirst()) {
                ToastUtils.showToast(R.string.unzip_toast_open_error);
                return;
            }
            UnzipGuideParams intentBuilder = createIntentBuilder(5);
            intentBuilder.setPath(mPath);
            intentBuilder.setSubPath(PathUtils.PATH_SEPARATOR);
            intentBuilder.setFileMd5(bean.getServerMd5());
            intentBuilder.setSize(bean.getSize());
            intentBuilder.setToPath(bean.getToPath());
            intentBuilder.setSubPaths(bean.getSubPaths());
            if (getActivity() instanceof UnzipFileListActivity) {
                ((UnzipFileListActivity) getActivity()).unzipFileTo(intentBuilder, true);
            }
            return;
        }
        CloudFile cloudFile = bean.getCloudFile();
        if (FileType.isImage(filePath)) {
            viewImage(bean.getParentPath(), bean.getServerPath());
        } else if (FileType.isVideo(filePath) && cloudFile != null) {
            playVideo(cloudFile);
        } else if (FileType.isZipOrRarFile(filePath)) {
            // A nested archive is opened from its own root and identified by its own server path
            // and md5, not by the outer archive's.
            UnzipGuideParams intentBuilder = createIntentBuilder(1);
            intentBuilder.setPath(bean.getServerPath());
            intentBuilder.setSubPath(PathUtils.PATH_SEPARATOR);
            intentBuilder.setFileMd5(bean.getServerMd5());
            intentBuilder.setSize(bean.getSize());
            BusinessUnzipGuideDialogActivity.Companion.start(getActivity(), intentBuilder);
            StatisticsReporter.reportEvent("vip_user_click_unzip_count");
            StatisticsReporter.reportEventWithExtra("user_click_unzip_file_type", "fileType=" + PathUtils.getFileExtension(bean.getServerPath()));
        } else if (cloudFile != null) {
            DriveContext.openFile(getActivity(), this, cloudFile, null);
        }
    }

    /**
     * position is an adapter index, already stripped of header rows by the caller.
     */
    private void selectItem(int position, String fileName, UnzipFileListAdapter.SelectedFile selectedFile) {
        mAdapter.addSelectItem(position, fileName, selectedFile);
        mAdapter.notifyDataSetChanged();
        setBottomBar();
    }

    /**
     * In multi-select every button needs a non-empty selection; in the safe box, download also
     * excludes folders and save-elsewhere stays off. Outside multi-select all three buttons are
     * enabled.
     */
    private void setBottomBar() {
        if (mChoiceMode == AbsListView.CHOICE_MODE_MULTIPLE) {
            boolean enabled = !mAdapter.getSelectMap().isEmpty();
            if (isInSafeBoxDir) {
                boolean isSelectFold = mAdapter.isSelectFold();
                mBtnDownload.setEnabled(enabled & !isSelectFold);
            } else {
                mBtnDownload.setEnabled(enabled);
            }
            mBtnSaveCurrent.setEnabled(!mAdapter.getSelectMap().isEmpty());
            mBtnSaveOther.setEnabled(!mAdapter.getSelectMap().isEmpty() && !isInSafeBoxDir);
        } else {
            mBtnDownload.setEnabled(true);
            mBtnSaveCurrent.setEnabled(true);
            mBtnSaveOther.setEnabled(true);
        }
    }

    /**
     * With isPop false a level is entered: the current sub-path and page are pushed, the page
     * resets to 0, and initLoader reuses any live loader with the same id. With isPop true the
     * saved page is popped and restartLoader forces a fresh query; mPathStack must already have
     * been popped by the caller. Ids are the hash of the lower-cased full path, e.g. mPath
     * "/x.zip" plus "/a" hashes "/x.zip/a".
     */
    private void startLoader(boolean isPop) {
        String secretKey = Account.INSTANCE.getSecretKey();
        Bundle bundle = new Bundle();
        String path = mPath + mSubPath;
        if (isPop) {
            mPage = mPageStack.pop();
        } else {
            mPathStack.push(mSubPath);
            mPageStack.push(mPage);
            mPage = 0;
        }
        String logMessage = "initLoader path: " + path;
        Uri uri = UpsertDownloadDbHelper.INSTANCE.buildFilesUri(path, secretKey);
        bundle.putParcelable(EXTRA_URI, uri);
        if (isPop) {
            getLoaderManager().restartLoader(path.toLowerCase().hashCode(), bundle, this);
        } else {
            getLoaderManager().initLoader(path.toLowerCase().hashCode(), bundle, this);
        }
    }

    /**
     * At the root the title is the archive's name without its extension; deeper levels show the
     * last segment of the sub-path.
     */
    private void updateTitle() {
        if (mSubPath.equals(PathUtils.PATH_SEPARATOR)) {
            String fileName = PathUtils.stripExtension(PathUtils.getBaseName(mPath));
            getTitleBar().setTitle(fileName);
        } else {
            getTitleBar().setTitle(PathUtils.getBaseName(mSubPath));
        }
    }

    /**
     * Checks run in order: with no levels, or at the root while the empty view shows, the screen
     * closes; multi-select is left before any navigation; at the root the screen closes. Otherwise
     * the current level is popped and mSubPath becomes the parent. The child's loader id comes
     * from the path computed before the pop. Example: stack ["/", "/a"] becomes ["/"], the loader
     * for mPath+"/a" is destroyed, and mPath+"/" is reloaded.
     */
    public void backToParent() {
        if (mPathStack.isEmpty()) {
            getActivity().finish();
            return;
        }
        if (((UnzipFileListActivity) getActivity()).isShowEmptyView() &&
                mPathStack.peek().equals(PathUtils.PATH_SEPARATOR)) {
            getActivity().finish();
            return;
        }
        if (mChoiceMode == AbsListView.CHOICE_MODE_MULTIPLE) {
            setChoiceMode(AbsListView.CHOICE_MODE_NONE);
            updateTitleBar();
            setBottomBar();

        } else {
            if (mPathStack.peek().equals(PathUtils.PATH_SEPARATOR)) {
                getActivity().finish();
            } else {
                String path = mPath + mSubPath;
                String subPath = mPathStack.pop();
                String logMessage = "mPathStack pop subPath: " + subPath;
                mSubPath = mPathStack.peek();
                destroyLoader(path);
                startLoader(true);
            }
        }
    }

    /**
     * Copies the open archive's identity (product, fsid, primary id, uk, extra, password, current
     * dir) into a fresh parameter object. Callers then add the path fields and choose the type.
     */
    public UnzipGuideParams createIntentBuilder(int type) {
        UnzipGuideParams builder = new UnzipGuideParams(type);
        builder.setProduct(mProduct);
        builder.setFsid(mFsid);
        builder.setPrimaryId(mPrimaryId);
        builder.setUk(mUk);
        builder.setExtra(mExtra);
        builder.setPassword(mPassword);
        builder.setCurrentDir(mCurrentPath);
        return builder;
    }

    /**
     * The id must be computed exactly as in startLoader, as the hash of the lower-cased path, or
     * the wrong loader is destroyed.
     */
    protected void destroyLoader(String route) {
        String logMessage = "destroyLoader path: " + route;
        int id = route.toLowerCase().hashCode();
        getLoaderManager().destroyLoader(id);
    }

    /**
     * Downloads the selection into a new folder under "Unzipped file", named after the archive
     * plus a timestamp, with the safe-box root in front when the archive lives there. A null base
     * name falls back to the whole path. Example: ".../photos.zip" gives separator + "Unzipped
     * file" + separator + "photos_" + timestamp. The selection is used only when the host is
     * UnzipFileListActivity.
     */
    public void downloadZipFiles() {
        String baseName = PathUtils.getBaseName(mPath);
        if (baseName == null) {
            baseName = mPath;
        }
        baseName = PathUtils.stripExtension(baseName);
        String toPath = PathUtils.PATH_SEPARATOR + "Unzipped file" +
                PathUtils.PATH_SEPARATOR + baseName + "_" + getStringToday();
        if (mPath.contains("/_pcs_.safebox")) {
            toPath = "/_pcs_.safebox" + toPath;
        }
        if (getActivity() instanceof UnzipFileListActivity) {
            UnzipGuideParams builder = createUnzipBuilderWithSelected(4);
            builder.setToPath(toPath);
            builder.setMode(REQUEST_CODE_DOWNLOAD);
            ((UnzipFileListActivity) getActivity()).downloadZipFile(builder);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful GET_LIST result commits the new level: startLoader(false) pushes the
        // mSubPath that onItemClick already advanced.
        if (REQUEST_CODE_GET_LIST == requestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                startLoader(false);
            } else {
                // The folder was not opened, so mSubPath returns to the folder still on screen.
                mSubPath = mPathStack.peek();
            }
        }
        if (REQUEST_CODE_DOWNLOAD == requestCode && resultCode == Activity.RESULT_OK) {
            // nothing to do after a download
        } else if (REQUEST_CODE_PREVIEW == requestCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                copyAndDownloadPreviewFile(data);
            }
        } else if (REQUEST_CODE_UNZIP == requestCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                data.getStringExtra("extra_key_topath");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every button first checks for a running task, so no new unzip or download starts while
        // one is running.
        int id = v.getId();
        final boolean isRunningTask = hasRunningTask();
        if (isRunningTask) {
            return;
        }
        if (id == R.id.btn_to_download) {
            downloadZipFiles();
        } else if (id == R.id.btn_save_current) {
            StatisticsReporter.reportEvent("user_click_unzip_to_current");
            unzipCopyFiles(true);
        } else if (id == R.id.btn_save_other) {
            StatisticsReporter.reportEvent("user_click_unzip_to_file");
            unzipCopyFiles(false);
        }
    }

    /**
     * The query comes only from the URI in args. It uses the cloud-file columns with no selection
     * or sort order, and rows are mapped by CloudFile.FACTORY.
     */
    @Override
    public Loader<ModelCursor<CloudFile>> onCreateLoader(int id, Bundle args) {
        Uri uri = args.getParcelable(EXTRA_URI);

        AsyncTaskLoader<ModelCursor<CloudFile>> loader = new DbCursorLoader<>(getContext(),
                uri,
                CloudFileContract.Query.PROJECTION,
                null,
                null,
                null, CloudFile.FACTORY);

        loader.setUpdateThrottle(UPDATE_THROTTLE);
        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: parameters before the view (the adapter needs mType), the view before the
        // loader (results fill the adapter), and the view model observer last.
        initParam();
        initView(inflater, container);
        startLoader(false);
        initViewModel();
        return mLayoutView;
    }

    /**
     * Destroys only the loader of the level on screen; loaders for parent levels are released by
     * the LoaderManager with the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        String path = mPath + mSubPath;
        destroyLoader(path);
    }

    /**
     * Column values are read from the cursor row at the clicked position. Without multi-select, a
     * folder tap advances mSubPath and asks the guide dialog for the listing. A file tap opens the
     * file through the view model, but only when no task is running, the size is within the limit
     * and the archive path is known. In multi-select the row is added to the adapter's selection
     * instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
        if (cursor == null) {
            return;
        }
        String filePath = cursor.getString(cursor.getColumnIndex("server_path"));
        String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
        boolean isDir = CloudFileContract.isDirectoryType(cursor.getInt(cursor.getColumnIndex("isdir")));
        long size = cursor.getLong(cursor.getColumnIndex("file_size"));
        String logMessage = "filePath: " + filePath + " fileName: " + fileName +
                " isDir: " + isDir + " size: " + size;
        if (mChoiceMode == AbsListView.CHOICE_MODE_NONE) {
            if (isDir) {
                // Root contributes nothing: root plus "docs" gives separator + "docs", and that
                // plus "a.txt" gives separator + "docs" + separator + "a.txt".
                mSubPath = (mSubPath.equals(PathUtils.PATH_SEPARATOR) ? "" : mSubPath) +
                        PathUtils.PATH_SEPARATOR +
                        fileName;
                clickDirctory(mPath, mSubPath, size);
                String logMessage1 = "click dir: path: " + mPath + " subPath: " + mSubPath + " size: " + size;

            } else {
                if (hasRunningTask()) {
                    return;
                }
                // An oversized file or a missing archive path only shows a non-cancelable info
                // dialog whose buttons do nothing.
                if (!UnzipTaskManager.INSTANCE.isWithinSizeLimit(size)
                        || TextUtils.isEmpty(mPath)) {
                    CommonDialog dialogBuilder = new CommonDialog();
                    String sizeLimit = FileSizeFormatter.format(52428800L);
                    dialogBuilder.showInfoDialog(getActivity(),
                            getString(R.string.unzip_preview_file_size_limit, sizeLimit),
                            getString(R.string.unzip_toast_preview_file_size_limit, sizeLimit),
                            getString(R.string.unzip_agree));
                    dialogBuilder.setDialogListener(new DialogCtrListener() {
                        @Override
                        public void onOkBtnClick() {

                        }

                        @Override
                        public void onCancelBtnClick() {

                        }
                    });
                    dialogBuilder.setDialogCancelable(false);
                    return;
                }
                ArrayList<String> subPath = new ArrayList<>();
                String path = (mSubPath.equals(PathUtils.PATH_SEPARATOR) ? "" : mSubPath) +
                        PathUtils.PATH_SEPARATOR +
                        fileName;
                subPath.add(path);
                String baseName = PathUtils.getBaseName(mPath);
                baseName = PathUtils.stripExtension(baseName);
                // The target folder uses the archive's md5 instead of a timestamp, so single files
                // from the same archive always land in the same folder. The file itself then sits
                // at toPath plus its sub-path.
                baseName = baseName + "_" + mFileMd5;
                String toPath = PathUtils.PATH_SEPARATOR + "Unzipped file" +
                        PathUtils.PATH_SEPARATOR + baseName;
                if (mPath.contains("/_pcs_.safebox")) {
                    toPath = "/_pcs_.safebox" + toPath;
                }
                String filePathToStart = toPath + path;
                String logMessage1 = "click item: path: " + mPath + " subPath: " + path + " toPath: " + toPath +
                        " toFilePath: " + filePathToStart;
                mViewModel.openFile(filePathToStart, toPath, subPath, true);
            }
        } else {
            UnzipFileListAdapter.SelectedFile selectFile = mAdapter.createFormCursor(cursor);
            // Header rows are subtracted so the index matches the adapter's cursor position.
            selectItem(position - mListView.getHeaderViewsCount(), fileName, selectFile);
        }
    }

    /**
     * Consumes every long press. In multi-select it does nothing; otherwise it adds the row to the
     * selection and does not change the choice mode itself.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (mChoiceMode == AbsListView.CHOICE_MODE_MULTIPLE) {
            return true;
        }
        Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
        if (cursor == null) {
            return true;
        }
        String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
        UnzipFileListAdapter.SelectedFile selectFile = mAdapter.createFormCursor(cursor);
        selectItem(position - mListView.getHeaderViewsCount(), fileName, selectFile);
        return true;
    }

    /**
     * A null cursor is ignored. An empty result shows the host's empty view and returns before the
     * adapter receives it, so the previous cursor stays. Otherwise the host's empty view is hidden
     * only outside multi-select, the cursor is swapped in, and in multi-select the selected count
     * is refreshed. The local empty view then covers an adapter that still reports empty.
     */
    @Override
    public void onLoadFinished(Loader<ModelCursor<CloudFile>> loader, ModelCursor<CloudFile> data) {
        if (data == null) {
            return;
        }
        updateTitle();
        if (data.getCount() == 0) {
            ((UnzipFileListActivity) getActivity()).showEmptyView();
            return;
        } else {
            if (mChoiceMode == AbsListView.CHOICE_MODE_NONE) {
                ((UnzipFileListActivity) getActivity()).hideEmptyView();
            }
            mAdapter.changeCursor(data);
            if (mChoiceMode == AbsListView.CHOICE_MODE_MULTIPLE) {
                getTitleBar().setSelectedCount(mAdapter.getSelectSize(), mAdapter.getCount());
            }
        }
        if (mAdapter.isEmpty()) {
            mListView.setVisibility(View.GONE);
            mBodyEmptyView.setVisibility(View.VISIBLE);
            mBodyEmptyView.setEmptyText(R.string.list_empty_no_unzip_file);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mBodyEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Drops the adapter's reference to the cursor once the loader resets it, so the adapter no
     * longer reads from that cursor.
     */
    @Override
    public void onLoaderReset(Loader<ModelCursor<CloudFile>> loader) {
        mAdapter.changeCursor(null);
    }

    @Override
    public void onSelectedItemChange(int fileCount, int folderCount) {
        switchToEditMode(fileCount);
        updateTitleBar();
    }

    @Override
    public void onSelectedOrDeselectAllChange(int fileCount, int folderCount) {
        updateTitleBar();
    }

    /**
     * Wraps one sub-path in a list and opens it through the view model with the final flag false.
     * It does nothing before initViewModel has run.
     */
    public void openPreviewFile(String filePath, String toPath, String subPath) {
        if (mViewModel != null) {
            ArrayList<String> subPathList = new ArrayList<>(1);
            subPathList.add(subPath);
            mViewModel.openFile(filePath, toPath, subPathList, false);
        }
    }

    /**
     * Passes the single file to the drive player as a one-item media list; it does nothing once
     * the fragment is detached.
     */
    protected void playVideo(CloudFile file) {
        ArrayList<CloudFile> allMedias = new ArrayList<>();
        allMedias.add(file);
        if (getActivity() != null) {
            DriveContext.openNormalMedia(getActivity(), allMedias);
        }
    }

    /**
     * The adapter's isSelectAll state decides which way the toggle goes; the bottom bar is then
     * updated for the new selection.
     */
    public void selectOrDeselectAll() {
        if (mAdapter.isSelectAll()) {
            mAdapter.selectOrDeselectAll(true);
        } else {
            mAdapter.selectOrDeselectAll(false);
        }
        setBottomBar();
    }

    /**
     * Returns early when the mode is unchanged, so the animation and the selection reset never
     * repeat. Entering multi-select shows the bottom bar with an animation and pads the list by
     * the toolbar height so the last rows stay above it. Leaving hides the bar and clears the
     * selection. The host's footer is shown only outside multi-select.
     */
    public void setChoiceMode(int mChoiceMode) {
        if (this.mChoiceMode == mChoiceMode) {
            return;
        }
        this.mChoiceMode = mChoiceMode;
        mListView.setChoiceMode(mChoiceMode);

        if (mChoiceMode == AbsListView.CHOICE_MODE_MULTIPLE) {
            mEditBarView.setVisibility(View.VISIBLE);
            checkEditEnable();
            mListView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.toolbar_height));
            Animation animIn = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_bar_show);
            mEditBarView.startAnimation(animIn);
        } else {
            mListView.setPadding(0, 0, 0, 0);
            mEditBarView.setVisibility(View.GONE);
            mAdapter.resetSelectMap();
        }
        if (getActivity() instanceof UnzipFileListActivity) {
            ((UnzipFileListActivity) getActivity()).showFooterView(
                    this.mChoiceMode != AbsListView.CHOICE_MODE_MULTIPLE);
        }

        updateTitleBar();
    }

    public void showListView(boolean isShow) {
        mListView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Header rows are added back because setItemChecked takes list positions, not adapter indexes.
     */
    public void switchToEditMode(int currentPos) {
        setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mListView.setItemChecked(currentPos + mListView.getHeaderViewsCount(), true);
        String logMessage = "current click position:" + currentPos;
    }

    /**
     * The selection is consumed and multi-select is left before the host sees the parameters; if
     * the host is not UnzipFileListActivity, nothing is changed.
     */
    public void unzipCopyFiles(Boolean currentTo) {
        if (getActivity() instanceof UnzipFileListActivity) {
            UnzipGuideParams builder = createUnzipBuilderWithSelected(2);
            builder.setMode(REQUEST_CODE_UNZIP);
            ((UnzipFileListActivity) getActivity()).unzipFileTo(builder, currentTo);
        }
    }

    /**
     * A missing title bar is skipped. In multi-select the title shows the selected count against
     * the adapter's total count.
     */
    public void updateTitleBar() {
        AbstractTitleBar titleBar = getTitleBar();
        if (titleBar == null) {
            return;
        }
        if (mChoiceMode == AbsListView.CHOICE_MODE_MULTIPLE) {
            titleBar.enterEditMode();
            titleBar.setSelectedCount(mAdapter.getSelectSize(), mAdapter.getCount());
        } else {
            titleBar.exitEditMode();
        }
    }

    /**
     * Builds a query for exactly the non-directory row with the given server path and opens the
     * image preview with it. Safe-box parents query the safe-box table with the access token;
     * other parents query the parent's directory listing with the secret key. Results follow the
     * cloud-file sort order.
     */
    protected void viewImage(String parentPath, String serverPath) {
        String secretKey = Account.INSTANCE.getSecretKey();
        String[] projection;
        String selection;
        String[] selectionArgs;
        Uri fileUri;
        if (parentPath.contains("/_pcs_.safebox")) {
            projection = SafeBoxFileDTOKt.getProjection();
            selection = "isdir=0 AND server_path=?";
            selectionArgs = new String[]{serverPath};
            fileUri = SafeBoxFileDTOKt.buildUri(Account.INSTANCE.getAccessToken());
        } else {
            projection = CloudFileContract.Query.PROJECTION;
            selection = "isdir=0 AND server_path=?";
            selectionArgs = new String[]{serverPath};
            fileUri = CloudFileContract.FilesContract.getDirectoryFilesListUri(parentPath, secretKey);
        }
        String logMessage = "viewImage::selection = " + selection + " arg: " + serverPath;
        PreviewBeanLoaderParams param = new PreviewBeanLoaderParams(fileUri,
                projection, selection, selectionArgs,
                new CloudFileSortHelper().getSortOrder(),
                0,
                4);
        if (parentPath.contains("/_pcs_.safebox")) {
            param.type = 8;
        }
        param.hideViewPosition = 272;
        DriveContext.openImagePreviewActivity1(getActivity(), param, null, null);
    }
}
