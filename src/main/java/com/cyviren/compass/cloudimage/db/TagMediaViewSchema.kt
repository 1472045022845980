/*
 * Recreates only the v_tag_media view and leaves the underlying tables as they are. The view lists
 * shown tags with their nine language names beside the metadata of each cloud media file tagged
 * with them.
 */
package com.cyviren.compass.cloudimage.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.torsavio.kotlin.database.View

class TagMediaViewSchema(context: Context, db: SQLiteDatabase) {
    init {
        // c.tag_name_ar is selected, so image_tag_config must already have that column when this
        // runs.
        val columns = "c.tag_id,c.tag_name_en,c.tag_name_es,c.tag_name_hi,c.tag_name_id,c.tag_name_ja," +
                "c.tag_name_ko,c.tag_name_ru,c.tag_name_th,c.tag_name_ar,c.is_show,m.fs_id,m.server_path," +
                "m.date_taken,m.year,m.month,m.day,m.file_md5,m.category,m.file_size,m.file_name," +
                "m.image_width,m.image_height,m.duration,m.country,m.province,m.city,m.district," +
                "m.street,m.state,m.server_ctime_second,m.server_mtime_second"
        val cloudMediaSql = "image_tag_config AS c " +
                "LEFT JOIN image_tag AS t ON c.tag_id = t.tag_id " +
                "LEFT JOIN cloud_media AS m ON t.fs_id = m.fs_id"
        // Only tag-file pairs whose file has a non-null server path pass.
        val selection = "c.is_show = 1 AND m.server_path IS NOT NULL"
        View("v_tag_media")
            .select(columns)
            .from(cloudMediaSql)
            .where(selection)
            .drop(db)
            .create(db)
    }
}
