package com.jaldevel.drive.kernel.architecture.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * The schema of one database: how to create it, and the step that brings it to a version.
 * Schemas implement these under one of the names below; {@link #migrationTo(int)} and
 * {@link #create(SQLiteDatabase)} ask each of them.
 */
public interface IDatabaseOpenable {

    default void onCreate(SQLiteDatabase database) {
    }

    default void onCreateDatabase(SQLiteDatabase database) {
    }

    default Migration getMigration(int version) {
        return null;
    }

    default Migration getOpenHelper(int version) {
        return null;
    }

    default Migration createMigration(int version) {
        return null;
    }

    default void create(SQLiteDatabase database) {
        onCreate(database);
        onCreateDatabase(database);
    }

    default Migration migrationTo(int version) {
        Migration migration = getMigration(version);
        if (migration == null) {
            migration = getOpenHelper(version);
        }
        if (migration == null) {
            migration = createMigration(version);
        }
        return migration;
    }
}
