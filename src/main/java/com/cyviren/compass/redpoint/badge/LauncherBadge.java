/*
 * Sets or clears a count of one on the app's launcher icon by broadcasting
 * launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM with the package, the launch activity class
 * and the count; show and hide differ only in that count. Any failure is caught and logged at
 * debug level.
 */
package com.cyviren.compass.redpoint.badge;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.jaldevel.drive.kernel.BaseShellApplication;
import com.torsavio.kotlin.extension.LoggerKt;

/**
 * vivo 桌面角标：通过 launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM 广播设置，失败时只记录日志。
 */
public final class LauncherBadge implements IBadge {
    private void applyBadge(boolean show) {
        try {
            Application application = BaseShellApplication.getInstance();
            Intent launcher = application.getPackageManager()
                    .getLaunchIntentForPackage(application.getPackageName());
            String launcherComponent = launcher == null || launcher.getComponent() == null
                    ? null : launcher.getComponent().getClassName();
            // A missing launch intent or component ends up empty here, so the method returns
            // without broadcasting.
            if (launcherComponent == null) launcherComponent = "";
            if (TextUtils.isEmpty(launcherComponent)) return;

            Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
            intent.putExtra("packageName", application.getPackageName());
            intent.putExtra("className", launcherComponent);
            intent.putExtra("notificationNum", show ? 1 : 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8+ 限制隐式广播，加此标志让后台接收者也能收到
                intent.addFlags(0x01000000);
            }
            application.sendBroadcast(intent);
        } catch (Throwable t) {
            // Callers of show and hide never see an exception; only its message is logged.
            LoggerKt.d("vivo 角标操作失败 " + (t.getMessage()), "");
        }
    }

    @Override
    public void show() { applyBadge(true); }

    @Override
    public void hide() { applyBadge(false); }
}
