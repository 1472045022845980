/*
 * Shows and handles the create-folder and rename dialogs on one shared EditLoadingDialog. Typed
 * names are checked against a character pattern and a 1024-byte UTF-8 budget before a background
 * task is started through CloudFileTaskLauncher. Result receivers turn task outcomes into codes
 * for callerReceiver: 1 for success, 2 for failure and 3 for in progress, while the cancel buttons
 * send 4. For rename, showRenameDialog sets categoryMode, fileCategory and directoryBytes, and
 * RenameConfirmListener fills newPath, newFileName and suffixChanged. RenameResultReceiver reads
 * those fields when the task finishes, so they must be set before the task starts. When the
 * extension changed, a successful rename also requests the file's metadata so that
 * fileMetaReceiver can log the old and new category.
 */
package com.cyviren.compass.files.ui.cloudfile.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldevel.drive.base.network.NetworkChecker;
import com.jaldevel.drive.cloudfile.constant.JaldevelErrorCode;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.io.model.GetMetaResponse;
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.jaldevel.drive.kernel.util.SafeToast;
import com.jaldevel.drive.kernel.util.ToastHelper;
import com.torsavio.united.widget.LengthLimitedEditText;
import com.cyviren.compass.account.constant.AccountErrorCode;
import com.cyviren.compass.statistics.StatisticsLog;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.ui.cloudfile.ICreateFolderHelper;
import com.cyviren.compass.ui.manager.CommonDialogManager;
import com.cyviren.compass.ui.widget.EditLoadingDialog;
import com.cyviren.compass.util.receiver.ActivityResultReceiver;
import com.cyviren.compass.util.receiver.BaseResultReceiver;
import com.cyviren.compass.util.receiver.ErrorType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 创建文件夹帮助类
 * 包含一些弹出对话框和执行操作的方法
 *
 */
public class CreateFolderHelper implements AccountErrorCode, JaldevelErrorCode, ICreateFolderHelper {
    /**
     * Context for dialogs, toasts and system services; both show methods return at once when it is
     * null.
     */
    Activity activity = null;
    /**
     * Receives the status codes listed in the class overview; the create receiver checks it for
     * null, and the rename receiver calls it directly.
     */
    private ResultReceiver callerReceiver = null;
    /**
     * Built lazily and reused across shows; the cancel buttons set it to null, so the next show
     * builds a new one.
     */
    EditLoadingDialog loadingDialog = null;
    /**
     * Holds the last error tip dialog so that showErrorDialog never stacks a second one while it
     * is still showing.
     */
    private Dialog dialog = null;
    /**
     * For create this is the parent folder; for rename it is the full path of the item, and
     * RenameConfirmListener finds fileName inside it to build newPath.
     */
    String directory = null;
    /**
     * For rename this is the old name; the create confirm button overwrites it with the trimmed
     * typed name.
     */
    String fileName = null;
    /**
     * Set by RenameConfirmListener when the extension changes; closed by RenameDialogHandler or by
     * SuffixDialogListener's cancel.
     */
    Dialog suffixDialog = null;
    /**
     * Set by showRenameDialog, and true only when its title is null; it is read only to pick
     * statistics counters.
     */
    public boolean categoryMode = false;
    boolean suffixChanged = false;
    String newPath = null;
    String newFileName = null;
    private int fileCategory = 0;
    /**
     * Picks the extra counter in logCreateSuccess: 0, 1 or 2; any other value counts only the
     * total.
     */
    private int mode = -1;
    /**
     * Whole-string match of one or more characters, none of which is | : < > * ? / \ or a double
     * quote; "report.txt" passes, while "a:b" and "" fail.
     */
    private Pattern namePattern = Pattern.compile("[^|:<>\\*\\?/\\\\\"]+");
    /**
     * Passed to startCopyTask by both RenameConfirmListener and SuffixDialogListener, so both
     * rename paths report through it.
     */
    final ResultReceiver renameReceiver;
    private final ActivityResultReceiver dialogHandler;

