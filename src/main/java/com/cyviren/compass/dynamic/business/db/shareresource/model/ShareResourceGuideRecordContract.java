/*
 * Defines share_resource_guide_record, holding a resource id, a guide type and an appeared date,
 * plus its content URI. The table declares no primary key, no NotNull constraint and no upper-case
 * aliases, so nothing in this schema rejects duplicate rows or null values.
 */
package com.cyviren.compass.dynamic.business.db.shareresource.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface ShareResourceGuideRecordContract {
    Column shareResId = new Column("share_res_id").type(Type.BIGINT);
    Column guideType = new Column("guide_type").type(Type.INTEGER);
    Column appearedDate = new Column("appeared_date").type(Type.BIGINT);

    Table guideRecordTable = new Table("share_resource_guide_record")
            .column(shareResId)
            .column(guideType)
            .column(appearedDate);
    ShardUri guideRecordUri = new ShardUri("content://com.cyviren.compass.dynamic.business.db.shareresource/guiderecord");
}
