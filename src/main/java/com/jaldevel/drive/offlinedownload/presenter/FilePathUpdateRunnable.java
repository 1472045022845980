/*
 * Replaces the presenter's file paths and names when the activity is still alive and the new list
 * is non-empty. For type 1, when the current account's uk equals ownerUk, it shows a toast and
 * stops; otherwise it asks the view to show loading.
 */
package com.jaldevel.drive.offlinedownload.presenter;

import android.app.Activity;

import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.kernel.util.ToastUtils;

import java.util.ArrayList;

class FilePathUpdateRunnable implements Runnable {

    CopyByUserPresenter presenter;
    Activity activity;
    ArrayList fileList;
    ArrayList fileNames;

    @Override
    public void run() {
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            if (fileList != null && !fileList.isEmpty()) {
                presenter.filePaths = fileList;
                presenter.fileNames = fileNames;
                if (1 == presenter.mType && String.valueOf(AccountManager.INSTANCE.getUk()).equals(presenter.ownerUk)) {
                    ToastUtils.showToast(2132279599);
                    return;
                }
                presenter.view.showLoading();
            }
        }
    }
}
