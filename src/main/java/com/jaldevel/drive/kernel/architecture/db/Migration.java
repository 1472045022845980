package com.jaldevel.drive.kernel.architecture.db;

import android.database.sqlite.SQLiteDatabase;

/** One schema step of an {@link IDatabaseOpenable}: brings the database to its version. */
public abstract class Migration {

    public abstract void migrate(SQLiteDatabase database);
}
