/*
 * Adds pause and start notifications for backups to the general transfer status callback.
 */
package com.jaldevel.drive.backup.transmitter.statuscallback;

import com.jaldevel.drive.transfer.transmitter.statuscallback.IStatusCallback;

public interface IBackupStatusCallback extends IStatusCallback {

    void onPause();

    void onStart();
}
