package com.jaldevel.drive.kernel.architecture.db;

import android.database.sqlite.SQLiteDatabase;

/** One schema step: brings the database to the version it is registered for. */
public interface IVersion {

    void upgrade(SQLiteDatabase database);
}
