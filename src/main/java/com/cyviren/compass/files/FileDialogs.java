/*
 * Holds no state; each method hands its activity and listener unchanged to the presenter's static
 * method of the same name.
 */
package com.cyviren.compass.files;

import android.app.Activity;

import com.cyviren.compass.files.ui.cloudfile.presenter.JaldevelFilePresenter;
import com.cyviren.compass.ui.manager.DialogCtrListener;

/**
 * Static entry points that forward to JaldevelFilePresenter's dialogs.
 */
public class FileDialogs {

    public static void showFileDialog(Activity activity, DialogCtrListener listener) {
        JaldevelFilePresenter.showFileDialog(activity, listener);
    }

    /**
     * Differs from the method above only in which presenter dialog it opens.
     */
    public static void showFileAlertDialog(Activity activity, DialogCtrListener listener) {
        JaldevelFilePresenter.showFileAlertDialog(activity, listener);
    }

}
