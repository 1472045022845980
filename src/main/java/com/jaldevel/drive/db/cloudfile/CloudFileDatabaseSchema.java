/*
 * Creates the local SQLite schema for cached cloud files and picks upgrade steps by schema
 * version. onCreate builds cachefilelist with its indexes and two triggers that keep descendant
 * rows in step with directory deletes and moves. It then adds tables for directory refresh,
 * file-manager tasks, per-task failures and the recycle bin. getMigration returns one step for
 * each of versions 43, 46 and 47, and each step adds an index or column that onCreate already
 * creates.
 */
package com.jaldevel.drive.db.cloudfile;

import android.database.sqlite.SQLiteDatabase;

import com.jaldevel.drive.db.cloudfile.model.FileFromType;
import com.jaldevel.drive.db.cloudfile.model.OfflineStatus;
import com.jaldevel.drive.db.cloudfile.upgrade.AddFromTypeColumnUpgrade;
import com.jaldevel.drive.db.cloudfile.upgrade.AddOfflineStatusColumnUpgrade;
import com.jaldevel.drive.db.cloudfile.upgrade.CreateFileIdIndexUpgrade;
import com.jaldevel.drive.kernel.architecture.db.IDatabaseOpenable;
import com.jaldevel.drive.kernel.architecture.db.Migration;

public class CloudFileDatabaseSchema implements IDatabaseOpenable {
    private void createCacheFileTable(SQLiteDatabase database, String tableName) {
        // onCreate passes "cachefilelist", the name that the indexes, triggers and upgrades
        // hard-code. ON CONFLICT REPLACE makes an insert at an existing server_path delete the old
        // row and insert the new one, under a new _id unless the insert gives one. The from_type
        // and offline_status defaults use the same enum values as the upgrades.
        database.execSQL("CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,fid TEXT not null,server_path TEXT not null,file_name TEXT not null,isdir INTEGER NOT NULL DEFAULT 0,state INTEGER NOT NULL DEFAULT 0,file_category INTEGER NOT NULL DEFAULT -1,file_property INTEGER NOT NULL DEFAULT -1,parent_path TEXT,blocklist TEXT,file_md5 TEXT,s3_handle TEXT,file_size INTEGER,server_ctime INTEGER,server_mtime INTEGER,client_ctime INTEGER,client_mtime INTEGER,is_my_shared_root_directory BOOLEAN,file_is_collection BOOLEAN,from_type INTEGER DEFAULT " + FileFromType.TYPE_DEFAULT.getTypeValue() + ",offline_status INTEGER DEFAULT " + OfflineStatus.STATUS_DEFAULT.getStatus() + ", UNIQUE(server_path) ON CONFLICT REPLACE)");
    }

    // Deleting a directory row also removes every cached row below it.
    private void createDirectoriesDeleteTrigger(SQLiteDatabase database) {
        // The WHERE tests old.isdir, so deleting a plain file matches nothing; for a directory it
        // matches rows whose parent_path fits the pattern of its server_path plus '/%'.
        database.execSQL("CREATE TRIGGER directories_delete AFTER DELETE ON cachefilelist FOR EACH ROW BEGIN DELETE FROM cachefilelist WHERE old.isdir=1 AND parent_path LIKE old.server_path||'/%'; END;");
    }

    private void createFailedListTable(SQLiteDatabase database) {
        // Keeps one row per (task_id, from_file_path); recording the same source again for a task
        // replaces the earlier row.
        database.execSQL("CREATE TABLE IF NOT EXISTS file_manager_failed_list(_id INTEGER PRIMARY KEY AUTOINCREMENT,task_id INTEGER,from_file_path TEXT,from_file_size INTEGER,from_file_ctime BIG INTEGER,from_file_isdir INTEGER,to_file_path TEXT,to_file_size INTEGER,to_file_ctime BIG INTEGER,to_file_isdir INTEGER,failed_type INTEGER,UNIQUE(task_id,from_file_path) ON CONFLICT REPLACE)");
    }

    private void createTasksTable(SQLiteDatabase database) {
        // Keeps one row per task_id; a later insert for that task replaces the whole row, progress
        // included.
        database.execSQL("CREATE TABLE IF NOT EXISTS filemanager_tasks(_id INTEGER PRIMARY KEY AUTOINCREMENT,task_id INTEGER,task_opera INTEGER,task_error INTEGER,task_status TEXT,total INTEGER,progress INTEGER,UNIQUE(task_id) ON CONFLICT REPLACE)");
    }

