/*
 * Schema for home card rows: a text id, the card type, a closed flag and a close time, plus the
 * table and its content URI.
 */
package com.jaldevel.drive.home.homecard.domain;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface HomeCardDTOContract {
    /**
     * Text primary key with REPLACE as its conflict rule.
     */
    Column idColumn = new Column("id")
            .type(Type.TEXT)
            .constraint(new PrimaryKey(false, "REPLACE"))
            .constraint(new NotNull());
    Column typeColumn = new Column("type")
            .type(Type.INTEGER)
            .constraint(new NotNull());
    Column isCloseColumn = new Column("is_close")
            .type(Type.BOOLEAN)
            .constraint(new NotNull());
    /**
     * The only column here without NotNull, so a row may leave the close time empty.
     */
    Column closeTimeMillisColumn = new Column("close_time_millis")
            .type(Type.BIGINT);

    Table table = new Table("home_card_d_t_o")
            .column(idColumn)
            .column(typeColumn)
            .column(isCloseColumn)
            .column(closeTimeMillisColumn);

    ShardUri uri = new ShardUri("content://com.valnetec.drive.home.homecard");
}
