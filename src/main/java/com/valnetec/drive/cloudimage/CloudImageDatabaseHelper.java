package com.valnetec.drive.cloudimage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyviren.compass.cloudimage.model.CloudMediaContract;
import com.cyviren.compass.cloudimage.model.LocalMediaContract;
import com.cyviren.compass.cloudimage.tag.model.ImageTagConfigContract;
import com.cyviren.compass.cloudimage.tag.model.ImageTagContract;
import com.torsavio.kotlin.database.View;

/**
 * One database per shard, "<shard>_core_cloudimage.db", holding the cloud media, local media and
 * tag tables and the three views that the provider reads for tag/media and local/media/*.
 */
final class CloudImageDatabaseHelper extends SQLiteOpenHelper {

    private static final String LOCAL_AND_CLOUD_COLUMNS = "l.local_path,l.category,l.file_size,l.tag_id,"
            + "l.suffix_name,l.file_name,l.image_width,l.image_height,l.date_taken,l.duration,l.day,l.month,"
            + "l.year,l.local_ctime_second,l.local_mtime_second,l.mgid,l.md5,l.md5_encrypt,l.md5_calc_state,"
            + "c.city,c.street,c.country,c.district,c.province,c.day,c.month,c.year,c.date_taken,c.latitude,"
            + "c.longitude,c.recovery,c.local_ctime_second,c.local_mtime_second,c.file_md5,c.state,c.file_name,"
            + "c.server_ctime_second,c.server_mtime_second,c.server_path,c.file_size,c.fs_id,c.image_width,"
            + "c.image_height,c.image_orientation,c.face_info,c.parent_path,c.category,c.duration";

    /** Shown tags with their media; tags whose joins found no media with a server path are left out. */
    final View tagMediaView = new View("v_tag_media")
            .select("c.tag_id,c.tag_name_en,c.tag_name_es,c.tag_name_hi,c.tag_name_id,c.tag_name_ja,"
                    + "c.tag_name_ko,c.tag_name_ru,c.tag_name_th,c.tag_name_ar,c.tag_name_pt,c.tag_name_vi,"
                    + "c.is_show,m.fs_id,m.server_path,m.date_taken,m.year,m.month,m.day,m.file_md5,m.category,"
                    + "m.file_size,m.file_name,m.image_width,m.image_height,m.duration,m.country,m.province,"
                    + "m.city,m.district,m.street,m.state,m.server_ctime_second,m.server_mtime_second")
            .from("image_tag_config AS c LEFT JOIN image_tag AS t ON c.tag_id = t.tag_id"
                    + " LEFT JOIN cloud_media AS m ON t.fs_id = m.fs_id")
            .where("c.is_show = 1 AND m.server_path IS NOT NULL");

    /** Local files whose encrypted md5 matches a cloud file, one row per local path. */
    final View successLocalMediaView = new View("v_local_backup_success_media")
            .select(LOCAL_AND_CLOUD_COLUMNS)
            .from("local_media AS l LEFT JOIN cloud_media AS c ON l.md5_encrypt = c.file_md5")
            .where("c.file_md5 IS NOT NULL AND l.md5 IS NOT NULL").groupBy("l.local_path");

    /** Local files with an md5 and no matching cloud file, with their bucket. */
    final View pendingLocalMediaView = new View("v_local_backup_pending_media")
            .select(LOCAL_AND_CLOUD_COLUMNS + ",l.bucket_id")
            .from("local_media AS l LEFT JOIN cloud_media AS c ON l.md5_encrypt = c.file_md5")
            .where("c.file_md5 IS NULL AND l.md5 IS NOT NULL");

    CloudImageDatabaseHelper(Context context, String shardName) {
        super(context, shardName + "_core_cloudimage.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CloudMediaContract.CLOUD_MEDIA_TABLE.create(db);
        LocalMediaContract.LOCAL_MEDIA_TABLE.create(db);
        ImageTagContract.imageTagTable.create(db);
        ImageTagConfigContract.imageTagConfigTable.create(db);
        tagMediaView.create(db);
        successLocalMediaView.create(db);
        pendingLocalMediaView.create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
