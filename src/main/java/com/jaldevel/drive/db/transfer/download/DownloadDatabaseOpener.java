/*
 * Defines the download database schema and its upgrades: three tables, three views that split
 * download_tasks by state, and two delete triggers that keep the file records and the deleted-task
 * records in step. onCreateDatabase builds tables, then views, then triggers, since views and
 * triggers name tables that must already exist. createMigration supplies the upgrade step for the
 * two old versions that have one.
 */
package com.jaldevel.drive.db.transfer.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jaldevel.drive.db.transfer.download.migrations.AddDownloadTypeColumnMigration;
import com.jaldevel.drive.db.transfer.download.migrations.AddFileNameColumnMigration;
import com.jaldevel.drive.db.upload.SqlTimeHelper;
import com.jaldevel.drive.kernel.architecture.db.IDatabaseOpenable;
import com.jaldevel.drive.kernel.architecture.db.Migration;
import com.jaldevel.drive.kernel.architecture.db.QueryTable;
import com.jaldevel.drive.kernel.architecture.db.ViewBuilder;

public class DownloadDatabaseOpener implements IDatabaseOpenable {
    /**
     * Gives the SQL expression used verbatim as the default for the date and
     * local_last_modify_time columns.
     */
    private final SqlTimeHelper upgradeHelper;

    private final Context context;

    public DownloadDatabaseOpener(Context context) {
        this.context = context;
        upgradeHelper = new SqlTimeHelper();
    }

    /**
     * When a row leaves cachefilelist, drops each download file record with the same server_path.
     * SQLite requires cachefilelist to exist in this database when the trigger is created.
     */
    private void createFileDeleteTrigger(SQLiteDatabase database) {
        String triggerSQL = "CREATE TRIGGER file_delete_download AFTER DELETE ON cachefilelist"
                + " FOR EACH ROW BEGIN DELETE FROM download_task_files WHERE "
                + "server_path=OLD.server_path; END;";

        database.execSQL(triggerSQL);
    }

    /**
     * Each table uses IF NOT EXISTS, so running this against an existing schema leaves present
     * tables and their data as they are.
     */
    private void createTables(SQLiteDatabase database) {
        String tasksSQL = "CREATE TABLE IF NOT EXISTS download_tasks(_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "type INTEGER NOT NULL,local_url"
                + " TEXT NOT NULL,remote_url TEXT NOT NULL,"
                + "size INTEGER,state"
                + " INTEGER NOT NULL,offset_size"
                + " INTEGER NOT NULL DEFAULT 0,date "
                + " BIGINT NOT NULL DEFAULT " + upgradeHelper.getCurrentTimeMillisSql() + ","
                + "extra_info_num"
                + " INTEGER NOT NULL DEFAULT 0,extra_info TEXT,"
                + "priority"
                + " INTEGER NOT NULL DEFAULT 0,is_visible"
                + " BOOLEAN NOT NULL DEFAULT 1,is_preview_mode"
                + " BOOLEAN NOT NULL DEFAULT 0,"
                + "transmitter_type TEXT NOT NULL DEFAULT 1,"
                + "rate BIGINT NOT NULL DEFAULT 0,"
                + "file_md5 TEXT,"
                + "p2p_fgid TEXT,"
                + "is_p2p_task BOOLEAN,"
                + "is_p2p_failed BOOLEAN,"
                + "is_download_sdk_task BOOLEAN,"
                + "file_name TEXT,"
                + "download_type INTEGER NOT NULL DEFAULT 0)";

        database.execSQL(tasksSQL);

        // _id takes the value the delete trigger copies from the removed download_tasks row;
        // AUTOINCREMENT there never reuses an id, so each archived copy gets a distinct key.
        // is_delete_file starts at 0 and the provider's task delete sets it to 1 when the URI asks
        // for it.
        String deletedTasks = "CREATE TABLE IF NOT EXISTS deleted_download_tasks(_id"
                + " INTEGER PRIMARY KEY,"
                + "local_url"
                + " TEXT NOT NULL,"
                + "transmitter_type"
                + " TEXT NOT NULL,"
                + " p2p_fgid TEXT, "
                + "is_delete_file"
                + " BOOLEAN NOT NULL DEFAULT 0,state"
                + " INTEGER  NOT NULL DEFAULT 0,"
                + "download_type INTEGER NOT NULL DEFAULT 0)";

        database.execSQL(deletedTasks);

        // ON CONFLICT REPLACE on the unique key makes a second record with the same server_path,
        // local_path and download_type replace the first: inserting (a, b, 0) twice leaves one
        // row, with a new _id.
        String filesSql = "CREATE TABLE IF NOT EXISTS download_task_files(_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "server_path TEXT NOT NULL,"
                + "local_path TEXT NOT NULL,"
                + "file_true_md5 TEXT,"
                + "local_last_modify_time"
                + " BIGINT NOT NULL DEFAULT " + upgradeHelper.getCurrentTimeMillisSql() + ","
                + "download_type INTEGER NOT NULL DEFAULT 0,"
                + "UNIQUE(server_path,local_path"
                + ",download_type"
                + ") ON CONFLICT REPLACE)";

        database.execSQL(filesSql);
    }

