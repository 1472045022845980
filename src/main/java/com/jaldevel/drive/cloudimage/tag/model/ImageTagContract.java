/*
 * Defines the image_tag table, which links an fs_id (BIGINT) to a tag_id (INTEGER), along with two
 * content URIs for reading tags and tagged media.
 */
package com.jaldevel.drive.cloudimage.tag.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface ImageTagContract {

    Column fsId = new Column("fs_id").type(Type.BIGINT).constraint(new NotNull());

    Column tagId = new Column("tag_id").type(Type.INTEGER).constraint(new NotNull());

    /**
     * The primary key spans both columns, so a given pair appears at most once while one fs_id can
     * hold many tags; tag_id uses the same column name as the config table.
     */
    Table imageTagTable = new Table("image_tag")
            .column(fsId)
            .column(tagId)
            .constraint(new PrimaryKey(false, "REPLACE", fsId, tagId));

    /**
     * 所有的标签
     */
    ShardUri tagsUri = new ShardUri("content://com.valnetec.drive.cloudimage/tags");

    /**
     * 需要通过标签筛选的原始数据
     */
    ShardUri tagMediaUri = new ShardUri("content://com.valnetec.drive.cloudimage/tag/media");
}
