package com.cyviren.compass.sharelink.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

/**
 * Schema and content URI for the local share link table.
 */
public interface ShareLinkContract {

    /**
     * The primary key uses the REPLACE conflict mode, so inserting an existing id overwrites that
     * row instead of failing.
     */
    Column idColumn = new Column("id")
            .type(Type.INTEGER)
            .constraint(new PrimaryKey(false, "REPLACE"))
            .constraint(new NotNull());

    Column typicalPathColumn = new Column("typical_path")
            .type(Type.TEXT)
            .constraint(new NotNull());

    /**
     * Columns declared with "0" get that default when an insert leaves them out. typical_path and
     * short_link have no default and are NOT NULL, so every insert must supply them.
     */
    Column typicalCategoryColumn = new Column("typical_category", "0")
            .type(Type.INTEGER)
            .constraint(new NotNull());

    Column expiredTimeSecondColumn = new Column("expired_time_second", "0")
            .type(Type.BIGINT)
            .constraint(new NotNull());

    Column cTimeColumn = new Column("c_time", "0")
            .type(Type.BIGINT)
            .constraint(new NotNull());

    Column shortLinkColumn = new Column("short_link")
            .type(Type.TEXT)
            .constraint(new NotNull());

    Column statusColumn = new Column("status", "0")
            .type(Type.INTEGER)
            .constraint(new NotNull());

    Column fileCountColumn = new Column("file_count", "0")
            .type(Type.INTEGER)
            .constraint(new NotNull());

    Column expiredTypeColumn = new Column("expired_type", "0")
            .type(Type.INTEGER)
            .constraint(new NotNull());

    Column publicColumn = new Column("public", "0")
            .type(Type.INTEGER)
            .constraint(new NotNull());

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

    ShardUri shareLinkUri = new ShardUri( "content://com.cyviren.compass.sharelink");
}
