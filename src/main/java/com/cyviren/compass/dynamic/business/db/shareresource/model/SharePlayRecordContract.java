/*
 * Describes the share_play_record table, which stores an fs_id, res_id, current position, duration
 * and record time for each record_id, and the content URI for it. The alias fields below reference
 * the same Column and Table objects as the lower-case ones, so either name reaches the same
 * schema.
 */
package com.cyviren.compass.dynamic.business.db.shareresource.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface SharePlayRecordContract {
    Column recordId = new Column("record_id","0").type(Type.BIGINT).constraint(new NotNull());
    Column fsId = new Column("fs_id","0").type(Type.BIGINT);
    Column resId = new Column("res_id","0").type(Type.BIGINT);
    Column curPosition = new Column("cur_position","0").type(Type.BIGINT);
    Column duration = new Column("duration","0").type(Type.BIGINT);
    Column recordTime = new Column("record_time","0").type(Type.BIGINT);

    Table playRecordTable = new Table("share_play_record")
            .column(recordId)
            .column(fsId)
            .column(resId)
            .column(curPosition)
            .column(duration)
            .column(recordTime)
            .constraint(new PrimaryKey(false,"REPLACE",recordId));
    ShardUri playRecordUri = new ShardUri("content://com.cyviren.compass.dynamic.business.db.shareresource/play_record");

    // The columns under the names the cursor mapper reads them by.
    Column RECORD_ID = recordId;
    /**
     * Only four of the six columns get an alias; fs_id and res_id are reachable only under their
     * lower-case names.
     */
    Column RECORD_TIME = recordTime;
    Column CUR_POSITION = curPosition;
    Column DURATION = duration;

    /** The same table under the name that the core share resource provider uses. */
    Table sharePlayRecordTable = playRecordTable;
}
