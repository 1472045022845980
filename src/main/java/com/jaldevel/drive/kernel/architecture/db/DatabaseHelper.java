package com.jaldevel.drive.kernel.architecture.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** An {@link OpenHelper} under the name some providers give their helper. */
public abstract class DatabaseHelper extends OpenHelper {

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
