/*
 * Defines the local share_link table schema and the content URI it is served under, using the
 * column and table builders from the database library. Each row describes one share link and is
 * keyed by a non-null integer id whose primary key constraint is given the REPLACE option. Both
 * text columns, typical_path and short_link, are non-null and get no second argument. Every
 * numeric column is given "0" as a second argument. Callers must therefore always supply a path
 * and a short link.
 */
package com.cyviren.compass.sharelink.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface ShareLinkContract {

    Column ID = new Column("id")
            .type(Type.INTEGER)
            .constraint(new PrimaryKey(false, "REPLACE"))
            .constraint(new NotNull());

    Column TYPICAL_PATH = new Column("typical_path")
            .type(Type.TEXT)
            .constraint(new NotNull());

    Column TYPICAL_CATEGORY = new Column("typical_category", "0")
            .type(Type.INTEGER)
            .constraint(new NotNull());

    Column EXPIRED_TIME_SECOND = new Column("expired_time_second", "0")
            .type(Type.BIGINT)
            .constraint(new NotNull());

    Column C_TIME = new Column("c_time", "0")
            .type(Type.BIGINT)
            .constraint(new NotNull());

    Column SHORT_LINK = new Column("short_link")
            .type(Type.TEXT)
            .constraint(new NotNull());

    Column STATUS = new Column("status", "0")
            .type(Type.INTEGER)
            .constraint(new NotNull());

    Column FILE_COUNT = new Column("file_count", "0")
            .type(Type.INTEGER)
            .constraint(new NotNull());

    Column EXPIRED_TYPE = new Column("expired_type", "0")
            .type(Type.INTEGER)
            .constraint(new NotNull());

    Column PUBLIC = new Column("public", "0")
            .type(Type.INTEGER)
            .constraint(new NotNull());

    /**
     * Only the columns chained here become part of the table, so a new column constant must also
     * be appended to this chain.
     */
    Table shareLinkTable = new Table("share_link")
            .column(ID)
            .column(TYPICAL_PATH)
            .column(TYPICAL_CATEGORY)
            .column(EXPIRED_TIME_SECOND)
            .column(C_TIME)
            .column(SHORT_LINK)
            .column(STATUS)
            .column(FILE_COUNT)
            .column(EXPIRED_TYPE)
            .column(PUBLIC);

    /**
     * Base URI for share link rows; the file and notice contracts use paths under the same
     * authority.
     */
    ShardUri shareLinkUri = new ShardUri( "content://com.cyviren.compass.sharelink");

    /** The same table under the name that the core share link provider uses. */
    Table TABLE = shareLinkTable;
}
