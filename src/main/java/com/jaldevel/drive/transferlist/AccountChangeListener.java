/*
 * Reacts to login and logout broadcasts delivered through its base receiver. On login it starts
 * the rest task progress polling and asks the app service to initialize its schedulers. On logout
 * it shuts down transfer and download task handling, asks the service to destroy its schedulers,
 * clears app data, sets the P2P VIP_TRY parameter to "false" and releases the ad cache.
 */
package com.jaldevel.drive.transferlist;

import android.content.Context;
import android.content.Intent;

import com.jaldevel.drive.JaldevelApplication;
import com.jaldevel.drive.account.broadcast.AbstractAccountChangeBroadcastReceiver;
import com.jaldevel.drive.ads.AdManager;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.offlinedownload.presenter.RestTaskProgressQueryPolling;
import com.jaldevel.drive.transfer.task.DownloadTaskController;
import com.jaldevel.drive.transfer.task.TransferTaskManager;
import com.jaldevel.drive.util.AppUtils;
import com.synetor.drive.service.JaldevelService;
import com.synetor.library.Key;
import com.synetor.library.P2P;

/**
 * 登录登出广播接收器
 */
public class AccountChangeListener extends AbstractAccountChangeBroadcastReceiver {

    @Override
    protected void onLogin(Context context) {
        DebugLog.d("AccountChangeListener", "登录了");
        RestTaskProgressQueryPolling.getInstance().startPolling();

        // The application instance can be null; the service start is then skipped. A failed start
        // is only logged, so login handling still completes.
        if (JaldevelApplication.getJaldevelApp() != null) {
            try {
                context.startService(new Intent(JaldevelApplication.getJaldevelApp(), JaldevelService.class)
                        .setAction("com.jaldevel.ACTION_INITIAL_SCHEDULERS"));
            } catch (Exception e) {
                DebugLog.e("AccountChangeListener", e.getMessage(), e);
            }
        }
    }

    @Override
    protected void onLogout(Context context) {
        // Both task managers are shut down before the service is asked to destroy its schedulers
        // and before app data is cleared.
        TransferTaskManager.shutDown();
        DownloadTaskController.shutdown();
        if (JaldevelApplication.getJaldevelApp() != null) {
            try {
                JaldevelApplication.getJaldevelApp().startService(
                        new Intent(JaldevelApplication.getJaldevelApp(), JaldevelService.class)
                                .setAction("com.jaldevel.ACTION_DESTROY_SCHEDULERS"));
            } catch (Exception e) {
                DebugLog.e("AccountChangeListener", e.getMessage(), e);
            }
            // App data is cleared only when the application instance is non-null, and only after
            // the service start has been attempted.
            AppUtils.clearAppData(JaldevelApplication.getJaldevelApp());
        }

        // These last two steps run even when the application instance is null.
        P2P.getInstance().setParameter(Key.VIP_TRY, "false");
        AdManager.INSTANCE.getAdCache().release();
    }
}
