/*
 * Lets the user pick a folder and hands it back to the caller as a URI. initView wires the title
 * bar and the confirm button, reads the starting directory from the intent extras, then adds a
 * SingleSelectionSdcardFileFragment whose arguments carry the intent extras plus a from-type of 1.
 * The fragment reports directory changes through onShowDirectoryChanged, and onListRadioBtnClick
 * selects a row by position. Both paths end in setSelectAndRighButtonEnabled, which recomputes
 * whether confirming is allowed and whether the path label or the button bar is shown. Confirming
 * returns the selected row, or the shown directory when the list is empty, and finishes; back
 * presses go to the fragment.
 */
package com.cyviren.compass.files.ui.localfile.selectpath;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valnetec.drive.R;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.jaldevel.drive.kernel.system.device.storage.CacheDirProvider;
import com.jaldevel.drive.kernel.platform.storage.volume.StoragePathProvider;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceDisplayUtils;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.localfile.model.FileItem;
import com.cyviren.compass.ui.widget.titlebar.GeneralTitleBar;
import com.cyviren.compass.ui.widget.titlebar.ICommonTitleBarClickListener;

public class DownloadPathPickActivity extends BaseActivity
        implements View.OnClickListener, ICommonTitleBarClickListener,
        SingleSelectionSdcardFileFragment.ShowDirectoryListener {

    private static final String TAG = "DownloadPathPickActivity";

    /**
     * Created in initFragment, so every method that reads it assumes initView has already run.
     */
    private SingleSelectionSdcardFileFragment mContainerFragment;
    private Button                            mSelectOkBtn;
    /**
     * Starting directory from the "current_directory" extra, set once in initByIntent and later
     * compared with the cache directory and the storage roots.
     */
    private String                            mCurrentDirectory;
    /**
     * The initializer runs before mCurrentDirectory is ever assigned, so this starts null and only
     * gets a value from onShowDirectoryChanged.
     */
    private String                            mSelectPath = mCurrentDirectory;
    private TextView                          mCurrentPath;
    private FrameLayout                       mCurrentPathLayout;

    /**
     * The listener is registered before the transaction is committed, so any callback the fragment
     * makes once attached reaches this activity.
     */
    private void initFragment() {
        Intent intent = getIntent();
        if (intent != null) {
            // 根据Intent中的参数配置Fragment
            Bundle argu = intent.getExtras();
            if (argu == null) {
                // Intent中没有参数时使用空的Bundle
                argu = new Bundle();
            }
            // The adapter reads this same key, and with value 1 it highlights the row matching the
            // current directory while nothing is selected.
            argu.putInt("com.jaldevel.drive.ui.localfile.test.SingleSelectionSdcardFileFragment.EXTRA_TYPE_FROM",
                    1);
            mContainerFragment = SingleSelectionSdcardFileFragment.newInstance(argu);
        } else {
            // Without an intent the fragment gets no arguments, so the from-type flag is absent.
            mContainerFragment = new SingleSelectionSdcardFileFragment();
        }

        mContainerFragment.setOnShowDirectoryChangedListener(this);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, mContainerFragment);
        fragmentTransaction.commit();
    }

    /**
     * An empty listing with a known directory means the directory itself is the answer. For
     * example, entering an empty folder reports its path through onShowDirectoryChanged, and
     * confirming returns that path. If neither gives an item, nothing happens and the activity
     * stays open.
     */
    private void onButtonSelectOkClicked() {
        FileItem selectItem;
        SingleSelectionSdcardFileAdapter adapter = mContainerFragment.getAdapter();
        if (adapter.isEmpty() && (!TextUtils.isEmpty(mSelectPath))) {
            selectItem = new FileItem(mSelectPath);
        } else {
            selectItem = adapter.getCurrentSelectedItem();
        }
        if (selectItem == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setData(PathUtils.pathToUri(selectItem.getFilePath()));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * String.replace swaps every occurrence of the root, not only the prefix. For example, a
     * directory under the primary root becomes the root's display name followed by the rest of the
     * path. When no root matches, or the directory is null, the raw value is formatted.
     */
    private void showCurrentView(boolean isShow) {
        if (isShow) {
            String currentDirectory = mCurrentDirectory;
            StoragePathProvider mStoragePathProvider = StoragePathProvider.getInstance(getContext());
            String primaryStoragePath = mStoragePathProvider.getDefaultStoragePath();
            String secondStoragePath = mStoragePathProvider.getSecondStoragePath();

            // mCurrentDirectory may be null here, and then no root is matched. The primary root is
            // tried first, so its display name wins when both roots match.
            if (mCurrentDirectory != null && primaryStoragePath != null
                    && mCurrentDirectory.startsWith(primaryStoragePath)) {
                String internalStorageName = PathUtils.getStorageDisplayName(primaryStoragePath);
                currentDirectory = mCurrentDirectory.replace(primaryStoragePath, internalStorageName);
            } else if (mCurrentDirectory != null && secondStoragePath != null
                    && mCurrentDirectory.startsWith(secondStoragePath)) {
                String externalStorageName = PathUtils.getStorageDisplayName(secondStoragePath);
                currentDirectory = mCurrentDirectory.replace(secondStoragePath, externalStorageName);
            }

            String currentPathName = null;
            // The cast requires the label's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCurrentPath.getLayoutParams();
            // Landscape and portrait use different format strings and bottom margins of 30dp and
            // 150dp. For any other orientation value the text is set to null and the margins stay
            // as they were.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                currentPathName = getResources().getString(2132280040, currentDirectory);
                lp.setMargins(0, 0, 0, DeviceDisplayUtils.dip2px(getApplicationContext(), 30f));
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                currentPathName = getResources().getString(2132280039, currentDirectory);
                lp.setMargins(0, 0, 0, DeviceDisplayUtils.dip2px(getApplicationContext(), 150f));
            }
            mCurrentPath.setLayoutParams(lp);
            mCurrentPath.setText(currentPathName);
            mCurrentPath.setVisibility(View.VISIBLE);
        } else {
            mCurrentPath.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after mSelectOkBtn and mTitleBar are assigned, which is why initView calls it only
     * after finding its views.
     */
    protected void initByIntent() {

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (intent != null && bundle != null) {
            mCurrentDirectory = bundle.getString("current_directory");
        }

        mSelectOkBtn.setText(2132279648);
        mTitleBar.setTitleText(2132282249);
    }

    @Override
    protected void initView() {
        if (mTitleBar == null) {
            mTitleBar = new GeneralTitleBar(DownloadPathPickActivity.this);
        }
        mTitleBar.setTitleBarClickListener(this);
        mSelectOkBtn = findViewById(R.id.bottom_btn);
        mSelectOkBtn.setOnClickListener(this);
        // Disabled until setSelectAndRighButtonEnabled finds a selection or an acceptable empty
        // folder.
        mSelectOkBtn.setEnabled(false);

        mCurrentPath = findViewById(R.id.currentPath);
        mCurrentPathLayout = findViewById(R.id.bottom_btn_layout);

        initByIntent();

        initFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.select_file_path_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Window features must be requested before content is set, so this precedes
            // super.onCreate.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Throwables from setup go to GaeaExceptionCatcher instead of propagating; the other
            // lifecycle overrides below follow the same pattern.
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
    public void onBackButtonClicked() {
        onBackPressed();
    }

    /**
     * Back never reaches super.onBackPressed here, so leaving the screen depends entirely on what
     * the fragment does.
     */
    @Override
    public void onBackPressed() {
        mContainerFragment.onBackKeyPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bottom_btn:
                onButtonSelectOkClicked();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRightButtonClicked(View v) {

    }

    /**
     * An invalid position throws CursorIndexOutOfBoundsException, which is treated the same as a
     * null item: no selection and no refresh.
     */
    public void onListRadioBtnClick(final int pos) {
        FileItem item = null;
        try {
            item = mContainerFragment.getAdapter().getFileAtPosition(pos);
        } catch (CursorIndexOutOfBoundsException e) {
            // 位置无效时不做选择
        }
        if (item == null) {
            return;
        }
        mContainerFragment.selectCurrentItem(pos);
        setSelectAndRighButtonEnabled();
    }

    @Override
    public void onShowDirectoryChanged(String newDirectory) {
        // The reported directory becomes the fallback result when the listing is empty.
        mSelectPath = newDirectory;
        setSelectAndRighButtonEnabled();
    }

    /**
     * Enabled when a row is selected, or when the folder is empty and the starting directory is
     * not the cache directory. For example, an empty listing whose mCurrentDirectory equals the
     * cache path leaves the button disabled. The cache check uses the starting directory, not the
     * one the fragment reported.
     */
    public void setSelectAndRighButtonEnabled() {
        SingleSelectionSdcardFileAdapter adapter = mContainerFragment.getAdapter();
        boolean isItemSelected = (adapter.getCurrentSelectedPosition() >= 0);
        boolean isEmptyFolder = adapter.isEmpty();
        boolean isInCacheDir = CacheDirProvider.getCacheDirPath().equals(mCurrentDirectory);

        boolean isEnable = isItemSelected || (isEmptyFolder && !isInCacheDir);
        mSelectOkBtn.setEnabled(isEnable);
        // With two storages at the root level, the path label takes the place of the button bar.
        if (mContainerFragment.isDoubleSdcard() && mContainerFragment.isRootDir()) {
            showCurrentView(true);
            mCurrentPathLayout.setVisibility(View.GONE);
        } else {
            showCurrentView(false);
            mCurrentPathLayout.setVisibility(View.VISIBLE);
        }
    }
}
