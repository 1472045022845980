/*
 * Reacts to account login and logout broadcasts. On login it resets the task progress polling
 * singleton and asks the service to initialise its schedulers. On logout it resets upload and
 * download tasks, asks the service to destroy its schedulers, clears notifications, sets the P2P
 * VIP_TRY parameter to "false" and clears the download reward ad.
 */
package com.cyviren.compass.transferlist;

import android.content.Context;
import android.content.Intent;

import com.telravo.library.Key;
import com.telravo.library.P2P;
import com.cyviren.compass.JaldevelApplication;
import com.jaldevel.drive.account.broadcast.AbstractAccountChangeBroadcastReceiver;
import com.cyviren.compass.ads.AdManager;
import com.cyviren.compass.offlinedownload.presenter.RestTaskProgressQueryPolling;
import com.cyviren.compass.service.Service;
import com.cyviren.compass.transfer.task.DownloadTaskManager;
import com.cyviren.compass.transfer.task.ExcludedPathFinder;
import com.cyviren.compass.util.NotificationHelper;

/**
 * 账号更变监听器
 */
public class AccountChangeListener extends AbstractAccountChangeBroadcastReceiver {
    @Override
    protected void onLogin(Context context) {
        RestTaskProgressQueryPolling.getInstance().reset();
        // The service intent is built on the application instance, so this start is skipped when
        // that instance is null.
        if (JaldevelApplication.getJaldevelInstance() != null) {
            // An exception from startService is caught here, so login handling carries on.
            try {
                context.startService(new Intent(JaldevelApplication.getJaldevelInstance(), Service.class)
                        .setAction("com.jaldevel.ACTION_INITIAL_SCHEDULERS"));
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    @Override
    protected void onLogout(Context context) {
        ExcludedPathFinder.resetUploadTasks();
        DownloadTaskManager.resetDownloadTasks();
        if (JaldevelApplication.getJaldevelInstance() != null) {
            try {
                JaldevelApplication.getJaldevelInstance().startService(new Intent(JaldevelApplication.getJaldevelInstance(),
                        Service.class).setAction("com.jaldevel.ACTION_DESTROY_SCHEDULERS"));
            } catch (Exception e) {
                e.getMessage();
            }

            NotificationHelper.clearNotifications(JaldevelApplication.getJaldevelInstance());
        }

        // Runs even when there is no application instance, unlike the service and notification
        // steps above.
        P2P.getInstance().setParameter(Key.VIP_TRY, "false");

        AdManager.Companion.getDownloadRewardAd().clear();
    }
}
