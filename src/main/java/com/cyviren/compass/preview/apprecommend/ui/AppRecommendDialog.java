/*
 * Runs a dialog-styled activity that lets the user pick an app to open a file with. onCreate reads
 * the open type and the file from the intent, builds a SelectorDialog holding a RecyclerView, and
 * starts an AppRecommendLoader. Its cursor arrives in onLoadFinished, which either swaps it into
 * the adapter, installs an APK, or finishes with a toast. Item clicks enable the confirm button,
 * and confirm hands the file and the adapter's selected cursor to AppRecommendPresenter.
 * onOpenFileFinish optionally saves the chosen app as default before finishing. mOpenType,
 * mLocalFile and mExtension, all set in onCreate, steer both the loader and the confirm action.
 */
package com.cyviren.compass.preview.apprecommend.ui;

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

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.system.FileUriProvider;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.jaldevel.drive.kernel.util.RFile;
import com.jaldevel.drive.kernel.util.RFileFactoryKt;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.base.utils.ApkInstallUtils;
import com.cyviren.compass.business.widget.customrecyclerview.OnItemClickListener;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.preview.apprecommend.AppRecommendHelper;
import com.cyviren.compass.preview.apprecommend.AppRecommendPresenter;
import com.cyviren.compass.preview.apprecommend.AppRecommendAdapter;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.util.NightModeUtils;

/**
 * 应用推荐界面
 *
 */
