/*
 * Declares the resource_group_post table: nine columns, each marked not null, are chained into the
 * Table in order, and a content URI is given. The upper-case aliases at the end refer to the same
 * Column, Table and ShardUri objects, so nothing is built twice.
 */
package com.jaldevel.drive.resource.group.base.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface ResourceGroupPostContract {

    /**
     * post_id is not a key by itself; the table-level key below pairs it with group_id.
     */
    Column postIdColumn = new Column("post_id").type(Type.TEXT).constraint(new NotNull());

    Column postUnameColumn = new Column("uname").type(Type.TEXT).constraint(new NotNull());

    Column postHeadUrlColumn = new Column("head_url").type(Type.TEXT).constraint(new NotNull());

    Column postGroupIdColumn = new Column("group_id").type(Type.TEXT).constraint(new NotNull());

    Column postContentColumn = new Column("content").type(Type.TEXT).constraint(new NotNull());

    /**
     * The four numeric columns use BIGINT, where resource_group uses INTEGER.
     */
    Column postCreateTimeColumn = new Column("create_time").type(Type.BIGINT).constraint(new NotNull());

    Column postUpdateTimeColumn = new Column("update_time").type(Type.BIGINT).constraint(new NotNull());

    Column postViewsColumn = new Column("post_views").type(Type.BIGINT).constraint(new NotNull());

    Column postLikeNumberColumn = new Column("like_number").type(Type.BIGINT).constraint(new NotNull());

    /**
     * The primary key is declared on the table rather than on a column and spans group_id then
     * post_id, so one post_id may appear once per group; a repeated pair goes through the REPLACE
     * option.
     */
    Table resourceGroupPostTable = new Table("resource_group_post")
            .column(postIdColumn)
            .column(postUnameColumn)
            .column(postHeadUrlColumn)
            .column(postGroupIdColumn)
            .column(postContentColumn)
            .column(postCreateTimeColumn)
            .column(postUpdateTimeColumn)
            .column(postViewsColumn)
            .column(postLikeNumberColumn)
            .constraint(new PrimaryKey(false, "REPLACE", postGroupIdColumn, postIdColumn));

    ShardUri resourceGroupPostUri = new ShardUri("content://com.valnetec.drive.resource.group.base/group/post");

    // The names the repositories, mappers and models read these columns and tables by.
    Column POST_ID = postIdColumn;
    Column UNAME = postUnameColumn;
    Column HEAD_URL = postHeadUrlColumn;
    Column GROUP_ID = postGroupIdColumn;
    Column CONTENT = postContentColumn;
    Column CREATE_TIME = postCreateTimeColumn;
    Column UPDATE_TIME = postUpdateTimeColumn;
    Column POST_VIEWS = postViewsColumn;
    Column LIKE_NUMBER = postLikeNumberColumn;
    Table TABLE = resourceGroupPostTable;
    /**
     * This contract, unlike ResourceGroupContract, exposes its URI under an alias.
     */
    ShardUri URI = resourceGroupPostUri;
}
