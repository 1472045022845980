/*
 * Drives the two name dialogs for a cloud file: one creates a folder under a parent path and the
 * other renames a file. Both dialogs share one EditLoadingDialog and check the typed name against
 * the byte length of mPath and a forbidden-character pattern before calling CloudFileService.
 * Results come back through ResultReceiver subclasses that log statistics, dismiss dialogs and
 * forward to mCallback. mCallback gets code 1 on success, 2 on failure, 3 while the operation is
 * in progress, and 4 when the user cancels. When a rename changes the file suffix, a follow-up
 * metadata request logs the file's old and new category.
 */
package com.jaldevel.drive.files.ui.cloudfile.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

import com.jaldevel.drive.account.constant.AccountErrorCode;
import com.jaldevel.drive.base.network.NetworkChecker;
import com.jaldevel.drive.cloudfile.constant.JaldevelErrorCode;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.io.model.GetMetaResponse;
import com.jaldevel.drive.cloudfile.service.CloudFileService;
import com.jaldevel.drive.kernel.android.util.file.FileNameUtils;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.util.SafeToast;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.statistics.JaldevelStatisticsLog;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.ui.cloudfile.ICreateFolderHelper;
import com.jaldevel.drive.ui.manager.CommonDialogController;
import com.jaldevel.drive.ui.manager.DialogCtrListener;
import com.jaldevel.drive.ui.widget.EditLoadingDialog;
import com.jaldevel.drive.util.receiver.ActivityResultReceiver;
import com.jaldevel.drive.util.receiver.BaseResultReceiver;
import com.jaldevel.drive.util.receiver.ErrorType;
import com.torsavio.united.widget.LengthLimitedEditText;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import kotlin.Unit;

// 通用的创建文件夹和重命名的helper

public class CreateFolderHelper implements AccountErrorCode, JaldevelErrorCode, ICreateFolderHelper {
    /**
     * Context
     */
    private Activity mActivity = null;
    /**
     * 结果传回的句柄
     */
    private ResultReceiver mCallback = null;

    /**
     * 显示输入文件名称的Dialog
     */
    private EditLoadingDialog mLoadingDialog = null;

    /**
     * 命名错误对话框
     */
    private Dialog mErrorDialog = null;

    /**
     * 想要重命名的文件路径或父目录路径
     */
    private String mPath = null;

    /**
     * 用于记录原文件名
     */
    private String mFolderName = null;

    /**
     * 修改后缀名的确认对话框
     */
    private Dialog mConfirmDialog = null;

    /**
     * 标记重命名是否在category模式中
     */
    public boolean mCategoryMode = false;

    /**
     * 标记重命名后，是否需要更新文件后缀
     */
    private boolean mNeedUpdateSuffix = false;

    /**
     * 重命名后的文件路径
     */
    private String mNewPath = null;

    /**
     * 重命名后的文件名
     */
    private String mNewFileName = null;

    /**
     * 文件分类
     */
    private int mCategory = 0;

    /**
     * Log tag shared by the helper and its inner receivers, which read it as an outer static
     * field.
     */
    private static final String TAG = "CreateFolderHelper";

    /**
     * 来自哪个界面
     */
    private int mType = -1;

    /**
     * 重命名结果包装句柄
     */
    private final ActivityResultReceiver mRenameBaseReceiver;

    /**
     * 重命名结果句柄
     */
    private final ResultReceiver mRenameReceiver;

    /**
     * 创建文件夹结果包装句柄
     */
    private ActivityResultReceiver mCreateReceiver;

    /**
     * 创建文件夹结果句柄
     */
    private ResultReceiver mResultReceiver;

    /**
     * Accepts one or more characters, none of which may be | : < > * ? / \ or a double quote. For
     * example "a/b" and "x?" fail, and the empty string fails because of the +. Leading dots are
     * rejected separately in isValidName.
     */
    private Pattern pattern = Pattern.compile("[^|:<>\\*\\?/\\\\\"]+");

    /**
     * 当前路径的字节长度
     */
    private int mPathByteLength = 0;

    /**
     * 重命名成功后如果修改了后缀名，需要重新获取文件分类
     */
    private final ResultReceiver mFileMetaReceiver = new GetFileMetaResultReceiver(this, new Handler());

