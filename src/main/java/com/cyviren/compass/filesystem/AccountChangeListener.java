package com.cyviren.compass.filesystem;

import android.content.Context;

import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher;
import com.cyviren.compass.JaldevelApplication;
import com.jaldevel.drive.account.broadcast.AbstractAccountChangeBroadcastReceiver;

import com.jaldevel.drive.files.diff.helper.FileDiffHelper;

/**
 * 处理重新拉取文件列表等帐号变化的广播监听器.
 */
public class AccountChangeListener extends AbstractAccountChangeBroadcastReceiver {

    @Override
    protected void onLogin(Context context) {
        // Without an application instance, no file list refresh is started.
        if (JaldevelApplication.getJaldevelInstance() == null) {
            return;
        }
        // After login, requests a fresh listing of the root directory "/".
        CloudFileTaskLauncher.startGetDirectoryFileList(JaldevelApplication.getJaldevelInstance(), null, "/", true);
    }

    @Override
    protected void onLogout(Context context) {
        // Starts the diff only when it is not already running, so repeated logout broadcasts never
        // start it twice.
        if (!FileDiffHelper.isRunning()) {
            FileDiffHelper.start();
        }
    }
}
