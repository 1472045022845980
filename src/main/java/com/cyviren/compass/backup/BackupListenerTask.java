/*
 * Binds to the named backup service and, once onResult delivers the manageable, registers the
 * listener on it. A BackupNotifier listener also receives the manageable through bindManageable.
 */
package com.cyviren.compass.backup;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cyviren.compass.service.ServiceConnectionHandler;

public class BackupListenerTask extends ServiceConnectionHandler<IMediaBackupManageable> {

    private final IBackupListener listener;

    public BackupListenerTask(@NonNull String serviceName, @NonNull Context context, IBackupListener listener) {
        super(serviceName, context);
        this.listener = listener;
        // The listener is stored before binding starts, so it is in place whenever onResult runs.
        bindService();
    }

    @Override
    public void onResult(@NonNull IMediaBackupManageable data) {
        data.addListener(listener);
        if (listener instanceof BackupNotifier) {
            ((BackupNotifier) listener).bindManageable(data);
        }
    }
}
