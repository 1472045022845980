/*
 * Declares the share_resource_category table with an id, a name, an order value and a creation
 * time column, plus the categoryUri content URI for it.
 */
package com.jaldevel.drive.dynamic.business.db.shareresource.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

/**
 * 分享资源分类
 */
public interface ShareResourceCategoryContract {
    Column id = new Column("id").type(Type.BIGINT).constraint(new NotNull());
    Column categoryName = new Column("category_name").type(Type.TEXT);
    Column categoryOrder = new Column("category_order", "0").type(Type.INTEGER);
    Column localCtimeNano = new Column("local_ctime_nano", "0").type(Type.BIGINT);

    /**
     * Only id forms the key, so storing a category whose id is already present replaces the old
     * row under the REPLACE action.
     */
    Table shareResourceCategoryTable = new Table("share_resource_category")
            .column(id)
            .column(categoryName)
            .column(categoryOrder)
            .column(localCtimeNano)
            .constraint(new PrimaryKey(false, "REPLACE", id));

    ShardUri categoryUri = new ShardUri(
            "content://com.valnetec.drive.dynamic.business.db.shareresource/category");
}
