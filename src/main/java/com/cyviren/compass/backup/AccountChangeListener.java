/*
 * Reacts to the account broadcasts handled by the base receiver. On login it restarts album backup
 * and the file-backup observer, and it refreshes user info when the access token is new. On logout
 * it stops photo, video and file backup and clears the subscription cache. Both paths build fresh
 * PhotoBackupManager and VideoBackupManager objects from the application instance, and both do
 * nothing while that instance is null.
 */
package com.cyviren.compass.backup;

import android.content.Context;
import android.text.TextUtils;

import com.torsavio.united.international.webplayer.account.login.LoginWork;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.account.Account;
import com.jaldevel.drive.account.broadcast.AbstractAccountChangeBroadcastReceiver;
import com.cyviren.compass.backup.album.PhotoBackupManager;
import com.cyviren.compass.backup.album.VideoBackupManager;
import com.cyviren.compass.backup.filebackup.BackupServiceLauncher;
import com.cyviren.compass.shareresource.viewmodel.YoutubeFollowViewModel;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;

/**
 * 账户改变
 */
public class AccountChangeListener extends AbstractAccountChangeBroadcastReceiver {
    /**
     * On login, photo and video backup restart unless the user stopped backup by hand,
     * and then the file-backup observer starts.
     */
    @Override
    protected void onLogin(Context context) {
        // Without the application instance no backup manager can be built, so all login handling
        // is skipped.
        if (BaseApplication.getInstance2() == null) {
            return;
        }
        if (!ConfigManager3.getInstance().getBoolean("backup_stop_by_hand")) {
            PhotoBackupManager photoBackupManager = new PhotoBackupManager(BaseApplication.getInstance2());
            photoBackupManager.startIfEnabled();
            VideoBackupManager videoBackupManager = new VideoBackupManager(BaseApplication.getInstance2());
            videoBackupManager.startIfEnabled();
        }

        // An IllegalStateException from launching the observer is caught and dropped, so the
        // user-info refresh below still runs.
        try {
            BackupServiceLauncher.startObserverIfEnabled();
        } catch (IllegalStateException e) {
            e.getMessage();
        }
        final String lastLoginAccountId =
                Account.INSTANCE.getLastLoginAccountId();
        final String accessToken =
                Account.INSTANCE.getAccessToken();
        // The access token itself is saved as the last login id, so user info is fetched only once
        // per token. A second login broadcast with the same token finds the two equal and skips
        // the fetch.
        if (!TextUtils.isEmpty(accessToken) && !lastLoginAccountId.equals(accessToken)) {
            LoginWork loginWork = new LoginWork();
            loginWork.fetchUserInfo(dBUserInfo ->
                    null
            );
            Account.INSTANCE.setLastLoginAccountId(accessToken);
        }

    }

    /**
     * On logout, photo, video and file backup are all stopped and the follow state is reset.
     */
    @Override
    protected void onLogout(Context context) {
        if (BaseApplication.getInstance2() == null) {
            return;
        }
        PhotoBackupManager photoBackupManager = new PhotoBackupManager(BaseApplication.getInstance2());
        photoBackupManager.stopBackup();
        VideoBackupManager videoBackupManager = new VideoBackupManager(BaseApplication.getInstance2());
        videoBackupManager.stopBackup();
        // As on login, an IllegalStateException here is dropped, so the subscription cache is
        // still cleared.
        try {
            BackupServiceLauncher.stopBackupService();
        } catch (IllegalStateException e) {
            e.getMessage();
        }
        YoutubeFollowViewModel.Companion.clearSubscribeCache();
    }
}
