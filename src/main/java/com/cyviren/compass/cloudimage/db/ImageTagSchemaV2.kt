/*
 * Creates the image tagging tables and the view over them. image_tag links cloud file ids to tag
 * ids, image_tag_config holds each tag's names in eight languages and its flags, and v_tag_media
 * joins both with cloud_media. Each object is dropped and recreated, tables before the view that
 * reads them.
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
import com.torsavio.kotlin.extension.Tag

@Tag("Version2")
class ImageTagSchemaV2(context: Context, db: SQLiteDatabase) {

    init {
        // The composite key on fs_id and tag_id lets one file carry many tags and one tag cover
        // many files. REPLACE turns a repeated pair into an overwrite rather than a duplicate.
        Table("image_tag")
            .column(
                Column("fs_id")
                    .type(Type.BIGINT)
                    .constraint(NotNull())
            )
            .column(
                Column("tag_id")
                    .type(Type.INTEGER)
                    .constraint(NotNull())
            )
            .constraint(
                PrimaryKey(
                    false, "REPLACE",
                    Column("fs_id")
                        .type(Type.BIGINT)
                        .constraint(NotNull()),
                    Column("tag_id")
                        .type(Type.INTEGER)
                        .constraint(NotNull())
                )
            )
            .drop(db)
            .create(db)

        // tag_id alone is the key here, so each tag has one config row. is_show and is_modify are
        // required and default to 0, so a tag stays out of the view until is_show is 1.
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

        // This select list has eight name columns, matching the table above, ending at
        // tag_name_th.
        val columns = "c.tag_id,c.tag_name_en,c.tag_name_es,c.tag_name_hi,c.tag_name_id,c.tag_name_ja," +
                "c.tag_name_ko,c.tag_name_ru,c.tag_name_th,c.is_show,m.fs_id,m.server_path,m.date_taken," +
                "m.year,m.month,m.day,m.file_md5,m.category,m.file_size,m.file_name,m.image_width," +
                "m.image_height,m.duration,m.country,m.province,m.city,m.district,m.street,m.state," +
                "m.server_ctime_second,m.server_mtime_second"
        val cloudMediaSql = "image_tag_config AS c " +
                "LEFT JOIN image_tag AS t ON c.tag_id = t.tag_id " +
                "LEFT JOIN cloud_media AS m ON t.fs_id = m.fs_id"
        // A shown tag joined to two files with server paths gives two rows. A tag with no
        // image_tag entry gets null media columns from the left joins and is filtered out.
        val tagMediaSelection = "c.is_show = 1 AND m.server_path IS NOT NULL"
        View("v_tag_media")
            .select(columns)
            .from(cloudMediaSql)
            .where(tagMediaSelection)
            .drop(db)
            .create(db)
    }
}
