package com.cyviren.compass.dynamic.business.db.shareresource.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

/**
 * Link table between share resources and fs_id values. Both columns are required.
 */
public interface ShareResourceFileContract {
    Column shareResId = new Column("share_res_id").type(Type.BIGINT).constraint(new NotNull());
    Column fsId = new Column("fs_id").type(Type.BIGINT).constraint(new NotNull());
    Table resourceFileTable = new Table("share_resource_file")
            .column(shareResId)
            .column(fsId)
            .constraint(new PrimaryKey(false,"REPLACE",shareResId, fsId));
    ShardUri resourceFileUri = new ShardUri("content://com.cyviren.compass.dynamic.business.db.shareresource/resourcefile");

    /** The same columns under the names that ShareResourceDataItem reads and writes. */
    Column SHARE_RES_ID = shareResId;
    Column FS_ID = fsId;

    /** The same table under the name that the core share resource provider uses. */
    Table shareResourceFileTable = resourceFileTable;
}
