/*
 * Declares the share_youtube_info table, which holds a category id and three text fields for each
 * id, and the youtubeUri content URI that addresses it.
 */
package com.jaldevel.drive.dynamic.business.db.shareresource.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface ShareYoutubeInfoContract {
    /**
     * Only id is not-null, and it is also the sole key below.
     */
    Column id = new Column("id").type(Type.BIGINT).constraint(new NotNull());
    Column youtubeCategoryId = new Column("youtube_category_id", "0").type(Type.BIGINT);
    Column channelId = new Column("channel_id").type(Type.TEXT);
    Column originResId = new Column("origin_res_id").type(Type.TEXT);
    Column shortsStatus = new Column("shorts_status").type(Type.TEXT);

    /**
     * With the REPLACE action, writing info for an id already stored replaces that row as a whole
     * rather than merging fields.
     */
    Table youtubeInfoTable = new Table("share_youtube_info")
            .column(id)
            .column(youtubeCategoryId)
            .column(channelId)
            .column(originResId)
            .column(shortsStatus)
            .constraint(new PrimaryKey(false, "REPLACE", id));

    ShardUri youtubeUri = new ShardUri(
            "content://com.valnetec.drive.dynamic.business.db.shareresource/youtube");
}
