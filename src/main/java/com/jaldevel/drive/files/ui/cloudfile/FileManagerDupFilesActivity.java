/*
 * Walks the user through name clashes recorded for a move or copy task, one row at a time, and
 * then hands the chosen files to the cloud file service. A loader queries task rows with
 * failed_type=2, optionally narrowed to one task id. When rows arrive, the first one sets the
 * destination folder and opens a comparison dialog. Each button in that dialog records a policy
 * for the row in mMoveFiles and calls showNext, which either opens the dialog for the next row or,
 * when the checkbox is ticked, applies the same policy to the rest. Once rows run out, a non-empty
 * list starts a move or copy and opens the progress screen; an empty list just closes the
 * activity.
 */
package com.jaldevel.drive.files.ui.cloudfile;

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

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.BaseApplication;
import com.jaldevel.drive.R;
import com.jaldevel.drive.account.AccountSession;
import com.jaldevel.drive.base.imageloader.GlideImageLoader;
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType;
import com.jaldevel.drive.base.service.ServiceErrorUtils;
import com.jaldevel.drive.cloudfile.io.model.MoveCopyFile;
import com.jaldevel.drive.cloudfile.service.CloudFileOperation;
import com.jaldevel.drive.cloudfile.service.CloudFileService;
import com.jaldevel.drive.cloudfile.storage.task.StorageTaskStatus;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.component.base.ErrorDialogHelper;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.android.ext.WeakRefResultReceiver;
import com.jaldevel.drive.kernel.android.util.file.AndroidFileUtils;
import com.jaldevel.drive.kernel.architecture.db.CursorLoader2;
import com.jaldevel.drive.kernel.architecture.db.cursor.CursorUtils;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteExceptionInfo;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.ui.manager.CommonDialogController;
import com.jaldevel.drive.ui.manager.DialogCtrListener;
import com.jaldevel.drive.util.FileNameUtils;
import com.jaldevel.drive.util.FileSizeFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;

/**
 * 文件搬移过程中存在一些重名文件的页面
 * 
 */
