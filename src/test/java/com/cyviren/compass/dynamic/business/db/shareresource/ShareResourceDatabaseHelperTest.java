package com.cyviren.compass.dynamic.business.db.shareresource;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The share-resource database after its last upgrade step. */
@RunWith(RobolectricTestRunner.class)
public class ShareResourceDatabaseHelperTest {
    @Test
    public void playRecordsReadTheirFileAfterUpgradeToVersion12() {
        ShareResourceDatabaseHelper helper =
                new ShareResourceDatabaseHelper(RuntimeEnvironment.getApplication(), "upgrade");
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.onUpgrade(db, 11, 12);
        db.execSQL("INSERT INTO share_resource (id) VALUES (7)");
        db.execSQL("INSERT INTO share_resource_file (share_res_id, fs_id) VALUES (7, 99)");
        db.execSQL("INSERT INTO share_file (file_res_id, fs_id, md5) VALUES (7, 99, 'abc')");
        db.execSQL("INSERT INTO share_play_record (record_id, res_id) VALUES (1, 7)");

        try (Cursor cursor = db.rawQuery("SELECT md5 FROM v_share_record_file", null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("abc", cursor.getString(0));
        }
        helper.close();
    }
}
