/*
 * Defines share_resource with the composite id, kind and category_id key plus product_year,
 * tv_cnt, pic_size_width and pic_size_height columns. It then defines the v_share_resource_file
 * view, which carries those four extra columns. The table is built before the view that reads it,
 * each by calling drop and then create on the given database. share_file and share_resource_file
 * are read by the view but not defined here.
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

class ShareResourcePicSizeTables(context: Context, db: SQLiteDatabase) {

    /**
     * The WHERE r.fs_id IS NOT NULL test filters the LEFT JOIN results. A resource with no
     * share_resource_file link does not appear in the view. Neither does one whose link points at
     * an fs_id that is absent from share_file.
     */
    init {
        // pic_size_width and pic_size_height are nullable integers with no second Column argument.
        // Readers of the view must handle null for them, as they must for tv_cnt and product_year.
        Table("share_resource")
                .column(Column("id").type(Type.INTEGER).constraint(NotNull()))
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
                // 产品年份
                .column(Column("product_year").type(Type.TEXT))
                // 剧集信息
                .column(Column("tv_cnt").type(Type.INTEGER))
                // 图片宽度
                .column(Column("pic_size_width").type(Type.INTEGER))
                // 图片高度
                .column(Column("pic_size_height").type(Type.INTEGER))
                .constraint(PrimaryKey(false, "REPLACE", arrayOf("id", "kind", "category_id")))
                .drop(db)
                .create(db)

        // 视图
        View("v_share_resource_file")
                .select("l.id, l.user_head_url, l.user_name, l.link, l.liked_count, l.liked, l.type, l.weight, l.local_ctime_nano, l.category_id, l.product_year, l.tv_cnt, l.pic_size_width, l.pic_size_height,  r.fs_id, r.server_filename, r.share_id, r.path, r.uk, r.thumbs_icon, r.thumbs_url1, r.thumbs_url2, r.thumbs_url3, r.cover_icon, r.cover_url1, r.cover_url2, r.cover_url3, r.server_ctime, r.server_time, r.duration, r.size, l.shared, l.kind")
                .from("share_resource AS l LEFT JOIN share_resource_file AS m ON l.id = m.share_res_id LEFT JOIN share_file AS r ON r.fs_id= m.fs_id")
                .where("r.fs_id IS NOT NULL")
                .drop(db)
                .create(db)
    }
}
