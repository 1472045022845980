package com.jaldevel.drive.util;

import android.app.Activity;
import android.app.Dialog;

import com.cyviren.compass.ui.widget.LoadingDialog;

/**
 * The loading dialog of one screen: shown over the activity while it waits, dismissed when the
 * screen's own dialog goes away.
 */
public class LoadingDialogHelper {

    private final Activity mActivity;
    private Dialog mLoadingDialog;

    public LoadingDialogHelper(Activity activity) {
        mActivity = activity;
    }

    /** Dismisses the loading dialog if it is showing. */
    public void dismissLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing() && !mActivity.isFinishing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = null;
    }
}
