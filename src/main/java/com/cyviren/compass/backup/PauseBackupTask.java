package com.cyviren.compass.backup;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cyviren.compass.service.ServiceConnectionHandler;

public class PauseBackupTask extends ServiceConnectionHandler<IMediaBackupManageable> {

    public PauseBackupTask(@NonNull String serviceName, @NonNull Context context) {
        super(serviceName, context);

        // Creating this object triggers binding; the action happens in onResult, not here.
        bindService();
    }

    @Override
    public void onResult(@NonNull IMediaBackupManageable iMediaBackupManageable) {
        iMediaBackupManageable.cancelBackup();
    }
}
