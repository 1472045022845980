/*
 * Creates the upload database schema on first open: the upload_tasks table, a deleted_upload_tasks
 * log filled by a delete trigger, an album_backup table, and three views that split upload_tasks
 * by state. onCreate builds the tables first, then the views, then the trigger, since the views
 * and trigger name those tables. Later upgrades are looked up by old version through getMigration.
 */
package com.jaldevel.drive.db.upload.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jaldevel.drive.db.upload.SqlTimeHelper;
import com.jaldevel.drive.db.upload.provider.upgrade.UploadDbUpgradeTo44;
import com.jaldevel.drive.kernel.architecture.db.IDatabaseOpenable;
import com.jaldevel.drive.kernel.architecture.db.Migration;

public class UploadDbOpenable implements IDatabaseOpenable {
    private Context context;

    /**
     * Used only to build the millisecond DEFAULT for the date columns.
     */
    private SqlTimeHelper sqlTimeHelper;

    public UploadDbOpenable(Context context) {
        this.context = context;
        sqlTimeHelper = new SqlTimeHelper();
    }

    private void createUploadTables(SQLiteDatabase sqliteDatabase) {
        // The date default is evaluated per inserted row, so a task inserted without a date gets
        // the insert time in milliseconds, e.g. 1234 seconds becomes 1234000.
        sqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS upload_tasks("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "type INTEGER NOT NULL," // 上传类型
                + "local_url TEXT NOT NULL," // 本地文件路径
                + "remote_url TEXT NOT NULL,"// 远端文件路径
                + "size INTEGER," // 文件大小
                + "state INTEGER NOT NULL," // 上传状态
                + "offset_size INTEGER NOT NULL DEFAULT 0," // 当前偏移量
                + "date  BIGINT NOT NULL DEFAULT " + sqlTimeHelper.getCurrentTimeMillisSql() + "," // 任务添加时单位ms
                + "extra_info_num INTEGER NOT NULL DEFAULT 0,"// 增加的额外信息数字
                + "priority INTEGER NOT NULL DEFAULT 0," // 任务优先级
                + "is_visible BOOLEAN NOT NULL DEFAULT 1," // 任务是否可见
                + "transmitter_type TEXT NOT NULL DEFAULT upload,"
                + "need_override INTEGER," // 是否需要覆盖
                + "quality INTEGER," // 质量
                + "upload_id TEXT," // 上传接口对应的upload_id字段
                + "rate BIGINT NOT NULL DEFAULT 0)"); // 上传的速度 默认为0

        // _id is a plain INTEGER PRIMARY KEY, not AUTOINCREMENT, because the delete trigger copies
        // each removed task's own _id into it; a repeated _id would fail that insert.
        sqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS deleted_upload_tasks("
                + "_id INTEGER PRIMARY KEY,"
                + "local_url TEXT NOT NULL,"
                + "is_delete_file BOOLEAN NOT NULL DEFAULT 0)");

        // An IllegalStateException while creating album_backup is swallowed so the views and
        // trigger are still created.
        try {
            sqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS album_backup("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "local_url TEXT NOT NULL,"
                    + "remote_url TEXT NOT NULL,"
                    + "size INTEGER,"
                    + "date  BIGINT NOT NULL DEFAULT " + sqlTimeHelper.getCurrentTimeMillisSql() + ","
                    + " UNIQUE(local_url))");
        } catch (IllegalStateException ignore) {
        }
    }

    private void createDeleteTrigger(SQLiteDatabase sqliteDatabase) {
        // After each row deleted from upload_tasks, its _id and local_url are logged into
        // deleted_upload_tasks with is_delete_file left at 0; UploadTaskProvider.delete may then
        // set it to 1.
        try {
            sqliteDatabase.execSQL("CREATE TRIGGER IF NOT EXISTS uploadtask_delete"
                    + " AFTER DELETE ON upload_tasks"
                    + " FOR EACH ROW"
                    + " BEGIN"
                    + " INSERT INTO deleted_upload_tasks(_id,local_url) VALUES(old._id,old.local_url);"
                    + " END;");
        } catch (IllegalStateException ignore) {
        }
    }

    private void createUploadViews(SQLiteDatabase sqliteDatabase) {
        // The processing view keeps states 100, 104 and 105, finished keeps 110 and failed keeps
        // 106; a row in any other state appears in none of them.
        sqliteDatabase.execSQL("CREATE VIEW IF NOT EXISTS "
                + "v_uploadload_processing_tasks"
                + " AS "
                + "SELECT _id,state,offset_size,size,priority,date,need_override,local_url,rate,"
                + "quality,upload_id,remote_url FROM upload_tasks "
                + "WHERE state=100 "
                + "OR state=104 "
                + "OR state=105");
        try {
            sqliteDatabase.execSQL("CREATE VIEW IF NOT EXISTS "
                    + "v_upload_finished_tasks"
                    + " AS "
                    + "SELECT _id,local_url,size,date,"
                    + "remote_url FROM upload_tasks "
                    + "WHERE state=110");
        } catch (IllegalStateException ignore) {
        }
        sqliteDatabase.execSQL("CREATE VIEW IF NOT EXISTS "
                + "v_upload_failed_tasks"
                + " AS "
                + "SELECT _id,extra_info_num,local_url,remote_url,need_override,type,quality,"
                + "upload_id FROM upload_tasks "
                + "WHERE state=106");
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase) {
        createUploadTables(sqliteDatabase);
        createUploadViews(sqliteDatabase);
        createDeleteTrigger(sqliteDatabase);
    }

    @Override
    public Migration getMigration(int oldVersion) {
        // Only an old version of 44 yields a migration; every other version returns null.
        switch (oldVersion) {
            case 44:
                return new UploadDbUpgradeTo44();
        }
        return null;
    }
}