public class AppRecommendDialog extends BaseActivity implements IAppRecommendView, View.OnClickListener,
        OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "AppRecommendDialog";

    /**
     * Chooses the branch in onCreate and onClick: 1 reads an extension extra, 2 reads a path only,
     * and any other value reads a path plus the extension derived from it.
     */
    public static final String EXTRA_KEY_OPEN_TYPE = "open_type";

    public static final String EXTRA_KEY_FILE_ID = "file_id";
    public static final String EXTRA_KEY_FILE_PATH = "file_path";
    public static final String EXTRA_KEY_FILE_EXTENSION = "extension";

    /**
     * Bundle key for the value that AppRecommendLoader receives as its type argument.
     */
    public static final String EXTRA_LOADER_TYPE = "loader_type";
    /**
     * Loader id for the recommendation list, and the only id for which onCreateLoader builds a
     * loader.
     */
    public static final int ID_LOADER_RECOMMENDS = 1;

    /**
     * In this class it is passed only as a type value in loader args under the
     * ID_LOADER_RECOMMENDS id, never as a loader id of its own.
     */
    public static final int ID_LOADER_DOWNLOAD_APK_PROGRESS = 2;

    private ProgressBar mLoadingProgress;
    private View mRecommendContent;
    private RecyclerView mRecommendAppsList;
    private CheckBox mDefaultCheck;
    private Button mConfirmButton;
    private Button mCannelButton;
    private View mExpandButton;
    private View mDefaultCheckLayout;
    private View mDefaultCheckText;


    /**
     * Holds all visible UI; every view field here is looked up from this dialog's content view,
     * not from the activity.
     */
    private SelectorDialog mAppSelectorDialog;
    private AppRecommendAdapter mCursorAdapter;
    private AppRecommendPresenter mAppRecommendPresenter;

    /**
     * Stays null when mOpenType is 1, because that branch reads no path.
     */
    private RFile mLocalFile;
    private String mExtension;

    private int mOpenType;

    /**
     * Dialog that hosts the list; its back key closes the whole activity, and it switches between
     * the loading bar and the content view.
     */
    private class SelectorDialog extends Dialog {
        public SelectorDialog(Context context) {
            super(context, R.style.ModerDialogTheme);
        }

        /**
         * Acts only on the first back-key release (repeat count 0): it cancels the dialog if it is
         * showing and the activity isn't being torn down, then finishes the activity either way.
         * Returns true for every key, so no key-up reaches the default handling.
         */
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
                if (!isDestroying() && isShowing()) {
                    cancel();
                }
                AppRecommendDialog.this.finish();
            }
            return true;
        }

        @Override
        public void show() {
            super.show();
            // The night-mode foreground, with 12 dp corners on all four sides, is applied after
            // super.show(), once the dialog window is up.
            float radius = DeviceInfoUtils.dip2px(getContext(), 12.0F);
            NightModeUtils.applyNightModeDialogForeground(this, radius, radius, radius, radius);
        }

        public void showContent() {
            // The null checks cover the case where onCreate failed before these views were found.
            if (mLoadingProgress != null && mRecommendContent != null) {
                mLoadingProgress.setVisibility(View.GONE);
                mRecommendContent.setVisibility(View.VISIBLE);
            }
        }

        public void showLoading() {
            if (mLoadingProgress != null && mRecommendContent != null) {
                mRecommendContent.setVisibility(View.GONE);
                mLoadingProgress.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void startActivityByFilePath(Context context, String filePath, int openType) {
        // Passes an empty file id, which the overload below skips, so no file_id extra is set.
        startActivityByFilePath(context, "", filePath, openType);
    }

    public static void startActivityByFilePath(Context context, String fileId, String filePath, int openType) {
        Intent intent = new Intent(context, AppRecommendDialog.class);
        if (!TextUtils.isEmpty(fileId)) {
            intent.putExtra(EXTRA_KEY_FILE_ID, fileId);
        }
        intent.putExtra(EXTRA_KEY_FILE_PATH, filePath);
        intent.putExtra(EXTRA_KEY_OPEN_TYPE, openType);
        if (!(context instanceof Activity)) {
            // 不是在前台启动activity时, 加上会崩溃的
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The whole setup sits in one try: any throwable is passed to GaeaExceptionCatcher.handler
        // and the remaining steps are skipped, which can leave the dialog unbuilt.
        try {
            super.onCreate(savedInstanceState);

            mAppRecommendPresenter = new AppRecommendPresenter(this);
            Intent intent = getIntent();
            // Open type and extension must be read before initLoader below, since onCreateLoader
            // passes them into AppRecommendLoader; a missing extra defaults to 0 and takes the
            // last branch.
            mOpenType = intent.getIntExtra(EXTRA_KEY_OPEN_TYPE, 0);
            if (mOpenType == 1) {
                mExtension = intent.getStringExtra(EXTRA_KEY_FILE_EXTENSION);
            } else if (mOpenType == 2) {
                mLocalFile = RFileFactoryKt.toRFile(intent.getStringExtra(EXTRA_KEY_FILE_PATH));
            } else {
                mLocalFile = RFileFactoryKt.toRFile(intent.getStringExtra(EXTRA_KEY_FILE_PATH));
                // Derives the extension from the file's name; the loader later uses it to query
                // matching apps.
                mExtension = PathUtils.getFileExtension(mLocalFile.name());
            }

            mAppSelectorDialog = new SelectorDialog(this);
            // Touching outside doesn't dismiss the dialog; it closes through the cancel button or
            // the back key.
            mAppSelectorDialog.setCanceledOnTouchOutside(false);
            // The content must be set before the findViewById calls below, which search this
            // layout.
            mAppSelectorDialog.setContentView(R.layout.preview_app_recommend_dialog);

            mConfirmButton = (Button) mAppSelectorDialog.findViewById(R.id.alertdialog_btn_confirm);
            mCannelButton = (Button) mAppSelectorDialog.findViewById(R.id.alertdialog_btn_cannel);
            mLoadingProgress = (ProgressBar) mAppSelectorDialog.findViewById(R.id.loading);
            mRecommendContent = mAppSelectorDialog.findViewById(R.id.recommend_content);
            mDefaultCheckLayout = mAppSelectorDialog.findViewById(R.id.default_check_layout);
            mDefaultCheck = (CheckBox) mAppSelectorDialog.findViewById(R.id.set_default_checkbox);

            mDefaultCheckText = mAppSelectorDialog.findViewById(R.id.set_default_text);
            mDefaultCheckText.setOnClickListener(this);

            mConfirmButton.setOnClickListener(this);
            mCannelButton.setOnClickListener(this);
            mRecommendAppsList = (RecyclerView) mAppSelectorDialog.findViewById(R.id.list_apps);
            mRecommendAppsList.setLayoutManager(new LinearLayoutManager(getContext()));
            // The adapter starts with no cursor; onLoadFinished supplies one.
            mCursorAdapter = new AppRecommendAdapter(this, null);
            mCursorAdapter.setOnItemClickListener(this);
            mRecommendAppsList.setAdapter(mCursorAdapter);
            mExpandButton = mAppSelectorDialog.findViewById(R.id.expand_button);
            mExpandButton.setOnClickListener(this);

            // The args carry the loader type. initLoader reuses an existing loader with this id
            // instead of creating one, so the args matter only when the loader is first created.
            Bundle args = new Bundle(1);
            args.putInt(EXTRA_LOADER_TYPE, ID_LOADER_RECOMMENDS);
            // Expand starts hidden; only the expand click restarts the loader with the other type.
            mExpandButton.setVisibility(View.GONE);
            mDefaultCheckLayout.setVisibility(View.VISIBLE);
            LoaderManager.getInstance(this).initLoader(ID_LOADER_RECOMMENDS, args, this);

            // Margins follow the current orientation before the dialog is shown.
            updataRecommendDialog(getResources().getConfiguration());

            // The dialog is shown first and then switched to the loading state, which lasts until
            // onLoadFinished calls showContent.
            mAppSelectorDialog.show();
            mAppSelectorDialog.showLoading();

            StatisticsLogForMutilFields.getInstance().updateCount("app_recommend_open_dialog");
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    /**
     * 设置dialog在横竖屏状态下的显示情况
     *
     */
    private void updataRecommendDialog(Configuration newConfig) {
        if (null != mAppSelectorDialog) {
            View contentView = mAppSelectorDialog.findViewById(R.id.dialogContentView);
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            ViewGroup.MarginLayoutParams marginLayoutParams;
            // Non-margin params are wrapped in new MarginLayoutParams that copy width and height,
            // so setMargins always has a target.
            if (params instanceof ViewGroup.MarginLayoutParams) {
                marginLayoutParams = (ViewGroup.MarginLayoutParams) params;
            } else {
                marginLayoutParams = new ViewGroup.MarginLayoutParams(params);
            }

            // Top and bottom margins are 20 dp in landscape and 120 dp otherwise; left and right
            // margins are 0.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                marginLayoutParams.setMargins(0, DeviceInfoUtils.dip2px(this, 20.0F), 0,
                        DeviceInfoUtils.dip2px(this, 20.0F));
            } else {
                marginLayoutParams.setMargins(0, DeviceInfoUtils.dip2px(this, 120.0F), 0,
                        DeviceInfoUtils.dip2px(this, 120.0F));
            }
            // Setting the params back applies the new margins, including when a new params object
            // was made above.
            mAppSelectorDialog.findViewById(R.id.dialogContentView).setLayoutParams(marginLayoutParams);
        }
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        // Any throwable from the base class is handed to GaeaExceptionCatcher instead of
        // propagating; onPostResume, onDestroy and onConfigurationChanged do the same.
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
     * Shows and enables the default-app checkbox row; it is called after each load result and each
     * item click.
     */
    private void updateDefaultCheckEnable() {
        mDefaultCheckLayout.setVisibility(View.VISIBLE);
        mDefaultCheckLayout.setEnabled(true);
        mDefaultCheck.setEnabled(true);
        mDefaultCheckText.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Confirm sends the adapter's selected row to the presenter: open type 2 uses
        // openFileWithAnyApp, and every other type uses openFileWithApp.
        if (id == R.id.alertdialog_btn_confirm) {
            Cursor selectedCursor = mCursorAdapter.getSelectedCursor();
            if (mOpenType == 2) {
                mAppRecommendPresenter.openFileWithAnyApp(mLocalFile, selectedCursor);
            } else {
                mAppRecommendPresenter.openFileWithApp(mLocalFile, selectedCursor);
            }
        } else if (id == R.id.set_default_text) {
            // Tapping the label toggles the checkbox, so the text works as part of the control.
            mDefaultCheck.toggle();
        } else if (id == R.id.expand_button) {
            // Hides expand and restarts the same loader id with the download-progress type in
            // args. onCreateLoader then builds a fresh AppRecommendLoader, and its result flows
            // through onLoadFinished again.
            mExpandButton.setVisibility(View.GONE);
            Bundle args = new Bundle(1);
            args.putInt(EXTRA_LOADER_TYPE, ID_LOADER_DOWNLOAD_APK_PROGRESS);
            LoaderManager.getInstance(this).restartLoader(ID_LOADER_RECOMMENDS, args, this);
        } else if (id == R.id.alertdialog_btn_cannel) {
            // The isFinishing guard keeps a repeated tap from dismissing and finishing twice;
            // overridePendingTransition(0, 0) removes the exit animation.
            if (!isFinishing()) {
                mAppSelectorDialog.dismiss();
                finish();
                overridePendingTransition(0, 0);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case ID_LOADER_RECOMMENDS:
                // Receives the application context plus the open type and extension set in
                // onCreate; the type defaults to ID_LOADER_RECOMMENDS when the args lack it.
                return new AppRecommendLoader(BaseApplication.getInstance(), mOpenType, mExtension,
                        args.getInt(EXTRA_LOADER_TYPE, ID_LOADER_RECOMMENDS));
            default:
                // Any other id gets no loader.
                return null;
        }
    }

    @Override
    protected int getLayoutId() {
        // Returns 0 because all views come from the SelectorDialog's layout; initView below does
        // nothing.
        return 0;
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case ID_LOADER_RECOMMENDS: {
                // A non-empty cursor fills the list. A null or empty one leads either to
                // installing the file, when its name is an APK, or to onNoAppFound; with open type
                // 1 mLocalFile is null, so the APK case is skipped.
                if (null != cursor && cursor.getCount() > 0) {
                    mAppSelectorDialog.showContent();
                    mCursorAdapter.changeCursor(cursor);
                    mDefaultCheckLayout.setVisibility(View.VISIBLE);
                } else {
                    String name = mLocalFile != null ? mLocalFile.name() : null;
                    if (name != null && FileType.isApk(name)) {
                        // The file is passed as a provider URI for installation; the activity then
                        // finishes and returns early, which skips updateDefaultCheckEnable.
                        FileUriProvider fileUriProvider = new FileUriProvider();
                        Uri uri = fileUriProvider.getProviderUri(getContext(), mLocalFile.getUriString());
                        ApkInstallUtils.installApk(getContext(), uri);
                        finish();
                        overridePendingTransition(0, 0);
                        return;
                    } else {
                        onNoAppFound();
                    }
                }
            }
            break;
            default:
                break;
        }

        // Runs for every load result except the APK case, including after onNoAppFound has started
        // finishing.
        updateDefaultCheckEnable();
    }

    public void onNoAppFound() {
        // Tells the user that no app matched, then closes without an exit animation.
        ToastUtils.showToast(this, R.string.no_recommend_apps_found);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case ID_LOADER_RECOMMENDS: {
                // Detaches the cursor so the adapter stops using it once the loader closes it in
                // onReset.
                mCursorAdapter.changeCursor(null);
            }
            break;
            default:
                break;
        }
    }

    private void updateConfirmEnable() {
        // Status 3 disables confirm, 1 and 4 enable it, and any other status leaves the button as
        // it was.
        switch (mCursorAdapter.getSelectedStatus()) {
            case 3:
                mConfirmButton.setEnabled(false);
                break;
            case 1:
            case 4:
                mConfirmButton.setEnabled(true);
                break;
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onItemClick(View view, int position, int adapterId) {
        updateDefaultCheckEnable();
        updateConfirmEnable();
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // Dismisses the dialog along with the activity, so its window isn't left attached to a
            // destroyed activity.
            if (mAppSelectorDialog != null) {
                mAppSelectorDialog.dismiss();
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            // Reapplies the orientation-based margins to the live dialog.
            updataRecommendDialog(newConfig);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    public void onOpenFileFinish(final String packageName, final String className, final String mineType) {
        // Only when the default box is checked are the package, class and type saved through the
        // presenter and the choice counted; the activity finishes in both cases.
        if (mDefaultCheck.isChecked()) {
            // 加入默认注册
            mAppRecommendPresenter.saveDefaultApp(packageName, className, mineType);
            StatisticsLogForMutilFields.getInstance().updateCount("app_recommend_select_default_app");
        }
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onOpenFileError(AppRecommendHelper.OpenFileError error) {
        // Only APP_ERROR and PACKAGE_NAME_ERROR show a toast, whose text is a single space; other
        // errors are ignored and the dialog stays open.
        if (error == AppRecommendHelper.OpenFileError.APP_ERROR
                || error == AppRecommendHelper.OpenFileError.PACKAGE_NAME_ERROR) {
            ToastUtils.showToastText(this, " ");
        }
    }

}
