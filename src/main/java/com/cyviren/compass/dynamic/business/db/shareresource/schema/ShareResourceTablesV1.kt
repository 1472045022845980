/*
 * Defines share_resource, share_file and the v_share_resource_file view on the given database, in
 * that order, each by calling drop and then create. share_resource is keyed on id alone and
 * records a local_ctime_millis value. share_file is keyed on fs_id and holds file name, path,
 * size, duration, time, thumbnail and cover URL fields. The view pairs each resource with its
 * files through share_resource_file, which it reads but which is not defined here.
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

class ShareResourceTablesV1(context: Context, db: SQLiteDatabase) {

    /**
     * The view selects neither local_ctime_millis nor any category column. A resource with id 5
     * linked to files 10 and 11 appears as two rows. A resource with no matching share_file row is
     * removed by WHERE r.fs_id IS NOT NULL.
     */
    init {
        // id is the sole primary key, with the REPLACE argument. A second row with the same id is
        // therefore a key conflict even when kind differs, unlike tables keyed on id, kind and
        // category_id.
        Table("share_resource")
            .column(Column("id").type(Type.INTEGER).constraint(PrimaryKey(false, "REPLACE")).constraint(
                NotNull()
            ))
            .column(Column("user_head_url").type(Type.TEXT))
            .column(Column("user_name").type(Type.TEXT))
            .column(Column("link").type(Type.TEXT))
            .column(Column("liked_count", "0").type(Type.INTEGER))
            .column(Column("liked", "0").type(Type.INTEGER))
            .column(Column("type").type(Type.INTEGER))
            .column(Column("shared", "0").type(Type.INTEGER))
            .column(Column("kind", "1").type(Type.INTEGER))
            .column(Column("weight", "0").type(Type.INTEGER))
            .column(Column("local_ctime_millis").type(Type.BIGINT))
            .drop(db)
            .create(db)

        //分享文件表
        Table("share_file")
            .column(Column("fs_id").type(Type.INTEGER).constraint(PrimaryKey(false, "REPLACE")).constraint(
                NotNull()
            ))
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
            .drop(db)
            .create(db)

        // 视图
        View("v_share_resource_file")
        .select("l.id, l.user_head_url, l.user_name, l.link, l.liked_count, l.liked, l.type, l.weight, r.fs_id, r.server_filename, r.share_id, r.path, r.uk, r.thumbs_icon, r.thumbs_url1, r.thumbs_url2, r.thumbs_url3, r.cover_icon, r.cover_url1, r.cover_url2, r.cover_url3, r.server_ctime, r.server_time, r.duration, r.size, l.shared, l.kind")
        .from("share_resource AS l LEFT JOIN share_resource_file AS m ON l.id = m.share_res_id LEFT JOIN share_file AS r ON r.fs_id= m.fs_id")
        .where("r.fs_id IS NOT NULL")
        .drop(db)
        .create(db)
    }
}