    /**
     * After each task delete, removes the file records whose server_path and local_path equal the
     * task's remote_url and local_url, then archives the task's id, local_url, p2p_fgid,
     * transmitter_type, state and download_type into deleted_download_tasks.
     */
    private void createDeleteTrigger(SQLiteDatabase database) {
        String triggerSQL = "CREATE TRIGGER IF NOT EXISTS " + "downloadtask_delete" + " AFTER DELETE ON "
                + "download_tasks" + " " + "FOR EACH ROW BEGIN DELETE FROM "
                + "download_task_files" + " WHERE " + "old." + "remote_url" + "="
                + "server_path" + " AND " + "old." + "local_url" + "="
                + "local_path"
                + ";INSERT INTO " + "deleted_download_tasks" + "("
                + "_id" + "," + "local_url" + ","
                + "p2p_fgid" + ","
                + "transmitter_type" + ","
                + "state" + ","
                + "download_type" + ")" + " VALUES("
                + "old." + "_id" + "," + "old." + "local_url" + ","
                + "old." + "p2p_fgid" + ","
                + "old." + "transmitter_type" + ","
                + "old." + "state" + ","
                + "old." + "download_type"
                + "); " + "END;";
        database.execSQL(triggerSQL);
    }

    /**
     * The views share one base table and differ only in columns and state filter: processing
     * covers 100, 104 and 105, finished 110, failed 106. A task in any other state appears in none
     * of them, though the provider still reaches it through the tasks and scheduler URIs.
     */
    private void createViews(SQLiteDatabase database) {
        QueryTable tasksTable = new QueryTable("download_tasks");

        // 下载进行中视图
        ViewBuilder processingViewBuilder = new ViewBuilder("v_download_processing_tasks");
        processingViewBuilder.columns(new String[]{
                "_id",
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
                "download_type"
        });
        processingViewBuilder.from(tasksTable);
        processingViewBuilder.where("state=100 OR state=104 OR state=105");
        processingViewBuilder.create(database);

        // 下载完成视图
        ViewBuilder finishedViewBuilder = new ViewBuilder("v_download_finished_tasks");
        finishedViewBuilder.columns(new String[]{
                "_id",
                "local_url",
                "size",
                "date",
                "transmitter_type",
                "remote_url",
                "file_name",
                "download_type",
        });
        finishedViewBuilder.from(tasksTable);
        finishedViewBuilder.where("state=110");
        finishedViewBuilder.create(database);

        // 下载失败视图
        ViewBuilder failedViewBuilder = new ViewBuilder("v_download_failed_tasks");
        failedViewBuilder.columns(new String[]{
                "_id",
                "extra_info_num",
                "extra_info",
                "local_url",
                "transmitter_type",
                "remote_url",
                "file_name",
                "download_type",
        });
        failedViewBuilder.from(tasksTable);
        failedViewBuilder.where("state=106");
        failedViewBuilder.create(database);
    }

    /**
     * Only databases coming from versions 45 and 48 get a step; every other old version gets null.
     */
    @Override
    public Migration createMigration(int oldVersion) {
        switch (oldVersion) {
            case 45:
                return new AddFileNameColumnMigration();
            case 48:
                return new AddDownloadTypeColumnMigration();
            default:
                return null;
        }
    }

    /**
     * An IllegalStateException at any step skips the steps after it, so a failure in createTables
     * leaves the views and triggers uncreated.
     */
    @Override
    public void onCreateDatabase(SQLiteDatabase database) {
        try {
            createTables(database);
            createViews(database);
            createDeleteTrigger(database);
            createFileDeleteTrigger(database);
        } catch (final IllegalStateException e) {
            // 忽略建表异常
        }
    }
}
