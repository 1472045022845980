/*
 * Defines the share_resource_category table of id, name, order and local creation time, plus its
 * content URI and upper-case aliases that reference the same objects.
 */
package com.cyviren.compass.dynamic.business.db.shareresource.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface ShareResourceCategoryContract {
    Column id = new Column("id").type(Type.BIGINT).constraint(new NotNull());
    Column categoryName = new Column("category_name").type(Type.TEXT);
    Column categoryOrder = new Column("category_order", "0").type(Type.INTEGER);
    Column localCtimeNano = new Column("local_ctime_nano", "0").type(Type.BIGINT);

    Table categoryTable = new Table("share_resource_category")
            .column(id)
            .column(categoryName)
            .column(categoryOrder)
            .column(localCtimeNano)
            .constraint(new PrimaryKey(false,"REPLACE",id));
    ShardUri categoryUri = new ShardUri("content://com.cyviren.compass.dynamic.business.db.shareresource/category");

    /** The same columns under the names that ShareResourceCategory writes. */
    Column ID = id;
    Column CATEGORY_NAME = categoryName;
    Column CATEGORY_ORDER = categoryOrder;
    Column LOCAL_CTIME_NANO = localCtimeNano;

    /** The same table under the name that the core share resource provider uses. */
    Table shareResourceCategoryTable = categoryTable;
}