    // 获取云端重命名后文件元数据的信息
    private final ResultReceiver fileMetaReceiver = new GetFileMetaResultReceiver(this, new Handler());

    /**
     * Receives the metadata result requested after a rename that changed the extension, and logs
     * the category change; it is built with no main handler.
     */
    private static class GetFileMetaResultReceiver extends BaseResultReceiver<CreateFolderHelper> {

        GetFileMetaResultReceiver(CreateFolderHelper object, Handler handler) {
            super(object, handler, null);
        }

        @Override
        protected void onSuccess(@NonNull CreateFolderHelper object, @Nullable Bundle resultData) {
            super.onSuccess(object, resultData);
            // A missing result parcel ends the callback without logging.
            GetMetaResponse response = resultData == null ? null
                    : (GetMetaResponse) resultData.getParcelable("com.jaldevel.drive.RESULT");
            if (response == null) {
                return;
            }

            CloudFile[] fileInfos = response.info;
            // Only the first returned entry is used; its category becomes the new value in the
            // category report.
            if (fileInfos.length > 0) {
                CloudFile fileInfo = fileInfos[0];
                object.reportFileCategory(object.fileCategory, fileInfo.category);
            }
        }
    }

    private static class RenameResultReceiver extends BaseResultReceiver<CreateFolderHelper> {

        RenameResultReceiver(CreateFolderHelper object, Handler handler,
                             ActivityResultReceiver mainHandler) {
            super(object, handler, mainHandler);
        }

        /**
         * Puts the loading dialog back into normal mode so the user can edit and confirm again,
         * logs the counters, and sends code 2.
         */
        @Override
        protected boolean onFailed(@NonNull CreateFolderHelper object, @NonNull ErrorType errorType,
                                   int errorno, @NonNull Bundle resultData) {
            if (object.loadingDialog != null) {
                object.loadingDialog.switch2NormalMode();
            }
            if (object.suffixChanged && object.newPath != null) {
                StatisticsLogForMutilFields.getInstance().updateCount("update_file_suffix_failed");
            }
            // The category-mode counter is bumped on failure, in-progress and success alike,
            // whenever categoryMode and suffixChanged are both set.
            if (object.categoryMode && object.suffixChanged) {
                StatisticsLogForMutilFields.getInstance().updateCount("update_file_suffix_in_category_mode");
            }
            object.callerReceiver.send(2, resultData);
            return true;
        }

        @Override
        protected void onOperating(@NonNull CreateFolderHelper object, @Nullable Bundle resultData) {
            super.onOperating(object, resultData);
            if (object.categoryMode && object.suffixChanged) {
                StatisticsLogForMutilFields.getInstance().updateCount("update_file_suffix_in_category_mode");
            }
            object.callerReceiver.send(3, resultData);
        }

        @Override
        protected void onSuccess(@NonNull CreateFolderHelper object, @Nullable Bundle resultData) {
            super.onSuccess(object, resultData);
            // With a changed extension, the new path is handed to startFileMetaInsertDb with
            // fileMetaReceiver, which later logs the category pair.
            if (object.suffixChanged && object.newPath != null) {
                ArrayList<String> list = new ArrayList<String>(1);
                list.add(object.newPath);
                CloudFileTaskLauncher
                        .startFileMetaInsertDb(object.activity, object.fileMetaReceiver, list);
                StatisticsLogForMutilFields.getInstance().updateCount("update_file_suffix_success");
            }
            if (object.categoryMode && object.suffixChanged) {
                StatisticsLogForMutilFields.getInstance().updateCount("update_file_suffix_in_category_mode");
            }
            // A copy of the task result gets the old path (directory), the new path and the new
            // name added, and is sent with code 1.
            Bundle newResultData = new Bundle();
            newResultData.putAll(resultData);
            newResultData.putString("rename_oldPath", object.directory);
            newResultData.putString("rename_newPath", object.newPath);
            newResultData.putString("rename_newFileName", object.newFileName);
            object.callerReceiver.send(1, newResultData);
        }
    }