    /**
     * @param context  Context
     * @param callback 用户接受反馈的ResultReceiver
     * @param path     重命名的文件路径或者新建文件夹时父目录
     * @param fileName 文件名称
     * @param type     来自哪个界面
     */
    public CreateFolderHelper(final Activity context, final ResultReceiver callback, final String path,
                              final String fileName, final int type) {
        // Only the rename receivers are built here. They depend only on the activity and this
        // helper, so showRenameDialog can hand mRenameReceiver to CloudFileService right away. The
        // create receivers are built fresh on each confirm click instead.
        mActivity = context;
        mCallback = callback;
        mPath = path;
        mFolderName = fileName;
        mType = type;
        mRenameBaseReceiver = new RenameBaseReceiver(mActivity);
        // The outer receiver holds this helper explicitly because RenameResultReceiver is a static
        // class. It delegates its dialog handling to mRenameBaseReceiver.
        mRenameReceiver = new RenameResultReceiver(this, new Handler(), mRenameBaseReceiver);
    }

    /**
     * Always logs the total event first, then one extra event chosen by mType. Types 0, 1 and 2
     * each have their own event; any other value, including the default -1, logs only the total.
     */
    private void reportCreateFolderSuccess() {
        JaldevelStatisticsLog.logEvent("total_create_folder_success");
        switch (mType) {
            case 0: {
                JaldevelStatisticsLog.logEvent("upload_create_folder_success");
                break;
            }
            case 1: {
                JaldevelStatisticsLog.logEvent("move_create_folder_success");
                break;
            }
            case 2: {
                JaldevelStatisticsLog.logEvent("menu_create_folder_success");
                break;
            }
            default:
                break;
        }
    }

    /**
     * 更新category成功
     *
     * @param categoryOld old category
     * @param categoryNew new category
     */
    private void updateFileCategory(int categoryOld, int categoryNew) {
        // The category ints are logged as strings. In practice the old value is mCategory as
        // passed to showRenameDialog, and the new one comes from the server metadata.
        JaldevelStatisticsLogForMutilFields.getInstance()
                .logEvent("update_file_category", String.valueOf(categoryOld),
                        String.valueOf(categoryNew));
    }

