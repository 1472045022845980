/*
 * Maps a schema version to its upgrade step: version 2 gives OpTimeColumnUpgrade and any other
 * version gives null.
 */
package com.cyviren.compass.stats.storage.db;

import com.jaldevel.drive.kernel.architecture.db.IUpgradable;
import com.jaldevel.drive.kernel.architecture.db.IVersion;

public class StatsUpgrader implements IUpgradable {
    @Override
    public IVersion getVersion(int version) {
        switch (version) {
            case 2:
                return new OpTimeColumnUpgrade();

        }

        return null;
    }
}
