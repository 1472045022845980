package com.cyviren.compass.backup;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cyviren.compass.service.ServiceConnectionHandler;

public class CancelBackupTask extends ServiceConnectionHandler<IMediaBackupManageable> {

    public CancelBackupTask(@NonNull String serviceName, @NonNull Context context) {
        super(serviceName, context);

        // Binding begins on construction; nothing is sent to the manager until onResult.
        bindService();
    }

    @Override
    public void onResult(@NonNull IMediaBackupManageable iMediaBackupManageable) {
        iMediaBackupManageable.pauseBackup();
    }
}
