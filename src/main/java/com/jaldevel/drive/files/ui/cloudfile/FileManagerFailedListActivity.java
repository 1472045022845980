/*
 * Shows a non-cancelable dialog listing the source files that failed in a move or copy task, then,
 * on confirmation, either closes or hands over to the duplicate-name screen. onCreate builds the
 * dialog first and then starts a loader for task rows with failed_type=1, optionally narrowed to
 * one task id. When the cursor arrives, the spinner view is hidden and the list is filled through
 * a SimpleCursorAdapter whose binder draws each row's name and icon. The confirm button finishes
 * this activity. When the failed type extra is 3, it also starts FileManagerDupFilesActivity with
 * the same extras plus the task type; otherwise it resets the storage task status.
 */
package com.jaldevel.drive.files.ui.cloudfile;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.R;
import com.jaldevel.drive.account.AccountSession;
import com.jaldevel.drive.base.imageloader.GlideImageLoader;
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType;
import com.jaldevel.drive.cloudfile.storage.task.StorageTaskStatus;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.android.util.file.AndroidFileUtils;
import com.jaldevel.drive.kernel.architecture.db.CursorLoader2;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.ui.manager.CommonDialogController;
import com.jaldevel.drive.ui.manager.DialogCtrListener;
import com.jaldevel.drive.util.FileNameUtils;

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;

/**
 * 文件搬移过程中失败文件列表的页面
 * 
 */
