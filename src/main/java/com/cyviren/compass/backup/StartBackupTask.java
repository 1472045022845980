/*
 * Binds to the named IMediaBackupManageable service as soon as it is constructed. It calls
 * startBackup on the manageable once onResult delivers it.
 */
package com.cyviren.compass.backup;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cyviren.compass.service.ServiceConnectionHandler;

public class StartBackupTask extends ServiceConnectionHandler<IMediaBackupManageable> {

    public StartBackupTask(@NonNull String serviceName, @NonNull Context context) {
        super(serviceName, context);
        bindService();
    }

    @Override
    public void onResult(@NonNull IMediaBackupManageable data) {
        data.startBackup();
    }
}
