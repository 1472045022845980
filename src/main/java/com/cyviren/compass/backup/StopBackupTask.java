/*
 * Counterpart of StartBackupTask: binds to the named backup service on construction and calls
 * stopBackup on the manageable delivered to onResult.
 */
package com.cyviren.compass.backup;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cyviren.compass.service.ServiceConnectionHandler;

public class StopBackupTask extends ServiceConnectionHandler<IMediaBackupManageable> {

    public StopBackupTask(@NonNull String serviceName, @NonNull Context context) {
        super(serviceName, context);
        bindService();
    }

    @Override
    public void onResult(@NonNull IMediaBackupManageable data) {
        data.stopBackup();
    }
}
