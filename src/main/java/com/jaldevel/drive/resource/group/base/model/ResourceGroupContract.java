/*
 * Declares the schema of the resource_group table. Each column is built with a type and any
 * constraints, then the columns are chained into the Table in a fixed order, and a content URI is
 * given for the table. Every field here is implicitly public static final, so each object is built
 * once, when the interface is first initialized, in the order written.
 */
package com.jaldevel.drive.resource.group.base.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface ResourceGroupContract {

    /**
     * group_id is the only key, declared on the column itself with the REPLACE option and also
     * marked not null; no other column in this table has a constraint, so the others may hold
     * null.
     */
    Column groupIdColumn = new Column("group_id")
            .type(Type.TEXT)
            .constraint(new PrimaryKey(false, "REPLACE"))
            .constraint(new NotNull());

    Column groupNameColumn = new Column("group_name").type(Type.TEXT);

    Column groupIconColumn = new Column("group_icon").type(Type.TEXT);

    /**
     * Only the integer columns pass a second string argument: "0" here and for the other counters
     * and flags, "1" for is_open.
     */
    Column memberCountColumn = new Column("member_count", "0").type(Type.INTEGER);

    Column descriptionColumn = new Column("desc").type(Type.TEXT);

    Column isOpenColumn = new Column("is_open", "1").type(Type.INTEGER);

    Column categoryColumn = new Column("category", "0").type(Type.INTEGER);

    Column isUnreadColumn = new Column("is_unread", "0").type(Type.INTEGER);

    Column tagUrlColumn = new Column("tag_url").type(Type.TEXT);

    Column fileCountColumn = new Column("file_cnt", "0").type(Type.INTEGER);

    Column hasSearchedColumn = new Column("has_searched", "0").type(Type.INTEGER);

    Column latestPostFileNameColumn = new Column("latest_post_file_name").type(Type.TEXT);

    Table resourceGroupTable = new Table("resource_group")
            .column(groupIdColumn)
            .column(groupNameColumn)
            .column(groupIconColumn)
            .column(memberCountColumn)
            .column(descriptionColumn)
            .column(isOpenColumn)
            .column(categoryColumn)
            .column(isUnreadColumn)
            .column(tagUrlColumn)
            .column(fileCountColumn)
            .column(hasSearchedColumn)
            .column(latestPostFileNameColumn);

    /**
     * The table is exposed at the group path under the shared authority; no upper-case alias is
     * declared for this URI.
     */
    ShardUri resourceGroupUri = new ShardUri("content://com.valnetec.drive.resource.group.base/group");

    // The names the repositories, mappers and models read these columns and tables by.
    Column GROUP_ID = groupIdColumn;
    Column GROUP_NAME = groupNameColumn;
    Column GROUP_ICON = groupIconColumn;
    Column MEMBER_COUNT = memberCountColumn;
    Column DESC = descriptionColumn;
    Column IS_OPEN = isOpenColumn;
    Column CATEGORY = categoryColumn;
    Column IS_UNREAD = isUnreadColumn;
    Column TAG_URL = tagUrlColumn;
    Column FILE_CNT = fileCountColumn;
    Column HAS_SEARCHED = hasSearchedColumn;
    Column LATEST_POST_FILE_NAME = latestPostFileNameColumn;
    Table TABLE = resourceGroupTable;
}