    /**
     * 创建文件夹
     *
     * @param type 对话框类型
     */
    public void showCreateDialog(final EditLoadingDialog.Type type) {
        // With no activity there is nothing to build the dialog on, so the call only logs and
        // returns.
        if (mActivity == null) {
            DebugLog.e(TAG, "Create folder failed,context is null");
            return;
        }
        JaldevelStatisticsLog.logEvent("filecreate_folder");

        // The dialog is built only once and then reused. The cancel button nulls it, so the next
        // call builds a new one with the type passed in.
        if (mLoadingDialog == null) {
            mLoadingDialog = EditLoadingDialog.build(mActivity, type);
        }
        mLoadingDialog.show();

        final LengthLimitedEditText editText = mLoadingDialog.getEditText();
        editText.setSelection(editText.getText().length());
        editText.setHint(2132279929);
        final Button rightBtn = mLoadingDialog.getRightBtn();
        if (mPath.endsWith(FileNameUtils.PATH_SEPARATOR)) {
            String str = "";
        } else {
            String str = FileNameUtils.PATH_SEPARATOR;
        }
        try {
            // UTF-8 byte length, not character count, because the 1024 and 255 limits below are in
            // bytes. For example "/文档" is 7 bytes but 3 characters.
            mPathByteLength = mPath.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            DebugLog.e(TAG, "", e);
        }
        // Space left for the name within a 1024-byte full path, capped at 255. For example, a
        // 5-byte mPath leaves 1019, which is capped to 255, while a 900-byte mPath leaves 124. If
        // the parent alone reaches 1024 bytes, the dialog closes again and only a short toast is
        // shown.
        int freeLength = 1024 - mPathByteLength;
        if (freeLength <= 0) {
            mLoadingDialog.dismiss();
            SafeToast.makeText(mActivity, 2132279935,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        freeLength = freeLength > 255 ?
                255 : freeLength;
        editText.setMaxLength(freeLength);
        mLoadingDialog.setRightBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // An empty entry is replaced by a default name from resources. That default is
                // then checked against the same 1024-byte total as typed input.
                mFolderName = editText.getText().toString();
                if (mFolderName.equalsIgnoreCase("")) {
                    mFolderName = mActivity.getResources().getString(2132280970);
                    int tempLength = 0;
                    try {
                        tempLength = mFolderName.getBytes("UTF-8").length;
                    } catch (UnsupportedEncodingException e) {
                        DebugLog.e(TAG, "", e);
                    }
                    int totalLength = tempLength + mPathByteLength;

                    if (totalLength > 1024) {
                        showErrorDialog(2132279935, 2132279929);
                        return;
                    }
                }
                // Trimming happens before validation, so "  docs  " is checked and created as
                // "docs". A name made only of spaces becomes empty and fails the pattern.
                mFolderName = mFolderName.trim();
                if (!isValidName(mFolderName)) {
                    showErrorDialog(2132279933, 2132279929);
                    return;
                }
                // The separator is added only when missing, so that both "/docs" and "/" produce a
                // single separator. "/docs" with name "New" becomes "/docs/New", and "/" becomes
                // "/New". The unmodified parent is passed on as the directory to refresh.
                String path = mPath;
                String dirToRefresh = mPath;
                DebugLog.d(TAG, "directory=" + dirToRefresh);
                if (!path.endsWith(FileNameUtils.PATH_SEPARATOR)) {
                    path += FileNameUtils.PATH_SEPARATOR;
                }
                // 要创建的文件路径
                path += mFolderName;

                // The keyboard is hidden before the network check, so it stays hidden even when
                // the check fails and the click simply returns with the dialog still in input
                // mode.
                hideKeyboard(editText);
                NetworkChecker check = new NetworkChecker(mActivity);
                if (!check.isNetworkAvailable()) {
                    return;
                }

                // A new pair of receivers is built for each confirm click. CreateErrorReceiver
                // turns error codes into messages and closes the dialog, and the outer receiver
                // logs statistics and forwards the result to mCallback.
                mLoadingDialog.switch2LoadingMode();
                mCreateReceiver = new CreateErrorReceiver(mActivity);

                mResultReceiver = new CreateDirectoryResultReceiver(CreateFolderHelper.this, new Handler()
                        , false, mCreateReceiver);
                CloudFileService.createDirectory(mActivity, mResultReceiver, path, false, dirToRefresh, false);
            }
        });
        mLoadingDialog.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Cancelling drops the dialog reference so it is not reused, and reports code 4 to
                // the caller.
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                    mLoadingDialog = null;
                }

                if (mCallback != null) {
                    mCallback.send(4, Bundle.EMPTY);
                }
            }
        });
        // Runs again each time the edit text reports a new length, so the confirm button's enabled
        // state follows the input as it is typed.
        editText.setOnLengthChangeListener((it) -> checkCreateLength(rightBtn, it));
    }

    /**
     * Keeps the same limits as showCreateDialog: at most 255 for the name and 1024 for the name
     * plus mPathByteLength. For example, with a 1000-byte parent a length of 30 gives 1030, which
     * disables the button and shows the error dialog. A length of 300 fails the 255 check first,
     * which shows a different message. Returns null because the listener is a Kotlin lambda that
     * must return Unit.
     */
    private Unit checkCreateLength(Button rightBtn, Integer length) {
        if (length <= 255) {
            if (length + mPathByteLength > 1024) {
                rightBtn.setEnabled(false);
                showErrorDialog(2132279935, 2132279929);
            } else {
                rightBtn.setEnabled(true);
            }
        } else {
            rightBtn.setEnabled(false);
            showErrorDialog(2132279934, 2132279929);
        }
        return null;
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard(final EditText editText) {
        // Passes the edit text's window token with flags 0, so the soft keyboard is hidden no
        // matter how it was opened.
        InputMethodManager imm = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 重命名文件
     */
    public void showRenameDialog(String title, boolean selectAll, int category) {
        if (mActivity == null) {
            return;
        }
        // Shares the create dialog's instance and overwrites its title and confirm text. The
        // confirm button starts disabled until checkRenameLength sees a valid length.
        if (mLoadingDialog == null) {
            mLoadingDialog = EditLoadingDialog.build(mActivity, EditLoadingDialog.Type.NORMAL);
        }
        mLoadingDialog.setTitle(2132281876);
        mLoadingDialog.setRightBtnText(2132281101);

        final Button rightBtn = mLoadingDialog.getRightBtn();
        rightBtn.setEnabled(false);
        // A null title marks category mode. This flag only decides which extra statistics events
        // the rename receiver logs.
        if (title == null) {
            mCategoryMode = true;
        } else {
            mCategoryMode = false;
        }

        mCategory = category;

        // The old suffix is taken before any editing. It is compared with the new name's suffix on
        // confirm to decide whether a confirmation dialog is needed.
        final String oldSuffix = FileNameUtils.getFileSuffix(mFolderName);
        final LengthLimitedEditText editText = mLoadingDialog.getEditText();
        mLoadingDialog.show();
        mLoadingDialog.setRightBtnOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // 字数错误检查
                String inputText = editText.getText().toString();
                // This branch is entered only for empty input. The empty name then falls through
                // to isValidName, which rejects it.
                if (inputText.equalsIgnoreCase("")) {
                    int tempLength = 0;
                    try {
                        tempLength = inputText.getBytes("UTF-8").length;
                    } catch (UnsupportedEncodingException e) {
                        DebugLog.e(TAG, "", e);
                    }
                    int totalLength = tempLength + mPathByteLength;

                    if (totalLength > 1024) {
                        showErrorDialog(2132279935, 2132281873);
                        return;
                    }
                }

                final String newFileName = inputText.trim();
                // 非法名称检查
                if (!isValidName(newFileName)) {
                    showErrorDialog(2132279933, 2132281873);
                    return;
                }
                final String newSuffix = FileNameUtils.getFileSuffix(newFileName);
                mNewFileName = newFileName;
                // The new path is derived by swapping the last occurrence of the old name in mPath
                // for the new one. For example, "/a/b.txt" renamed to "c.txt" becomes "/a/c.txt".
                final int nameIndex = mPath.lastIndexOf(mFolderName);
                // When the old name is not found in mPath, mNewPath stays equal to mPath, and the
                // callback then reports the same old and new path.
                mNewPath = nameIndex < 0 ? mPath : mPath.substring(0, nameIndex) + newFileName
                        + mPath.substring(nameIndex + mFolderName.length());
                // Reset on every confirm so that a suffix-change flag from an earlier attempt does
                // not trigger a metadata refresh later.
                mNeedUpdateSuffix = false;

                // 如果重命名后后缀名变了，则弹出对话框提示，是否确认更改
                if (selectAll || newSuffix == null || newSuffix.equals(oldSuffix)) {
                    mLoadingDialog.switch2LoadingMode();
                    CloudFileService.renameFile(mActivity.getApplicationContext(), mRenameReceiver, mPath,
                            newFileName, title, 2, "fail", selectAll);
                } else {
                    mNeedUpdateSuffix = true;
                    CommonDialogController dialogController = new CommonDialogController();
                    mConfirmDialog =
                            dialogController.createConfirmDialog(mActivity, 2132280045, 2132280679,
                                    2132281101, 2132281009);
                    dialogController.setDialogListener(new DialogCtrListener() {

                        @Override
                        public void onOkBtnClick() {
                            // The network is checked only on this confirm path. The direct rename
                            // path above calls renameFile without a check.
                            NetworkChecker networkChecker = new NetworkChecker(mActivity);
                            if (!networkChecker.isNetworkAvailable()) {
                                return;
                            }

                            dialogController.switch2LoadingMode();
                            CloudFileService.renameFile(mActivity.getApplicationContext(), mRenameReceiver,
                                    mPath, newFileName, title, 2, "fail", selectAll);
                        }

                        @Override
                        public void onCancelBtnClick() {
                            // 转名对话框消失
                            if (mConfirmDialog != null) {
                                mConfirmDialog.dismiss();
                                mConfirmDialog = null;
                            }
                            if (mLoadingDialog != null) {
                                mLoadingDialog.dismiss();
                                mLoadingDialog = null;
                            }
                        }
                    });
                    dialogController.setDialog(mConfirmDialog);
                    mConfirmDialog.show();
                }

            }
        });
        mLoadingDialog.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                    mLoadingDialog = null;
                }

                if (mCallback != null) {
                    mCallback.send(4, Bundle.EMPTY);
                }
            }
        });
        // 计算剩余可以输入的字符长度
        int freeLength = 1024 - mPathByteLength;
        if (freeLength <= 0) {
            mLoadingDialog.dismiss();
            SafeToast.makeText(mActivity, 2132279935,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        freeLength = freeLength > 255 ?
                255 : freeLength;
        editText.setMaxLength(freeLength);
        editText.setHint(null);
        // Filling in the current name lets the user edit it in place. With selectAll false, only
        // the part before the suffix is selected, so for "report.txt" typing replaces "report" and
        // keeps ".txt".
        editText.setText(mFolderName);
        if (selectAll) {
            Selection.selectAll(editText.getText());
        } else {
            editText.setSelection(0,
                    FileNameUtils.getFileNameWithoutSuffix(editText.getText().toString()).length());
        }
        editText.setOnLengthChangeListener((it) -> checkRenameLength(rightBtn, it));
    }

    /**
     * Same limits as checkCreateLength, but a zero length also disables the button. This way an
     * emptied field cannot be confirmed, although it never shows an error dialog.
     */
    private Unit checkRenameLength(Button rightBtn, Integer length) {
        if (length <= 255) {
            if (length + mPathByteLength > 1024) {
                rightBtn.setEnabled(false);
                showErrorDialog(2132279935, 2132281873);
            } else if (length + mPathByteLength == 0) {
                rightBtn.setEnabled(false);
            } else if (length == 0) {
                rightBtn.setEnabled(false);
            } else {
                rightBtn.setEnabled(true);
            }
        } else {
            rightBtn.setEnabled(false);
            showErrorDialog(2132279934, 2132281873);
        }
        return null;
    }

    /**
     * 检查字符串是否有效
     *
     * @param name 字符串
     * @return true 有效
     */
    private boolean isValidName(final String name) {
        // Names starting with a dot are refused outright, even if every character is allowed by
        // the pattern.
        if (name != null && name.startsWith(".")) {
            return false;
        }
        return pattern.matcher(name).matches();
    }

    /**
     * 显示命名错误的对话框
     *
     * @param contentId contenid
     * @param titleId   titleid
     */
    private void showErrorDialog(int contentId, int titleId) {
        // While an error dialog is already showing, new errors are dropped, so repeated length
        // callbacks do not stack dialogs. The new dialog is kept in mErrorDialog for this check.
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            return;
        }
        CommonDialogController dialogController = new CommonDialogController();
        mErrorDialog = dialogController.createErrorDialog(mActivity, titleId, contentId, 2132279879);
    }

    /**
     * 关闭输入对话框
     */
    public void dismissDialog() {
        // Clears the reference only when the dialog was actually showing. A hidden but still built
        // dialog is kept for reuse.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    /**
     * 输入对话框正在显示且Activity仍然有效
     */
    private boolean isDialogShowing() {
        // Guards dismissing from async callbacks. The dialog must still be showing, and the
        // activity must be neither finishing nor destroyed.
        return mLoadingDialog != null && mLoadingDialog.isShowing() && mActivity != null
                && !mActivity.isFinishing() && !mActivity.isDestroyed();
    }

    /**
     * 负责监听部分错误对话框
     */
    private class CreateErrorReceiver extends ActivityResultReceiver {

        public CreateErrorReceiver(final Activity activity) {
            super(activity);
        }

        @Override
        protected String getErrorMessage(final ErrorType errorType, final int errorCode,
                                         final Bundle resultData, final Activity activity) {
            // Codes -8, -7 and 102 each map to their own string resource, and any other code gets
            // a generic message. Which messages appear is decided by the ActivityResultReceiver
            // base class.
            String errorTips;
            DebugLog.d(TAG, "errno:" + errorCode);
            switch (errorCode) {
                case -8:
                    errorTips = activity.getString(2132279930);
                    break;
                case -7:
                    errorTips = activity.getString(2132279933);
                    break;
                case 102:
                    errorTips = activity.getString(2132279951);
                    break;
                default:
                    errorTips = activity.getString(2132279932);
                    break;
            }
            return errorTips;
        }

        @Override
        protected void onFailure(final Bundle resultData) {
            super.onFailure(resultData);
            // On failure the input dialog is closed and a fixed toast is shown in addition to
            // whatever the base class does.
            dismissDialogs();
            ToastUtils.showToast(2132279937);
        }

        @Override
        protected void onSuccessResult(final Bundle resultData) {
            super.onSuccessResult(resultData);
            dismissDialogs();
            // The server's final path is read from the result bundle. If CloudFileService reports
            // it as a duplicate name, a toast says so; otherwise nothing extra is shown.
            String serverPath = null;
            if (resultData != null) {
                serverPath = resultData.getString("com.jaldevel.drive.RESULT");
            }
            boolean isDuplicateName = CloudFileService.isDuplicateName(serverPath);
            if (isDuplicateName) {
                ToastUtils.showToast(2132280673);
            }
        }

        @Override
        protected void dismissDialogs() {
            // Dismisses without clearing mLoadingDialog, so the same instance is reused on the
            // next showCreateDialog call.
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
    }

    /**
     * 转名结果处理类
     */
    private static class RenameResultReceiver extends BaseResultReceiver<CreateFolderHelper> {

        RenameResultReceiver(final CreateFolderHelper obj,
                             final Handler handler, ActivityResultReceiver baseReceiver) {
            super(obj, handler, baseReceiver);
        }

        @Override
        protected void onSuccess(final CreateFolderHelper obj, final Bundle resultData) {
            super.onSuccess(obj, resultData);
            // A metadata refresh is requested only after a confirmed suffix change. mNewPath is
            // sent because the file now lives at the new path, and the reply is handled by
            // mFileMetaReceiver.
            if (obj.mNeedUpdateSuffix && obj.mNewPath != null) {
                ArrayList<String> requestPathList = new ArrayList<String>(1);
                requestPathList.add(obj.mNewPath);
                CloudFileService.getFileMeta(obj.mActivity, obj.mFileMetaReceiver, requestPathList);
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("update_file_suffix_success");
            }

            if (obj.mCategoryMode && obj.mNeedUpdateSuffix) {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("update_file_suffix_in_category_mode");
            }

            // The result is copied into a new bundle before the old path, new path and new name
            // are added, so the caller gets both the service data and the rename details under
            // code 1.
            Bundle data = new Bundle();
            data.putAll(resultData);
            data.putString("rename_oldPath", obj.mPath);
            data.putString("rename_newPath", obj.mNewPath);
            data.putString("rename_newFileName", obj.mNewFileName);
            obj.mCallback.send(1, data);
        }

        @Override
        protected boolean onFailed(final CreateFolderHelper obj,
                                   final ErrorType errorType,
                                   final int errorCode,
                                   final Bundle resultData) {
            // Switching the dialog back to normal mode lets the user edit the name and try again.
            // Returning true instead of calling super keeps failure handling in this method.
            if (obj.mLoadingDialog != null) {
                obj.mLoadingDialog.switch2NormalMode();
            }
            if (obj.mNeedUpdateSuffix && obj.mNewPath != null) {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("update_file_suffix_failed");
            }
            if (obj.mCategoryMode && obj.mNeedUpdateSuffix) {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("update_file_suffix_in_category_mode");
            }
            obj.mCallback.send(2, resultData);
            return true;
        }

        @Override
        protected void onOperating(CreateFolderHelper obj, Bundle resultData) {
            super.onOperating(obj, resultData);
            if (obj.mCategoryMode && obj.mNeedUpdateSuffix) {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("update_file_suffix_in_category_mode");
            }
            // Progress updates are forwarded to the caller as code 3.
            obj.mCallback.send(3, resultData);
        }
    }

    private static class GetFileMetaResultReceiver extends BaseResultReceiver<CreateFolderHelper> {

        GetFileMetaResultReceiver(final CreateFolderHelper obj, final Handler handler) {
            super(obj, handler, null);
        }

        @Override
        protected void onSuccess(final CreateFolderHelper obj, final Bundle resultData) {
            super.onSuccess(obj, resultData);
            // A missing bundle or response ends handling quietly. Only the first CloudFile in the
            // response is used, since the request held a single path.
            GetMetaResponse metaResponse = resultData == null ? null :
                    (GetMetaResponse) resultData.getParcelable("com.jaldevel.drive.RESULT");
            if (metaResponse == null) {
                return;
            }
            CloudFile[] fileInfo = metaResponse.info;
            if (fileInfo.length > 0) {
                CloudFile cloudFile = fileInfo[0];
                obj.updateFileCategory(obj.mCategory, cloudFile.category);
            }
        }
    }

    private static class CreateDirectoryResultReceiver extends BaseResultReceiver<CreateFolderHelper> {

        /**
         * Set once at construction. It decides whether shared-directory statistics are logged.
         */
        private final boolean mIsShared;

        CreateDirectoryResultReceiver(final CreateFolderHelper obj, final Handler handler, boolean isShared,
                                      final ActivityResultReceiver receiver) {
            super(obj, handler, receiver);
            this.mIsShared = isShared;
        }

        @Override
        protected void onSuccess(CreateFolderHelper obj, Bundle resultData) {
            super.onSuccess(obj, resultData);
            obj.reportCreateFolderSuccess();

            // For shared directories, the server path and id are read from the result to build a
            // CloudFile. They are then used only for logging the shared-create event, which is
            // skipped when the path is empty.
            if (mIsShared && obj.mLoadingDialog != null && resultData != null) {
                String serverPath = resultData.getString("com.jaldevel.drive.RESULT");
                final long id = resultData.getLong("com.jaldevel.EXTRA_FID");
                if (!TextUtils.isEmpty(serverPath)) {
                    final CloudFile cloudFile = new CloudFile(serverPath);
                    cloudFile.setId(id);
                    JaldevelStatisticsLogForMutilFields.getInstance().logEvent("create_share_directory_success");
                }
            }

            if (obj.mCallback != null) {
                obj.mCallback.send(1, resultData);
            }

        }

        @Override
        protected boolean onFailed(CreateFolderHelper obj, ErrorType errorType, int errorCode, Bundle resultData) {
            // A zero error code is not counted as a shared-directory failure. Code 2 is still sent
            // to the caller in every case, before the base class's own failure handling.
            if (mIsShared && errorCode != 0) {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("create_share_directory_failed_count", String.valueOf(errorCode));
            }

            if (obj.mCallback != null) {
                obj.mCallback.send(2, resultData);
            }

            return super.onFailed(obj, errorType, errorCode, resultData);
        }

        @Override
        protected void onOperating(CreateFolderHelper obj, Bundle resultData) {
            super.onOperating(obj, resultData);
            if (obj.mCallback != null) {
                obj.mCallback.send(3, resultData);
            }
        }
    }

    /***
     * 负责监听Rename部分的对话框
     */
    private class RenameBaseReceiver extends ActivityResultReceiver {

        public RenameBaseReceiver(final Activity activity) {
            super(activity);
        }

        @Override
        protected void onFailure(final Bundle resultData) {
            // After a rename fails, the confirmation dialog and then, if still valid, the input
            // dialog are closed in that order. The input dialog reference is not cleared.
            super.onFailure(resultData);
            dismissDialogs();
            if (isDialogShowing()) {
                mLoadingDialog.dismiss();
            }
        }

        @Override
        protected String getErrorMessage(final ErrorType errorType, final int errorCode,
                                         final Bundle resultData, final Activity activity) {
            // Returning null means no mapped message is produced here for rename errors. Error
            // display is left to the base class.
            return null;
        }

        @Override
        protected void onSuccessResult(final Bundle resultData) {
            super.onSuccessResult(resultData);
            dismissDialogs();
            if (isDialogShowing()) {
                mLoadingDialog.dismiss();
            }
        }

        @Override
        protected void dismissDialogs() {
            // The confirmation dialog is dismissed only while the activity is alive and the dialog
            // is showing. This keeps it from being dismissed on a destroyed window.
            if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()
                    && mConfirmDialog != null && mConfirmDialog.isShowing()) {
                mConfirmDialog.dismiss();
            }
        }
    }
}
