/*
 * Holds one app-wide MutableLiveData<Integer>, created during class initialization, into which
 * both backup listeners post status codes and which CloudImageBusImpl hands to observers.
 */
package com.cyviren.compass.cloudimage.backupstatus;

import androidx.lifecycle.MutableLiveData;

import org.jetbrains.annotations.NotNull;

public final class BackupStatusHolder {

    @NotNull
    private static final MutableLiveData<Integer> statusLiveData;

    public static final MutableLiveData getStatusLiveData() {
        return statusLiveData;
    }

    static {
        statusLiveData = new MutableLiveData<>();
    }
}
