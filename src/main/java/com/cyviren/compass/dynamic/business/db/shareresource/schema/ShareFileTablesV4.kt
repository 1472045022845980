/*
 * Defines the share_file table and then the v_share_resource_file view on the given database, each
 * by calling drop and then create. share_file is keyed on fs_id and holds file metadata, thumbnail
 * and cover fields, and an md5 text column. The view joins share_resource rows to share_file rows
 * through share_resource_file.
 */
package com.cyviren.compass.dynamic.business.db.shareresource.schema

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.torsavio.kotlin.database.Column
import com.torsavio.kotlin.database.NotNull
import com.torsavio.kotlin.database.PrimaryKey
import com.torsavio.kotlin.database.Table
import com.torsavio.kotlin.database.Type
import com.torsavio.kotlin.database.View

class ShareFileTablesV4(context: Context, db: SQLiteDatabase) {

    /**
     * The view reads l.category_id, l.product_year, l.local_ctime_nano and r.md5, so
     * share_resource must carry those columns, and share_file is created above the view. The LEFT
     * JOINs followed by WHERE r.fs_id IS NOT NULL keep only resources that have a linked file. A
     * resource with id 5 linked to fs_id 10 and 11 gives two rows, and a resource with no link
     * gives none.
     */
    init {
        //分享文件表
        Table("share_file")
            .column(
                Column("fs_id").type(Type.INTEGER).constraint(PrimaryKey(false, "REPLACE")).constraint(
                    NotNull()
                )
            )
            .column(Column("server_filename").type(Type.TEXT))
            .column(Column("share_id", "0").type(Type.INTEGER))
            .column(Column("path").type(Type.TEXT))
            .column(Column("uk", "0").type(Type.INTEGER))
            .column(Column("thumbs_icon").type(Type.TEXT))
            .column(Column("thumbs_url1").type(Type.TEXT))
            .column(Column("thumbs_url2").type(Type.TEXT))
            .column(Column("thumbs_url3").type(Type.TEXT))
            .column(Column("server_ctime", "0").type(Type.INTEGER))
            .column(Column("server_time", "0").type(Type.INTEGER))
            .column(Column("duration", "0").type(Type.INTEGER))
            .column(Column("size", "0").type(Type.INTEGER))
            .column(Column("cover_icon").type(Type.TEXT))
            .column(Column("cover_url1").type(Type.TEXT))
            .column(Column("cover_url2").type(Type.TEXT))
            .column(Column("cover_url3").type(Type.TEXT))
            .column(Column("md5").type(Type.TEXT))
            .drop(db)
            .create(db)

        // 视图
        View("v_share_resource_file")
            .select("l.id, l.user_head_url, l.user_name, l.link, l.liked_count, l.liked, l.type, l.weight, l.local_ctime_nano, l.category_id, l.product_year, r.fs_id, r.server_filename, r.share_id, r.path, r.uk, r.thumbs_icon, r.thumbs_url1, r.thumbs_url2, r.thumbs_url3, r.cover_icon, r.cover_url1, r.cover_url2, r.cover_url3, r.server_ctime, r.server_time, r.duration, r.size, l.shared, l.kind, r.md5")
            .from("share_resource AS l LEFT JOIN share_resource_file AS m ON l.id = m.share_res_id LEFT JOIN share_file AS r ON r.fs_id= m.fs_id")
            .where("r.fs_id IS NOT NULL")
            .drop(db)
            .create(db)
    }
}
