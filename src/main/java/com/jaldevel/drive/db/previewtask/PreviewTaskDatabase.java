/*
 * Builds the SQLite schema for preview tasks: a task table, a table that records deleted tasks,
 * and a table of per-task files, plus triggers that keep them in step. onCreate creates the tables
 * before the triggers, because each trigger names tables it reads or writes. The second trigger
 * fires on cachefilelist, so that table must already exist in the same database when onCreate
 * runs, or its statement fails.
 */
package com.jaldevel.drive.db.previewtask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jaldevel.drive.db.upload.SqlTimeHelper;
import com.jaldevel.drive.kernel.architecture.db.IDatabaseOpenable;
import com.jaldevel.drive.kernel.architecture.db.Migration;

public class PreviewTaskDatabase implements IDatabaseOpenable {

    private final Context context;
    /**
     * Supplies the SQL default expression used for the date and local_last_modify_time columns.
     */
    private final SqlTimeHelper timeSource;

    public PreviewTaskDatabase(Context context) {
        this.context = context;
        timeSource = new SqlTimeHelper();
    }

    @Override
    public Migration getOpenHelper(int i) {
        return null;
    }

    private void createTables(SQLiteDatabase database) {
        // UNIQUE(local_url,remote_url) has no conflict clause, so SQLite's default ABORT applies:
        // inserting a second task for the same pair fails instead of replacing the row.
        database.execSQL("CREATE TABLE IF NOT EXISTS preview_tasks(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "type INTEGER NOT NULL," +
                "local_url TEXT NOT NULL," +
                "remote_url TEXT NOT NULL," +
                "size INTEGER," +
                "state INTEGER NOT NULL," +
                "offset_size INTEGER NOT NULL DEFAULT 0," +
                "date  BIGINT NOT NULL DEFAULT " + timeSource.getCurrentTimeMillisSql() + "," +
                "extra_info_num INTEGER NOT NULL DEFAULT 0," +
                "extra_info TEXT," +
                "priority INTEGER NOT NULL DEFAULT 0," +
                "transmitter_type TEXT NOT NULL DEFAULT 1," +
                "rate BIGINT NOT NULL DEFAULT 0," +
                "file_md5 TEXT," +
                "UNIQUE(local_url,remote_url)" +
                ")");
        // _id has no AUTOINCREMENT because the preview_task_delete trigger copies the deleted
        // task's own _id into it; is_delete_file starts at 0 and the provider may set it to 1
        // afterwards.
        database.execSQL("CREATE TABLE IF NOT EXISTS deleted_preview_tasks(" +
                "_id INTEGER PRIMARY KEY," +
                "local_url TEXT NOT NULL," +
                "is_delete_file BOOLEAN NOT NULL DEFAULT 0" +
                ")");
        // ON CONFLICT REPLACE means inserting an existing server_path/local_path pair deletes the
        // old row and stores the new one under a fresh _id.
        database.execSQL("CREATE TABLE IF NOT EXISTS preview_task_files(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "server_path TEXT NOT NULL," +
                "local_path TEXT NOT NULL," +
                "file_true_md5 TEXT," +
                "local_last_modify_time BIGINT NOT NULL DEFAULT " + timeSource.getCurrentTimeMillisSql() + ", " +
                "UNIQUE(server_path,local_path) ON CONFLICT REPLACE" +
                ")");
    }

    private void createTriggers(SQLiteDatabase database) {
        // For each deleted task, drops the file rows whose server_path equals the task's
        // remote_url and records the task's _id and local_url in deleted_preview_tasks.
        database.execSQL("CREATE TRIGGER IF NOT EXISTS preview_task_delete " +
                "AFTER DELETE ON preview_tasks FOR EACH ROW BEGIN " +
                "DELETE FROM preview_task_files WHERE old.remote_url=server_path;" +
                "INSERT INTO deleted_preview_tasks(_id,local_url) VALUES(old._id,old.local_url); " +
                "END;");
        // There is no IF NOT EXISTS clause here, so running this statement when the trigger
        // already exists raises an error.
        database.execSQL("CREATE TRIGGER file_delete_preview_task " +
                "AFTER DELETE ON cachefilelist " +
                "FOR EACH ROW " +
                "BEGIN " +
                "DELETE FROM preview_task_files WHERE server_path=OLD.server_path; " +
                "END;");
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        createTables(database);
        createTriggers(database);
    }
}
