/*
 * Answers the confirmation dialog shown when a rename changes a file's extension. Cancel closes
 * both that dialog and the rename dialog and clears the helper's references without sending any
 * code to the caller. OK checks the network, shows loading in the confirmation dialog and starts
 * the same copy task as the direct path, using the name captured when the dialog was built.
 */
package com.cyviren.compass.files.ui.cloudfile.presenter;

import com.jaldevel.drive.base.network.NetworkChecker;
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher;
import com.cyviren.compass.ui.manager.CommonDialogManager;
import com.cyviren.compass.ui.manager.DialogCtrListener;

class SuffixDialogListener implements DialogCtrListener {
    final RenameConfirmListener renameListener;
    final CommonDialogManager dialogManager;
    final String newName;

    SuffixDialogListener(RenameConfirmListener renameConfirmListener, CommonDialogManager builder, String name) {
        renameListener = renameConfirmListener;
        dialogManager = builder;
        newName = name;

    }

    @Override
    public void onCancelBtnClick() {
        if (renameListener.helper.suffixDialog != null) {
            renameListener.helper.suffixDialog.dismiss();
            renameListener.helper.suffixDialog = null;
        }
        if (renameListener.helper.loadingDialog != null) {
            renameListener.helper.loadingDialog.dismiss();
            renameListener.helper.loadingDialog = null;
        }
    }

    @Override
    public void onOkBtnClick() {
        // Without a network both dialogs stay open and nothing starts.
        if (!new NetworkChecker(renameListener.helper.activity).isAvailable()) {
            return;
        }
        dialogManager.showLoading();
        // Results go to the helper's renameReceiver, whose handler closes suffixDialog on error or
        // failure.
        CloudFileTaskLauncher.startCopyTask(renameListener.helper.activity.getApplicationContext(),
                renameListener.helper.renameReceiver,
                renameListener.helper.directory,
                newName,
                renameListener.category, 2, "fail",
                renameListener.skipSuffixCheck);
    }
}
