/*
 * Describes the share_resource table, with columns for a user name and head URL, a link, like
 * counts, type and kind, weight, category, product year, picture size and tag, plus its content
 * URI. The key spans id, kind and category_id, so one id can appear once for each kind and
 * category pair. The upper-case aliases and shareResourceTable reference the same objects as the
 * lower-case fields.
 */
package com.cyviren.compass.dynamic.business.db.shareresource.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface ShareResourceContract {
    Column id = new Column("id").type(Type.BIGINT).constraint(new NotNull());
    Column userHeadUrl = new Column("user_head_url").type(Type.TEXT);
    Column userName = new Column("user_name").type(Type.TEXT);
    Column link = new Column("link").type(Type.TEXT);
    Column likedCount = new Column("liked_count", "0").type(Type.INTEGER);
    Column liked = new Column("liked","0").type(Type.INTEGER);
    Column type = new Column("type").type(Type.INTEGER);
    Column shared = new Column("shared","0").type(Type.INTEGER);
    /**
     * kind and weight are the only columns given "1" rather than "0" as their second Column
     * argument.
     */
    Column kind = new Column("kind","1").type(Type.INTEGER);
    Column weight = new Column("weight","1").type(Type.INTEGER);
    Column localCtimeNano = new Column("local_ctime_nano","0").type(Type.BIGINT);
    /**
     * category_id is a key member, like kind, yet neither of them carries NotNull; only id does.
     */
    Column categoryId = new Column("category_id","0").type(Type.BIGINT);
    Column productYear = new Column("product_year").type(Type.TEXT);
    Column tvCnt = new Column("tv_cnt","0").type(Type.INTEGER);
    Column picSizeWidth = new Column("pic_size_width","0").type(Type.INTEGER);
    Column picSizeHeight = new Column("pic_size_height","0").type(Type.INTEGER);
    Column tag = new Column("tag").type(Type.TEXT);

    Table resourceTable = new Table("share_resource")
            .column(id)
            .column(userHeadUrl)
            .column(userName)
            .column(link)
            .column(likedCount)
            .column(liked)
            .column(type)
            .column(shared)
            .column(kind)
            .column(weight)
            .column(localCtimeNano)
            .column(categoryId)
            .column(productYear)
            .column(tvCnt)
            .column(picSizeWidth)
            .column(picSizeHeight)
            .column(tag)
            .constraint(new PrimaryKey(false,"REPLACE", id,kind,categoryId));
    ShardUri resourceUri = new ShardUri("content://com.cyviren.compass.dynamic.business.db.shareresource/resources");

    /** The same columns under the names that ShareResourceDataItem reads and writes. */
    Column ID = id;
    Column USER_HEAD_URL = userHeadUrl;
    Column USER_NAME = userName;
    Column LINK = link;
    Column LIKED_COUNT = likedCount;
    Column LIKED = liked;
    Column TYPE = type;
    Column SHARED = shared;
    Column KIND = kind;
    Column WEIGHT = weight;
    Column LOCAL_CTIME_NANO = localCtimeNano;
    Column CATEGORY_ID = categoryId;
    Column PRODUCT_YEAR = productYear;
    Column TV_CNT = tvCnt;
    Column PIC_SIZE_WIDTH = picSizeWidth;
    Column PIC_SIZE_HEIGHT = picSizeHeight;
    /**
     * All 17 table columns have an alias, ending with this one.
     */
    Column TAG = tag;

    /** The same table under the name that the core share resource provider uses. */
    Table shareResourceTable = resourceTable;
}
