package com.jaldevel.drive.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jaldevel.drive.db.cloudfile.CloudFileDatabaseSchema;
import com.jaldevel.drive.db.document.BrowsePositionDatabase;
import com.jaldevel.drive.db.previewtask.PreviewTaskDatabase;
import com.jaldevel.drive.db.record.RecordDatabase;
import com.jaldevel.drive.db.transfer.download.DownloadDatabaseOpener;
import com.jaldevel.drive.db.upload.provider.UploadDbOpenable;
import com.jaldevel.drive.db.videorecorder.VideoRecorderDatabase;
import com.jaldevel.drive.kernel.architecture.db.IDatabaseOpenable;
import com.jaldevel.drive.kernel.architecture.db.Migration;
import com.jaldevel.drive.kernel.architecture.db.OpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The database of one user (keyed by the user's secret key): cached cloud files, transfer tasks,
 * preview tasks, play positions and records, all in one file so that their triggers and views can
 * join. Opened helpers are kept until the user's database is reset.
 */
public final class UserDatabase {

    static final int VERSION = 47;

    private static final Map<String, OpenHelper> OPEN = new HashMap<>();

    private final String name;

    public UserDatabase(String bduss) {
        this.name = UserSession.databasePrefixOf(bduss) + "jaldevel.db";
    }

    OpenHelper open(Context context) {
        synchronized (OPEN) {
            OpenHelper helper = OPEN.get(name);
            if (helper == null) {
                helper = new Helper(context.getApplicationContext(), name);
                OPEN.put(name, helper);
            }
            return helper;
        }
    }

    /** Closes and deletes the user's database; it is created empty on next use. */
    public void reset(Context context) {
        synchronized (OPEN) {
            OpenHelper helper = OPEN.remove(name);
            if (helper != null) {
                helper.close();
            }
        }
        context.deleteDatabase(name);
    }

    private static final class Helper extends OpenHelper {

        private final IDatabaseOpenable[] schemas;

        Helper(Context context, String name) {
            super(context, name, null, VERSION);
            // cachefilelist comes first: the download trigger and the record view refer to it.
            schemas = new IDatabaseOpenable[]{
                    new CloudFileDatabaseSchema(),
                    new DownloadDatabaseOpener(context),
                    new UploadDbOpenable(context),
                    new PreviewTaskDatabase(context),
                    new VideoRecorderDatabase(context),
                    new RecordDatabase(),
                    new BrowsePositionDatabase(context),
            };
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (IDatabaseOpenable schema : schemas) {
                schema.create(db);
            }
        }

        /** Runs, version by version, the migration each schema gives for that version. */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            for (int version = oldVersion + 1; version <= newVersion; version++) {
                for (IDatabaseOpenable schema : schemas) {
                    Migration migration = schema.migrationTo(version);
                    if (migration != null) {
                        migration.migrate(db);
                    }
                }
            }
        }
    }
}
