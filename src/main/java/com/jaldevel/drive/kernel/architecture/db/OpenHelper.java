package com.jaldevel.drive.kernel.architecture.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A SQLite helper whose upgrades run step by step: from the old version to the new one, each
 * version's step from {@link #getUpgradable()} (or {@link #getUpgrader()}) runs in order; versions
 * without a step are skipped.
 */
public abstract class OpenHelper extends SQLiteOpenHelper {

    public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /** The steps of this database; null when it has none. */
    protected IUpgradable getUpgradable() {
        return null;
    }

    /** The same as {@link #getUpgradable()}, under the name some helpers use. */
    protected IUpgradable getUpgrader() {
        return null;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        IUpgradable upgradable = getUpgradable();
        if (upgradable == null) {
            upgradable = getUpgrader();
        }
        if (upgradable == null) {
            return;
        }
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            IVersion step = upgradable.getVersion(version);
            if (step != null) {
                step.upgrade(db);
            }
        }
    }

    /** Non-exclusive (WAL) transactions are there on every supported Android version. */
    public boolean supportsNonExclusiveTransaction(SQLiteDatabase db) {
        return true;
    }

    public boolean isNonExclusiveTransactionSupported(SQLiteDatabase db) {
        return supportsNonExclusiveTransaction(db);
    }
}
