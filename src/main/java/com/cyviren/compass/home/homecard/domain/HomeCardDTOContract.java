/*
 * Declares the home card table as shared Column and Table constants. Its URI is the bare
 * authority, which the provider maps to this table.
 */
package com.cyviren.compass.home.homecard.domain;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface HomeCardDTOContract {
    /**
     * Text id used as primary key with the REPLACE conflict option, unlike the integer ids of the
     * other contracts.
     */
    Column id = new Column("id").type(Type.TEXT)
                .constraint(new PrimaryKey(false, "REPLACE")).constraint(new NotNull());

    Column type =
                new Column("type").type(Type.INTEGER).constraint(new NotNull());

    Column isClose =
                new Column("is_close").type(Type.BOOLEAN).constraint(new NotNull());

    /**
     * close_time_millis is the only nullable column here, so rows may omit it.
     */
    Column closeTimeMillis =
                new Column("close_time_millis").type(Type.BIGINT);

    Table homeCardTable =
                new Table("home_card_d_t_o").column(id).column(type).column(isClose)
                            .column(closeTimeMillis);

    ShardUri homeCardUri =
                new ShardUri("content://com.cyviren.compass.home.homecard");

    /** The names the home card jobs and filters use for the same columns and table. */
    Column ID = id;

    Column TYPE = type;

    Column IS_CLOSE = isClose;

    Column CLOSE_TIME_MILLIS = closeTimeMillis;

    Table TABLE = homeCardTable;
}
