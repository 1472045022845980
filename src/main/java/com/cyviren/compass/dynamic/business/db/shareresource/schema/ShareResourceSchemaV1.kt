/*
 * Builds a set of share-resource tables and views on the given database from the constructor, one
 * object after another. Each table and view is dropped before it is created, so rows already held
 * in share_file, share_youtube_info and share_play_record are discarded. Each view is created
 * after the tables it reads. v_share_record_file comes last because it selects from
 * v_share_resource_file. Both views also read share_resource and share_resource_file, which this
 * class does not create, so those tables must exist before the views are queried.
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
 * Constructing an instance performs the whole rebuild and keeps no state. In
 * v_share_resource_file, share_resource rows reach share_file through share_resource_file on
 * r.file_res_id = m.share_res_id. share_youtube_info is joined with a plain JOIN, so a resource
 * without a youtube row is left out. The WHERE on r.fs_id IS NOT NULL turns the LEFT JOINs into a
 * filter that drops any resource with no matching file. The view's duration column comes from
 * share_file.
 */
class ShareResourceSchemaV1(context: Context, db: SQLiteDatabase) {
    /**
     * v_share_record_file joins each play record to the resource view by fs_id or by id, and the
     * WHERE then applies one rule per record. A nonzero res_id must equal f.id; when res_id is 0,
     * a nonzero fs_id must equal f.fs_id. For example, a record with res_id 12 and fs_id 55 keeps
     * only view rows with id 12, even if a row with fs_id 55 was joined. A record with res_id 0
     * and fs_id 55 keeps rows with fs_id 55. A record with both values 0, or with no match, yields
     * no row. Only r.duration is selected, so duration is the record's own.
     */
    init {
        // "share_file": [
        Table("share_file")
            .column(Column("file_res_id").type(Type.INTEGER).constraint(
                PrimaryKey(false, "REPLACE")
            ).constraint(NotNull()))
            .column(Column("fs_id").type(Type.INTEGER))
            .column(Column("server_filename").type(Type.TEXT))
            .column(Column("share_id", "0").type(Type.INTEGER))
            .column(Column("path").type(Type.TEXT))
            .column(Column("uk", "0").type(Type.INTEGER))
            .column(Column("thumbs_icon").type(Type.TEXT))
            .column(Column("thumbs_url1").type(Type.TEXT))
            .column(Column("thumbs_url2").type(Type.TEXT))
            .column(Column("thumbs_url3").type(Type.TEXT))
            .column(
                Column(
                    "server_ctime",
                    "0"
                ).type(Type.INTEGER)
            )
            .column(
                Column(
                    "server_time",
                    "0"
                ).type(Type.INTEGER)
            )
            .column(Column("duration", "0").type(Type.INTEGER))
            .column(Column("size", "0").type(Type.INTEGER))
            .column(Column("cover_icon").type(Type.TEXT))
            .column(Column("cover_url1").type(Type.TEXT))
            .column(Column("cover_url2").type(Type.TEXT))
            .column(Column("cover_url3").type(Type.TEXT))
            .column(Column("md5").type(Type.TEXT))
            .column(
                Column("like_num").type(
                    Type.INTEGER
                )
            )
            .column(Column("from_type").type(Type.INTEGER))
            .column(Column("name").type(Type.TEXT))
            .column(
                Column("adult").type(
                    Type.INTEGER
                )
            )
            .column(
                Column("views_cnt").type(Type.INTEGER)
            )
            .column(
                Column("follower_cnt").type(Type.INTEGER)
            )
            .column(
                Column("follow_status").type(
                    Type.INTEGER
                )
            )
            .drop(db)
            .create(db)

        // "share_youtube_info": [
        Table("share_youtube_info")
            .column(Column("id").type(Type.INTEGER).constraint(NotNull()))
            .column(Column("youtube_category_id").type(Type.BIGINT))
            .column(Column("channel_id").type(Type.TEXT))
            .column(Column("origin_res_id").type(Type.TEXT))
            .column(Column("shorts_status").type(Type.INTEGER))
            .constraint(
                PrimaryKey(
                    false,
                    "REPLACE",
                    arrayOf("id")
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
                        "r.views_cnt, " +
                        "r.follower_cnt, " +
                        "r.follow_status, " +
                        "y.youtube_category_id, " +
                        "y.channel_id, " +
                        "y.origin_res_id, " +
                        "y.shorts_status"
            )
            .from(
                "share_resource AS l " +
                        "LEFT JOIN share_resource_file AS m " +
                        "ON l.id = m.share_res_id " +
                        "LEFT JOIN share_file AS r " +
                        "ON r.file_res_id= m.share_res_id " +
                        "JOIN share_youtube_info AS y " +
                        "ON l.id= y.id"
            )
            .where(
                "r.fs_id IS NOT NULL"
            )
            .drop(db)
            .create(db)


        // "share_play_record": [
        Table("share_play_record")
            .column(Column("record_id").type(Type.INTEGER).constraint(
                PrimaryKey(false, "REPLACE")
            ).constraint(NotNull()))
            .column(
                Column(
                    "fs_id",
                    "0"
                ).type(Type.INTEGER)
            )
            .column(
                Column(
                    "res_id",
                    "0"
                ).type(Type.INTEGER)
            )
            .column(
                Column(
                    "cur_position",
                    "0"
                ).type(Type.INTEGER)
            )
            .column(
                Column(
                    "duration",
                    "0"
                ).type(Type.INTEGER)
            )
            .column(
                Column(
                    "record_time",
                    "0"
                ).type(Type.INTEGER)
            )
            .drop(db).create(db)

        // "v_share_record_file": [
        View("v_share_record_file")
            .select(
                "f.id, " +
                        "f.user_head_url, " +
                        "f.user_name, " +
                        "f.link, " +
                        "f.liked_count, " +
                        "f.liked, " +
                        "f.type, " +
                        "f.weight, " +
                        "f.local_ctime_nano, " +
                        "f.category_id, " +
                        "f.product_year, " +
                        "f.tv_cnt, " +
                        "f.pic_size_width, " +
                        "f.pic_size_height, " +

                        " f.fs_id, " +
                        "f.server_filename, " +
                        "f.share_id, " +
                        "f.path, " +
                        "f.uk, " +
                        "f.thumbs_icon, " +
                        "f.thumbs_url1, " +
                        "f.thumbs_url2, " +
                        "f.thumbs_url3, " +
                        "f.cover_icon, " +
                        "f.cover_url1, " +
                        "f.cover_url2, " +
                        "f.cover_url3, " +
                        "f.server_ctime, " +
                        "f.server_time, " +
                        "f.size, " +
                        "f.shared, " +
                        "f.kind, " +
                        "f.md5, " +
                        "f.from_type, " +
                        "f.like_num, " +
                        "f.name, " +
                        "f.adult, " +
                        "f.views_cnt, " +
                        "f.follower_cnt, " +
                        "f.follow_status, " +
                        "f.youtube_category_id, " +
                        "f.channel_id, " +
                        "f.origin_res_id, " +
                        "f.shorts_status, " +

                        "r.record_id, " +
                        "r.res_id, " +
                        "r.cur_position, " +
                        "r.duration, " +
                        "r.record_time"
            )
            .from(
                "share_play_record AS r " +
                        "LEFT JOIN v_share_resource_file AS f " +
                        "ON r.fs_id = f.fs_id " +
                        "OR r.res_id = f.id"
            )
            .where(
                "(r.res_id = f.id AND r.res_id <> 0) " +
                        "OR (r.fs_id = f.fs_id AND r.res_id = 0 AND r.fs_id <> 0)"
            )
            .drop(db)
            .create(db)
    }
}
