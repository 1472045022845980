/*
 * Declares user_joined_group, one row per user and group with a join status and time, plus a
 * content URI and aliases for its columns and table.
 */
package com.jaldevel.drive.resource.group.base.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface UserJoinedGroupContract {

    Column uidColumn = new Column("uid").type(Type.TEXT).constraint(new NotNull());

    Column groupIdColumn = new Column("group_id").type(Type.TEXT).constraint(new NotNull());

    /**
     * join_status and join_time carry no not null constraint, so either may be null; the status is
     * INTEGER and the time is BIGINT.
     */
    Column joinStatusColumn = new Column("join_status").type(Type.INTEGER);

    Column joinTimeColumn = new Column("join_time").type(Type.BIGINT);

    /**
     * The composite key on uid then group_id allows one row per user per group; inserting the same
     * pair again goes through the REPLACE option.
     */
    Table userJoinedGroupTable = new Table("user_joined_group")
            .column(uidColumn)
            .column(groupIdColumn)
            .column(joinStatusColumn)
            .column(joinTimeColumn)
            .constraint(new PrimaryKey(false, "REPLACE", uidColumn, groupIdColumn));

    ShardUri userJoinedGroupUri = new ShardUri("content://com.valnetec.drive.resource.group.base/user/group");

    // The names the repositories, mappers and models read these columns and tables by.
    Column UID = uidColumn;
    Column GROUP_ID = groupIdColumn;
    Column JOIN_STATUS = joinStatusColumn;
    Column JOIN_TIME = joinTimeColumn;
    Table TABLE = userJoinedGroupTable;
}
