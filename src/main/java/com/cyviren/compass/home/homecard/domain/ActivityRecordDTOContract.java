/*
 * Declares the activity record table as shared Column and Table constants, which the helper uses
 * to create it and the provider uses for the activity_record path.
 */
package com.cyviren.compass.home.homecard.domain;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface ActivityRecordDTOContract {
    /**
     * Integer id, declared as primary key with the REPLACE conflict option and NOT NULL.
     */
    Column id = new Column("id").type(Type.INTEGER)
                .constraint(new PrimaryKey(true, "REPLACE")).constraint(new NotNull());

    Column activityId =
                new Column("activity_id").type(Type.BIGINT).constraint(new NotNull());

    Column showTimes =
                new Column("show_times", "0").type(Type.INTEGER).constraint(new NotNull());

    Column type =
                new Column("type").type(Type.INTEGER).constraint(new NotNull());

    Table activityRecordTable =
                new Table("activity_record_d_t_o").column(id).column(activityId).column(showTimes)
                            .column(type);

    /**
     * Initializing this constant calls createShardUri, so the activity_record shard URI is
     * constructed once when the interface is initialized; the object itself is not kept.
     */
    boolean shardUriCreated = createShardUri();

    // Creates the shard URI while the contract is initialized.
    static boolean createShardUri() {
        new ShardUri("content://com.cyviren.compass.home.homecard/activity_record");
        return true;
    }

    /** The same table under the name that the core home card provider uses. */
    Table TABLE = activityRecordTable;
}
