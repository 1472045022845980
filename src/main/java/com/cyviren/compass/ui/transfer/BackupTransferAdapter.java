package com.cyviren.compass.ui.transfer;

import android.app.Activity;

/**
 * A transfer list adapter that shows backup transfers and listens to the backup managers while
 * its list is shown: the list drops its old callbacks before it registers the listener again.
 */
abstract class BackupTransferAdapter extends TransferTaskAdapter {

    BackupTransferAdapter(Activity activity, int[] groupIds, ITransferListView view) {
        super(activity, groupIds, view);
    }

    public abstract void unregisterCallbacks();

    public abstract void registerBackupListener();
}
