/*
 * Implements the database upgrade hook, but returns no version for any earlier version number.
 */
package com.cyviren.compass.backup.provider;

import com.jaldevel.drive.kernel.architecture.db.IUpgradable;
import com.jaldevel.drive.kernel.architecture.db.IVersion;

public class BackupDbUpgrader implements IUpgradable {
    @Override
    public IVersion getVersion(int before) {
        return null;
    }

}