    private void createIndexes(SQLiteDatabase database) {
        // NOCASE lets this index serve case-insensitive parent_path comparisons.
        // FILE_ID_FILE_IS_DIRECTORY below matches the version 43 upgrade's index by name and
        // columns, and IF NOT EXISTS lets either one run first.
        database.execSQL("CREATE INDEX IF NOT EXISTS PARENT_PATH ON cachefilelist(parent_path COLLATE NOCASE)");
        database.execSQL("CREATE INDEX IF NOT EXISTS FILE_ID ON cachefilelist(fid)");
        database.execSQL("CREATE INDEX IF NOT EXISTS FILE_SERVER_PATH ON cachefilelist(server_path)");
        database.execSQL("CREATE INDEX IF NOT EXISTS FILE_NAME ON cachefilelist(file_name)");
        database.execSQL("CREATE INDEX IF NOT EXISTS FILE_SERVER_MTIME ON cachefilelist(server_mtime)");
        database.execSQL("CREATE INDEX IF NOT EXISTS FILE_CATEGORY ON cachefilelist(file_category)");
        database.execSQL("CREATE INDEX IF NOT EXISTS FILE_IS_DIRECTORY ON cachefilelist(isdir)");
        database.execSQL("CREATE INDEX IF NOT EXISTS FILE_ID_FILE_IS_DIRECTORY ON cachefilelist(fid,isdir)");
    }

    // Moving a directory rewrites the paths of every cached row below it.
    private void createDirectoriesMoveTrigger(SQLiteDatabase database) {
        // Runs on every update, but the WHERE acts only when a directory's server_path changed.
        // Example: renaming /a to /b turns child path /a/x/y into '/b' plus substr from position
        // 3, giving /b/x/y, and turns parent_path /a/x into /b/x.
        database.execSQL("CREATE TRIGGER directories_move AFTER UPDATE ON cachefilelist BEGIN UPDATE cachefilelist SET server_path=new.server_path||substr(server_path,length(old.server_path)+1),parent_path=new.server_path||substr(parent_path,length(old.server_path)+1) WHERE old.isdir=1 AND old.server_path <> new.server_path AND parent_path LIKE old.server_path||'/%'; END;");
    }

    private void createRecycleBinTable(SQLiteDatabase database) {
        // Unlike cachefilelist, uniqueness is on fid, so storing an fid again replaces its row
        // whatever its path; the table adds thumbnail URLs and left_time.
        database.execSQL("CREATE TABLE recycle_bin_files (_id INTEGER PRIMARY KEY AUTOINCREMENT,fid TEXT not null,server_path TEXT not null,file_name TEXT not null,isdir INTEGER NOT NULL DEFAULT 0,state INTEGER NOT NULL DEFAULT 0,file_category INTEGER NOT NULL DEFAULT -1,file_property INTEGER NOT NULL DEFAULT -1,parent_path TEXT,blocklist TEXT,file_md5 TEXT,s3_handle TEXT,file_size INTEGER,server_ctime INTEGER,server_mtime INTEGER,client_ctime INTEGER,client_mtime INTEGER,small_thumb_url TEXT,large_thumb_url TEXT,left_time INTEGER,UNIQUE(fid) ON CONFLICT REPLACE)");
    }

    private void createRefreshDirectoryTable(SQLiteDatabase database) {
        // Keeps one row per server_path, with later inserts replacing earlier ones.
        database.execSQL("CREATE TABLE refresh_directory_files (_id INTEGER PRIMARY KEY AUTOINCREMENT,fid TEXT not null,server_path TEXT not null,parent_path TEXT not null,UNIQUE(server_path) ON CONFLICT REPLACE)");
    }

    @Override // com.jaldevel.drive.kernel.architecture.db.IDatabaseOpenable
    public Migration getMigration(int version) {
        // Any version other than 43, 46 or 47 yields null, meaning no step for that version.
        if (version == 43) {
            return new CreateFileIdIndexUpgrade();
        }
        if (version == 46) {
            return new AddFromTypeColumnUpgrade();
        }
        if (version != 47) {
            return null;
        }
        return new AddOfflineStatusColumnUpgrade();
    }

    @Override // com.jaldevel.drive.kernel.architecture.db.IDatabaseOpenable
    public void onCreate(SQLiteDatabase database) {
        // cachefilelist must exist before createIndexes and the two triggers, which all name it;
        // the other tables stand alone.
        createCacheFileTable(database, "cachefilelist");
        createRefreshDirectoryTable(database);
        createTasksTable(database);
        createFailedListTable(database);
        createIndexes(database);
        createDirectoriesDeleteTrigger(database);
        createDirectoriesMoveTrigger(database);
        createRecycleBinTable(database);
    }
}
