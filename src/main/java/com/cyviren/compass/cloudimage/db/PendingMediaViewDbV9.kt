/*
 * Replaces the pending-backup view so that it also exposes local_media.bucket_id, the column the
 * local media upgrade adds with a default of 0. The view keeps the join and the filter of the
 * version-6 definition: it lists local files with a computed md5 whose md5_encrypt matches no
 * cloud_media.file_md5.
 */
package com.cyviren.compass.cloudimage.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.torsavio.kotlin.database.View
import com.torsavio.kotlin.extension.Tag

/**
 * 重新定义待备份视图，加入 bucket_id 字段
 */
@Tag("Version9")
class PendingMediaViewDbV9(context: Context, db: SQLiteDatabase) {
    /**
     * A view stores no rows, so dropping and recreating it changes only its definition and loses
     * no data from local_media or cloud_media.
     */
    init {
        //定义localMedia和备份表的左联接视图
        val successItems = mutableListOf<String>()
        successItems.add("l.local_path")
        successItems.add("l.category")
        successItems.add("l.backup_state")
        successItems.add("l.thumbnail_url")
        successItems.add("l.file_size")
        successItems.add("l.tag_id")
        successItems.add("l.suffix_name")
        successItems.add("l.file_name")
        successItems.add("l.image_width")
        successItems.add("l.image_height")
        successItems.add("l.date_taken")
        successItems.add("l.duration")
        successItems.add("l.day")
        successItems.add("l.month")
        successItems.add("l.year")
        successItems.add("l.local_ctime_second")
        successItems.add("l.local_mtime_second")
        successItems.add("l.mgid")
        successItems.add("l.is_optimal")
        successItems.add("l.md5")
        successItems.add("l.md5_encrypt")
        successItems.add("l.md5_calc_state")

        successItems.add("c.city")
        successItems.add("c.street")
        successItems.add("c.country")
        successItems.add("c.district")
        successItems.add("c.province")

        successItems.add("c.day")
        successItems.add("c.month")
        successItems.add("c.year")
        successItems.add("c.date_taken")
        successItems.add("c.latitude")
        successItems.add("c.longitude")
        successItems.add("c.recovery")
        successItems.add("c.local_ctime_second")
        successItems.add("c.local_mtime_second")
        successItems.add("c.file_md5")
        successItems.add("c.state")
        successItems.add("c.file_name")
        successItems.add("c.server_ctime_second")
        successItems.add("c.server_mtime_second")
        successItems.add("c.server_path")
        successItems.add("c.file_size")
        successItems.add("c.fs_id")
        successItems.add("c.image_width")
        successItems.add("c.image_height")
        successItems.add("c.image_orientation")
        successItems.add("c.face_info")
        successItems.add("c.fgid")
        successItems.add("c.parent_path")
        successItems.add("c.category")
        successItems.add("c.duration")
        successItems.add("c.thumbnail_state")
        successItems.add("c.is_optimal")

        // This entry is appended after the 54 entries copied from version 6, so those columns keep
        // their positions and bucket_id becomes the 55th column, index 54 for a cursor. Queries on
        // the view need bucket_id to exist in local_media.
        successItems.add("l.bucket_id")

        View("v_local_backup_pending_media")
            .select(successItems.joinToString(","))
            .from("local_media AS l LEFT JOIN cloud_media AS c ON l.md5_encrypt = c.file_md5")
            .where("c.file_md5 IS NULL AND l.md5 IS NOT NULL")
            .drop(db)
            .create(db)
    }
}
