/*
 * Recreates share_resource with a single-column id key and a smaller column set, creates
 * guide_record, and rebuilds v_share_resource_file with fewer columns. Each object here is dropped
 * before it is created, so rows in share_resource and guide_record do not survive.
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
 * Constructing an instance performs the rebuild and keeps no state. guide_record's id uses
 * PrimaryKey(true, "REPLACE"), while share_resource's id passes false. The other three
 * guide_record columns are NOT NULL, so an insert must supply share_res_id, guide_type and
 * appeared_date.
 */
class ShareResourceSchemaV4(context: Context, db: SQLiteDatabase) {
    /**
     * In this view share_file is matched through m.fs_id rather than file_res_id, and
     * share_youtube_info is not joined, so no youtube columns are exposed. The r.fs_id IS NOT NULL
     * filter still drops resources with no matched file.
     */
    init {
        // "share_resource": [
        Table("share_resource")
            .column(
                Column("id").type(Type.INTEGER).constraint(
                    PrimaryKey(false, "REPLACE")
                ).constraint(NotNull())
            )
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
            .drop(db)
            .create(db)

        // "guide_record": [
        Table("guide_record")
            .column(
                Column("id").type(Type.INTEGER).constraint(
                    PrimaryKey(true, "REPLACE")
                ).constraint(NotNull())
            )
            .column(Column("share_res_id").type(Type.BIGINT).constraint(NotNull()))
            .column(Column("guide_type").type(Type.TEXT).constraint(NotNull()))
            .column(Column("appeared_date").type(Type.BIGINT).constraint(NotNull()))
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

                        "r.fs_id, " +
                        "r.server_filename, " +
                        "r.share_id, " +
                        "r.path, " +
                        "r.uk, " +
                        "r.thumbs_icon, " +
                        "r.thumbs_url1, " +
                        "r.thumbs_url2, " +
                        "r.thumbs_url3, " +
                        "r.server_ctime, " +
                        "r.server_time, " +
                        "r.size, " +
                        "l.shared, " +
                        "l.kind"
            )
            .from(
                "share_resource AS l " +
                        "LEFT JOIN share_resource_file AS m " +
                        "ON l.id = m.share_res_id " +
                        "LEFT JOIN share_file AS r " +
                        "ON r.fs_id= m.fs_id"
            )
            .where(
                "r.fs_id IS NOT NULL"
            )
            .drop(db)
            .create(db)
    }
}
