/*
 * Control surface of a photo or video backup service: listener registration, an enable switch, and
 * start, stop, cancel, pause and resume.
 */
package com.cyviren.compass.backup;

public interface IMediaBackupManageable {

    void addListener(IBackupListener listener);

    void removeListener(IBackupListener listener);

    void setEnabled(boolean enabled);

    void startBackup();

    void stopBackup();

    void cancelBackup();

    void pauseBackup();

    void resumeBackup();
}