    /**
     * An inner class, so it reads the helper's activity, suffixDialog and loadingDialog. It
     * supplies no error message, and on error or failure it closes both dialogs.
     */
    private class RenameDialogHandler extends ActivityResultReceiver {
        public RenameDialogHandler(@NonNull Activity activity) {
            super(activity);
        }

        @Override
        protected String getErrorMessage(ErrorType errorType, int errorno, @NonNull Bundle resultData,
                                         @NonNull Activity object) {
            return null;
        }

        @Override
        protected void closeDialog() {
            // Dismissing a dialog of a finishing or destroyed activity is skipped.
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            if (suffixDialog != null && suffixDialog.isShowing()) {
                suffixDialog.dismiss();
            }
        }

        @Override
        protected void handleError(@Nullable Bundle resultData) {
            super.handleError(resultData);
            closeDialog();
            if (isDialogAlive()) {
                loadingDialog.dismiss();
            }
        }

        @Override
        protected void handleFailure(@Nullable Bundle resultData) {
            super.handleFailure(resultData);
            closeDialog();
            if (isDialogAlive()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Both receivers are built with a no-argument Handler, so the constructor must run on a thread
     * with a Looper, and callbacks are delivered on that thread.
     */
    public CreateFolderHelper(Activity activity, ResultReceiver callerReceiver, String dir,
                              String newFileName, int newMode) {
        this.activity = activity;
        this.callerReceiver = callerReceiver;
        directory = dir;
        fileName = newFileName;
        mode = newMode;
        dialogHandler = new RenameDialogHandler(activity);
        renameReceiver = new RenameResultReceiver(this, new Handler(), dialogHandler);
    }

    private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private boolean isDialogAlive() {
        // True only when the loading dialog is showing and the activity is neither finishing nor
        // destroyed, so that dismiss is called only on a live window.
        return loadingDialog != null && loadingDialog.isShowing() && activity != null && !activity.isFinishing()
                && !activity.isDestroyed();
    }

    void showErrorDialog(int titleId, int msgId) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        CommonDialogManager builder = new CommonDialogManager();
        dialog = builder.showTipDialog(activity, msgId, titleId, 2132279928);
    }

    boolean isValidName(String fileName) {
        if (fileName != null) {
            // A leading dot is rejected before the pattern check, so ".hidden" fails even though
            // its characters are allowed.
            if (fileName.startsWith(".")) {
                return false;
            }
        }
        return namePattern.matcher(fileName).matches();
    }

    private void logCreateSuccess() {
        StatisticsLog.updateCount("total_create_folder_success");
        switch (mode) {
            case 0:
                StatisticsLog.updateCount("upload_create_folder_success");
                break;
            case 1:
                StatisticsLog.updateCount("move_create_folder_success");
                break;
            case 2:
                StatisticsLog.updateCount("menu_create_folder_success");
                break;
            default:
                break;
        }
    }

    private void reportFileCategory(int oldCategory, int newCategory) {
        // Both categories are logged as strings, old first and then new.
        StatisticsLogForMutilFields.getInstance()
                .updateCount("update_file_category", String.valueOf(oldCategory),
                        String.valueOf(newCategory));
    }

    /**
     * A null title switches on categoryMode, and the title itself is passed on as the category
     * argument of the copy task. isFolder becomes RenameConfirmListener's skipSuffixCheck, so
     * renaming a folder never asks about an extension change.
     */
    public void showRenameDialog(String title, boolean isFolder, int category) {
        if (activity == null) {
            return;
        }

        if (loadingDialog == null) {
            loadingDialog = EditLoadingDialog.build(activity, EditLoadingDialog.Type.NORMAL);
        }
        loadingDialog.setTitle(2132281999);
        loadingDialog.setRightBtnText(2132281223);
        final Button rightBtn = loadingDialog.getRightBtn();
        // Stays disabled until the length listener sees an acceptable length.
        rightBtn.setEnabled(false);
        if (title == null) {
            categoryMode = true;
        } else {
            categoryMode = false;
        }
        fileCategory = category;
        final String oldFilePostfix = PathUtils.getExtension(fileName);
        String oldFileNamePrefix = fileName.replace(oldFilePostfix, "");
        final LengthLimitedEditText editText = loadingDialog.getEditText();
        // Shown before the listeners and the text are set up; the budget check below may dismiss
        // it again right away.
        loadingDialog.show();
        loadingDialog.setRightBtnOnClickListener(
                new RenameConfirmListener(this,
                        editText,
                        isFolder,
                        oldFilePostfix,
                        title));
        // Cancel drops the dialog reference, so the next show builds a fresh one, and sends code 4
        // with an empty bundle.
        loadingDialog.setLeftBtnOnClickListener(v -> {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (callerReceiver != null) {
                callerReceiver.send(4, Bundle.EMPTY);
            }
        });
        // The 1024 budget covers the directory's UTF-8 bytes plus the name, and one name is capped
        // at 255. A 900-byte directory leaves 124; a 100-byte directory leaves 924, which is
        // clamped to 255.
        // For rename, directory is the item's path, so the old name's bytes are taken off.
        try {
            // If the encoding lookup throws, directoryBytes keeps the value from an earlier show.
            directoryBytes = directory.getBytes("UTF-8").length - fileName.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
        }
        int maxMatchLength = 1024 - directoryBytes;
        // For example, 1030 bytes leave -6: the dialog closes, a toast is shown, and the field is
        // never filled.
        if (maxMatchLength <= 0) {
            loadingDialog.dismiss();
            SafeToast.makeText(activity, 2132279985, Toast.LENGTH_SHORT).show();
            return;
        } else if (maxMatchLength > 255) {
            maxMatchLength = 255;
        }
        editText.setMaxLength(maxMatchLength);
        editText.setHint(null);
        editText.setText(fileName);
        if (isFolder) {
            Selection.selectAll(editText.getText());
        } else {
            // Only the part before the extension is selected, so typing replaces "notes" in
            // "notes.txt" and keeps ".txt"; folders get the whole name selected.
            editText.setSelection(0, PathUtils.getNameWithoutExtension(editText.getText().toString()).length());
        }

        editText.setOnLengthChangeListener(currentLength -> {
            if (currentLength <= 255) {
                // The button is enabled only for 1 to 255 characters whose sum with directoryBytes
                // is at most 1024. With 1000 directory bytes, a 30-character name gives 1030,
                // which disables it and shows an error dialog.
                if (currentLength + directoryBytes > 1024) {
                    rightBtn.setEnabled(false);
                    showErrorDialog(2132279985, 2132281996);
                } else if (currentLength + directoryBytes == 0) {
                    rightBtn.setEnabled(false);
                } else if (currentLength == 0) {
                    rightBtn.setEnabled(false);
                } else {
                    rightBtn.setEnabled(true);
                }
            } else {
                // Above 255 the button is disabled and the error dialog uses a different title.
                rightBtn.setEnabled(false);
                showErrorDialog(2132279984, 2132281996);
            }
            return null;
        });
    }

    /**
     * This is the UTF-8 byte length of the folder the name goes into (directory, less the old name
     * for rename). It is set in both show methods and read by both dialogs' length checks and by
     * RenameConfirmListener.
     */
    int directoryBytes = 0;

    /**
     * Counts each open, builds the dialog with the given type if none exists, caps the input
     * length by the same budget as rename, and on confirm starts createDirectory.
     */
    public void showCreateDialog(EditLoadingDialog.Type type) {
        if (activity == null) {
            return;
        }
        StatisticsLog.updateCount("filecreate_folder");
        if (loadingDialog == null) {
            loadingDialog = EditLoadingDialog.build(activity, type);
        }
        loadingDialog.show();
        LengthLimitedEditText editText = loadingDialog.getEditText();

        // Puts the cursor at the end of whatever text the reused dialog already holds.
        editText.setSelection(editText.getText().length());
        editText.setHint(2132279979);
        final Button rightBtn = loadingDialog.getRightBtn();

        if (!directory.endsWith(PathUtils.SEPARATOR)) {
            String dirPath = directory + PathUtils.SEPARATOR;
        }

        try {
            // The whole directory is counted, because here it is the parent folder and has no old
            // name to take off.
            directoryBytes = directory.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
        }

        int maxMatchLength = 1024 - directoryBytes;
        if (maxMatchLength <= 0) {
            loadingDialog.dismiss();
            SafeToast.makeText(activity, 2132279985, Toast.LENGTH_SHORT).show();
            return;
        } else if (maxMatchLength > 255) {
            maxMatchLength = 255;
        }
        editText.setMaxLength(maxMatchLength);
        loadingDialog.setRightBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileName = editText.getText().toString();
                // An empty field falls back to a default name from resources, which is checked
                // against the byte budget on its own.
                if (fileName.equalsIgnoreCase("")) {
                    fileName = activity.getResources().getString(2132281092);
                    int dirBytes = 0;
                    try {
                        dirBytes = fileName.getBytes("UTF-8").length;
                    } catch (UnsupportedEncodingException e) {
                    }
                    if (dirBytes + directoryBytes > 1024) {
                        showErrorDialog(2132279985, 2132279979);
                        return;
                    }
                }
                // Trimmed before validation, so "  a  " creates "a", while a name of only spaces
                // trims to "" and fails the pattern.
                fileName = fileName.trim();
                if (!isValidName(fileName)) {
                    showErrorDialog(2132279983, 2132279979);
                    return;
                }
                String directory = CreateFolderHelper.this.directory;
                String parentdir = CreateFolderHelper.this.directory;
                String dirVolumeId = "directory=" + parentdir;
                // Exactly one separator joins the parts: "/docs" plus "a" and "/docs/" plus "a"
                // both give "/docs/a". parentdir stays unjoined and is passed separately.
                if (!directory.endsWith(PathUtils.SEPARATOR)) {
                    directory += PathUtils.SEPARATOR;
                }
                String dirPath = directory + fileName;
                hideKeyboard(editText);
                // Without a network the click ends here, and the dialog stays in input mode.
                if (!new NetworkChecker(activity).isAvailable()) {
                    return;
                }
                // A new error handler and receiver are made on each confirm and kept in fields;
                // the receiver is created with isShared false.
                loadingDialog.switch2LoadingMode();
                createHandler = new CreateDirectoryErrorHandler(activity);

                createReceiver = new CreateDirectoryResultReceiver(
                        CreateFolderHelper.this, new Handler(), false, createHandler);
                CloudFileTaskLauncher.createDirectory(activity,
                        createReceiver,
                        dirPath, false,
                        parentdir,
                        false);
            }
        });
        loadingDialog.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (callerReceiver != null) {
                    callerReceiver.send(4, Bundle.EMPTY);
                }
            }
        });
        // Unlike rename, zero length enables the button, because an empty name falls back to the
        // default name.
        editText.setOnLengthChangeListener(currentLength -> {
            if (currentLength <= 255) {
                if (currentLength + directoryBytes > 1024) {
                    rightBtn.setEnabled(false);
                    showErrorDialog(2132279985, 2132279979);
                } else {
                    rightBtn.setEnabled(true);
                }
            } else {
                rightBtn.setEnabled(false);
                showErrorDialog(2132279984, 2132279979);
            }
            return null;
        });
    }

    private ActivityResultReceiver createHandler;
    private ResultReceiver createReceiver;

    /**
     * Clears the reference only when the dialog was showing; a hidden dialog is kept for reuse.
     */
    public void dismissDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    /**
     * Reports create results to callerReceiver. When shared, it also counts failures by errno and
     * counts successes whose result string is not empty.
     */
    private static class CreateDirectoryResultReceiver extends BaseResultReceiver<CreateFolderHelper> {

        private final boolean mIsShared;

        CreateDirectoryResultReceiver(CreateFolderHelper object, Handler handler,
                                      boolean isShared, ActivityResultReceiver mainHandler
        ) {
            super(object, handler, mainHandler
            );
            mIsShared = isShared;
        }

        @Override
        protected boolean onFailed(@NonNull CreateFolderHelper object,
                                   @NonNull ErrorType errorType,
                                   int errorno,
                                   @NonNull Bundle resultData) {
            if (mIsShared && errorno != 0) {
                StatisticsLogForMutilFields.getInstance().updateCount(
                        "create_share_directory_failed_count",
                        String.valueOf(errorno));
            }
            if (object.callerReceiver != null) {
                object.callerReceiver.send(2, resultData);
            }
            // Code 2 is sent before the base class handles the failure.
            return super.onFailed(object, errorType, errorno, resultData);
        }

        @Override
        protected void onOperating(@NonNull CreateFolderHelper object, @Nullable Bundle resultData) {
            super.onOperating(object, resultData);
            if (object.callerReceiver != null) {
                object.callerReceiver.send(3, resultData);
            }
        }

        @Override
        protected void onSuccess(@NonNull CreateFolderHelper object,
                                 @Nullable Bundle resultData) {
            super.onSuccess(object, resultData);
            object.logCreateSuccess();

            if (mIsShared && object.loadingDialog != null && resultData != null) {
                String resultString = resultData.getString("com.jaldevel.drive.RESULT");
                long id = resultData.getLong("com.jaldevel.EXTRA_FID");
                if (!TextUtils.isEmpty(resultString)) {
                    // The CloudFile is built from the result string and the file id, but only the
                    // success counter uses this branch.
                    CloudFile item = new CloudFile(resultString);
                    item.setId(id);
                    StatisticsLogForMutilFields.getInstance().updateCount("create_share_directory_success");
                }
            }

            if (object.callerReceiver != null) {
                object.callerReceiver.send(1, resultData);
            }
        }
    }

    /**
     * Turns create errors into messages: -8, -7 and 102 each get their own string, and any other
     * errno gets a generic one.
     */
    private class CreateDirectoryErrorHandler extends ActivityResultReceiver {

        public CreateDirectoryErrorHandler(@NonNull Activity activity) {
            super(activity);
        }

        @Override
        protected String getErrorMessage(ErrorType errorType,
                                         int errorno,
                                         @NonNull Bundle resultData,
                                         @NonNull Activity activity) {
            String msg = "errno:" + errorno;
            switch (errorno) {

                case -8:
                    return activity.getString(2132279980);

                case -7:
                    return activity.getString(2132279983);

                case 102:
                    return activity.getString(2132280001);

                default:
                    return activity.getString(2132279982);
            }
        }

        @Override
        protected void closeDialog() {
            // Dismisses without clearing loadingDialog, so a later show reuses the same instance.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        @Override
        protected void handleFailure(@Nullable Bundle resultData) {
            super.handleFailure(resultData);
            closeDialog();
            ToastHelper.showToast(2132279987);
        }

        @Override
        protected void handleError(@Nullable Bundle resultData) {
            super.handleError(resultData);
            closeDialog();
            // The toast appears only when the result command is a directory-list action, and a
            // null bundle gives a null command.
            String cmd = (resultData == null) ? null :
                    resultData.getString("com.jaldevel.drive.RESULT");
            if (CloudFileTaskLauncher.isDirectoryListAction(cmd)) {
                ToastHelper.showToast(2132280784);
            }
        }
    }

}
