/*
 * Reacts to account broadcasts: on login it refreshes the cloud root directory "/" unless the
 * application instance is not yet available, and on logout it resets the cloud storage helper only
 * when that helper does not report success.
 */
package com.jaldevel.drive.filesystem;

import android.content.Context;

import com.jaldevel.drive.JaldevelApplication;
import com.jaldevel.drive.account.broadcast.AbstractAccountChangeBroadcastReceiver;
import com.jaldevel.drive.cloudfile.service.CloudFileService;
import com.jaldevel.drive.cloudfile.storage.helper.CloudFileStorageHelper;

public class AccountChangeListener extends AbstractAccountChangeBroadcastReceiver {

    @Override
    protected void onLogin(Context context) {
        if (JaldevelApplication.getJaldevelApp() == null) {
            return;
        }
        // 数据同步刷新目录
        CloudFileService.refreshDirectory(JaldevelApplication.getJaldevelApp(),
                null, "/", true);

    }

    @Override
    protected void onLogout(Context context) {
        if (!CloudFileStorageHelper.isSuccessful()) {
            CloudFileStorageHelper.reset();
        }
    }
}
