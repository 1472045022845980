/*
 * Creates and migrates one shard's cloud image SQLite file. onCreate builds the full current
 * schema, and onUpgrade replays numbered migrations step by step. The constructor builds, per
 * instance, the three views that ContentProvider reads; they join the local media, cloud media and
 * tag tables, so onCreate must create them after those tables. Write-ahead logging is switched on
 * at each open when possible.
 */
package com.cyviren.compass.cloudimage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.torsavio.kotlin.database.View;
import com.cyviren.compass.cloudimage.db.CloudMediaFromTypeMigration;
import com.cyviren.compass.cloudimage.db.CloudMediaOfflineStatusMigration;
import com.cyviren.compass.cloudimage.db.ImageTagSchemaV2;
import com.cyviren.compass.cloudimage.db.ImageTagConfigSchema;
import com.cyviren.compass.cloudimage.db.TagMediaViewSchema;
import com.cyviren.compass.cloudimage.db.ImageTagConfigSchemaV3;
import com.cyviren.compass.cloudimage.db.LocalMediaDbV6;
import com.cyviren.compass.cloudimage.db.ImageTagDb;
import com.cyviren.compass.cloudimage.db.LocalMediaDbUpgrade;
import com.cyviren.compass.cloudimage.db.PendingMediaViewDbV9;
import com.cyviren.compass.cloudimage.model.CloudMediaContract;
import com.cyviren.compass.cloudimage.model.LocalMediaContract;
import com.cyviren.compass.cloudimage.tag.model.ImageTagConfigContract;
import com.cyviren.compass.cloudimage.tag.model.ImageTagContract;

import org.jetbrains.annotations.NotNull;

final class ShardDatabaseHelper extends SQLiteOpenHelper {
    private Context context;

    /**
     * Per-instance view definitions that ContentProvider queries through buildQuerySelection.
     */
    final View localBackupPendingView;
    final View tagMediaView;
    final View localBackupSuccessView;

    @Override
    public void onCreate(@NotNull SQLiteDatabase database) {
        // Runs only for a new file, which is created directly at version 11 without any migration;
        // the indices follow the cloud media table they cover.
        CloudMediaContract.CLOUD_MEDIA_TABLE.create(database);
        CloudMediaContract.INDEX_DAY.create(database);
        CloudMediaContract.INDEX_MONTH.create(database);
        CloudMediaContract.INDEX_YEAR.create(database);
        CloudMediaContract.INDEX_DATE_TAKEN.create(database);
        CloudMediaContract.INDEX_SERVER_PATH.create(database);
        CloudMediaContract.INDEX_FS_ID.create(database);

        LocalMediaContract.LOCAL_MEDIA_TABLE.create(database);

        ImageTagContract.imageTagTable.create(database);
        ImageTagConfigContract.imageTagConfigTable.create(database);

        // Views come last, since their SELECTs reference the tag, config, cloud and local tables
        // created above.
        tagMediaView.create(database);
        localBackupSuccessView.create(database);
        localBackupPendingView.create(database);
    }

    @Override
    public void onOpen(@NotNull SQLiteDatabase databases) {
        super.onOpen(databases);
        try {
            // A failure to enable WAL is ignored, which leaves the database in its default journal
            // mode.
            databases.enableWriteAheadLogging();
        } catch (SQLiteException e) {

        }
    }

    /**
     * Overriding replaces SQLiteOpenHelper's default, which throws on downgrade, so an older app
     * opens a newer file with its schema unchanged.
     */
    @Override
    public void onDowngrade(@NotNull SQLiteDatabase databases, int old, int newVersion) {
        // Downgrades are ignored.
    }

    @Override
    public void onUpgrade(@NotNull SQLiteDatabase database, int oldVersion, int newVersion) {
        // Each version step from oldVersion+1 to newVersion runs once, in order; for example, 8 to
        // 11 runs cases 9, 10 and 11. The migration objects are discarded, so each step's work
        // happens in its constructor.
        for (int version = oldVersion + 1; version <= newVersion; ++version) {
            switch (version) {
                case 2:
                    new ImageTagSchemaV2(context, database);
                    break;
                case 3:
                    new ImageTagConfigSchema(context, database);
                    break;
                case 4:
                    new TagMediaViewSchema(context, database);
                    break;
                case 5:
                    new ImageTagConfigSchemaV3(context, database);
                    break;
                case 6:
                    new LocalMediaDbV6(context, database);
                    break;
                case 7:
                    new ImageTagDb(context, database);
                    break;
                case 8:
                    new LocalMediaDbUpgrade(context, database);
                    break;
                case 9:
                    new PendingMediaViewDbV9(context, database);
                    break;
                case 10:
                    new CloudMediaFromTypeMigration(context, database);
                    break;
                case 11:
                    new CloudMediaOfflineStatusMigration(context, database);
                    break;
                // Steps with no migration change nothing.
                default:
                    break;
            }
        }
    }

