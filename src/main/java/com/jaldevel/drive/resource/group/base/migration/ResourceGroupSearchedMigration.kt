/*
 * Runs its change in the constructor: it adds one column to resource_group, then rebuilds the
 * joined group view to include it.
 */
package com.jaldevel.drive.resource.group.base.migration

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.torsavio.kotlin.database.Column
import com.torsavio.kotlin.database.Table
import com.torsavio.kotlin.database.Type
import com.torsavio.kotlin.database.View

// Adds the searched flag column and rebuilds the joined group view.
class ResourceGroupSearchedMigration(context: Context, db: SQLiteDatabase) {

    init {
        Table("resource_group").add(
            Column("has_searched", "0").type(Type.INTEGER)
        ).alter(db)

        // The select keeps is_unread, tag_url and file_cnt from ResourceGroupColumnsMigration, so
        // that migration must run first. ResourceGroupPostMigration later rebuilds this view again
        // with one more column.
        View("v_joined_group").select(
            "jg.uid,jg.group_id,jg.join_status,jg.join_time," +
                    "g.group_name,g.group_icon,g.member_count,g.desc," +
                    "g.is_open,g.category,g.is_unread,g.tag_url,g.file_cnt,g.has_searched"
        ).from(
            "user_joined_group AS jg " +
                    "LEFT JOIN resource_group AS g ON jg.group_id = g.group_id"
        ).drop(db).create(db)
    }
}
