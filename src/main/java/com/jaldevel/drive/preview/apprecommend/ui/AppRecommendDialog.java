/*
 * Activity whose visible UI is AppSelectorDialog, a list of apps that can open a given file. The
 * intent's open type decides whether it works from an extension, a local file, or both; these are
 * passed to an AppRecommendLoader whose cursor fills AppRecommendAdapter. Selecting an item
 * enables the confirm button, which passes the selected row to AppRecommendPresenter, and the
 * presenter answers through onOpenFileFinish or onOpenFileError. An empty result either starts an
 * APK install for a local APK or shows a toast. Exits finish the activity with no transition
 * animation.
 */
package com.jaldevel.drive.preview.apprecommend.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.BaseApplication;
import com.jaldevel.drive.R;
import com.jaldevel.drive.base.utils.VersionUtils;
import com.jaldevel.drive.business.widget.customrecyclerview.OnItemClickListener;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.kernel.android.util.AndroidFileUtils;
import com.jaldevel.drive.kernel.android.util.FileUriProvider;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.util.RFile;
import com.jaldevel.drive.kernel.util.FileHashUtils;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.preview.apprecommend.AppRecommendHelper;
import com.jaldevel.drive.preview.apprecommend.AppRecommendPresenter;
import com.jaldevel.drive.preview.apprecommend.AppRecommendAdapter;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.util.DialogCornerHelper;

public class AppRecommendDialog extends BaseActivity implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, OnItemClickListener, IAppRecommendView {

    public static final String EXTRA_KEY_FILE_ID = "file_id";
    public static final String EXTRA_KEY_OPEN_TYPE = "open_type";
    /**
     * Read only for open type 1; neither startActivityByFilePath method sets it.
     */
    public static final String EXTRA_KEY_FILE_EXTENSION = "extension";
    public static final String EXTRA_KEY_FILE_PATH = "file_path";
    /**
     * Bundle key for the list type passed to AppRecommendLoader: 1 at start, 2 after expand is
     * clicked.
     */
    public static final String EXTRA_LOADER_TYPE = "loader_type";
    public static final int ID_LOADER_RECOMMENDS = 1;
    public static final int ID_LOADER_DOWNLOAD_APK_PROGRESS = 2;
    private static final String TAG = "AppRecommendDialog";

    /**
     * Null for open type 2, since only the file is read in that case.
     */
    private String mExtension;
    /**
     * Null for open type 1.
     */
    private RFile mLocalFile;

    /**
     * 1 means extension only, 2 means local file only, and any other value (default 0) means a
     * local file whose extension comes from its name.
     */
    private int mOpenType;
    private Button mConfirmButton;
    private Button mCannelButton;
    private ProgressBar mLoadingProgress;
    private View mRecommendContent;
    private RecyclerView mRecommendAppsList;
    private AppRecommendAdapter mCursorAdapter;
    private View mExpandButton;
    private View mDefaultCheckLayout;
    private View mDefaultCheckText;
    private CheckBox mDefaultCheck;
    private AppRecommendPresenter mAppRecommendPresenter;
    private AppSelectorDialog mAppSelectorDialog;

    /**
     * Passes its second argument on as the file path; the empty id means no EXTRA_KEY_FILE_ID
     * extra is added.
     */
    public static void startActivityByFilePath(Context context, String fileId, int openType) {
        startActivityByFilePath(context, "", fileId, openType);
    }

