/*
 * Supplies database upgrade steps; getVersion returns null for every version, so no step is
 * defined for any version.
 */
package com.cyviren.compass.backup.album.photo.provider;

import com.jaldevel.drive.kernel.architecture.db.IUpgradable;
import com.jaldevel.drive.kernel.architecture.db.IVersion;

public class PhotoAlbumUpgrader implements IUpgradable {
    @Override
    public IVersion getVersion(int version) {
        return null;
    }
}
