/*
 * Recreates share_resource with extra columns and a primary key spanning id, kind and category_id,
 * then rebuilds v_share_resource_file to select the new column. The table is dropped first, so its
 * existing rows are lost. The view also reads share_resource_file, share_file and
 * share_youtube_info, which are not created here. v_share_record_file selects from this view but
 * is not rebuilt by this class.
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
 * Constructing an instance performs both steps and keeps no state. Because the key is the triple,
 * one id can occur in several rows: id 7 with kind 1 and id 7 with kind 2 are both kept.
 * share_resource_file is joined on l.id alone, so each of those rows is paired with the same
 * files, and one file can then appear once per matching resource row in the view.
 */
class ShareResourceSchemaV3(context: Context, db: SQLiteDatabase) {
    /**
     * This view matches the one a fresh install creates: it joins share_file on r.file_res_id =
     * m.share_res_id and left-joins share_youtube_info, so v_share_record_file still finds every
     * column it reads. It exposes tag, and rows without a matching file are still excluded.
     */
    init {
        // "share_resource": [
        Table("share_resource")
            .column(Column("id").type(Type.INTEGER).constraint(NotNull()))
            .column(Column("user_head_url").type(Type.TEXT))
            .column(Column("user_name").type(Type.TEXT))
            .column(Column("link").type(Type.TEXT))
            .column(
                Column(
                    "liked_count",
                    "0"
                ).type(Type.INTEGER)
            )
            .column(
                Column(
                    "liked",
                    "0"
                ).type(Type.INTEGER)
            )
            .column(Column("type").type(Type.INTEGER))
            .column(
                Column(
                    "shared",
                    "0"
                ).type(Type.INTEGER)
            )
            .column(
                Column(
                    "kind",
                    "1"
                ).type(Type.INTEGER)
            )
            .column(Column("weight", "0").type(Type.INTEGER))
            .column(Column("local_ctime_nano").type(Type.BIGINT))
            .column(
                Column(
                    "category_id",
                    "0"
                ).type(Type.BIGINT)
            )
            .column(Column("product_year").type(Type.TEXT))
            .column(Column("tv_cnt").type(Type.INTEGER))
            .column(Column("pic_size_width").type(Type.INTEGER))
            .column(Column("pic_size_height").type(Type.INTEGER))
            .column(Column("tag").type(Type.TEXT))
            .constraint(
                PrimaryKey(
                    false,
                    "REPLACE",
                    arrayOf("id", "kind", "category_id")
                )
            )
            .drop(db)
            .create(db)

        // "v_share_resource_file": [
        View("v_share_resource_file")
            .select(
                "l.id, " +
                        "l.user_head_url, " +
                        "l.user_name, " +
                        "l.link, " +
                        "l.liked_count, " +
                        "l.liked, " +
                        "l.type, " +
                        "l.weight, " +
                        "l.local_ctime_nano, " +
                        "l.category_id, " +
                        "l.product_year, " +
                        "l.tv_cnt, " +
                        "l.pic_size_width, " +
                        "l.pic_size_height, " +

                        " r.fs_id, " +
                        "r.server_filename, " +
                        "r.share_id, " +
                        "r.path, " +
                        "r.uk, " +
                        "r.thumbs_icon, " +
                        "r.thumbs_url1, " +
                        "r.thumbs_url2, " +
                        "r.thumbs_url3, " +
                        "r.cover_icon, " +
                        "r.cover_url1, " +
                        "r.cover_url2, " +
                        "r.cover_url3, " +
                        "r.server_ctime, " +
                        "r.server_time, " +
                        "r.duration, " +
                        "r.size, " +
                        "l.shared, " +
                        "l.kind, " +
                        "r.md5, " +
                        "r.from_type, " +
                        "r.like_num, " +
                        "r.name, " +
                        "r.adult, " +
                        "r.recently_update, " +
                        "r.views_cnt, " +
                        "r.follower_cnt, " +
                        "r.follow_status, " +
                        "y.youtube_category_id, " +
                        "y.channel_id, " +
                        "y.origin_res_id, " +
                        "y.shorts_status, " +
                        "l.tag"
            )
            .from(
                "share_resource AS l " +
                        "LEFT JOIN share_resource_file AS m " +
                        "ON l.id = m.share_res_id " +
                        "LEFT JOIN share_file AS r " +
                        "ON r.file_res_id= m.share_res_id " +
                        "LEFT JOIN share_youtube_info AS y " +
                        "ON l.id = y.id"
            )
            .where(
                "r.fs_id IS NOT NULL"
            )
            .drop(db)
            .create(db)
    }
}
