/*
 * Applies a schema change to the local SQLite database entirely in its constructor, so creating
 * the object is what runs it.
 */
package com.jaldevel.drive.resource.group.base.migration

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.torsavio.kotlin.database.Column
import com.torsavio.kotlin.database.Table
import com.torsavio.kotlin.database.Type
import com.torsavio.kotlin.database.View

// Adds the unread, tag url and file count columns and rebuilds the joined group view.
class ResourceGroupColumnsMigration(context: Context, db: SQLiteDatabase) {

    init {
        // There are three separate alters, each adding one column to resource_group.
        Table("resource_group").add(
            Column("is_unread", "0").type(Type.INTEGER)
        ).alter(db)

        Table("resource_group").add(
            Column("tag_url", "").type(Type.TEXT)
        ).alter(db)

        Table("resource_group").add(
            Column("file_cnt", "0").type(Type.INTEGER)
        ).alter(db)

        // This step comes last because the select names g.is_unread, g.tag_url and g.file_cnt. The
        // view is dropped and recreated because its column list is fixed when it is created.
        View("v_joined_group").select(
            "jg.uid,jg.group_id,jg.join_status,jg.join_time," +
                    "g.group_name,g.group_icon,g.member_count,g.desc," +
                    "g.is_open,g.category,g.is_unread,g.tag_url,g.file_cnt"
        ).from(
            "user_joined_group AS jg " +
                    "LEFT JOIN resource_group AS g ON jg.group_id = g.group_id"
        ).drop(db).create(db)
    }
}
