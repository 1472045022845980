/*
 * Schema for activity record rows: four NOT NULL columns, the table that lists them in order, and
 * the content URI for the sharded provider.
 */
package com.jaldevel.drive.home.homecard.domain;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface ActivityRecordDTOContract {

    /**
     * Integer primary key with REPLACE as its conflict rule; the true flag is passed to PrimaryKey
     * as given.
     */
    Column idColumn = new Column("id")
            .type(Type.INTEGER)
            .constraint(new PrimaryKey(true, "REPLACE"))
            .constraint(new NotNull());

    Column activityIdColumn = new Column("activity_id")
            .type(Type.BIGINT)
            .constraint(new NotNull());

    /**
     * Built with "0" as a second Column argument, alongside NotNull.
     */
    Column showTimesColumn = new Column("show_times", "0")
            .type(Type.INTEGER)
            .constraint(new NotNull());

    Column typeColumn = new Column("type")
            .type(Type.INTEGER)
            .constraint(new NotNull());

    Table table = new Table("activity_record_d_t_o")
            .column(idColumn)
            .column(activityIdColumn)
            .column(showTimesColumn)
            .column(typeColumn);

    ShardUri uri = new ShardUri("content://com.valnetec.drive.home.homecard/activity_record");
}