public class FileManagerDupFilesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "FileManagerDupFilesActivity";
    
    /**
     * Boolean extra; when true, onCreate logs a statistics event for entry from the notification.
     */
    public static final String EXTRA_FROM_NOTIFICATION = "extra_from_notification"; // 从通知栏点击进入

    /**
     * Read into mTaskType with a default of 5; a value of 0 selects the move path throughout this
     * class, and any other value selects copy.
     */
    public static final String EXTRA_TASK_TYPE = "extra_task_type";

    private static final int LOADER_ID_DUP = 1;

    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm");

    /**
     * Parent folder of the first loaded row's to_file_path, set in onLoadFinished; every file in
     * the batch is sent to this one folder.
     */
    private String mDestPath; // 目的文件夹

    /**
     * Holds one MoveCopyFile per resolved row with its chosen policy. Rows skipped through the
     * move-to icon add nothing, so an empty list at the end means nothing is submitted.
     */
    private ArrayList<MoveCopyFile> mMoveFiles; // 移动的文件

    /**
     * From the extra_file_manager_task_id extra; 0 means no task filter, and the loader then takes
     * every failed_type=2 row.
     */
    private long mTaskId; // 任务id
    private int mTaskType;

    /**
     * Each receiver gets a Handler bound to the looper of the thread that constructs the activity,
     * so results are delivered there, and gets the activity passed into onResult.
     */
    private final MoveResultReceiver mMoveResultReceiver = new MoveResultReceiver(this, new Handler());
    private final CopyResultReceiver mCopyResultReceiver = new CopyResultReceiver(this, new Handler());

    /**
     * Reacts to the outcome of the move started in showNext. A result code of 3 is ignored. Any
     * other code ends with this activity and the progress screen finished, unless the error dialog
     * took over.
     */
    private static class MoveResultReceiver extends WeakRefResultReceiver<FileManagerDupFilesActivity> {

        MoveResultReceiver(FileManagerDupFilesActivity object, Handler handler) {
            super(object, handler);
        }

        @Override
        protected void onResult(FileManagerDupFilesActivity object, int resultCode, Bundle resultData) {
            if (resultCode != 3) {
                if (resultCode == 1) {
                    ToastUtils.showToast(object, 2132280372);
                } else if (ServiceErrorUtils.hasError(resultData)) {
                    ToastUtils.showToast(object, 2132280952);
                } else {
                    // Reached only when the code is neither 1 nor 3 and ServiceErrorUtils.hasError
                    // is false; the RemoteExceptionInfo is read from the result bundle under the
                    // ERROR_INFO key.
                    RemoteExceptionInfo errorInfo = resultData.getParcelable("com.jaldevel.drive.ERROR_INFO");
                    // 劫持最常见的一些错误码
                    ErrorDialogHelper helper = new ErrorDialogHelper();
                    boolean hasHandled = helper.showErrorDialog(object, errorInfo);
                    // When the helper shows its own dialog, return early so neither screen is
                    // finished and that dialog stays up.
                    if (hasHandled) {
                        return;
                    }
                    ToastUtils.showToast(object, 2132280839);
                }
                // Closes this activity and, through the static helper, the progress activity
                // opened by showNext.
                object.finish();
                FileManagerProgressActivity.finishActivity(object);
            }
        }
    }
    
    /**
     * Same flow as MoveResultReceiver, for the copy started in showNext; only the toast texts for
     * code 1 and for the fallback error differ.
     */
    private static class CopyResultReceiver extends WeakRefResultReceiver<FileManagerDupFilesActivity> {
        
        public CopyResultReceiver(FileManagerDupFilesActivity object, Handler handler) {
            super(object, handler);
        }
        
        @Override
        protected void onResult(FileManagerDupFilesActivity object, int resultCode, Bundle resultData) {
            if (resultCode != 3) {
                if (resultCode == 1) {
                    ToastUtils.showToast(object, 2132280347);
                } else if (ServiceErrorUtils.hasError(resultData)) {
                    ToastUtils.showToast(object, 2132280952);
                } else {
                    RemoteExceptionInfo errorInfo = resultData.getParcelable("com.jaldevel.drive.ERROR_INFO");
                    ErrorDialogHelper helper = new ErrorDialogHelper();
                    boolean hasHandled = helper.showErrorDialog(object, errorInfo);
                    if (hasHandled) {
                        return;
                    }
                    ToastUtils.showToast(object, 2132279896);
                }
                object.finish();
                FileManagerProgressActivity.finishActivity(object);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any Throwable during creation goes to GaeaExceptionCatcher instead of propagating.
        try {
            super.onCreate(savedInstanceState);
            try {
                // Extras are read in their own try, so a bad intent leaves the defaults 0 and 5
                // and creation continues.
                mTaskId = getIntent().getLongExtra("extra_file_manager_task_id", 0);
                mTaskType = getIntent().getIntExtra(EXTRA_TASK_TYPE, 5);
            } catch (Exception e) {
                DebugLog.w(TAG, "onCreate", e);
            }
            
            DebugLog.d(TAG, "onCreate " + mTaskId);
            
            // Created before initLoader, since the dialog callbacks that add to it can only run
            // after onLoadFinished has opened the first dialog.
            mMoveFiles = new ArrayList<MoveCopyFile>();
            // Starts the query built in onCreateLoader; its result arrives in onLoadFinished,
            // which opens the first dialog.
            LoaderManager.getInstance(this).initLoader(LOADER_ID_DUP, null, this);
            DriveContext.clearFileManagerNotification(this);

            try {
                if (getIntent().getBooleanExtra(EXTRA_FROM_NOTIFICATION, false)) {
                    JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                            "view_filemanager_failed_task_from_notification");
                }
            } catch (Exception e) {
                DebugLog.w(TAG, "onCreate", e); 
            }
            
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("show_filemanager_duplicate_files_dlg");
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected int getLayoutId() {
        return 2131951923;
    }

    /**
     * Nothing to set up here; all views used belong to the dialogs built in showDupFileDialog.
     */
    @Override
    protected void initView() {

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
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    /**
     * Builds a non-cancelable dialog comparing the cursor's current row, the source, with the
     * clashing target. The cursor stays positioned on this row and the click handlers advance it
     * through showNext, so nothing else may move it while the dialog is up.
     */
    private void showDupFileDialog(final Cursor cursor) {
        CommonDialogController dialogCtrl = new CommonDialogController();
        boolean isFromDir = CloudFileContract.isDirectory(cursor.getInt(cursor
                .getColumnIndex("from_file_isdir")));
        boolean isToDir = CloudFileContract.isDirectory(cursor.getInt(cursor
                .getColumnIndex("to_file_isdir")));
        
        int dupTextId;
        int replaceTextId;
        int canelTextId;
        // Three text sets: a folder source, a file over a file, or a file over a folder. Only the
        // file-over-file case passes a cancel text; the other two pass -1 there.
        if (isFromDir) {
            dupTextId = 2132280357;
            replaceTextId = 2132280359;
            canelTextId = -1;
        } else if (!isToDir){
            dupTextId = 2132280358;
            replaceTextId = 2132280360;
            canelTextId = 2132280359;
        } else {
            dupTextId = 2132280358;
            replaceTextId = 2132280359;
            canelTextId = -1;
        }
        
        final Dialog dialog = dialogCtrl.createDialog(
                this,
                dupTextId,
                replaceTextId,
                canelTextId,
                -1, 
                2131951937);
        // Captured as final so the button listeners record the row shown here even after the
        // cursor has moved on.
        final String fromPath = cursor.getString(cursor.getColumnIndex("from_file_path"));
        final String fromName = AndroidFileUtils.getFileName(fromPath);
        
        // Its checked state is passed to showNext as checkAll, deciding whether the chosen action
        // covers all remaining rows.
        final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.cb_task_item_all_cancel);
        
        DupFileViewHolder dfvh = new DupFileViewHolder();
        dfvh.bindViews(dialog);
        dfvh.bindData(cursor, isFromDir, isToDir);
        
        ImageView moveTo = (ImageView) dialog.findViewById(R.id.fileinfo_moveto);
        moveTo.setVisibility(View.VISIBLE);
        // Skips this row: nothing is added to mMoveFiles and showNext gets a null policy. With the
        // checkbox ticked, a null policy ends the walk, so every remaining row is skipped too.
        moveTo.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showNext(cursor, checkBox.isChecked(), null);
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                        "filemanager_ondup_cancel");
            }
        });
        
        ((Button)dialog.findViewById(R.id.alert_okbutton)).setTextColor(ContextCompat.getColorStateList(this, 2131362705));
        
        dialogCtrl.setDialogListener(new DialogCtrListener() {

            @Override
            public void onOkBtnClick() {
                dialog.dismiss();
                String policy;
                // Overwrite is chosen only when both sides are plain files. If either side is a
                // folder, a new copy is made instead: file onto file gives OVERWRITE, folder onto
                // folder gives NEW_COPY.
                if (!isFromDir && !isToDir) {
                    policy = CloudFileOperation.OVERWRITE;
                    JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                            "filemanager_ondup_overwrite");
                } else {
                    policy = CloudFileOperation.NEW_COPY; 
                    JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                            "filemanager_ondup_newcopy");
                }
                mMoveFiles.add(new MoveCopyFile(fromPath, fromName, policy, isFromDir));
                showNext(cursor, checkBox.isChecked(), policy);
            }

            @Override
            public void onCancelBtnClick() {
                // Cancel keeps both items by recording NEW_COPY for this row and passing the same
                // policy on to showNext.
                mMoveFiles.add(new MoveCopyFile(fromPath, fromName, CloudFileOperation.NEW_COPY, isFromDir));
                showNext(cursor, checkBox.isChecked(), CloudFileOperation.NEW_COPY);
                dialog.dismiss();
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                        "filemanager_ondup_newcopy");
            }
        });
        
        dialogCtrl.setCancelable(false); // 返回键不关闭Dialog
        dialog.show();
    }
    
    /**
     * Advances through the cursor after a choice on the current row. With checkAll false, it shows
     * the next row, or falls through to submission when none is left. With checkAll true and a
     * policy, it adds each remaining row under that policy. An OVERWRITE run stops at the first
     * row with a folder on either side and opens its dialog, since overwrite is only offered for
     * file onto file.
     */
    private void showNext(final Cursor cursor, boolean checkAll, String policy) {
        if (checkAll) {
            // 如果全部选中
            if (policy != null) {
                // The closed check comes first, so a closed cursor counts as exhausted and
                // moveToNext is never called on it.
                while (!cursor.isClosed() && cursor.moveToNext()) {
                    // Holds the from_file_path value. The name is the text after the last slash:
                    // "/a/b/c.txt" gives "c.txt", and a path with no slash is kept whole because
                    // -1 + 1 is 0.
                    String toPath = cursor.getString(cursor.getColumnIndex("from_file_path"));
                    String fileName = toPath.substring(toPath.lastIndexOf("/") + 1);
                    final boolean isFromDir = CloudFileContract.isDirectory(cursor
                            .getInt(cursor.getColumnIndex("from_file_isdir")));
                    if (policy.equals(CloudFileOperation.OVERWRITE)) {
                        boolean isToDir = CloudFileContract.isDirectory(cursor.getInt(cursor
                                .getColumnIndex("to_file_isdir")));
                        // Example: with the box ticked after OVERWRITE on row 1, take rows 2
                        // file→file and 3 folder→folder. Row 2 is added as OVERWRITE, while row 3
                        // opens a dialog and returns, leaving its choice to the user.
                        if (isFromDir || isToDir) {
                            // 一旦有文件夹，提示用户选择
                            showDupFileDialog(cursor);
                            return;
                        }
                    }
                    mMoveFiles.add(new MoveCopyFile(toPath, fileName, policy, isFromDir));
                }
            }
            
            // Logged whenever the box is ticked, including when a null policy ended the walk.
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("filemanager_ondup_check_all");
        } else {
            // 没有选中
            if (!cursor.isClosed() && cursor.moveToNext()) {
                showDupFileDialog(cursor);
                return;
            }
        }
        
        // The service receives the whole list, mDestPath and DEFAULT_POLICY; the per-row policy
        // travels inside each MoveCopyFile.
        if (mMoveFiles.size() > 0) {
            // 跳转到进度条页
            Intent intent = new Intent(this, FileManagerProgressActivity.class);
            // Task type 0 starts moveFiles and tells the progress screen type 0; any other value
            // copies and sends 5.
            if (mTaskType == 0) {
                CloudFileService.moveFiles(BaseApplication.getApp(), mMoveResultReceiver, mMoveFiles, mDestPath, null,
                        CloudFileOperation.DEFAULT_POLICY, null, "");
                intent.putExtra("extra_file_manager_task_type", 0);
            } else {
                CloudFileService.copyFiles(BaseApplication.getApp(), mCopyResultReceiver, mMoveFiles, mDestPath, null,
                        CloudFileOperation.DEFAULT_POLICY, "");
                intent.putExtra("extra_file_manager_task_type", 5);
            }
            finish();
            startActivity(intent);
        } else {
            // Nothing was chosen to transfer, so the task status is reset and the screen closes
            // with no service call.
            StorageTaskStatus statusSdk = new StorageTaskStatus();
            statusSdk.reset();
            finish();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only LOADER_ID_DUP is handled; any other id yields null.
        if (id != LOADER_ID_DUP) {
            return null;
        }
        final String[] columns = new String[] { "_id",
                "from_file_path", "from_file_size",
                "from_file_ctime", "from_file_isdir",
                "to_file_path", "to_file_size",
                "to_file_ctime", "to_file_isdir", };
        String where = "";
        // The selection is built by concatenating the long id: mTaskId 42 gives "failed_type=2 AND
        // task_id=42".
        if (mTaskId != 0) {
            where = "failed_type=2 AND task_id=" + mTaskId;
        } else {
            where = "failed_type=2";
        }
        // Rows are ordered by from_file_isdir, then to_file_isdir, both ascending, which groups
        // rows by kind and fixes the order the dialogs appear in.
        String orderBy = "from_file_isdir ASC,to_file_isdir ASC";
        // Queries the task table of the account returned by AccountSession.INSTANCE.getUid().
        return new CursorLoader2(this, CloudFileContract.TaskContract.getTaskUri(AccountSession.INSTANCE.getUid()),
                columns, where, null, orderBy);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == LOADER_ID_DUP) {
            if (CursorUtils.hasData(data)) {
                // The destination folder comes from the first row only, through getParentPath on
                // its to_file_path.
                mDestPath = data.getString(data.getColumnIndex("to_file_path"));
                mDestPath =  AndroidFileUtils.getParentPath(mDestPath);
                showDupFileDialog(data);
            } else {
                // No clashing rows, so the activity simply closes.
                finish();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Fills a dialog's comparison views from the cursor's current row. bindViews must run on the
     * dialog first, because bindData writes to the fields it sets.
     */
    private class DupFileViewHolder {
        TextView fromTypeText;// moving text
        ImageView fromIcon;// moving icon
        TextView fromName;// moving name
        TextView fromSize;// moving size
        TextView fromTime;// moving time
        
        TextView toTypeText;// moveto text
        ImageView toIcon;// moveto icon
        TextView toName;// moveto name
        TextView toSize;// moveto size
        TextView toTime;// moveto time
        
        TextView dupCountText;// 批量重命名警告
        View divider;// 分割线
        
        public void bindViews(Dialog dialog) {
            fromTypeText = (TextView) dialog.findViewById(R.id.fileinfo_from_text);
            fromIcon = (ImageView) dialog.findViewById(R.id.file_icon);
            fromName = (TextView) dialog.findViewById(R.id.file_name);
            fromSize = (TextView) dialog.findViewById(R.id.fileinfo_from_size);
            fromTime = (TextView) dialog.findViewById(R.id.fileinfo_from_modify);
            
            toTypeText = (TextView) dialog.findViewById(R.id.fileinfo_to_text);
            toIcon = (ImageView) dialog.findViewById(R.id.fileinfo_to_icon);
            toName = (TextView) dialog.findViewById(R.id.fileinfo_to_name);
            toSize = (TextView) dialog.findViewById(R.id.fileinfo_to_size);
            toTime = (TextView) dialog.findViewById(R.id.fileinfo_to_modify);
            
            dupCountText = (TextView) dialog.findViewById(R.id.cb_task_item_all_name);
            divider = (View) dialog.findViewById(R.id.fileinfo_cb_divideline);
        }

        public void bindData(Cursor cursor, boolean isFromDir, boolean isToDir) {
            String fromPath = cursor.getString(cursor.getColumnIndex("from_file_path"));
            String fromFileName = AndroidFileUtils.getFileName(fromPath);
            fromName.setText(fromFileName);
            // Both arguments are the source path; the resulting key feeds the icon lookup.
            String fileKey = AndroidFileUtils.getFileKey(fromPath, fromPath);
            int resource = FileNameUtils.getIconResource(
                    fromFileName, isFromDir, fileKey);
            // Images and videos get a 48-size thumbnail loaded from the path, with the type icon
            // as placeholder; other types show only the icon.
            if (FileType.isImageOrVideo(fromFileName)) {
                // 显示文件缩略图
                GlideImageLoader.getInstance().display(fromPath, resource, 0, 0, true,
                        ThumbnailSizeType.THUMBNAIL_SIZE_48, fromIcon, null);
            } else {
                GlideImageLoader.getInstance().displayPlaceholder(resource, fromIcon);
            }
            
            // Folders hide the size view. The label depends on mTaskType: 0 picks one pair of
            // texts for folder or file, and any other value picks another.
            if (isFromDir) {
                fromSize.setVisibility(View.GONE);
                if (mTaskType == 0) {
                    fromTypeText.setText(2132280378);
                } else {
                    fromTypeText.setText(2132280376);
                }
                
            } else {
                String fromFileSize = FileSizeFormatter.format(cursor.getLong(cursor.getColumnIndex("from_file_size")));
                fromSize.setText(fromFileSize);
                if (mTaskType == 0) {
                    fromTypeText.setText(2132280377);
                } else {
                    fromTypeText.setText(2132280375);
                }
            }
            long fromCtime = cursor.getLong(cursor.getColumnIndex("from_file_ctime"));
            // ctime is in seconds; multiplying by 1000 gives the milliseconds Date expects. A
            // value of 0 or less leaves the time view as laid out.
            if (fromCtime > 0) {
                String fromFileTime = sDateFormat.format(new Date(fromCtime * 1000));
                fromTime.setText(fromFileTime);
            }
            
            // 移动到
            String toPath = cursor.getString(cursor.getColumnIndex("to_file_path"));
            // Text after the last slash, or the whole path when there is none.
            String toFileName = toPath.substring(toPath.lastIndexOf("/")+1);
            
            String toFileKey = AndroidFileUtils.getFileKey(toPath, toPath);
            int toResource = FileNameUtils.getIconResource(
                    toFileName, isToDir, toFileKey);
            if (FileType.isImageOrVideo(toFileName)) {
                // 显示文件缩略图
                GlideImageLoader.getInstance().display(toPath, toResource, 0, 0, true,
                        ThumbnailSizeType.THUMBNAIL_SIZE_48, toIcon, null);
            } else {
                GlideImageLoader.getInstance().displayPlaceholder(toResource, toIcon);
            }
            toName.setText(toFileName);
            
            if (isToDir) {
                toSize.setVisibility(View.GONE);
                toTypeText.setText(2132280356);
            } else {
                String toFileSize = FileSizeFormatter.format(cursor
                        .getLong(cursor.getColumnIndex("to_file_size")));
                toSize.setText(toFileSize);
                toTypeText.setText(2132280355);
            }
            long toCtime = cursor.getLong(cursor.getColumnIndex("to_file_ctime"));
            if (toCtime > 0) {
                String toFileTime = sDateFormat.format(new Date(toCtime * 1000));
                toTime.setText(toFileTime);
            }

            // 批量警告
            int left = cursor.getCount() - cursor.getPosition() - 1;
            if (left <= 0) {
                divider.setVisibility(View.GONE);
            } else {
                String str = getString(2132280374, left);
                dupCountText.setText(str);
            }
        }
    }
}
