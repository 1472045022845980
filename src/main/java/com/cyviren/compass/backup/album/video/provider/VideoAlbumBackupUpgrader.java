/*
 * Supplies upgrade steps for the video album backup database; every old version maps to null, so
 * no IVersion is returned for any upgrade.
 */
package com.cyviren.compass.backup.album.video.provider;

import com.jaldevel.drive.kernel.architecture.db.IUpgradable;
import com.jaldevel.drive.kernel.architecture.db.IVersion;

public class VideoAlbumBackupUpgrader implements IUpgradable {
    @Override
    public IVersion getVersion(int oldVersion) {
        switch (oldVersion) {
            default:
                return null;
        }
    }
}
