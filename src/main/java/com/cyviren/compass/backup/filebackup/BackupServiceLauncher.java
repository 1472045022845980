/*
 * Sends commands to BackupService as intents started through the application context. All of them
 * share one base intent carrying backup type 3 and differ only in their action, plus a path extra
 * when a path is added or removed. startObserverIfEnabled checks a stored switch first and starts
 * the observer only when it is set.
 */
package com.cyviren.compass.backup.filebackup;

import android.content.Context;
import android.content.Intent;

import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.backup.BackupService;

public class BackupServiceLauncher {
    /**
     * Every command starts from this intent, so each request carries extra_backup_type 3 along
     * with its own action.
     */
    public static Intent createBaseIntent() {
        return new Intent(BaseApplication.getInstance2(), BackupService.class).putExtra("extra_backup_type",
                3);
    }

    private static void sendIntent(Context context, Intent intent) {
        // startService delivers each intent to the one running service instance, starting the
        // service first if it is not running.
        context.startService(intent);
    }

    public static void startObserver() {
        sendIntent(BaseApplication.getInstance2().getApplicationContext(),
                createBaseIntent().setAction("start_observer"));
    }

    public static void cancelBackup() {
        sendIntent(BaseApplication.getInstance2().getApplicationContext(),
                createBaseIntent().setAction("cancel_backup"));
    }

    public static void addBackupPath(String path) {
        Intent addBackupPathIntent = createBaseIntent()
                .setAction("add_backup_path");
        // The path goes under key_backup_path, the same key that removeBackupPath uses.
        addBackupPathIntent.putExtra("key_backup_path", path);
        sendIntent(BaseApplication.getInstance2().getApplicationContext(), addBackupPathIntent);
    }

    public static void removeBackupPath(String path) {
        Intent removeBackupPathIntent = createBaseIntent()
                .setAction("remove_backup_path");
        removeBackupPathIntent.putExtra("key_backup_path", path);
        sendIntent(BaseApplication.getInstance2().getApplicationContext(),
                removeBackupPathIntent);
    }

    /** Stops the file backup service, and with it the folder observer and its uploads. */
    public static void stopBackupService() {
        sendIntent(BaseApplication.getInstance2().getApplicationContext(),
                createBaseIntent().setAction("stop_service"));
    }

    public static void startObserverIfEnabled() {
        // The switch defaults to false, so when no value has been stored the observer is not
        // started.
        if (!ConfigManager3.getInstance().getBoolean("key_backup_folder_switch",
                false)) {
            return;
        }
        startObserver();
    }
}
