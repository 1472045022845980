/*
 * Walks the user through the name conflicts left by a move or copy task, then restarts the task
 * with the choices made. onCreate reads the task id and type and starts a loader for failed-list
 * rows with failed_type 2. onLoadFinished takes the destination folder from the first row and
 * opens the first conflict dialog. Each dialog and showNext share one cursor: they read its
 * current row and advance it, while mMoveFiles collects one MoveCopyFile per resolved row. When
 * the rows run out, showNext starts a move (task type 0) or a batch move/copy and opens the
 * progress page; the two result receivers handle the outcome.
 */
package com.cyviren.compass.files.ui.cloudfile;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.valnetec.drive.R;
import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.cloudfile.io.model.MoveCopyFile;
import com.jaldevel.drive.cloudfile.service.CloudFileIntentHandler;
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.android.ext.WeakRefResultReceiver;
import com.jaldevel.drive.kernel.architecture.db.DbCursorLoader;
import com.jaldevel.drive.kernel.architecture.db.cursor.CursorUtils;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteExceptionInfo;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.base.imageloader.GlideImageLoader;
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType;
import com.cyviren.compass.component.base.ErrorDialogHelper;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.ui.manager.CommonDialogManager;
import com.cyviren.compass.ui.manager.DialogCtrListener;
import com.cyviren.compass.util.FileIconUtils;
import com.cyviren.compass.util.FileSizeFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;
import task.core.android.common.base.monitor.TaskMonitor;

/**
 * 文件移动/复制时处理重名文件的页面
 */
