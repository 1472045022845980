/*
 * Declares user_group_post, which links a uid to a post within a group together with a like flag,
 * plus its content URI and upper-case aliases.
 */
package com.jaldevel.drive.resource.group.base.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface UserGroupPostContract {

    Column uidColumn = new Column("uid").type(Type.TEXT).constraint(new NotNull());

    Column postIdColumn = new Column("post_id").type(Type.TEXT).constraint(new NotNull());

    Column groupIdColumn = new Column("group_id").type(Type.TEXT).constraint(new NotNull());

    /**
     * is_liked is the only column without not null, so a row may exist with no like value set.
     */
    Column isLikedColumn = new Column("is_liked").type(Type.BOOLEAN);

    /**
     * The key spans uid, post_id and group_id in that order; REPLACE applies only when all three
     * repeat, and the group_id and post_id pair matches the key of resource_group_post.
     */
    Table userGroupPostTable = new Table("user_group_post")
            .column(uidColumn)
            .column(postIdColumn)
            .column(groupIdColumn)
            .column(isLikedColumn)
            .constraint(new PrimaryKey(false, "REPLACE", uidColumn, postIdColumn, groupIdColumn));

    ShardUri userGroupPostUri = new ShardUri("content://com.valnetec.drive.resource.group.base/user/group/post");

    // The names the repositories, mappers and models read these columns and tables by.
    Column UID = uidColumn;
    Column POST_ID = postIdColumn;
    Column GROUP_ID = groupIdColumn;
    Column IS_LIKED = isLikedColumn;
    Table TABLE = userGroupPostTable;
    ShardUri URI = userGroupPostUri;
}
