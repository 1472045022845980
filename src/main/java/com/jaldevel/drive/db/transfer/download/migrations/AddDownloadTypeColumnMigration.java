/*
 * Adds an integer download_type column, defaulting to 0, to the download task, task file and
 * deleted task tables, then rebuilds the objects that depend on download_tasks so they carry the
 * new column. migrate runs the three ALTERs first. It then replaces the delete trigger, then drops
 * and recreates the processing, finished and failed views from one shared QueryTable over
 * download_tasks. Each view keeps the columns it had and gains download_type as its last column.
 */
package com.jaldevel.drive.db.transfer.download.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.jaldevel.drive.kernel.architecture.db.Migration;
import com.jaldevel.drive.kernel.architecture.db.QueryTable;
import com.jaldevel.drive.kernel.architecture.db.ViewBuilder;

import org.jetbrains.annotations.Nullable;

public final class AddDownloadTypeColumnMigration extends Migration {

    @Override
    public void migrate(@Nullable SQLiteDatabase db) {
        // With no database the migration does nothing and reports no error.
        if (db == null) return;

        // SQLite only accepts an added NOT NULL column with a non-null default, so every existing
        // row gets download_type 0. A second run fails here because the column already exists.
        String addFileTypeColumnOnDownloadTasksTable =
                "ALTER TABLE download_tasks ADD COLUMN download_type  INTEGER NOT NULL DEFAULT 0";
        db.execSQL(addFileTypeColumnOnDownloadTasksTable);

        String addFileTypeColumnOnDownloadTaskFilesTable =
                "ALTER TABLE download_task_files ADD COLUMN download_type  INTEGER NOT NULL DEFAULT 0";
        db.execSQL(addFileTypeColumnOnDownloadTaskFilesTable);
        String addFileTypeColumnOnDeletedDownloadTasksTable =
                "ALTER TABLE deleted_download_tasks ADD COLUMN download_type  INTEGER NOT NULL DEFAULT 0";
        db.execSQL(addFileTypeColumnOnDeletedDownloadTasksTable);

        // Comes after the ALTERs because the new trigger reads old.download_type and writes
        // download_type into deleted_download_tasks.
        createDeleteTrigger(db);

        // A view built from a listed column set does not pick up a new table column, so each view
        // is dropped and rebuilt to expose download_type.
        QueryTable oldTable = new QueryTable("download_tasks");
        createProcessingTasksView(db, oldTable);
        createFinishedTasksView(db, oldTable);
        createFailedTasksView(db, oldTable);
    }

    private void createProcessingTasksView(SQLiteDatabase sqLiteDatabase, QueryTable oldTable) {
        String dropViewIfExist = "DROP VIEW IF EXISTS v_download_processing_tasks";
        sqLiteDatabase.execSQL(dropViewIfExist);

        ViewBuilder viewBuilder = new ViewBuilder("v_download_processing_tasks");
        viewBuilder.columns("_id",
                "state",
                "offset_size",
                "size",
                "transmitter_type",
                "local_url",
                "remote_url",
                "rate",
                "extra_info_num",
                "priority",
                "date",
                "is_p2p_task",
                "is_download_sdk_task",
                "file_name",
                "download_type");
        viewBuilder.from(oldTable);
        // Rows with state 100, 104 or 105 form the processing view, while the finished and failed
        // views use 110 and 106, so no row appears in two of them.
        viewBuilder.where("state = 100 OR state = 104 OR state = 105");
        viewBuilder.create(sqLiteDatabase);
    }

    private void createFinishedTasksView(SQLiteDatabase sqLiteDatabase, QueryTable oldTable) {
        String dropViewIfExist = "DROP VIEW IF EXISTS v_download_finished_tasks";
        sqLiteDatabase.execSQL(dropViewIfExist);

        ViewBuilder viewBuilder = new ViewBuilder("v_download_finished_tasks");
        viewBuilder.columns(
                "_id",
                "local_url",
                "size",
                "date",
                "transmitter_type",
                "remote_url",
                "file_name",
                "download_type");
        viewBuilder.from(oldTable);
        viewBuilder.where("state = 110");
        viewBuilder.create(sqLiteDatabase);
    }

    private void createFailedTasksView(SQLiteDatabase sqLiteDatabase, QueryTable oldTable) {
        String dropViewIfExist = "DROP VIEW IF EXISTS v_download_failed_tasks";
        sqLiteDatabase.execSQL(dropViewIfExist);

        ViewBuilder viewBuilder = new ViewBuilder("v_download_failed_tasks");
        viewBuilder.columns("_id",
                "extra_info_num",
                "extra_info",
                "local_url",
                "transmitter_type",
                "remote_url",
                "file_name",
                "download_type");

        viewBuilder.from(oldTable);
        // Failed tasks are those with state 106, and this view adds extra_info, which the
        // processing view lacks.
        viewBuilder.where("state = 106");
        viewBuilder.create(sqLiteDatabase);
    }

    private void createDeleteTrigger(SQLiteDatabase db) {
        // Dropped first because CREATE TRIGGER IF NOT EXISTS would otherwise keep the earlier body
        // that lacks download_type.
        String dropSql0 = "DROP TRIGGER IF EXISTS downloadtask_delete";
        db.execSQL(dropSql0);

        // File rows are now removed only when server_path, local_path and download_type all
        // match. Two tasks with the same remote_url but a different local_url or type no longer
        // wipe each other's files. The split string joins to old.download_type.
        String sql0 = "CREATE TRIGGER IF NOT EXISTS downloadtask_delete AFTER DELETE ON download_tasks FOR EACH ROW "
                + "BEGIN "
                + "DELETE FROM download_task_files WHERE old.remote_url=server_path AND old.local_url=local_path AND old"
                + ".download_type=download_type;"
                + "INSERT INTO deleted_download_tasks(_id,local_url,p2p_fgid,transmitter_type,state,download_type) "
                + "VALUES(old._id,old.local_url,old.p2p_fgid,old.transmitter_type,old.state,old.download_type); END;";
        db.execSQL(sql0);
    }
}
