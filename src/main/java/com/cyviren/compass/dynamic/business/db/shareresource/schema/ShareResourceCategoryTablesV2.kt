/*
 * Defines, in order, the share_resource table, the share_resource_category table and the
 * v_share_resource_file view on the given database. Each is applied by calling drop and then
 * create. share_resource takes a composite primary key over id, kind and category_id. The view
 * adds category_id and local_ctime_nano to the file columns.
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

/**
 * 分享资源分类--数据库变更
 */
class ShareResourceCategoryTablesV2(context: Context, db: SQLiteDatabase) {

    /**
     * The view joins on l.id alone. A resource stored under two categories with one linked file
     * therefore yields two view rows, which differ only in category_id.
     */
    init {
        // Here id carries only NotNull, and the table-level PrimaryKey below makes the key. Two
        // rows with id 5 and kind 1 but category_id 2 and 3 are distinct keys.
        Table("share_resource")
            .column(
                Column("id").type(Type.INTEGER).constraint(
                    NotNull()
                )
            )
            .column(Column("user_head_url").type(Type.TEXT))
            .column(Column("user_name").type(Type.TEXT))
            .column(Column("link").type(Type.TEXT))
            .column(Column("liked_count", "0").type(Type.INTEGER))
            .column(Column("liked", "0").type(Type.INTEGER))
            .column(Column("type").type(Type.INTEGER))
            .column(Column("shared", "0").type(Type.INTEGER))
            .column(Column("kind", "1").type(Type.INTEGER))
            .column(Column("weight", "0").type(Type.INTEGER))
            .column(Column("local_ctime_nano").type(Type.BIGINT))
            // 分类id
            .column(Column("category_id", "0").type(Type.BIGINT))
            .constraint(PrimaryKey(false, "REPLACE", arrayOf("id", "kind", "category_id")))
            .drop(db)
            .create(db)

        // Categories use a single-column id key with the REPLACE argument. category_order and
        // local_ctime_nano get "0" as their second Column argument. category_id in share_resource
        // is not declared as a foreign key to this table.
        Table("share_resource_category")
            .column(
                Column("id").type(Type.INTEGER)
                    .constraint(PrimaryKey(false, "REPLACE")).constraint(
                        NotNull()
                    )
            )
            .column(Column("category_name").type(Type.TEXT))
            .column(
                Column("category_order", "0")
                    .type(Type.INTEGER)
            )
            .column(
                Column("local_ctime_nano", "0")
                    .type(Type.BIGINT)
            )
            .drop(db)
            .create(db)

        // 视图
        View("v_share_resource_file")
            .select("l.id, l.user_head_url, l.user_name, l.link, l.liked_count, l.liked, l.type, l.weight, l.local_ctime_nano, l.category_id, r.fs_id, r.server_filename, r.share_id, r.path, r.uk, r.thumbs_icon, r.thumbs_url1, r.thumbs_url2, r.thumbs_url3, r.cover_icon, r.cover_url1, r.cover_url2, r.cover_url3, r.server_ctime, r.server_time, r.duration, r.size, l.shared, l.kind")
            .from("share_resource AS l LEFT JOIN share_resource_file AS m ON l.id = m.share_res_id LEFT JOIN share_file AS r ON r.fs_id= m.fs_id")
            .where("r.fs_id IS NOT NULL")
            .drop(db)
            .create(db)
    }
}
