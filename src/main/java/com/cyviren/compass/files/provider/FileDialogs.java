/*
 * Static adapters that let provider-package callers open file dialogs; the activity and listener
 * pass through unchanged, and showFileDialogWithListener reaches the alert-style helper.
 */
package com.cyviren.compass.files.provider;

import android.app.Activity;

import com.cyviren.compass.ui.manager.DialogCtrListener;

/**
 * Forwards each call to the dialog helpers in com.cyviren.compass.files.FileDialogs.
 */
public class FileDialogs {
    public static void showFileDialog(Activity activity, DialogCtrListener listener, boolean hasCloudFile){
        com.cyviren.compass.files.FileDialogs.showFileDialog(activity, listener);
    }

    public static void showFileDialogWithListener(Activity activity, DialogCtrListener listener) {
        com.cyviren.compass.files.FileDialogs.showFileAlertDialog(activity, listener);
    }
}
