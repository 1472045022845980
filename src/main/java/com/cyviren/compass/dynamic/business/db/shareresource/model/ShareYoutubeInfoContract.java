/*
 * Defines share_youtube_info, which keys rows by id and stores a category id, a channel id, an
 * origin resource id and a shorts status, plus its content URI. The upper-case aliases reference
 * the same Column objects as the lower-case fields.
 */
package com.cyviren.compass.dynamic.business.db.shareresource.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface ShareYoutubeInfoContract {
    Column id = new Column("id").type(Type.BIGINT).constraint(new NotNull());
    Column youtubeCategoryId = new Column("youtube_category_id","0").type(Type.BIGINT);
    Column channelId = new Column("channel_id").type(Type.TEXT);
    /**
     * origin_res_id is TEXT, while id and youtube_category_id are BIGINT.
     */
    Column originResId = new Column("origin_res_id").type(Type.TEXT);
    Column shortsStatus = new Column("shorts_status").type(Type.TEXT);

    Table youtubeInfoTable = new Table("share_youtube_info")
            .column(id)
            .column(youtubeCategoryId)
            .column(channelId)
            .column(originResId)
            .column(shortsStatus)
            .constraint(new PrimaryKey(false,"REPLACE",id));
    ShardUri youtubeUri = new ShardUri("content://com.cyviren.compass.dynamic.business.db.shareresource/youtube");

    /** The same columns under the names that ShareResourceDataItem reads and writes. */
    Column ID = id;
    Column YOUTUBE_CATEGORY_ID = youtubeCategoryId;
    Column CHANNEL_ID = channelId;
    Column ORIGIN_RES_ID = originResId;
    Column SHORTS_STATUS = shortsStatus;
}
