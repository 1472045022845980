/*
 * Reacts to account login and logout broadcasts by starting or stopping the photo, video and file
 * backup flows, and on a change of user runs the login callback helper and records the new uid.
 */
package com.jaldevel.drive.backup;

import android.content.Context;
import android.text.TextUtils;

import com.jaldevel.drive.BaseApplication;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.account.broadcast.AbstractAccountChangeBroadcastReceiver;
import com.jaldevel.drive.backup.album.PhotoBackupManager;
import com.jaldevel.drive.backup.album.VideoBackupManager;
import com.jaldevel.drive.backup.filebackup.FileBackupManager;
import com.jaldevel.drive.kernel.architecture.config.AppConfig;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.shareresource.viewmodel.YoutubeFollowViewModel;
import com.torsavio.united.international.webplayer.account.login.LoginCallbackHelper;

import kotlin.Unit;

/**
 * 监听用户登录以及注销事件
 */
public class AccountChangeListener extends AbstractAccountChangeBroadcastReceiver {
    @Override
    protected void onLogin(final Context context) {
        if (BaseApplication.getApp() == null) {
            return;
        }
        DebugLog.i("backup.AccountChangeListener", "startbackup");

        // 重新启动备份流程
        if (!AppConfig.getInstance().getBoolean("backup_stop_by_hand")) {
            new PhotoBackupManager(BaseApplication.getApp()).startAutoBackup();
            new VideoBackupManager(BaseApplication.getApp()).startAutoBackup();
        }

        try {
            FileBackupManager.start();
        } catch (IllegalStateException e) {
            DebugLog.e("backup.AccountChangeListener", e.getMessage());
        }
        String preUid = AccountManager.AccountSession.getLastUid();
        String newUid = AccountManager.AccountSession.getUid();

        // Runs only when a non-empty uid differs from the last recorded one; storing it afterwards
        // keeps repeated logins of the same user from rerunning the helper.
        if (!TextUtils.isEmpty(newUid) && !preUid.equals(newUid)) {
            new LoginCallbackHelper().login(value -> ignoreResult(value));
            AccountManager.AccountSession.setLastUid(newUid);
        }
    }

    /**
     * Adapts the Kotlin callback to Java; the Boolean result is ignored and null is returned as
     * Unit.
     */
    private static Unit ignoreResult(Boolean result) {
        return null;
    }

    @Override
    protected void onLogout(final Context context) {
        if (BaseApplication.getApp() == null) {
            return;
        }
        DebugLog.i("backup.AccountChangeListener", "onLogout ");

        // New manager instances are created just to stop backup; file backup stop errors are
        // logged, not thrown.
        new PhotoBackupManager(BaseApplication.getApp()).stopBackup();
        new VideoBackupManager(BaseApplication.getApp()).stopBackup();

        try {
            FileBackupManager.stop();
        } catch (IllegalStateException e) {
            DebugLog.e("backup.AccountChangeListener", e.getMessage());
        }
        YoutubeFollowViewModel.Companion.reset();
    }
}
