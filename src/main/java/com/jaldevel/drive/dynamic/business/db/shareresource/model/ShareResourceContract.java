/*
 * Declares the share_resource table of sixteen columns, its composite primary key and the
 * resourcesUri content URI. The Table value reads the Column fields when the interface
 * initialises, so they must stay declared before it.
 */
package com.jaldevel.drive.dynamic.business.db.shareresource.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface ShareResourceContract {

    /**
     * id is not-null but is not the key on its own; the composite key below also uses kind and
     * category_id.
     */
    Column id = new Column("id").type(Type.BIGINT).constraint(new NotNull());

    Column userHeadUrl = new Column("user_head_url").type(Type.TEXT);

    Column userName = new Column("user_name").type(Type.TEXT);

    Column link = new Column("link").type(Type.TEXT);

    Column likedCount = new Column("liked_count", "0").type(Type.INTEGER);

    Column liked = new Column("liked", "0").type(Type.INTEGER);

    /**
     * type is the only integer column here without a second constructor argument, unlike kind and
     * weight, which get "1", and the rest, which get "0".
     */
    Column type = new Column("type").type(Type.INTEGER);

    Column shared = new Column("shared", "0").type(Type.INTEGER);

    Column kind = new Column("kind", "1").type(Type.INTEGER);

    Column weight = new Column("weight", "1").type(Type.INTEGER);

    Column localCtimeNano = new Column("local_ctime_nano", "0").type(Type.BIGINT);

    Column categoryId = new Column("category_id", "0").type(Type.BIGINT);

    Column productYear = new Column("product_year").type(Type.TEXT);

    Column tvCnt = new Column("tv_cnt", "0").type(Type.INTEGER);

    // 图片的长宽
    Column picSizeWidth = new Column("pic_size_width", "0").type(Type.INTEGER);

    Column picSizeHeight = new Column("pic_size_height", "0").type(Type.INTEGER);

    /**
     * The key spans id, kind and category_id, so one id may appear once for each kind and category
     * pair, and only a row matching all three is replaced.
     */
    Table shareResourceTable = new Table("share_resource")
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
            .constraint(new PrimaryKey(false, "REPLACE", id, kind, categoryId));

    ShardUri resourcesUri = new ShardUri(
            "content://com.valnetec.drive.dynamic.business.db.shareresource/resources");

}