    public static void startActivityByFilePath(Context context, String fileId, String filePath, int openType) {
        Intent intent = new Intent(context, AppRecommendDialog.class);

        if (!TextUtils.isEmpty(fileId)) {
            intent.putExtra(EXTRA_KEY_FILE_ID, fileId);
        }
        intent.putExtra(EXTRA_KEY_FILE_PATH, filePath);
        intent.putExtra(EXTRA_KEY_OPEN_TYPE, openType);

        //如果context不是Activity，则需要设置Intent的FLAG_ACTIVITY_NEW_TASK
        boolean isInActivityContext = context instanceof Activity;
        if (!isInActivityContext) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The whole setup is wrapped so a failure goes to the crash handler instead of
            // crashing; views assigned before the failure keep their values and later ones stay
            // null.
            super.onCreate(savedInstanceState);
            mAppRecommendPresenter = new AppRecommendPresenter(this);
            Intent intent = getIntent();
            mOpenType = intent.getIntExtra(EXTRA_KEY_OPEN_TYPE, 0);
            if (mOpenType == 1) {
                mExtension = intent.getStringExtra(EXTRA_KEY_FILE_EXTENSION);
            } else if (mOpenType == 2) {
                mLocalFile = FileHashUtils.createRFile(intent.getStringExtra(EXTRA_KEY_FILE_PATH));
            } else {
                String path = intent.getStringExtra(EXTRA_KEY_FILE_PATH);
                mLocalFile = FileHashUtils.createRFile(path);
                // Open type 0 and other values take the extension from the file's own name, not
                // from the intent.
                mExtension = AndroidFileUtils.FileNameUtils.getExtension(mLocalFile.name());
            }

            mAppSelectorDialog = new AppSelectorDialog(this);
            // Touches outside the dialog do not close it; back is handled in onKeyUp.
            mAppSelectorDialog.setCanceledOnTouchOutside(false);
            mAppSelectorDialog.setContentView(R.layout.dm_app_selector_layout);
            mConfirmButton = mAppSelectorDialog.findViewById(R.id.confirm_button);
            mCannelButton = mAppSelectorDialog.findViewById(R.id.cannel_button);
            mLoadingProgress = mAppSelectorDialog.findViewById(R.id.loading_progress);
            mRecommendContent = mAppSelectorDialog.findViewById(R.id.recommend_content);
            mDefaultCheckLayout = mAppSelectorDialog.findViewById(R.id.default_check_layout);
            mDefaultCheck = mAppSelectorDialog.findViewById(R.id.default_check);
            mDefaultCheckText = mAppSelectorDialog.findViewById(R.id.default_check_text);
            mDefaultCheckText.setOnClickListener(this);
            mConfirmButton.setOnClickListener(this);
            mCannelButton.setOnClickListener(this);
            mRecommendAppsList = mAppSelectorDialog.findViewById(R.id.recommend_apps_list);
            mRecommendAppsList.setLayoutManager(new LinearLayoutManager(getContext()));
            // Starts without a cursor; onLoadFinished supplies one.
            mCursorAdapter = new AppRecommendAdapter(this, null);
            mCursorAdapter.setOnItemClickListener(this);
            mRecommendAppsList.setAdapter(mCursorAdapter);
            mExpandButton = mAppSelectorDialog.findViewById(R.id.expand_button);
            mExpandButton.setOnClickListener(this);
            Bundle loaderArgs = new Bundle(1);
            loaderArgs.putInt(EXTRA_LOADER_TYPE, ID_LOADER_RECOMMENDS);
            // Expand stays hidden, and only its click handler restarts the loader with list type
            // 2.
            mExpandButton.setVisibility(View.GONE);
            mDefaultCheckLayout.setVisibility(View.VISIBLE);

            // initLoader reuses a surviving loader with this id and ignores new args, so these
            // args apply only the first time.
            LoaderManager.getInstance(this).initLoader(ID_LOADER_RECOMMENDS, loaderArgs, this);
            // Applies the orientation margins before the first show.
            updataRecommendDialog(getResources().getConfiguration());
            mAppSelectorDialog.show();
            // showLoading hides the list until onLoadFinished calls hideLoading.
            mAppSelectorDialog.showLoading();
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("app_recommend_open_dialog");
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    @Override
    public void onOpenFileFinish(String componentPkg, String componentCls, String pkg) {
        // The checkbox state at the moment the presenter finishes decides whether this app is
        // saved as the default.
        if (mDefaultCheck.isChecked()) {
            mAppRecommendPresenter.saveDefaultApp(componentPkg, componentCls, pkg);
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("app_recommend_select_default_app");
        }
        finish();
        // Zero resources turn off the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onOpenFileError(AppRecommendHelper.OpenFileError error) {
        // Only these two errors show a toast; other errors leave the dialog open with no message.
        if (error == AppRecommendHelper.OpenFileError.APP_ERROR
                || error == AppRecommendHelper.OpenFileError.PACKAGE_NAME_ERROR) {
            ToastUtils.showToast(this, " ");
        }
    }

    /**
     * Used when the loader returns nothing and the file is not a local APK.
     */
    public void onNoAppFound() {
        ToastUtils.showToastResId(this, R.string.dm_unknown_text2);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        int currentId = v.getId();
        if (currentId == R.id.confirm_button) {
            Cursor cursor = mCursorAdapter.getSelectedCursor();
            // Open type 2 opens the local file; all other types take the remote path, where
            // mLocalFile is null for type 1.
            if (mOpenType == 2) {
                mAppRecommendPresenter.openLocalFile(mLocalFile, cursor);
            } else {
                mAppRecommendPresenter.openRemoteFile(mLocalFile, cursor);
            }
        } else if (currentId == R.id.default_check_text) {
            // Tapping the label toggles the box, so the text works as part of the checkbox.
            mDefaultCheck.toggle();
        } else if (currentId == R.id.expand_button) {
            mExpandButton.setVisibility(View.GONE);
            Bundle expandArgs = new Bundle(1);
            expandArgs.putInt(EXTRA_LOADER_TYPE, 2);
            // restartLoader discards the current loader so list type 2 takes effect; initLoader
            // would keep the old loader and ignore these args.
            LoaderManager.getInstance(this).restartLoader(ID_LOADER_RECOMMENDS, expandArgs, this);
        } else if (currentId == R.id.cannel_button && !isFinishing()) {
            mAppSelectorDialog.dismiss();
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onItemClick(View view, int position, int id) {
        // Every item click re-enables the default checkbox and rechecks the confirm button.
        updateDefaultCheckEnable();
        updateConfirmEnable();
    }

    private void updateDefaultCheckEnable() {
        mDefaultCheckLayout.setVisibility(View.VISIBLE);
        mDefaultCheckLayout.setEnabled(true);
        mDefaultCheck.setEnabled(true);
        mDefaultCheckText.setEnabled(true);
    }

    private void updateConfirmEnable() {
        // Selection states 1 and 4 enable confirm, 3 disables it, and any other value leaves it
        // unchanged.
        switch (mCursorAdapter.getSelectionState()) {
            case 1:
            case 4:
                mConfirmButton.setEnabled(true);
                break;
            case 3:
                mConfirmButton.setEnabled(false);
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns null for any id other than the recommendations loader.
        Loader<Cursor> loader = null;
        if (id == ID_LOADER_RECOMMENDS) {
            loader = new AppRecommendLoader(BaseApplication.getApp(),
                    mOpenType, mExtension,
                    args.getInt(EXTRA_LOADER_TYPE, ID_LOADER_RECOMMENDS));
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == ID_LOADER_RECOMMENDS) {
            // A null or empty cursor is treated as no app that can open the file.
            if (cursor != null && cursor.getCount() > 0) {
                mAppSelectorDialog.hideLoading();
                mCursorAdapter.changeCursor(cursor);
                mDefaultCheckLayout.setVisibility(View.VISIBLE);
            } else {
                // no local file when only an extension was passed in
                if (mLocalFile != null && FileType.isApk(mLocalFile.name())) {
                    // A local APK is installed directly instead of showing an empty chooser, and
                    // the activity finishes after handing it off.
                    FileUriProvider uriProvider = new FileUriProvider();
                    Uri downloadUri = uriProvider.getUri(getContext(), mLocalFile.toFile());
                    VersionUtils.installApk(getContext(), downloadUri);
                    finish();
                    overridePendingTransition(0, 0);
                    // Returning here skips updateDefaultCheckEnable for an activity that is
                    // already finishing.
                    return;
                } else {
                    onNoAppFound();
                }
            }
        }
        // Also runs in the no-app case above, after finish has already been called.
        updateDefaultCheckEnable();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == ID_LOADER_RECOMMENDS) {
            // Detaches the adapter from the cursor the loader is releasing.
            mCursorAdapter.changeCursor(null);
        }
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            if (mAppSelectorDialog != null) {
                // A dialog still showing when its activity is destroyed leaks its window, so it is
                // dismissed here.
                mAppSelectorDialog.dismiss();
            }
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    @Override
    protected void initView() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            // 横竖屏切换
            updataRecommendDialog(newConfig);
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    /**
     * Sets the vertical margins of content_view, converted to pixels for this screen: 20dp top and
     * bottom in landscape, 120dp in portrait.
     */
    private void updataRecommendDialog(Configuration newConfig) {
        if (mAppSelectorDialog != null) {
            ViewGroup.LayoutParams layoutParams = mAppSelectorDialog.findViewById(R.id.content_view)
                    .getLayoutParams();
            ViewGroup.MarginLayoutParams marginLayoutParams;
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            } else {
                // Params that do not support margins are copied into MarginLayoutParams so margins
                // can be set.
                marginLayoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
            }
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                marginLayoutParams.setMargins(0, DeviceInfoUtils.dip2px(this, 20f), 0,
                        DeviceInfoUtils.dip2px(this, 20f));
            } else {
                marginLayoutParams.setMargins(0, DeviceInfoUtils.dip2px(this, 120f), 0,
                        DeviceInfoUtils.dip2px(this, 120f));
            }
            // Setting the params again makes the view lay out with the new margins.
            mAppSelectorDialog.findViewById(R.id.content_view).setLayoutParams(marginLayoutParams);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try {
            super.onPostCreate(savedInstanceState);
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    @Override
    protected void onPostResume() {
        try {
            super.onPostResume();
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    /**
     * Inner class that uses the outer activity's loading and content views, which are assigned
     * only after this dialog is constructed; the null checks cover a view lookup that failed.
     */
    private class AppSelectorDialog extends Dialog {

        public AppSelectorDialog(Context context) {
            super(context, R.style.DM_DEFAULT_DIALOG_STYLE);
        }

        public void showLoading() {
            if (mLoadingProgress == null || mRecommendContent == null) {
                return;
            }
            mRecommendContent.setVisibility(View.GONE);
            mLoadingProgress.setVisibility(View.VISIBLE);
        }

        public void hideLoading() {
            if (mLoadingProgress == null || mRecommendContent == null) {
                return;
            }
            mLoadingProgress.setVisibility(View.GONE);
            mRecommendContent.setVisibility(View.VISIBLE);
        }

        /**
         * On the first key-up of back with no repeat, it cancels the dialog if still showing and
         * finishes the activity. Every key-up returns true, so none goes on to default handling.
         */
        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {

            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getRepeatCount() == 0) {
                        if (!isDestroying() && isShowing()) {
                            cancel();
                        }
                        AppRecommendDialog.this.finish();
                    }
                    break;
            }
            return true;
        }

        @Override
        public void show() {
            super.show();
            // 12dp converted to pixels and applied to all four corners each time the dialog is
            // shown.
            float cornerRadius = DeviceInfoUtils.dip2px(getContext(), 12f);
            DialogCornerHelper.setCornerRadius(
                    this, cornerRadius, cornerRadius, cornerRadius, cornerRadius);
        }
    }
}
