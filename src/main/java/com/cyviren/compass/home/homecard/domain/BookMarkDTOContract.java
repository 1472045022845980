/*
 * Declares the bookmark table as shared Column and Table constants, created by the helper and
 * reached by the provider through the book_mark path. The upper-case names alias the same Column
 * objects.
 */
package com.cyviren.compass.home.homecard.domain;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface BookMarkDTOContract {
    /**
     * Same integer primary key with REPLACE as the activity record id.
     */
    Column id = new Column("id").type(Type.INTEGER)
                .constraint(new PrimaryKey(true, "REPLACE")).constraint(new NotNull());

    Column iconUrl =
                new Column("icon_url").type(Type.TEXT).constraint(new NotNull());

    Column name =
                new Column("name").type(Type.TEXT).constraint(new NotNull());

    Column content =
                new Column("content").type(Type.TEXT).constraint(new NotNull());

    Column addTime =
                new Column("add_time").type(Type.BIGINT).constraint(new NotNull());

    /**
     * is_default is the only column here given a default, "0"; every other column is NOT NULL with
     * no default declared.
     */
    Column isDefault =
                new Column("is_default", "0").type(Type.INTEGER).constraint(new NotNull());

    Table bookMarkTable =
                new Table("book_mark_d_t_o").column(id).column(iconUrl).column(name).column(content)
                            .column(addTime).column(isDefault);

    ShardUri bookMarkUri =
                new ShardUri("content://com.cyviren.compass.home.homecard/book_mark");

    /** The names the bookmark helpers use for the same columns. */
    Column ID = id;

    Column CONTENT = content;

    Column ADD_TIME = addTime;
}
