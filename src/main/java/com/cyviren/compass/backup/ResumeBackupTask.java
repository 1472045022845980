/*
 * Binds to the named backup service as soon as it is constructed and, once onResult delivers the
 * IMediaBackupManageable, asks it to resume backup.
 */
package com.cyviren.compass.backup;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cyviren.compass.service.ServiceConnectionHandler;

public class ResumeBackupTask extends ServiceConnectionHandler<IMediaBackupManageable> {
    public ResumeBackupTask(@NonNull String serviceName, @NonNull Context context) {
        super(serviceName, context);

        bindService();
    }

    @Override
    public void onResult(@NonNull IMediaBackupManageable iMediaBackupManageable) {
        iMediaBackupManageable.resumeBackup();
    }
}
