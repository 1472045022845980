/*
 * Screen for choosing a local directory, which returns the choice to the caller as a result Uri.
 * initView wires the confirm button, disabled at first, reads the starting directory from the
 * intent and adds a SingleSelectionSdcardFileFragment marked with source type 1. The fragment
 * reports each directory it shows through onShowDirectoryChanged, and onListRadioBtnClick selects
 * a row; both then recompute whether confirm is enabled and which path display is shown. On
 * confirm, the selected row is returned, or the shown directory itself when the list is empty.
 * Lifecycle calls to the base class are wrapped so any Throwable goes to the crash handler.
 */
package com.jaldevel.drive.files.ui.localfile.selectpath;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.R;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.kernel.android.util.AndroidFileUtils.FileNameUtils;
import com.jaldevel.drive.kernel.android.util.StorageUtils.BackupAvailabilityChecker;
import com.jaldevel.drive.kernel.android.util.StorageUtils.StoragePaths;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.localfile.model.FileItem;
import com.jaldevel.drive.ui.widget.titlebar.ICommonTitleBarClickListener;
import com.jaldevel.drive.ui.widget.titlebar.TitleBar2;

/**
 * 选择下载路径。
 * 
 */
public class DownloadPathPickActivity extends BaseActivity implements View.OnClickListener,
        SingleSelectionSdcardFileFragment.OnShowDirectoryChangedListener, ICommonTitleBarClickListener {

    private static final String TAG = "DownloadPathPickActivity";
    private SingleSelectionSdcardFileFragment mContainerFragment;
    //当前目录
    private String mCurrentDirectory;

    private TextView mCurrentPath;
    private Button mSelectOkBtn;
    /**
     * Starts as null, because mCurrentDirectory has no value yet when field initializers run;
     * onShowDirectoryChanged later sets it to the directory the fragment shows.
     */
    private String mSelectPath = mCurrentDirectory;
    private FrameLayout mCurrentPathLayout;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        try {
            // Window features must be requested before any content is added, so this comes before
            // super.onCreate; a Throwable from either call goes to the crash handler instead of
            // propagating.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sd_pick;
    }

    @Override
    protected void initView() {
        if (mTitleBar == null)
            mTitleBar = new TitleBar2(this);
        mTitleBar.setTitleBarClickListener(this);

        mSelectOkBtn = findViewById(com.jaldevel.drive.R.id.select_ok);
        mSelectOkBtn.setOnClickListener(this);
        // Stays disabled until setSelectAndRighButtonEnabled finds a selected row, or an empty
        // list whose directory is not the default one.
        mSelectOkBtn.setEnabled(false);
        mCurrentPath = findViewById(com.jaldevel.drive.R.id.select_sd_current_path);
        mCurrentPathLayout = findViewById(com.jaldevel.drive.R.id.select_sd_current_path_layout);

        // initByIntent runs before initFragment, so mCurrentDirectory and the title are set before
        // the fragment is added; it also needs mSelectOkBtn, which is looked up above.
        initByIntent();
        initFragment();
    }

    private void initFragment() {

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            //来源 下载路径选择
            bundle.putInt("com.jaldevel.drive.ui.localfile.test.SingleSelectionSdcardFileFragment.EXTRA_TYPE_FROM", 1);
            mContainerFragment = SingleSelectionSdcardFileFragment.newInstance(bundle);
        } else {
            mContainerFragment = new SingleSelectionSdcardFileFragment();
        }
        mContainerFragment.setOnShowDirectoryChangedListener(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.sdcard_content_container, mContainerFragment);
        transaction.commit();
    }

    @Override
    public void onBackButtonClicked() {
        onBackPressed();
    }

    @Override
    public void onRightButtonClicked(View view) {

    }

    /**
     * Back goes to the fragment and super.onBackPressed is not called; the base fragment's
     * onBackKeyPressed is what finishes this activity.
     */
    @Override
    public void onBackPressed() {
        //后退键逻辑处理
        mContainerFragment.onBackKeyPressed();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.select_ok: // 选择按钮点击
                onButtonSelectOkClicked();
                break;
            default:
                break;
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

    /**
     * 处理传进进来的Intent
     * 
     */
    protected void initByIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras mCurrentDirectory stays null, and setSelectAndRighButtonEnabled then
        // treats it as not the default path, since equals(null) is false.
        if (intent != null && bundle != null) {
            mCurrentDirectory = bundle.getString("current_directory");
        }
        mSelectOkBtn.setText(R.string.sure);
        mTitleBar.setTitle(R.string.save_to_network_disk);
    }

    public void setSelectAndRighButtonEnabled() {
        SingleSelectionSdcardFileAdapter adapter = mContainerFragment.getAdapter();
        boolean hasSelectedItem = adapter.getCurrentSelectedPosition() >= 0;
        boolean isEmpty = adapter.isEmpty();
        boolean isDefault = BackupAvailabilityChecker.getDefaultStoragePath().equals(mCurrentDirectory);
        // && binds tighter than ||, so the button is on when a row is selected, or when the list
        // is empty and mCurrentDirectory is not the default storage path. mCurrentDirectory is the
        // directory taken from the intent, not the one now shown.
        boolean isEnable = hasSelectedItem || isEmpty && !isDefault;
        mSelectOkBtn.setEnabled(isEnable);

        // With two storage volumes at the root level, the path label is shown and the path bar is
        // hidden; anywhere else it is the other way round.
        if (mContainerFragment.isDoubleSdcard() && mContainerFragment.isRootDir()) {
            showCurrentView(true);
            mCurrentPathLayout.setVisibility(View.GONE);
        } else {
            showCurrentView(false);
            mCurrentPathLayout.setVisibility(View.VISIBLE);
        }
    }

    public void onListRadioBtnClick(final int position) {

        FileItem item = null;
        // A position outside the cursor throws; the exception is logged and treated as no item, so
        // the selection is left as it was.
        try {
            item = mContainerFragment.getAdapter().getFileAtPosition(position);
        } catch (CursorIndexOutOfBoundsException e) {
            DebugLog.e(TAG, "", e);
        }
        if (item == null) {
            return;
        }
        mContainerFragment.selectCurrentItem(position);
        setSelectAndRighButtonEnabled();
    }

    private void onButtonSelectOkClicked() {
        SingleSelectionSdcardFileAdapter adapter = mContainerFragment.getAdapter();
        FileItem selectedItem;
        // An empty list leaves no row to pick, so the shown directory, mSelectPath, becomes the
        // answer; otherwise the selected row is used, and with no selected row the click does
        // nothing.
        if (adapter.isEmpty() && mSelectPath != null && !mSelectPath.isEmpty()) {
            selectedItem = new FileItem(mSelectPath);
        } else {
            selectedItem = adapter.getCurrentSelectedItem();
        }
        
        if (selectedItem == null) {
            return;
        }
        
        Intent intent = new Intent();
        // The caller receives the chosen path as the data Uri of the result intent, with
        // RESULT_OK.
        intent.setData(FileNameUtils.getUri(selectedItem.getFilePath()));
        setResult(RESULT_OK, intent);

        finish();
    }
    
    private void showCurrentView(boolean show) {
        if (show) {
            String currentPath = mCurrentDirectory;
            String path;
            StoragePaths  paths = StoragePaths.getInstance(getContext());
            String defaultPath = paths.getDefaultStoragePath();
            String secondPath = paths.getSecondStoragePath();
            // The storage root prefix is replaced by FileNameUtils.getFileName of that root, so
            // the label shows a shorter path; the default root is tried before the second one.
            // String.replace swaps every occurrence, not only the prefix.
            if (currentPath != null && defaultPath != null && currentPath.startsWith(defaultPath)) {
                path = FileNameUtils.getFileName(defaultPath);
                currentPath = currentPath.replace(defaultPath, path);
            } else if (currentPath != null && secondPath != null && currentPath.startsWith(secondPath)) {
                path = FileNameUtils.getFileName(secondPath);
                currentPath = currentPath.replace(secondPath, path);
            }
            String text = null;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mCurrentPath.getLayoutParams();
            // Only landscape and portrait set a text; in any other orientation text stays null and
            // the label is cleared. The bottom margin is 30 dp in landscape and 150 dp in
            // portrait, converted to pixels.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                text = getResources().getString(R.string.sd_current_path_behind_tips_landscape, currentPath);
                lp.setMargins(0, 0, 0, DeviceInfoUtils.dip2px(getApplicationContext(), 30.0F));
            } else if (getResources().getConfiguration().orientation == Configuration
                    .ORIENTATION_PORTRAIT) {
                text = getResources().getString(R.string.sd_current_path_behind_tips_portrait, currentPath);
                lp.setMargins(0, 0, 0, DeviceInfoUtils.dip2px(getApplicationContext(), 150.0F));
            }
            mCurrentPath.setLayoutParams(lp);
            mCurrentPath.setText(text);
            mCurrentPath.setVisibility(View.VISIBLE);
        } else {
            mCurrentPath.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShowDirectoryChanged(final String currentPath) {
        // Records the shown directory so confirm can return it when the list is empty.
        mSelectPath = currentPath;
        setSelectAndRighButtonEnabled();
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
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

}
