package com.jaldevel.drive.db.upload.provider.upgrade;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaldevel.drive.kernel.architecture.db.Migration;

/**
 * Brings an upload_tasks table of version 44 up to the current columns: the override flag, the
 * quality and the server's upload id, each added only when the table lacks it.
 */
public final class UploadDbUpgradeTo44 extends Migration {

    private static final String[][] COLUMNS = {
            {"need_override", "INTEGER"},
            {"quality", "INTEGER"},
            {"upload_id", "TEXT"},
    };

    @Override
    public void migrate(SQLiteDatabase database) {
        if (database == null) {
            return;
        }
        for (String[] column : COLUMNS) {
            if (!hasColumn(database, column[0])) {
                database.execSQL("ALTER TABLE upload_tasks ADD COLUMN " + column[0] + " " + column[1]);
            }
        }
    }

    private static boolean hasColumn(SQLiteDatabase database, String name) {
        Cursor cursor = database.rawQuery("PRAGMA table_info(upload_tasks)", null);
        try {
            while (cursor.moveToNext()) {
                if (name.equals(cursor.getString(cursor.getColumnIndex("name")))) {
                    return true;
                }
            }
            return false;
        } finally {
            cursor.close();
        }
    }
}
