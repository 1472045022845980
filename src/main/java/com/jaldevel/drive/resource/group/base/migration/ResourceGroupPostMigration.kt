/*
 * Applies its schema changes in the constructor against the given database. The steps are ordered
 * so that each view is rebuilt only after the tables and columns it selects exist.
 */
package com.jaldevel.drive.resource.group.base.migration

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.torsavio.kotlin.database.Column
import com.torsavio.kotlin.database.NotNull
import com.torsavio.kotlin.database.PrimaryKey
import com.torsavio.kotlin.database.Table
import com.torsavio.kotlin.database.Type
import com.torsavio.kotlin.database.View

// Adds post related columns, creates the user post table and rebuilds the dependent views.
class ResourceGroupPostMigration(context: Context, db: SQLiteDatabase) {

    init {
        Table("resource_group").add(
            Column("latest_post_file_name", "").type(Type.TEXT)
        ).alter(db)

        // The select also names has_searched and the columns added by
        // ResourceGroupColumnsMigration, so those migrations must have run on this database first;
        // latest_post_file_name is added just above.
        View("v_joined_group").select(
            "jg.uid,jg.group_id,jg.join_status,jg.join_time," +
                    "g.group_name,g.group_icon,g.member_count,g.desc," +
                    "g.is_open,g.category,g.is_unread,g.tag_url,g.file_cnt,g.has_searched,g.latest_post_file_name"
        ).from(
            "user_joined_group AS jg " +
                    "LEFT JOIN resource_group AS g ON jg.group_id = g.group_id"
        ).drop(db).create(db)

        // post_views and like_number are added before v_user_group_post is rebuilt, because
        // viewSQL selects both.
        Table("resource_group_post").add(
            Column("post_views", "0").type(Type.INTEGER)
        ).alter(db)

        Table("resource_group_post").add(
            Column("like_number", "0").type(Type.INTEGER)
        ).alter(db)

        // The table is dropped and recreated, so any rows already in user_group_post are lost. The
        // primary key over uid, post_id and group_id allows one is_liked row per user, post and
        // group.
        Table("user_group_post").column(
            Column("uid").type(Type.TEXT).constraint(NotNull())
        ).column(
            Column("post_id").type(Type.TEXT).constraint(NotNull())
        ).column(
            Column("group_id").type(Type.TEXT).constraint(NotNull())
        ).column(
            Column("is_liked").type(Type.BOOLEAN)
        ).constraint(
            PrimaryKey(
                false, "REPLACE", Column("uid").type(Type.TEXT).constraint(NotNull()),
                Column("post_id").type(Type.TEXT).constraint(NotNull()),
                Column("group_id").type(Type.TEXT).constraint(NotNull())
            )
        ).drop(db).create(db)

        val viewSQL = "rgp.post_id,rgp.uname,rgp.head_url,rgp.group_id," +
                "rgp.content,rgp.create_time,rgp.update_time,rgp.post_views,rgp.like_number,ugp.is_liked"
        // The LEFT JOIN keeps posts that have no user_group_post row, and for them is_liked is
        // null.
        View("v_user_group_post").select(
            viewSQL
        ).from(
            "resource_group_post AS rgp " +
                    "LEFT JOIN user_group_post AS ugp ON rgp.group_id = ugp.group_id AND rgp.post_id = ugp.post_id"
        ).drop(db).create(db)
    }
}
