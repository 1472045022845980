/*
 * Declares the share_play_record table of six numeric columns keyed by record_id, builds the table
 * value from them, and gives the playRecordUri content URI that addresses it.
 */
package com.jaldevel.drive.dynamic.business.db.shareresource.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface SharePlayRecordContract {

    Column recordId = new Column("record_id", "0").type(Type.BIGINT).constraint(new NotNull());

    Column fsId = new Column("fs_id", "0").type(Type.BIGINT);

    Column resId = new Column("res_id", "0").type(Type.BIGINT);

    Column curPosition = new Column("cur_position", "0").type(Type.BIGINT);

    Column duration = new Column("duration", "0").type(Type.BIGINT);

    Column recordTime = new Column("record_time", "0").type(Type.BIGINT);

    /**
     * Here the primary key is a table-level constraint on record_id. With REPLACE, saving another
     * row for the same record_id replaces the earlier one instead of adding a second.
     */
    Table sharePlayRecordTable = new Table("share_play_record")
            .column(recordId)
            .column(fsId)
            .column(resId)
            .column(curPosition)
            .column(duration)
            .column(recordTime)
            .constraint(new PrimaryKey(false, "REPLACE", recordId));

    ShardUri playRecordUri = new ShardUri(
            "content://com.valnetec.drive.dynamic.business.db.shareresource/play_record");

}
