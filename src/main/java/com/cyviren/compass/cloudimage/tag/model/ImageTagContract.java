/*
 * Defines the image_tag table, which pairs a file's fs_id with a tag_id, plus content URIs for the
 * tag list and for tag media.
 */
package com.cyviren.compass.cloudimage.tag.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface ImageTagContract {

    Column fsIdColumn = new Column("fs_id").type(Type.BIGINT).constraint(new NotNull());
    Column tagIdColumn = new Column("tag_id").type(Type.INTEGER).constraint(new NotNull());

    // The same columns under the names the repository queries use
    Column FS_ID = fsIdColumn;
    Column TAG_ID = tagIdColumn;

    /**
     * The primary key spans both columns, so one file can carry many tags and one tag many files,
     * while any given fs_id and tag_id pair occurs only once.
     */
    Table imageTagTable = new Table("image_tag")
            .column(fsIdColumn)
            .column(tagIdColumn)
            .constraint(new PrimaryKey(false, "REPLACE", fsIdColumn, tagIdColumn));

    // Uris for ContentProvider
    ShardUri tagsUri = new ShardUri("content://com.cyviren.compass.cloudimage/tags");
    ShardUri tagMediaUri = new ShardUri("content://com.cyviren.compass.cloudimage/tag/media");
}
