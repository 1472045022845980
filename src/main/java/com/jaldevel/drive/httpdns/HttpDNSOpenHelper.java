/*
 * Opens the version 1 http_d_n_s.db database, creating the ip table from HttpDNSIPContract on
 * first use and turning on write-ahead logging at each open.
 */
package com.jaldevel.drive.httpdns;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

final class HttpDNSOpenHelper extends SQLiteOpenHelper {

    private Context context;

    HttpDNSOpenHelper(Context context) {
        super(context, "http_d_n_s.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        HttpDNSIPContract.ipTable.create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        // If WAL cannot be enabled, the exception is swallowed and the database keeps its current
        // journal mode.
        try {
            db.enableWriteAheadLogging();
        } catch (SQLiteException ex) {
            // Leave it disabled
        }
    }

    /**
     * The empty override means opening with a lower version keeps the data instead of throwing, as
     * the default SQLiteOpenHelper does.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