    ShardDatabaseHelper(Context context, @NotNull String prefix) {
        // One file per shard, named prefix + "_cloudimage.db". Raising version 11 needs a matching
        // new case in onUpgrade.
        super(context, prefix + "_cloudimage.db", null, 11);
        // Shown tags (is_show = 1) with their cloud media. The server_path filter drops config
        // rows whose LEFT JOINs found no media, so the joins behave like inner joins.
        tagMediaView = new View("v_tag_media")
                .select("c.tag_id," +
                        "c.tag_name_en," +
                        "c.tag_name_es," +
                        "c.tag_name_hi," +
                        "c.tag_name_id," +
                        "c.tag_name_ja," +
                        "c.tag_name_ko," +
                        "c.tag_name_ru," +
                        "c.tag_name_th," +
                        "c.tag_name_ar," +
                        "c.tag_name_pt," +
                        "c.tag_name_vi,c.is_show,m.fs_id,m.server_path,m.date_taken,m.year,m.month,m.day,m.file_md5,m.category,m.file_size,m.file_name,m.image_width,m.image_height,m.duration,m.country,m.province,m.city,m.district,m.street,m.state,m.server_ctime_second,m.server_mtime_second")
                .from("image_tag_config AS c LEFT JOIN image_tag AS t ON c.tag_id = t.tag_id LEFT JOIN cloud_media AS m ON t.fs_id = m.fs_id")
                .where("c.is_show = 1 AND m.server_path IS NOT NULL");
        // Local files whose encrypted md5 matches a cloud file's md5, that is, already backed up.
        // Grouping by local_path keeps one row per local path even when several cloud rows match.
        localBackupSuccessView = new View("v_local_backup_success_media")
                .select("l.local_path,l.category,l.file_size,l.tag_id,l.suffix_name,l.file_name,l.image_width,l.image_height,l.date_taken,l.duration,l.day,l.month,l.year,l.local_ctime_second,l.local_mtime_second,l.mgid,l.md5,l.md5_encrypt,l.md5_calc_state,c.city,c.street,c.country,c.district,c.province,c.day,c.month,c.year,c.date_taken,c.latitude,c.longitude,c.recovery,c.local_ctime_second,c.local_mtime_second,c.file_md5,c.state,c.file_name,c.server_ctime_second,c.server_mtime_second,c.server_path,c.file_size,c.fs_id,c.image_width,c.image_height,c.image_orientation,c.face_info,c.parent_path,c.category,c.duration")
                .from("local_media AS l LEFT JOIN cloud_media AS c ON l.md5_encrypt = c.file_md5")
                .where("c.file_md5 IS NOT NULL AND l.md5 IS NOT NULL").groupBy("l.local_path");
        // The complement of the success view: local files with an md5 but no matching cloud row,
        // so every c.* column is null here. It adds l.bucket_id and is not grouped.
        localBackupPendingView = new View("v_local_backup_pending_media")
                .select("l.local_path,l.category,l.file_size,l.tag_id,l.suffix_name,l.file_name,l.image_width,l.image_height,l.date_taken,l.duration,l.day,l.month,l.year,l.local_ctime_second,l.local_mtime_second,l.mgid,l.md5,l.md5_encrypt,l.md5_calc_state,c.city,c.street,c.country,c.district,c.province,c.day,c.month,c.year,c.date_taken,c.latitude,c.longitude,c.recovery,c.local_ctime_second,c.local_mtime_second,c.file_md5,c.state,c.file_name,c.server_ctime_second,c.server_mtime_second,c.server_path,c.file_size,c.fs_id,c.image_width,c.image_height,c.image_orientation,c.face_info,c.parent_path,c.category,c.duration,l.bucket_id")
                .from("local_media AS l LEFT JOIN cloud_media AS c ON l.md5_encrypt = c.file_md5")
                .where("c.file_md5 IS NULL AND l.md5 IS NOT NULL");
        // Set after the views are built. Only onUpgrade reads it, and that runs later, when the
        // database is first opened.
        this.context = context;
    }

}
