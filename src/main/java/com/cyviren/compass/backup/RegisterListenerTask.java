package com.cyviren.compass.backup;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cyviren.compass.service.ServiceConnectionHandler;

public class RegisterListenerTask extends ServiceConnectionHandler<IMediaBackupManageable> {
    private final IBackupListener listener;

    public RegisterListenerTask(@NonNull String serviceName, @NonNull Context context, IBackupListener listener) {
        super(serviceName, context);

        this.listener = listener;

        // Binding starts in the constructor, so creating the task is enough; onResult runs once
        // the service connects.
        bindService();
    }

    @Override
    public void onResult(@NonNull IMediaBackupManageable iMediaBackupManageable) {
        iMediaBackupManageable.removeListener(listener);
    }
}
