/*
 * On show3, checks whether the saved default download directory lies under the storage path but
 * outside the cache directory. If so, it removes the saved "default_directory" setting, builds a
 * one-button dialog, and reports shown-and-continue when either dialog button fires. In every
 * other case, including a missing or finishing activity or a pre-KitKat device, it reports not
 * shown but continue. Every outcome goes through notifyResult, which tags the report
 * "ResetKitDownloadDirGuide" with this step's priority; cleanup and onActivityResult do nothing.
 */
package com.cyviren.compass.ui.userguide;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;

import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceUtils;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.system.device.storage.CacheDirProvider;
import com.jaldevel.drive.kernel.system.storage.path.StorageHelper;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.R;
import com.cyviren.compass.base.settings.DownloadPathUtils;
import com.cyviren.compass.ui.manager.DialogBuilder;
import com.cyviren.compass.ui.manager.DialogCtrListener;
import com.cyviren.compass.ui.view.IBaseView;

public class ResetDownloadDirGuide implements IUserGuide {

    private IBaseView view;
    private int priority;
    private IGuideResultListener resultListener;

    public ResetDownloadDirGuide(IBaseView view) {
        this.view = view;
    }

    @SuppressLint("NewApi")
    private void checkDownloadDir() {
        // 首先检查是不是在检查前已经被销毁
        if (view == null || view.getActivity() == null || view.getActivity().isFinishing()) {
            // Reported as continuing, so the manager moves on to the next guide instead of
            // clearing the chain.
            notifyResult( false, true);
            return;
        }

        // Below KitKat the whole check is skipped and control falls through to the not-shown
        // report at the end.
        if (DeviceUtils.isKitKatOrAbove()) {
            String dir = DownloadPathUtils.getDefaultDirectory(view.getActivity());
            StorageHelper pathHelper = StorageHelper.getInstance(BaseApplication.getInstance());
            String directory = pathHelper.getStoragePath();
            // 默认下载目录位于该存储路径下
            if (!TextUtils.isEmpty(directory) && !TextUtils.isEmpty(dir) && dir.startsWith(directory)) {
                // 且不在缓存目录下时，重置默认下载目录并提示
                String cacheDir = CacheDirProvider.getCacheDirPath(view.getActivity());
                // With dir /storage/emulated/0/Download, storage path /storage/emulated/0 and a
                // cache path under /storage/emulated/0/Android/data, dir passes both prefix tests
                // and is reset. A dir inside the cache path, or an empty cache path, skips the
                // reset.
                if (!TextUtils.isEmpty(cacheDir) && !dir.startsWith(cacheDir)) {
                    // The setting is removed and applied before the dialog is built, so it is gone
                    // whether or not a button is ever pressed.
                    ConfigManager3.getInstance()
                            .remove("default_directory");
                    ConfigManager3.getInstance().apply();
                    String title = view.getActivity().getString(R.string.reset_download_dir_title);
                    String ok = view.getActivity().getString(R.string.reset_download_dir_ok);
                    String content = view.getActivity().getString(R.string.reset_download_dir_summary);

                    DialogBuilder dialog = new DialogBuilder();
                    Dialog dlg = dialog.buildOneButtonDialog(view.getActivity(), title, content, ok);
                    // Both buttons report the same shown-and-continue result, so the choice made
                    // in the dialog does not change the chain.
                    dialog.setOnDialogCtrListener(new DialogCtrListener() {
                        @Override
                        public void onCancelBtnClick() {
                            notifyResult(true, true);
                        }

                        @Override
                        public void onOkBtnClick() {
                            notifyResult(true, true);

                        }
                    });
                    dlg.setCancelable(false);
                    // Returns without reporting, so the chain waits until a button calls
                    // notifyResult; setCancelable(false) keeps the back key from dismissing the
                    // dialog without one.
                    return;
                }
            }
        }
        // Reached when any of the prefix or emptiness checks fails.
        notifyResult(false, true);
    }

    private void notifyResult(boolean isShow, boolean continueToShow) {
        // With no listener set, the outcome is dropped and nothing advances.
        if (resultListener != null) {
            resultListener.onGuideResult("ResetKitDownloadDirGuide", priority, isShow, continueToShow);
        }
    }

    @Override
    public IUserGuide setResultListener(IGuideResultListener resultListener) {
        this.resultListener = resultListener;
        return this;
    }

    @Override
    public void show3() {
        checkDownloadDir();
    }

    @Override
    public void cleanup() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public int getPriority() {
        return priority;
    }

    public IUserGuide setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
