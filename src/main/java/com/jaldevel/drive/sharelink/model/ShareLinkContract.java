/*
 * Describes the local share_link table with the database helper's Column and Table builders, plus
 * the content URI for reaching it. Each column is a constant, and shareLinkTable chains them
 * together, so a new column must be declared and also added to that chain. Every column is NOT
 * NULL, and seven of the ten have the default "0"; id, typical_path and short_link have none, so
 * inserts must supply them.
 */
package com.jaldevel.drive.sharelink.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

/**
 * 已创建的分享链接表
 */
public interface ShareLinkContract {

    /**
     * Integer primary key declared with the "REPLACE" conflict option; under SQLite's REPLACE
     * rule, inserting a row with an existing id removes the old row instead of failing.
     */
    Column idColumn = new Column("id")
            .type(Type.INTEGER)
            .constraint(new PrimaryKey(false, "REPLACE"))
            .constraint(new NotNull());

    //分享路径
    Column typicalPathColumn = new Column("typical_path").type(Type.TEXT)
            .constraint(new NotNull());

    //分享类型
    Column typicalCategoryColumn = new Column("typical_category", "0").type(Type.INTEGER)
            .constraint(new NotNull());

    //分享过期时间
    Column expiredTimeSecondColumn = new Column("expired_time_second", "0").type(Type.BIGINT)
            .constraint(new NotNull());

    //分享创建时间
    Column cTimeColumn = new Column("c_time", "0").type(Type.BIGINT)
            .constraint(new NotNull());

    //短链接
    Column shortLinkColumn = new Column("short_link").type(Type.TEXT)
            .constraint(new NotNull());

    //分享状态
    Column statusColumn = new Column("status", "0").type(Type.INTEGER)
            .constraint(new NotNull());

    //分享的文件数量
    Column fileCountColumn = new Column("file_count", "0").type(Type.INTEGER)
            .constraint(new NotNull());

    //过期类型
    Column expiredTypeColumn = new Column("expired_type", "0").type(Type.INTEGER)
            .constraint(new NotNull());

    //是否公开
    Column publicColumn = new Column("public", "0").type(Type.INTEGER)
            .constraint(new NotNull());

    /**
     * Registers the columns declared above; a column left out of this chain is not part of the
     * table.
     */
    Table shareLinkTable = new Table("share_link")
            .column(idColumn)
            .column(typicalPathColumn)
            .column(typicalCategoryColumn)
            .column(expiredTimeSecondColumn)
            .column(cTimeColumn)
            .column(shortLinkColumn)
            .column(statusColumn)
            .column(fileCountColumn)
            .column(expiredTypeColumn)
            .column(publicColumn);

    ShardUri shareLinkUri = new ShardUri("content://com.valnetec.drive.sharelink");
}
