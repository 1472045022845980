/*
 * Builds the schema for tag configuration: a table holding each tag's id, display names in eleven
 * languages and two integer flags, plus a view that pairs each shown tag with the cloud media
 * filed under it. All of the work runs in the constructor, so creating an instance with an open
 * database does the whole job. The table is rebuilt before the view that reads from it.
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

class ImageTagDb(context: Context, db: SQLiteDatabase) {
    /**
     * The view's WHERE on m.server_path IS NOT NULL discards every row where either left join
     * found nothing, so it acts like two inner joins. A shown tag with no image_tag rows yields
     * one row with all media columns NULL, and that row is filtered out. A tag linked to three
     * media files yields three rows, one per file. Tags whose is_show is anything other than 1
     * never appear.
     */
    init {
        // tag_id is the primary key with SQLite's REPLACE conflict clause, so inserting a row with
        // an existing tag_id overwrites the old row instead of failing. drop is called before
        // create, so the table starts empty after this runs.
        Table("image_tag_config")
            .column(
                Column("tag_id")
                    .type(Type.INTEGER)
                    .constraint(PrimaryKey(false, "REPLACE"))
                    .constraint(NotNull())
            )
            .column(
                Column("tag_name_en")
                    .type(Type.TEXT)
            )
            .column(
                Column("tag_name_es")
                    .type(Type.TEXT)
            ).column(
                Column("tag_name_hi")
                    .type(Type.TEXT)
            )
            .column(
                Column("tag_name_id")
                    .type(Type.TEXT)
            )
            .column(
                Column("tag_name_ja")
                    .type(Type.TEXT)
            )
            .column(
                Column("tag_name_ko")
                    .type(Type.TEXT)
            )
            .column(
                Column("tag_name_ru")
                    .type(Type.TEXT)
            )
            .column(
                Column("tag_name_th")
                    .type(Type.TEXT)
            )
            .column(
                Column("tag_name_ar")
                    .type(Type.TEXT)
            )
            .column(
                Column("tag_name_pt")
                    .type(Type.TEXT)
            )
            .column(
                Column("tag_name_vi")
                    .type(Type.TEXT)
            )
            .column(Column("is_show", "0")
                .type(Type.INTEGER)
                .constraint(NotNull()))
            .column(
                Column("is_modify", "0")
                    .type(Type.INTEGER)
                    .constraint(NotNull())
            )
            .drop(db)
            .create(db)

        //定义 image_tag_config表和 image_tag表和 cloud_media表的左联接视图
        View("v_tag_media")
            .select("c.tag_id,c.tag_name_en,c.tag_name_es,c.tag_name_hi," +
                    "c.tag_name_id,c.tag_name_ja,c.tag_name_ko,c.tag_name_ru," +
                    "c.tag_name_th,c.tag_name_ar,c.tag_name_pt,c.tag_name_vi,c.is_show," +
                    "m.fs_id,m.server_path,m.date_taken,m.year," +
                    "m.month,m.day,m.file_md5,m.category,m.file_size," +
                    "m.file_name,m.image_width,m.image_height,m.duration," +
                    "m.country,m.province,m.city,m.district," +
                    "m.street,m.state,m.server_ctime_second,m.server_mtime_second")
            .from("image_tag_config AS c LEFT JOIN image_tag AS t ON c.tag_id = t.tag_id LEFT JOIN cloud_media AS m ON t.fs_id = m.fs_id")
            .where("c.is_show = 1 AND m.server_path IS NOT NULL")
            .drop(db)
            .create(db)
    }
}