public class FileManagerDupFilesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "FileManagerDupFilesActivity";

    /**
     * Id under which the conflict-row loader is registered; onCreateLoader and onLoadFinished act
     * only on this id.
     */
    private static final int LOADER_ID_DUP = 1;

    /**
     * Boolean intent extra; when true, onCreate counts a visit that came from a notification.
     */
    public static final String EXTRA_FROM_NOTIFICATION = "extra_from_notification";

    /**
     * Int intent extra for the task type. 0 selects a move; when the extra is absent, onCreate
     * falls back to 5, which takes the batch move/copy path.
     */
    public static final String EXTRA_TASK_TYPE = "extra_task_type";

    /**
     * Destination folder for the restarted task: the parent of the first row's to_file_path, set
     * in onLoadFinished before any dialog is shown.
     */
    private String mDestPath;

    /**
     * Formats the two ctime columns, which bindData treats as seconds and multiplies by 1000, e.g.
     * 1700000000 becomes 1700000000000 ms.
     */
    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm");

    /**
     * Choices gathered across all dialogs, one entry per row that was given a conflict type; rows
     * skipped with the top close button get no entry. Its size decides in showNext whether any
     * task is started.
     */
    private ArrayList<MoveCopyFile> mMoveFiles;

    /**
     * Both receivers use a Handler created along with the activity, so results are delivered on
     * the thread that created it.
     */
    private final MoveResultReceiver mMoveResultReceiver =
            new MoveResultReceiver(this, new Handler());

    private final CopyResultReceiver mCopyResultReceiver =
            new CopyResultReceiver(this, new Handler());

    /**
     * Limits the loaded rows to one task; 0, the default when the extra is absent, loads the
     * conflict rows of every task.
     */
    private long mTaskId;

    private int mTaskType;

    @Override
    protected void initView() {
    }

    /**
     * Shows one conflict dialog for the cursor's current row, so the cursor must already sit on a
     * valid row. Each button either appends to mMoveFiles or skips the row, then hands the same
     * cursor to showNext, which opens the next dialog or starts the task.
     */
    private void showDupFileDialog(final Cursor cursor) {
        CommonDialogManager manager = new CommonDialogManager();

        final boolean isFromDir = CloudFileContract.isDirectory(cursor.getInt(cursor.getColumnIndex("from_file_isdir")));
        final boolean isToDir = CloudFileContract.isDirectory(cursor.getInt(cursor.getColumnIndex("to_file_isdir")));

        // Button labels depend on which side is a directory. If either side is a directory, OK
        // alone decides and records a new copy, with -1 passed as the cancel label. If both are
        // files, OK overwrites, and the cancel button, which carries the label the directory cases
        // use for OK, makes a new copy.
        int titleId;
        int okId;
        int cancelId;
        if (isFromDir) {
            titleId = 2132280466;
            okId = 2132280468;
            cancelId = -1;
        }else if (!isToDir) {
            titleId = 2132280467;
            okId = 2132280469;
            cancelId = 2132280468;
        } else {
            titleId = 2132280467;
            okId = 2132280468;
            cancelId = -1;
        }

        final Dialog dialog = manager.buildDialog(this, titleId, okId, cancelId, -1,
                R.layout.file_manager_dup_file_layout);

        // Read once here so the button handlers record the row this dialog was built for.
        final String fromPath = cursor.getString(cursor.getColumnIndex("from_file_path"));
        final String fileName = PathUtils.getFileName(fromPath);

        // Apply-to-all box; each button passes its state to showNext, so ticking it applies the
        // same choice to the remaining rows.
        final CheckBox allCheckBox = dialog.findViewById(R.id.all_checkbox);

        final DupFileDialogHolder holder = new DupFileDialogHolder();
        holder.bindViews(dialog);
        holder.bindData(cursor, isFromDir, isToDir);

        ImageView topCancel = dialog.findViewById(R.id.dialog_top_cancel);
        topCancel.setVisibility(View.VISIBLE);
        // The top close button skips this row and adds nothing. With the box ticked, the null
        // conflict type makes showNext skip all remaining rows as well; unticked, it moves to the
        // next row.
        topCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showNext(cursor, allCheckBox.isChecked(), null);
                StatisticsLogForMutilFields.getInstance().updateCount("filemanager_ondup_cancel");
            }
        });
        Button cancel = dialog.findViewById(R.id.dialog_button_cancel);
        cancel
                .setTextColor(ContextCompat.getColorStateList(this,
                        R.color.normal_dialog_confirm_button_selector));

        manager.setDialogCtrListener(new DialogCtrListener() {

            @Override
            public void onOkBtnClick() {
                dialog.dismiss();
                String conflictType;
                if (isFromDir || isToDir) {
                    conflictType = CloudFileIntentHandler.CONFLICT_NEW_COPY;
                    StatisticsLogForMutilFields.getInstance().updateCount("filemanager_ondup_newcopy");
                } else {
                    conflictType = CloudFileIntentHandler.CONFLICT_OVERWRITE;
                    StatisticsLogForMutilFields.getInstance().updateCount("filemanager_ondup_overwrite");
                }

                // The entry must be added before showNext, which starts the task at once when no
                // rows remain.
                mMoveFiles.add(new MoveCopyFile(fromPath, fileName, conflictType, isFromDir));
                showNext(cursor, allCheckBox.isChecked(), conflictType);

            }

            @Override
            public void onCancelBtnClick() {
                mMoveFiles.add(new MoveCopyFile(fromPath, fileName, CloudFileIntentHandler.CONFLICT_NEW_COPY,
                        isFromDir));
                showNext(cursor, allCheckBox.isChecked(), CloudFileIntentHandler.CONFLICT_NEW_COPY);
                dialog.dismiss();
                StatisticsLogForMutilFields.getInstance().updateCount("filemanager_ondup_newcopy");
            }
        });

        manager.setCancelable(false);
        dialog.show();
    }

    /**
     * Advances the shared cursor after a choice. Unticked: it moves one row and shows that row's
     * dialog, or falls through once the cursor is exhausted or closed. Ticked with a conflict
     * type: it records every remaining row with that type, except that under CONFLICT_OVERWRITE
     * the first row with a directory on either side stops the loop and gets its own dialog. Ticked
     * with null: it records nothing more. Falling through starts the task.
     */
    private void showNext(Cursor cursor, boolean isCheck, String conflictType) {

        if (isCheck) {
            if (conflictType != null) {
                while (!cursor.isClosed() && cursor.moveToNext()) {
                    String fromPath =
                            cursor.getString(cursor.getColumnIndex("from_file_path"));
                    // Takes the text after the last '/': '/a/b/c.txt' gives 'c.txt', and a path
                    // with no '/' is kept whole, since lastIndexOf returns -1 and the substring
                    // starts at 0.
                    String fileName = fromPath.substring(fromPath.lastIndexOf("/") + 1);
                    boolean isFromDir = CloudFileContract.isDirectory(cursor.getInt(cursor.getColumnIndex("from_file_isdir")));
                    if (conflictType.equals(CloudFileIntentHandler.CONFLICT_OVERWRITE)) {
                        boolean isToDir = CloudFileContract.isDirectory(cursor.getInt(cursor.getColumnIndex("to_file_isdir")));
                        // 目录无法覆盖，需要单独询问
                        if (isFromDir || isToDir) {
                            // The cursor stays on this row, so the dialog shows it; returning here
                            // holds the task back until that dialog is answered, and the later
                            // rows are left to it.
                            showDupFileDialog(cursor);
                            return;
                        }
                    }
                    mMoveFiles.add(new MoveCopyFile(fromPath, fileName, conflictType, isFromDir));
                }
            }
            // Counted once for every ticked apply-to-all, including when the top close button
            // passed a null conflict type.
            StatisticsLogForMutilFields.getInstance().updateCount("filemanager_ondup_check_all");
        } else if (!cursor.isClosed() && cursor.moveToNext()) {
            showDupFileDialog(cursor);
            return;
        }

        // The user has dealt with the conflicts: the task monitor is told the task has ended, so
        // that the progress page opened below does not take them for its new task's result.
        new TaskMonitor().notifyTaskEnd();
        // Type 0 restarts the task as a move and tells the progress page type 0. Any other type
        // goes through the batch move/copy launcher with progress type 5. Both use mDestPath and
        // the conflict types gathered above.
        if (mMoveFiles.size() > 0) {
            Intent fileManagerprogressIntent =
                    new Intent(FileManagerDupFilesActivity.this, FileManagerProgressActivity.class);
            if (mTaskType == 0) {
                CloudFileTaskLauncher.moveOrCopyFiles(BaseApplication.getInstance(),
                        mMoveResultReceiver,
                        mMoveFiles,
                        mDestPath,
                        null,
                        CloudFileIntentHandler.TYPE_TWO,
                        null, "");
                fileManagerprogressIntent.putExtra("extra_file_manager_task_type", 0);
            } else {
                CloudFileTaskLauncher.startBatchMoveCopy(BaseApplication.getInstance(),
                        mCopyResultReceiver,
                        mMoveFiles,
                        mDestPath,
                        null,
                        CloudFileIntentHandler.TYPE_TWO,
                        "");
                fileManagerprogressIntent.putExtra("extra_file_manager_task_type", 5);
            }
            finish();
            startActivity(fileManagerprogressIntent);
        } else {
            // Every conflict was skipped, so there is nothing to start.
            finish();
        }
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
                // A missing task id leaves 0, which onCreateLoader reads as no task filter; a
                // missing task type leaves 5.
                mTaskId = getIntent().getLongExtra("extra_file_manager_task_id", 0);
                mTaskType = getIntent().getIntExtra(EXTRA_TASK_TYPE, 5);
            } catch (Exception e) {
                // 因为这个值不一定有传入，因此不做处理
            }
            // Created before the loader starts, because onLoadFinished opens a dialog whose
            // handlers add to this list.
            mMoveFiles = new ArrayList<>();

            // The loader delivers the conflict rows to onLoadFinished, which drives everything
            // that follows.
            LoaderManager.getInstance(this).initLoader(LOADER_ID_DUP, null, this);

            DriveContext.clearFileManagerNotification(this);
            try {
                boolean fromNotification = getIntent().getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
                if (fromNotification) {
                    StatisticsLogForMutilFields.getInstance()
                            .updateCount("view_filemanager_failed_task_from_notification");
                }
            } catch (Exception e) {
            }

            StatisticsLogForMutilFields.getInstance().updateCount("show_filemanager_duplicate_files_dlg");
        } catch (Throwable t) {
            // Any throwable during creation goes to the crash catcher instead of being rethrown;
            // the other lifecycle overrides here follow the same pattern.
            GaeaExceptionCatcher.handler(t);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_ID_DUP:
                String selection = "failed_type=2";
                if (mTaskId != 0) {
                    selection += " AND task_id=" + mTaskId;
                }

                String orderBy = "from_file_isdir ASC,to_file_isdir ASC";
                return new DbCursorLoader(this, CloudFileContract.FailedListContract
                        .getFailedListUri(Account.INSTANCE.getSecretKey()),
                        new String[] { "_id",
                                "from_file_path",
                                "from_file_size",
                                "from_file_ctime",
                                "from_file_isdir",
                                "to_file_path",
                                "to_file_size",
                                "to_file_ctime",
                                "to_file_isdir" },
                        selection, null, orderBy);
        }
        // Unknown loader ids get no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == LOADER_ID_DUP) {
            // The parent folder of the first row's target is used as the destination for every
            // row; an empty result closes the page without showing a dialog.
            if (CursorUtils.moveToFirst(data)) {
                String destPath = data.getString(data.getColumnIndex("to_file_path"));
                mDestPath = PathUtils.getParentPath(destPath);
                showDupFileDialog(data);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (Throwable t) {
            GaeaExceptionCatcher.handler(t);
        }
    }

    /**
     * Handles the result of the restarted move. Code 3 is ignored and code 1 shows one message.
     * Any other code shows a network message, or a generic message when the error helper does not
     * handle the error info. Unless the code is 3 or the helper handled the error, it then
     * finishes this page and the progress page.
     */
    private static class MoveResultReceiver extends WeakRefResultReceiver<FileManagerDupFilesActivity> {

        MoveResultReceiver(FileManagerDupFilesActivity target, Handler handler) {
            super(target, handler);
        }

        @Override
        protected void onResult(@NonNull FileManagerDupFilesActivity target, int resultCode, Bundle resultData) {
            switch (resultCode) {
                case 3:
                    return;
                case 1:
                    ToastUtils.show(target, 2132280481);
                    break;
                default:
                    if (ServiceHelper.hasNetworkError(resultData)) {
                        ToastUtils.show(target, 2132281074);
                    } else {
                        RemoteExceptionInfo error = (RemoteExceptionInfo) resultData.getParcelable("com.jaldevel.drive.ERROR_INFO");
                        if (new ErrorDialogHelper().handleError(target, error)) {
                            return;
                        }
                        ToastUtils.show(target, 2132280956);
                    }
                    break;
            }
            target.finish();
            FileManagerProgressActivity.finishActivity(target);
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

    /**
     * Same flow as MoveResultReceiver but for the batch move/copy launcher; only the messages for
     * code 1 and for unhandled errors differ.
     */
    private static class CopyResultReceiver extends WeakRefResultReceiver<FileManagerDupFilesActivity> {

        public CopyResultReceiver(FileManagerDupFilesActivity target, Handler handler) {
            super(target, handler);
        }

        @Override
        protected void onResult(@NonNull FileManagerDupFilesActivity target, int resultCode, Bundle resultData) {
            switch (resultCode) {
                case 3:
                    return;

                case 1:
                    ToastUtils.show(target, 2132280456);
                    break;

                default:
                    if (ServiceHelper.hasNetworkError(resultData)) {
                        ToastUtils.show(target, 2132281074);
                    } else {
                        RemoteExceptionInfo error = (RemoteExceptionInfo) resultData.getParcelable("com.jaldevel.drive.ERROR_INFO");
                        if (new ErrorDialogHelper().handleError(target, error)) {
                            return;
                        }
                        ToastUtils.show(target, 2132279946);
                    }
                    break;
            }
            target.finish();
            FileManagerProgressActivity.finishActivity(target);
        }
    }

    /**
     * Fills the conflict dialog's source and target panels from the cursor's current row. It is an
     * inner class because bindData reads mTaskType, sDateFormat and getString from the activity;
     * bindViews must run before bindData.
     */
    private class DupFileDialogHolder {
        TextView srcDesc;
        ImageView srcFileIcon;
        TextView srcFileName;
        TextView srcFileSize;
        TextView srcFileMtime;

        TextView destDesc;
        ImageView destFileIcon;
        TextView destFileName;
        TextView destFileSize;
        TextView destFileMtime;

        TextView allCheckDesc;
        View allCheckLayout;

        public void bindViews(Dialog dialog) {
            srcDesc = dialog.findViewById(R.id.src_desc);
            srcFileIcon = dialog.findViewById(R.id.src_fileicon);
            srcFileName = dialog.findViewById(R.id.src_filename);
            srcFileSize = dialog.findViewById(R.id.src_filesize);
            srcFileMtime = dialog.findViewById(R.id.src_filemtime);

            destDesc = dialog.findViewById(R.id.dest_desc);
            destFileIcon = dialog.findViewById(R.id.dest_fileicon);
            destFileName = dialog.findViewById(R.id.dest_filename);
            destFileSize = dialog.findViewById(R.id.dest_filesize);
            destFileMtime = dialog.findViewById(R.id.dest_filemtime);

            allCheckDesc = dialog.findViewById(R.id.all_check_desc);
            allCheckLayout = dialog.findViewById(R.id.all_check_layout);
        }

        public void bindData(Cursor cursor, boolean isFromDir, boolean isToDir) {

            String fromPath = cursor.getString(cursor.getColumnIndex("from_file_path"));
            String fileName = PathUtils.getFileName(fromPath);

            srcFileName.setText(fileName);
            int fromFileType = FileIconUtils.getIconResId(fileName, isFromDir,
                    PathUtils.matchPath(fromPath, fromPath));
            // Images and videos get a 48-size thumbnail loaded from the path; other types show the
            // icon resource.
            if (FileType.isImageOrVideo(fileName)) {
                GlideImageLoader.getInstance().loadThumbnail(fromPath, fromFileType,
                        0, 0, true, ThumbnailSizeType.THUMBNAIL_SIZE_48, srcFileIcon, null);
            } else {
                GlideImageLoader.getInstance().displayResourceImage(fromFileType, srcFileIcon);
            }

            // Directories hide the size field. The source label depends on both the directory flag
            // and whether the task is a move (type 0).
            if (isFromDir) {
                srcFileSize.setVisibility(View.GONE);
                if (mTaskType == 0) {
                    srcDesc.setText(2132280487);
                } else {
                    srcDesc.setText(2132280485);
                }
            } else {
                String fromSize = FileSizeFormatter.format(cursor
                        .getLong(cursor.getColumnIndex("from_file_size")));
                srcFileSize.setText(fromSize);

                if (mTaskType == 0) {
                    srcDesc.setText(2132280486);
                } else {
                    srcDesc.setText(2132280484);
                }
            }
            long fromMTime = cursor.getLong(cursor.getColumnIndex("from_file_ctime"));
            // A zero or negative time leaves the field as the layout set it; positive values are
            // seconds, scaled by 1000 for Date.
            if (fromMTime > 0) {
                String fromMTimeStr = sDateFormat.format(new Date(fromMTime * 1000));
                srcFileMtime.setText(fromMTimeStr);
            }

            String toPath = cursor.getString(cursor.getColumnIndex("to_file_path"));
            String toFileName = toPath.substring(toPath.lastIndexOf("/") + 1);
            int toFileType = FileIconUtils.getIconResId(toFileName, isToDir,
                    PathUtils.matchPath(toPath, toPath));
            if (FileType.isImageOrVideo(toFileName)) {
                GlideImageLoader.getInstance().loadThumbnail(toPath, toFileType, 0, 0,
                        true, ThumbnailSizeType.THUMBNAIL_SIZE_48, destFileIcon, null);
            } else {
                GlideImageLoader.getInstance().displayResourceImage(toFileType, destFileIcon);
            }
            destFileName.setText(toFileName);

            if (isToDir) {
                destFileSize.setVisibility(View.GONE);
                destDesc.setText(2132280465);
            } else {
                String fileSize = FileSizeFormatter.format(cursor
                        .getLong(cursor.getColumnIndex("to_file_size")));
                destFileSize.setText(fileSize);
                destDesc.setText(2132280464);
            }

            long toMTime = cursor.getLong(cursor.getColumnIndex("to_file_ctime"));
            if (toMTime > 0) {
                String toMTimeStr = sDateFormat.format(new Date(toMTime * 1000));
                destFileMtime.setText(toMTimeStr);
            }

            // 剩余的重名文件数
            int size = cursor.getCount() - cursor.getPosition() - 1;
            // Example: with 4 rows and the cursor on index 1, 4 - 1 - 1 = 2 rows remain. On the
            // last row the result is 0 and the apply-to-all row is hidden.
            if (size <= 0) {
                allCheckLayout.setVisibility(View.GONE);
            } else {
                String all_check_desc = getString(2132280483, size);
                allCheckDesc.setText(all_check_desc);
            }

        }
    }

}
