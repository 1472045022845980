package com.jaldevel.drive.db.cloudfile.model;

/**
 * The offline_status column of a cloud file: not kept offline, being downloaded for offline use,
 * or kept offline.
 */
public enum OfflineStatus {
    STATUS_DEFAULT(0),
    STATUS_ONGOING(1),
    STATUS_OFFLINE(2);

    private final int status;

    OfflineStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