public class FileManagerFailedListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "FileManagerDupFilesActivity";
    
    public static final String EXTRA_FROM_NOTIFICATION = "extra_from_notification"; // 从通知栏点击进入

    private static final int LOADER_ID_FAILED = 0;

    private long mTaskId;  // 任务ID
    /**
     * From extra_file_manager_task_type, -1 when absent; 5 selects the alternate dialog title, and
     * the value is forwarded to the duplicate screen.
     */
    private int mTaskType; // 任务类型: 移动/复制

    private ListView mListView;

    private View mLoadingView;

    private SimpleCursorAdapter mAdapter;

    /**
     * Kept so onDestroy can dismiss the dialog if it is still showing.
     */
    private Dialog mFailedDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Errors while reading extras are dropped, leaving the defaults 0 and -1.
            try {
                mTaskId = getIntent().getLongExtra("extra_file_manager_task_id", 0);
                mTaskType = getIntent().getIntExtra("extra_file_manager_task_type", -1);
            } catch (Exception e) {
            }
            
            // Must come before initLoader: onLoadFinished writes to mLoadingView, which is
            // assigned only while the dialog is built, and the list gets the adapter assigned in
            // initView.
            showFailedListDialog();
            LoaderManager.getInstance(this).initLoader(LOADER_ID_FAILED, null, this);
            DriveContext.clearFileManagerNotification(this);

            try {
                if (getIntent().getBooleanExtra(EXTRA_FROM_NOTIFICATION, false)) {
                    JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                            "view_filemanager_failed_task_from_notification");
                }
            } catch (Exception e) {
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected int getLayoutId() {
        return 2131951923;
    }

    @Override
    protected void initView() {
        // Maps from_file_path to file_icon and from_file_isdir to file_name. FailedListViewBinder
        // ignores the column passed in, however, and draws both views from columns 1 and 2.
        mAdapter = new SimpleCursorAdapter(this, 2131951938, null, new String[] {
                "from_file_path", "from_file_isdir" },
                new int[] { R.id.file_icon, R.id.file_name }, 0);
        mAdapter.setViewBinder(new FailedListViewBinder());
    }

    @Override
    public void onDestroy() {
        try {
            if (mFailedDialog != null && mFailedDialog.isShowing()) {
                mFailedDialog.dismiss();
            }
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

    private void showFailedListDialog() {
        // Title text chosen by task type: 5 gives one string, and any other value, including the
        // default -1, gives the other.
        int strResId = (mTaskType == 5) ? 2132280343
                : 2132280369;
        CommonDialogController dialogCtrl = new CommonDialogController();
        final Dialog dialog = dialogCtrl.createCustomDialog(this, strResId, 
                2132280339, -1, 
                2131951939);
        mListView = (ListView) dialog.findViewById(R.id.list_view);
        mListView.setAdapter(mAdapter);
        mLoadingView = (View) dialog.findViewById(R.id.indeterminate_progress_library);
        // Starts a rotation-style animation on the dialog's android.R.id.icon view; the
        // LinearInterpolator keeps its rate constant.
        Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), 2130772006);
        ani.setInterpolator(new LinearInterpolator());
        dialog.findViewById(android.R.id.icon).startAnimation(ani);

        dialogCtrl.setDialogListener(new DialogCtrListener() {

            @Override
            public void onOkBtnClick() {
                dialog.dismiss();
                finish();
                
                try {
                    // Defaults to 1 when absent; only 3 leads to the duplicate screen.
                    int type = getIntent().getIntExtra("extra_file_manager_failed_type", 1);
                    if (type == 3) {
                        Intent intent = new Intent(FileManagerFailedListActivity.this,
                                FileManagerDupFilesActivity.class);
                        // All incoming extras, including the task id, are forwarded so the
                        // duplicate screen queries the same task. EXTRA_TASK_TYPE is added because
                        // that screen reads the type under a different key.
                        intent.putExtras(getIntent().getExtras());
                        intent.putExtra(FileManagerDupFilesActivity.EXTRA_TASK_TYPE, mTaskType);
                        startActivity(intent);
                    } else {
                        StorageTaskStatus statusSdk = new StorageTaskStatus();
                        statusSdk.reset();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onCancelBtnClick() {
                // 取消不做任何事
            }
        });
        // 返回键不关闭Dialog
        dialogCtrl.setCancelable(false);
        mFailedDialog = dialog;
        dialog.show();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id != LOADER_ID_FAILED) {
            return null;
        }
        final String[] columns = new String[] { "_id",
                "from_file_path", "from_file_isdir", };
        String where = "";
        // 0 means no task id; the query then lists every failed_type=1 row for the account.
        if (mTaskId != 0) {
            where = "failed_type=1 AND task_id=" + mTaskId;
        } else {
            // 冗错：仅仅取出数据库中所有的失败原文件信息
            where = "failed_type=1";
        }
        return new CursorLoader2(this, CloudFileContract.TaskContract.getTaskUri(AccountSession.INSTANCE.getUid()),
                columns, where, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == LOADER_ID_FAILED) {
            mLoadingView.setVisibility(View.GONE);
            // swapCursor replaces the adapter's cursor without closing the old one, leaving cursor
            // lifetime to the loader.
            mAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Binds each row by fixed column index, so the projection in onCreateLoader must keep
     * from_file_path at index 1 and from_file_isdir at index 2. It returns true for every view, so
     * the adapter's own binding never runs.
     */
    private class FailedListViewBinder implements SimpleCursorAdapter.ViewBinder {

        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            final String filePath = cursor.getString(1);
            final String fileName = AndroidFileUtils.getFileName(filePath);
            switch (view.getId()) {
            case R.id.file_name: {
                TextView textView = (TextView) view;
                textView.setText(fileName);
                return true;
            }
            case R.id.file_icon: {
                ImageView table = (ImageView) view;
                // Only a from_file_isdir value of exactly 1 counts as a folder here.
                final int resource = FileNameUtils.getIconResource(fileName, (cursor.getInt(2) == 1), 
                        AndroidFileUtils.getFileKey(filePath, filePath));
                if (FileType.isImageOrVideo(fileName)) {
                    // 显示文件缩略图
                    GlideImageLoader.getInstance().display(filePath, resource, 0, 0, true,
                            ThumbnailSizeType.THUMBNAIL_SIZE_48, table, null);
                } else {
                    GlideImageLoader.getInstance().displayPlaceholder(resource, table);
                }
                return true;
            }
            default:
                break;
            }
            return true;
        }
    }
}
