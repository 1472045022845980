/*
 * Rebuilds image_tag_config with ten language name columns, among them tag_name_pt, plus is_show
 * and is_modify flags. It then recreates v_tag_media so the view exposes every name column
 * alongside each shown tag's linked cloud media.
 */
package com.cyviren.compass.cloudimage.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.torsavio.kotlin.database.Column
import com.torsavio.kotlin.database.NotNull
import com.torsavio.kotlin.database.PrimaryKey
import com.torsavio.kotlin.database.Table
import com.torsavio.kotlin.database.Type
import com.torsavio.kotlin.database.View

/**
 * image_tag_config表新增tag_name_pt字段
 */
class ImageTagConfigSchemaV3(context: Context, db: SQLiteDatabase) {

    init {
        // Dropping before create rebuilds the table from this column list. REPLACE on the tag_id
        // key lets an insert with an existing id overwrite that row, and both flags default to 0.
        Table("image_tag_config")
            .column(
                Column("tag_id")
                    .type(Type.INTEGER)
                    .constraint(PrimaryKey(false, "REPLACE"))
                    .constraint(NotNull())
            )
            .column(Column("tag_name_en").type(Type.TEXT))
            .column(Column("tag_name_es").type(Type.TEXT))
            .column(Column("tag_name_hi").type(Type.TEXT))
            .column(Column("tag_name_id").type(Type.TEXT))
            .column(Column("tag_name_ja").type(Type.TEXT))
            .column(Column("tag_name_ko").type(Type.TEXT))
            .column(Column("tag_name_ru").type(Type.TEXT))
            .column(Column("tag_name_th").type(Type.TEXT))
            .column(Column("tag_name_ar").type(Type.TEXT))
            .column(Column("tag_name_pt").type(Type.TEXT))
            .column(
                Column("is_show", "0")
                    .type(Type.INTEGER)
                    .constraint(NotNull())
            )
            .column(
                Column("is_modify", "0")
                    .type(Type.INTEGER)
                    .constraint(NotNull())
            )
            .drop(db)
            .create(db)

        // The view's column order is fixed by this list, with c.tag_name_pt following
        // c.tag_name_ar.
        val columns = "c.tag_id,c.tag_name_en,c.tag_name_es,c.tag_name_hi,c.tag_name_id,c.tag_name_ja," +
                "c.tag_name_ko,c.tag_name_ru,c.tag_name_th,c.tag_name_ar,c.tag_name_pt,c.is_show,m.fs_id," +
                "m.server_path,m.date_taken,m.year,m.month,m.day,m.file_md5,m.category,m.file_size," +
                "m.file_name,m.image_width,m.image_height,m.duration,m.country,m.province,m.city," +
                "m.district,m.street,m.state,m.server_ctime_second,m.server_mtime_second"
        val cloudMediaSql = "image_tag_config AS c " +
                "LEFT JOIN image_tag AS t ON c.tag_id = t.tag_id " +
                "LEFT JOIN cloud_media AS m ON t.fs_id = m.fs_id"
        // Unmatched left joins leave m.server_path null, so this filter keeps only shown tags that
        // have at least one file in cloud_media, one row per tag-file pair. A tag with is_show 0
        // or with no files gives no rows.
        val tagMediaSelection = "c.is_show = 1 AND m.server_path IS NOT NULL"
        View("v_tag_media")
            .select(columns)
            .from(cloudMediaSql)
            .where(tagMediaSelection)
            .drop(db)
            .create(db)
    }
}
