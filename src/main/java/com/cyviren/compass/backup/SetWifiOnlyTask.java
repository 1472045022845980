/*
 * Binds to the named backup service on construction and, when onResult delivers the
 * IMediaBackupManageable, passes the constructor's flag to its setEnabled.
 */
package com.cyviren.compass.backup;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cyviren.compass.service.ServiceConnectionHandler;

public class SetWifiOnlyTask extends ServiceConnectionHandler<IMediaBackupManageable> {
    /**
     * Fixed at construction; it is the only value onResult sends.
     */
    private final boolean isWifiOnly;

    public SetWifiOnlyTask(@NonNull String serviceName, @NonNull Context context, boolean isWifiOnly) {
        super(serviceName, context);

        // Assigned before bindService, so the flag is already set whenever onResult reads it.
        this.isWifiOnly = isWifiOnly;

        bindService();
    }

    @Override
    public void onResult(@NonNull IMediaBackupManageable iMediaBackupManageable) {
        iMediaBackupManageable.setEnabled(isWifiOnly);
    }
}
