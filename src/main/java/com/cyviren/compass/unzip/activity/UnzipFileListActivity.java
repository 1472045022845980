/*
 * Shows the entries of an archive through a list fragment and lets the user extract it to the
 * current directory or to a chosen folder. The static starter packs the arguments into a Bundle,
 * and initView reads them back, builds the title bar, adds the list fragment and wires the two
 * footer buttons. Each extraction request fills a UnzipGuideParams object (mUnzipBuilder), sets
 * its destination and adds a progress fragment. Only one progress fragment is kept, and a new
 * request is dropped while the current one cannot be removed. Folder-picker results come back
 * through onActivityResult, and every other result is forwarded to the list fragment.
 */
package com.cyviren.compass.unzip.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.ui.widget.EmptyView;
import com.cyviren.compass.ui.widget.titlebar.ICommonTitleBarClickListener;
import com.cyviren.compass.ui.widget.titlebar.ITitleBarSelectedModeListener;
import com.cyviren.compass.ui.widget.titlebar.GeneralTitleBar;
import com.cyviren.compass.unzip.guide.UnzipGuideParams;

import java.util.ArrayList;

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;

public class UnzipFileListActivity extends BaseActivity implements ICommonTitleBarClickListener,
        ITitleBarSelectedModeListener, View.OnClickListener {
    /**
     * Passed to the folder picker as the name of an extra; onActivityResult reads that extra to
     * learn which extra holds the chosen CloudFile.
     */
    private static final String DATA_KEY = "data_key";
    private static final String TAG = "UnzipFileListActivity";
    private EmptyView mBodyEmptyView;
    private String mPath;
    private Bundle mBundle;
    private UnzipFileListFragment mUnzipFileListFragment;
    private UnzipGuideParams mUnzipBuilder;
    /**
     * Replaced in initData by the "extra_key_current_dir" extra; it is the destination for
     * extraction to the current directory.
     */
    private String mCurrentPath = "/";

    private View mFooterView;

    /**
     * Lets onActivityResult tell folder-picker results apart from results meant for the list
     * fragment.
     */
    private static final int REQUEST_PICK_DIRECTORY = 153;

    /**
     * Holds at most one progress fragment; removeProgressFragment sets it back to null.
     */
    private UnzipProgressFragment mProgressFragment;

    /**
     * Creates and stores a fragment when none is held, or when the held one reports isCanRemove,
     * in which case the old one is removed first. Returns null while the held one still cannot be
     * removed, and callers add the fragment only when the result is non-null. So a second tap
     * during a running task does nothing.
     */
    private UnzipProgressFragment createProgressFragment(final UnzipGuideParams builder) {
        if (mProgressFragment == null) {
            mProgressFragment = UnzipProgressFragment.Companion.newInstance(builder);
            return mProgressFragment;
        } else if (mProgressFragment.isCanRemove()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(mProgressFragment)
                    .commitAllowingStateLoss();
            mProgressFragment = UnzipProgressFragment.Companion.newInstance(builder);
            return mProgressFragment;
        }
        return null;
    }

    /**
     * Must run before initTitle and initListFragment, because both read mBundle.
     */
    private void initData() {
        mBundle = getIntent().getExtras();
        mPath = mBundle.getString("extra_key_path");
        String subPath = mBundle.getString("extra_key_subpath");
        int mType = mBundle.getInt("extra_key_activity_type");
        String message = "path: " + mPath + " mType: " + mType + " subPath: " + subPath;
        mCurrentPath = mBundle.getString("extra_key_current_dir");
    }

    private void initEmptyAndLoadingPage() {
        mBodyEmptyView = findViewById(R.id.empty_view);
    }

    private void initListFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        mUnzipFileListFragment = UnzipFileListFragment.newInstance(mBundle);
        // The tag is how onActivityResult finds this fragment to forward results to it.
        ft.add(R.id.content_framelayout, mUnzipFileListFragment, "UnzipFileListFragment");
        ft.commitAllowingStateLoss();
    }

    private void initTitle() {
        // A title bar is created here only when the base class has not set one already.
        if (mTitleBar == null) {
            mTitleBar = new GeneralTitleBar(this);
        }
        mTitleBar.setBackLayoutVisible(true);
        mTitleBar.setSelectedModeListener(this);
        mTitleBar.setTopTitleBarClickListener(this);

        //设置标题
        String path = mBundle.getString("extra_key_path");
        // The middle title is set only when the formatted path is non-null, and it shows just the
        // last name in the path.
        path = PathUtils.formatPath(path);
        if (path != null) {
            String fileName = PathUtils.getFileName(path);
            mTitleBar.setMiddleTitle(fileName);
        }

        mTitleBar.setRightLayoutVisible(false);
    }

    /**
     * Gets params from the list fragment with a fixed mode argument. It then sets an empty
     * sub-path list and the archive path. An empty but non-null list still passes unzipCopyEnable.
     */
    private void initUnzipAllBuilder() {
        mUnzipBuilder = mUnzipFileListFragment.createIntentBuilder(2);
        ArrayList<String> list = new ArrayList<>();
        mUnzipBuilder.setSubPaths(list);
        mUnzipBuilder.setPath(mPath);
    }

    private void selectFolder() {
        CloudFile parentCloudFile = new CloudFile("/");
        // For paths containing "/_pcs_.safebox" the picker is skipped and extraction goes straight
        // to the current directory, matching the disabled button in initView.
        if (mCurrentPath.contains("/_pcs_.safebox")){
            unzipFileTo(mCurrentPath);
        } else {
            // The picker starts at the root "/", and its result arrives in onActivityResult under
            // REQUEST_PICK_DIRECTORY.
            DriveContext.openSelectorFolder(this, parentCloudFile, REQUEST_PICK_DIRECTORY, DATA_KEY);
        }
    }

    public static void startUnzipFileListActivity(final Context context,
                                                  final String path,
                                                  final String subPath,
                                                  int type,
                                                  final String product,
                                                  final String fsId,
                                                  final long primaryId,
                                                  final long uk,
                                                  final String extra,
                                                  final String fileMd5,
                                                  final String password,
                                                  @Nullable final CloudFile cloudFileSource,
                                                  String current) {
        // Every argument goes under a fixed "extra_key_*" key. initData and the list fragment read
        // them back by the same names.
        Intent intent = new Intent(context, UnzipFileListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("extra_key_path", path);
        bundle.putString("extra_key_subpath", subPath);
        bundle.putInt("extra_key_activity_type", type);
        bundle.putString("extra_key_product", product);
        bundle.putString("extra_key_fsid", fsId);
        bundle.putLong("extra_key_primaryid", primaryId);
        bundle.putLong("extra_key_uk", uk);
        bundle.putString("extra_key_extra", extra);
        bundle.putString("extra_key_file_md5", fileMd5);
        bundle.putString("extra_key_password", password);
        bundle.putParcelable("extra_key_cloud_file", cloudFileSource);
        bundle.putString("extra_key_current_dir", current);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Requires a non-null builder, a non-empty archive path and a non-null sub-path list. An empty
     * list is accepted.
     */
    private boolean unzipCopyEnable(final UnzipGuideParams builder) {
        if (builder == null
                || TextUtils.isEmpty(builder.getPath())
                || builder.getSubPaths() == null) {
            return false;
        }
        return true;
    }

    /**
     * Adds the progress fragment for the given params as they are, without the validation or
     * destination step that unzipFileTo performs.
     */
    public void downloadZipFile(final UnzipGuideParams builder) {
        if (createProgressFragment(builder) != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.unzip_progress, mProgressFragment, "unzipProgress")
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void finish() {
        // The caller always receives RESULT_OK, including when the screen closes through back
        // navigation.
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * Empty view, list and footer are toggled together. It relies on initView having set
     * mFooterView and on initListFragment having created the fragment.
     */
    public void hideEmptyView() {
        mBodyEmptyView.setVisibility(View.GONE);
        mUnzipFileListFragment.showListView(true);
        mFooterView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initView() {
        mFooterView = findViewById(R.id.ll_bottom_tools);
        findViewById(R.id.btn_unzip_current).setOnClickListener(this);
        findViewById(R.id.btn_unzip_other).setOnClickListener(this);

        // Order matters: initData fills mBundle and mCurrentPath before the title, the list
        // fragment and the safebox check read them.
        initData();
        initTitle();
        initListFragment();
        initEmptyAndLoadingPage();
        if (mCurrentPath.contains("/_pcs_.safebox")){
            findViewById(R.id.btn_unzip_other).setEnabled(false);
        }
    }

    /**
     * True only when a progress fragment exists and still reports that it cannot be removed.
     */
    public boolean isInTask() {
        if (mProgressFragment == null) {
            return false;
        }
        return !mProgressFragment.isCanRemove();
    }

    public boolean isShowEmptyView() {
        return mBodyEmptyView.isShown();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // A cancelled folder listing comes back without data; the list fragment still needs it
            // to step mSubPath back, so only the picker result requires data.
            if (data == null && requestCode == REQUEST_PICK_DIRECTORY) {
                return;
            }
            if (requestCode == REQUEST_PICK_DIRECTORY && resultCode == RESULT_OK) {
                // The lookup has two steps: the DATA_KEY extra holds a name, and the CloudFile is
                // stored under that name.
                CloudFile cloudFile = (CloudFile) data.getParcelableExtra(data.getStringExtra(DATA_KEY));
                if (cloudFile != null) {
                    unzipFileTo(cloudFile.path);
                }
            } else {
                // Results other than a successful pick go to the list fragment found by its tag. A
                // cancelled pick with data also ends up here.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("UnzipFileListFragment");
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                    return;
                }
            }
        } catch (Throwable e) {
            // Any failure, including a ClassCastException from the cast above, goes to the crash
            // handler instead of ending the activity.
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    public void onBackButtonClicked() {
        // The list fragment handles back as navigation to the parent level. The screen finishes
        // directly only when no fragment was created.
        if (mUnzipFileListFragment != null) {
            mUnzipFileListFragment.backToParent();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (mUnzipFileListFragment != null) {
            mUnzipFileListFragment.backToParent();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCancelClick() {
        if (mUnzipFileListFragment != null) {
            mUnzipFileListFragment.backToParent();
        }
    }

    @Override
    public void onClick(final View v) {
        // Fresh whole-archive params are built on every click. This replaces any params that the
        // public unzipFileTo stored earlier.
        initUnzipAllBuilder();
        if (v.getId() == R.id.btn_unzip_current) {
            unzipFileTo(mCurrentPath);
            StatisticsReporter.reportEvent("user_click_unzip_to_current");
        } else if (v.getId() == R.id.btn_unzip_other) {
            selectFolder();
            StatisticsReporter.reportEvent("user_click_unzip_to_file");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // With no extras the activity finishes before super.onCreate, because initData reads
            // the Bundle without null checks.
            if (getIntent() == null || getIntent().getExtras() == null) {
                finish();
                return;
            }
            super.onCreate(savedInstanceState);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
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
    public void onRightButtonClicked(final View v) {
    }

    @Override
    public void onSelectAllClick() {
        if (mUnzipFileListFragment != null) {
            mUnzipFileListFragment.selectOrDeselectAll();
        }
    }

    public void openPreviewFile(String serverPath, String fileName, String md5) {
        if (mUnzipFileListFragment != null) {
            mUnzipFileListFragment.openPreviewFile(serverPath, fileName, md5);
        }
    }

    /**
     * Removes both the held instance and any fragment still tagged "unzipProgress". It then clears
     * the field, so the next createProgressFragment always builds a new fragment.
     */
    public void removeProgressFragment() {
        FragmentManager fm = getSupportFragmentManager();
        if (mProgressFragment != null && mProgressFragment.isAdded()) {
            fm.beginTransaction().remove(mProgressFragment).commitAllowingStateLoss();
        }
        Fragment fragment = fm.findFragmentByTag("unzipProgress");
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        mProgressFragment = null;
    }

    public void showEmptyView() {
        // Shown when the opened directory of the archive has no entries. The footer buttons are
        // hidden with the list.
        mBodyEmptyView.setEmptyText(R.string.empty_view_unzip_dir_empty);
        mBodyEmptyView.setVisibility(View.VISIBLE);
        mFooterView.setVisibility(View.GONE);
        mUnzipFileListFragment.showListView(false);
    }

    public void showFooterView(boolean show) {
        if (show) {
            mFooterView.setVisibility(View.VISIBLE);
        } else {
            mFooterView.setVisibility(View.GONE);
        }
    }

    /**
     * The destination is chosen in this order: the builder's own toPath if non-empty, then the
     * current directory if the flag is true, otherwise the folder picker. For example, with toPath
     * empty and a false flag, selectFolder runs. In the safebox case selectFolder still falls back
     * to the current directory.
     */
    public void unzipFileTo(final UnzipGuideParams builder, Boolean isUnzipToCurrentDir) {
        if (builder == null) {
            return;
        }
        mUnzipBuilder = builder;
        if (!TextUtils.isEmpty(mUnzipBuilder.getToPath())) {
            unzipFileTo(mUnzipBuilder.getToPath());
        } else if (isUnzipToCurrentDir) {
            unzipFileTo(mCurrentPath);
        } else {
            selectFolder();
        }
    }

    /**
     * Stops silently when the stored params fail unzipCopyEnable. Otherwise it sets the
     * destination and adds the progress fragment into R.id.unzip_progress under the
     * "unzipProgress" tag, which removeProgressFragment looks up.
     */
    private void unzipFileTo(String toPath) {
        if (!unzipCopyEnable(mUnzipBuilder)) {
            return;
        }
        mUnzipBuilder.setToPath(toPath);
        if (createProgressFragment(mUnzipBuilder) != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.unzip_progress, mProgressFragment, "unzipProgress")
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain the ids used above: the content frame, the empty view, the
        // progress container, the footer and both buttons.
        return R.layout.activity_unzip_filelist_layout;
    }
}
