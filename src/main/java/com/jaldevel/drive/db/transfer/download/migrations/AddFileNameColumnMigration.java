/*
 * Adds a nullable text file_name column to download_tasks and an integer state column, defaulting
 * to 0, to deleted_download_tasks, then rebuilds what depends on them. migrate runs both ALTERs
 * and replaces the delete trigger so that deleted tasks keep their state. It then drops and
 * recreates the processing, finished and failed views over download_tasks with file_name as their
 * last column. The views and trigger are rebuilt after the ALTERs because they name the new
 * columns.
 */
package com.jaldevel.drive.db.transfer.download.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.jaldevel.drive.kernel.architecture.db.Migration;
import com.jaldevel.drive.kernel.architecture.db.QueryTable;
import com.jaldevel.drive.kernel.architecture.db.ViewBuilder;

import org.jetbrains.annotations.Nullable;

public final class AddFileNameColumnMigration extends Migration {
    @Override
    public void migrate(@Nullable SQLiteDatabase sqLiteDatabase) {
        // A null database leaves the schema untouched.
        if (sqLiteDatabase == null) {
            return;
        }

        // No default is given, so file_name is NULL for every task that existed before this
        // migration.
        String ADD_FILE_NAME_COLUMN = "ALTER TABLE download_tasks ADD COLUMN file_name TEXT";
        sqLiteDatabase.execSQL(ADD_FILE_NAME_COLUMN);

        // NOT NULL needs the DEFAULT 0 so SQLite can fill the rows already in
        // deleted_download_tasks. Rerunning the migration fails on these ALTERs because the
        // columns then exist.
        String DELETED_TASKS_TABLE_ADD_NEW_COLUMN =
                "ALTER TABLE deleted_download_tasks ADD COLUMN state INTEGER  NOT NULL DEFAULT 0";
        sqLiteDatabase.execSQL(DELETED_TASKS_TABLE_ADD_NEW_COLUMN);

        createDeleteTrigger(sqLiteDatabase);

        // One QueryTable over download_tasks is shared as the source of all three views.
        QueryTable oldTable = new QueryTable("download_tasks");
        createProcessingTasksView(sqLiteDatabase, oldTable);
        createFinishedTasksView(sqLiteDatabase, oldTable);
        createFailedTasksView(sqLiteDatabase, oldTable);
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
                "file_name");
        viewBuilder.from(oldTable);
        // Each view filters download_tasks by state: 100, 104 or 105 here, 110 for finished and
        // 106 for failed.
        viewBuilder.where("state = 100 OR state = 104 OR state = 105");
        viewBuilder.create(sqLiteDatabase);
    }

    private void createFinishedTasksView(SQLiteDatabase sqLiteDatabase, QueryTable oldTable) {
        String dropViewIfExist = "DROP VIEW IF EXISTS v_download_finished_tasks";
        sqLiteDatabase.execSQL(dropViewIfExist);

        ViewBuilder viewBuilder = new ViewBuilder("v_download_finished_tasks");
        viewBuilder.columns("_id",
                "local_url",
                "size",
                "date",
                "transmitter_type",
                "remote_url",
                "file_name");
        viewBuilder.from(oldTable);
        // The finished view lists size and date but none of the progress columns such as
        // offset_size or rate.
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
                "file_name");
        viewBuilder.from(oldTable);
        viewBuilder.where("state = 106");
        viewBuilder.create(sqLiteDatabase);
    }

    private void createDeleteTrigger(SQLiteDatabase db) {
        // Without this drop, CREATE TRIGGER IF NOT EXISTS would leave the earlier trigger that
        // does not copy state.
        String dropSql0 = "DROP TRIGGER IF EXISTS downloadtask_delete";
        db.execSQL(dropSql0);

        // For each deleted task, removes its download_task_files rows where server_path equals the
        // task's remote_url and local_path its local_url. It then copies id, local_url, p2p_fgid,
        // transmitter_type and state into deleted_download_tasks.
        String sql0 = "CREATE TRIGGER IF NOT EXISTS downloadtask_delete AFTER DELETE ON download_tasks FOR EACH ROW "
                + "BEGIN "
                + "DELETE FROM download_task_files WHERE old.remote_url=server_path AND old.local_url=local_path;"
                + "INSERT INTO deleted_download_tasks(_id,local_url,p2p_fgid,transmitter_type,state) "
                + "VALUES(old._id,old.local_url,old.p2p_fgid,old.transmitter_type,old.state); END;";
        db.execSQL(sql0);
    }
}
