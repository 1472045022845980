/*
 * Creates the version-6 local media schema: a table of files on the device, keyed by path and
 * carrying size, dimensions, dates, backup state and hash fields. It also creates two views that
 * split those files by whether a cloud_media row shares their encrypted hash. Both views are built
 * from one column list, so they expose the same columns in the same order. The table is rebuilt
 * first and the views last, since both views read local_media.
 */
package com.cyviren.compass.cloudimage.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.torsavio.kotlin.database.Column
import com.torsavio.kotlin.database.NotNull
import com.torsavio.kotlin.database.PrimaryKey
import com.torsavio.kotlin.database.Table
import com.torsavio.kotlin.database.Type
import com.torsavio.kotlin.database.Unique
import com.torsavio.kotlin.database.View
import com.torsavio.kotlin.extension.Tag

@Tag("Version6")
class LocalMediaDbV6(context: Context, db: SQLiteDatabase) {

    init {
        // local_path is unique with SQLite's IGNORE conflict clause, so a second insert of the
        // same path is silently skipped and the first row stays. _id's REPLACE clause instead
        // overwrites the row when an id repeats. drop precedes create, so this version leaves
        // local_media empty.
        Table("local_media")
            .column(
                Column("_id")
                    .type(Type.INTEGER)
                    .constraint(PrimaryKey(true, "REPLACE"))
                    .constraint(NotNull())
            )
            .column(
                Column("local_path")
                    .type(Type.TEXT)
                    .constraint(NotNull())
                    .constraint(Unique("IGNORE"))
            )
            .column(
                Column("category")
                    .type(Type.INTEGER)
                    .constraint(NotNull())
            )
            .column(
                Column("backup_state")
                    .type(Type.INTEGER)
                    .constraint(NotNull())
            )
            .column(
                Column("thumbnail_url")
                    .type(Type.TEXT)
            )
            .column(
                Column("file_size")
                    .type(Type.BIGINT)
                    .constraint(NotNull())
            )
            .column(
                Column("tag_id")
                    .type(Type.INTEGER)
                    .constraint(NotNull())
            )
            .column(
                Column("suffix_name")
                    .type(Type.TEXT)
                    .constraint(NotNull())
            )
            .column(
                Column("file_name")
                    .type(Type.TEXT)
                    .constraint(NotNull())
            )
            .column(
                Column("image_width")
                    .type(Type.BIGINT)
                    .constraint(NotNull())
            )
            .column(
                Column("image_height")
                    .type(Type.INTEGER)
                    .constraint(NotNull())
            )
            .column(
                Column("date_taken")
                    .type(Type.BIGINT)
                    .constraint(NotNull())
            )
            .column(
                Column("duration")
                    .type(Type.BIGINT)
                    .constraint(NotNull())
            )
            .column(
                Column("day")
                    .type(Type.INTEGER)
                    .constraint(NotNull())
            )
            .column(
                Column("month")
                    .type(Type.INTEGER)
                    .constraint(NotNull())
            )
            .column(
                Column("year")
                    .type(Type.INTEGER)
                    .constraint(NotNull())
            )
            .column(
                Column("local_ctime_second")
                    .type(Type.BIGINT)
                    .constraint(NotNull())
            )
            .column(
                Column("local_mtime_second")
                    .type(Type.BIGINT)
                    .constraint(NotNull())
            )
            .column(
                Column("mgid")
                    .type(Type.TEXT)
            )
            .column(
                Column("is_optimal")
                    .type(Type.BOOLEAN)
                    .constraint(NotNull())
            )
            .column(
                Column("md5")
                    .type(Type.TEXT)
            )
            .column(
                Column("md5_encrypt")
                    .type(Type.TEXT)
            )
            .column(
                Column("md5_calc_state")
                    .type(Type.INTEGER)
            )
            .constraint(NotNull())
            .drop(db)
            .create(db)

        // The list is joined with commas into the SELECT of both views, so its order is the views'
        // column order. Adding or moving an entry shifts every later column index for cursor
        // readers. Entries prefixed l. come from local_media and entries prefixed c. come from
        // cloud_media.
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

        // These location fields exist only on the cloud side, so a local file has an address in
        // the view only once a matching cloud row exists.
        successItems.add("c.city")
        successItems.add("c.street")
        successItems.add("c.country")
        successItems.add("c.district")
        successItems.add("c.province")

        // Several names here, such as day, year, date_taken, file_size and category, also appear
        // under l., so the view carries the local value and the cloud value side by side.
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

        //定义localMedia和备份表的左联接视图
        View("v_local_backup_success_media")
            .select(successItems.joinToString(","))
            .from("local_media AS l LEFT JOIN cloud_media AS c ON l.md5_encrypt = c.file_md5")
            .where("c.file_md5 IS NOT NULL AND l.md5 IS NOT NULL")
            .groupBy("l.local_path")
            .drop(db).create(db)

        // The success view above keeps rows where the left join found a cloud_media match and
        // groups by l.local_path. A local file matching two cloud rows therefore appears once, and
        // SQLite takes the ungrouped c. values from one of them. This view keeps the opposite
        // case, where the join found nothing and every c. column is NULL. Both views require l.md5
        // IS NOT NULL while the join uses l.md5_encrypt, so a file with md5 set but md5_encrypt
        // NULL can never match and lands here. local_path is unique, so this view needs no
        // grouping.
        View("v_local_backup_pending_media")
            .select(successItems.joinToString(","))
            .from("local_media AS l LEFT JOIN cloud_media AS c ON l.md5_encrypt = c.file_md5")
            .where("c.file_md5 IS NULL AND l.md5 IS NOT NULL")
            .drop(db)
            .create(db)
    }
}
