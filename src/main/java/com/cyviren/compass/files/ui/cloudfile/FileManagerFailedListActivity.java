/*
 * Shows, in a dialog, the files a file-manager task failed on, then either hands off to conflict
 * handling or ends the task. onCreate reads the task id and type, builds the dialog, then starts a
 * loader for failed-list rows with failed_type 1. onLoadFinished hides the loading view and gives
 * the rows to the list adapter. The OK button closes the page and either opens
 * FileManagerDupFilesActivity, when the intent's failed type is 3, or tells the task monitor that
 * the task has ended.
 */
package com.cyviren.compass.files.ui.cloudfile;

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

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.architecture.db.DbCursorLoader;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.base.imageloader.GlideImageLoader;
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.ui.manager.CommonDialogManager;
import com.cyviren.compass.ui.manager.DialogCtrListener;
import com.cyviren.compass.util.FileIconUtils;

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;
import task.core.android.common.base.monitor.TaskMonitor;

/**
 * 文件操作失败列表页面
 */
public class FileManagerFailedListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "FileManagerDupFilesActivity";

    /**
     * Id under which the failed-row loader is registered; onLoadFinished acts only on this id.
     */
    private static final int LOADER_ID_FAILED = 0;

    public static final String EXTRA_FROM_NOTIFICATION = "extra_from_notification";

    /**
     * Shared by the dialog's list and onLoadFinished. It is made in initView and handed to the
     * list in showFailedListDialog, so it must exist before that dialog is built.
     */
    private SimpleCursorAdapter mAdapter;

    /**
     * Loading view inside the dialog; set in showFailedListDialog and hidden once the rows arrive.
     */
    private View mLoadingView;

    private ListView mListView;

    private long mTaskId;

    private int mTaskType;

    /**
     * Kept so that onDestroy can dismiss the dialog if it is still showing.
     */
    private Dialog mFailedDialog;

    @Override
    protected void initView() {
        // The column-to-view pairs only decide which views get bound. FailedItemViewBinder reads
        // columns by fixed index and switches on the view id, returning true for every view, so
        // the default binding never runs.
        mAdapter = new SimpleCursorAdapter(this, R.layout.file_manager_failed_list_item,
                null,
                new String[] { "from_file_path",
                        "from_file_isdir" },
                new int[] { R.id.src_fileicon, R.id.src_filename }, 0);
        mAdapter.setViewBinder(new FailedItemViewBinder());
    }

    private void showFailedListDialog() {
        // The title switches to a second string when the task type is 5; any other value,
        // including -1 when the extra is absent, keeps the first.
        int titleId = 2132280478;

        if (mTaskType == 5) {
            titleId = 2132280452;
        }

        CommonDialogManager manager = new CommonDialogManager();

        final Dialog dialog = manager.buildSingleButtonDialog(this, titleId, 2132280448, -1,
                R.layout.file_manager_failed_list_layout);

        mListView = dialog.findViewById(R.id.listview);
        mListView.setAdapter(mAdapter);

        mLoadingView = dialog.findViewById(R.id.content_loading_layout);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.clockwise_rotate_animation);
        LinearInterpolator lin = new LinearInterpolator();
        anim.setInterpolator(lin);

        View icon = dialog.findViewById(android.R.id.icon);
        icon.startAnimation(anim);

        manager.setDialogCtrListener(new DialogCtrListener() {

            @Override
            public void onOkBtnClick() {
                // Ends this page in every case. For failed type 3 (default 1), it forwards all of
                // this intent's extras, so the task id and notification flag reach the duplicate
                // page, and overrides the task type with mTaskType. Any other type only tells the
                // task monitor that the task has ended. Exceptions here are ignored.
                dialog.dismiss();
                finish();
                try {
                    int failedType =
                            getIntent().getIntExtra("extra_file_manager_failed_type", 1);
                    if (failedType == 3) {
                        Intent i = new Intent(FileManagerFailedListActivity.this, FileManagerDupFilesActivity.class);
                        i.putExtras(getIntent().getExtras());
                        i.putExtra(FileManagerDupFilesActivity.EXTRA_TASK_TYPE, mTaskType);
                        startActivity(i);
                    }else {
                        new TaskMonitor().notifyTaskEnd();
                    }
                } catch (Exception e) {
                    // ignore
                }
            }

            @Override
            public void onCancelBtnClick() {
            }
        });

        manager.setCancelable(false);
        mFailedDialog = dialog;
        dialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.empty_layout_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            try {
                mTaskId = getIntent().getLongExtra("extra_file_manager_task_id", 0);
                // Missing extras leave task id 0, meaning no task filter, and task type -1.
                mTaskType = getIntent().getIntExtra("extra_file_manager_task_type", -1);
            } catch (Exception e) {
                // 因为这个值不一定有传入，因此不做处理
            }

            showFailedListDialog();

            LoaderManager.getInstance(this).initLoader(LOADER_ID_FAILED, null, this);

            DriveContext.clearFileManagerNotification(this);
            try {
                boolean fromNotification = getIntent().getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
                if (fromNotification) {
                    StatisticsLogForMutilFields.getInstance()
                            .updateCount("view_filemanager_failed_task_from_notification");
                }
            } catch (Exception e) {
            }
        } catch (Throwable t) {
            GaeaExceptionCatcher.handler(t);
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_ID_FAILED:

                String selection = "failed_type=1";

                if (mTaskId != 0) {
                    selection += " AND task_id=" + mTaskId;
                }

                return new DbCursorLoader(this, CloudFileContract.FailedListContract
                        .getFailedListUri(Account.INSTANCE.getSecretKey()),
                        new String[] { "_id",
                                "from_file_path",
                                "from_file_isdir" },
                        selection, null, null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == LOADER_ID_FAILED) {
            mLoadingView.setVisibility(View.GONE);
            // swapCursor does not close the previous cursor; cursors delivered by the loader are
            // left to the loader.
            mAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onDestroy() {
        try {
            // Dismissed before super.onDestroy so the dialog window does not stay attached to a
            // destroyed activity.
            if (mFailedDialog != null && mFailedDialog.isShowing()) {
                mFailedDialog.dismiss();
            }
            super.onDestroy();
        } catch (Throwable t) {
            GaeaExceptionCatcher.handler(t);
        }
    }

    private class FailedItemViewBinder implements SimpleCursorAdapter.ViewBinder {
        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            String fromPath = cursor.getString(1);
            String fileName = PathUtils.getFileName(fromPath);

            switch (view.getId()) {
                case R.id.src_fileicon:
                    ImageView imageView = (ImageView) view;
                    // Only a flag of exactly 1 counts as a directory; any other value is treated
                    // as a file.
                    boolean isFromDir = cursor.getInt(2) == 1;
                    int type = FileIconUtils.getIconResId(fileName, isFromDir,
                            PathUtils.matchPath(fromPath, fromPath));
                    // Images and videos get a 48-size thumbnail loaded from the path; other types
                    // show the icon resource.
                    if (FileType.isImageOrVideo(fileName)) {
                        GlideImageLoader.getInstance()
                                .loadThumbnail(fromPath, type,
                                        0, 0, true, ThumbnailSizeType.THUMBNAIL_SIZE_48, imageView, null);
                    } else {
                        GlideImageLoader.getInstance()
                                .displayResourceImage(type, imageView);
                    }
                    break;
                case R.id.src_filename:
                    TextView textView = (TextView) view;
                    textView.setText(fileName);
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try {
            super.onPostCreate(savedInstanceState);
        } catch (Throwable t) {
            GaeaExceptionCatcher.handler(t);
        }
    }

    @Override
    protected void onPostResume() {
        try {
            super.onPostResume();
        } catch (Throwable t) {
            GaeaExceptionCatcher.handler(t);
        }
    }

}
