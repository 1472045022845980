/*
 * Handles the rename dialog's confirm button. It checks the typed name against the byte budget and
 * the name rules, then writes newFileName, newPath and suffixChanged into the helper. For a file
 * whose extension changed, it opens a confirmation dialog run by SuffixDialogListener; otherwise
 * it switches the loading dialog to loading mode and starts the copy task with the helper's
 * renameReceiver.
 */
package com.cyviren.compass.files.ui.cloudfile.presenter;

import android.view.View;

import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.torsavio.united.widget.LengthLimitedEditText;
import com.cyviren.compass.ui.manager.CommonDialogManager;

import java.io.UnsupportedEncodingException;

class RenameConfirmListener implements View.OnClickListener {

    final CreateFolderHelper helper;
    final LengthLimitedEditText text;
    /**
     * Receives isFolder from showRenameDialog, so folders skip the extension prompt.
     */
    final boolean skipSuffixCheck;
    final String oldSuffix;
    /**
     * Receives showRenameDialog's title, which is null in category mode.
     */
    final String category;

    RenameConfirmListener(CreateFolderHelper helper,
                          LengthLimitedEditText editText,
                          boolean skipSuffixCheck,
                          String oldSuffix,
                          String category) {
        this.helper = helper;
        this.text = editText;
        this.skipSuffixCheck = skipSuffixCheck;
        this.oldSuffix = oldSuffix;
        this.category = category;
    }

    @Override
    public void onClick(View v) {
        String editTextValue = text.getText().toString();
        // Only non-empty text is measured, before trimming; 30 bytes with directoryBytes of 1000
        // gives 1030, which shows an error dialog and stops.
        if (!editTextValue.equalsIgnoreCase("")) {
            int fNameBytes = 0;
            try {
                fNameBytes = editTextValue.getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException e) {
            }
            if (fNameBytes + helper.directoryBytes > 1024) {
                helper.showErrorDialog(2132279985, 2132281996);
                return;
            }
        }
        editTextValue = editTextValue.trim();
        if (!helper.isValidName(editTextValue)) {
            helper.showErrorDialog(2132279983, 2132281996);
            return;
        }

        String postfix = PathUtils.getExtension(editTextValue);
        helper.newFileName = editTextValue;
        // The last occurrence of the old name is replaced: "/a/notes.txt" with old name
        // "notes.txt" and new name "memo.md" gives "/a/memo.md". If the old name is not found,
        // newPath equals directory.
        int nameIndex = helper.directory.lastIndexOf(helper.fileName);
        helper.newPath = nameIndex < 0 ? helper.directory
                : helper.directory.substring(0, nameIndex) + editTextValue
                + helper.directory.substring(nameIndex + helper.fileName.length());
        // Reset on every confirm, so a flag set by an earlier attempt does not carry over.
        helper.suffixChanged = false;
        if (!skipSuffixCheck
                && postfix != null && !postfix.equals(oldSuffix)) {
            // 后缀发生改变,重新确认
            helper.suffixChanged = true;
            CommonDialogManager builder = new CommonDialogManager();
            // The confirmation dialog is kept on the helper so that RenameDialogHandler and the
            // cancel path can close it; the return leaves the loading dialog in input mode.
            helper.suffixDialog = builder.buildConfirmDialog(helper.activity,
                    2132280095, 2132280790,
                    2132281223, 2132281131);
            builder.setOnDialogCtrListener(new SuffixDialogListener(this, builder,editTextValue));
            builder.attachDialog(helper.suffixDialog);
            helper.suffixDialog.show();
            return;
        } else {
            // The task receives the old path, the trimmed new name and the category; the remaining
            // arguments are passed as written.
            helper.loadingDialog.switch2LoadingMode();
            CloudFileTaskLauncher.startCopyTask(helper.activity.getApplicationContext(),
                    helper.renameReceiver,
                    helper.directory,
                    editTextValue,
                    category, 2, "fail",
                    skipSuffixCheck);
        }
    }
}
