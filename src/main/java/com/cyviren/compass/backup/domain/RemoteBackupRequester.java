/*
 * Client-side counterpart of BackupService. Each request method packs the ResultReceiver into an
 * explicit Intent aimed at a fixed component, tags it with the matching action and the
 * "BackupService" category, and passes it to ContextKt.startService. Along with the Intent it
 * passes a second service class name and the DefaultJobExecutor instance.
 */
package com.cyviren.compass.backup.domain;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.torsavio.kotlin.service.extension.ContextKt;
import scheduler.jobs.AccountServiceUtils.DefaultJobExecutor;

import org.jetbrains.annotations.NotNull;

/**
 * 自动备份相关服务的本地代理
 */
public final class RemoteBackupRequester implements IBackup {
    @NotNull
    private final Context context;

    public RemoteBackupRequester(@NotNull Context context) {
        this.context = context;
    }

    @Override
    public void requestPhotoBackupInfo(@NotNull ResultReceiver receiver) {
        // The component, the action and the extra key must stay identical to what
        // BackupService.onHandle reads; otherwise the request arrives but is not routed.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(
                "com.valnetec.drive", "com.cyviren.compass.service.Service"));
        intent.setAction("com.cyviren.compass.backup.domain.ACTION_GETNEEDBACKUPPHOTOSINFO");
        intent.addCategory("BackupService");
        intent.putExtra("__android.os.ResultReceiver__receiver", receiver);

        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
    }

    @Override
    public void requestVideoBackupInfo(@NotNull ResultReceiver receiver) {
        // Differs from the photo request only in the action string.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(
                "com.valnetec.drive", "com.cyviren.compass.service.Service"));
        intent.setAction("com.cyviren.compass.backup.domain.ACTION_GETNEEDBACKUPVIDEOSINFO");
        intent.addCategory("BackupService");
        intent.putExtra("__android.os.ResultReceiver__receiver", receiver);

        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
    }
}
