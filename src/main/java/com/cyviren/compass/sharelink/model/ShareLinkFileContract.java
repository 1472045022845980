/*
 * Defines the share_link_file table, which pairs file system ids with share ids, and the URIs for
 * the file rows and for the share link of one file. The primary key spans both columns with
 * REPLACE. One fs_id can therefore appear with many share ids, and writing the same pair again
 * replaces the row instead of adding a second one.
 */
package com.cyviren.compass.sharelink.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface ShareLinkFileContract {

    Column FS_ID = new Column( "fs_id")
            .type(Type.BIGINT)
            .constraint(new NotNull());

    Column SHARE_ID = new Column( "share_id")
            .type(Type.BIGINT)
            .constraint(new NotNull());

    Table shareLinkFileTable = new Table( "share_link_file")
            .column(FS_ID)
            .column(SHARE_ID)
            .constraint(new PrimaryKey(
                    false,
                    "REPLACE",
                    FS_ID,
                    SHARE_ID));

    ShardUri filesUri = new ShardUri(
            "content://com.cyviren.compass.sharelink/files");

    /**
     * The # segment marks the part of the path that changes from file to file.
     */
    ShardUri fileShareLinkUri = new ShardUri(
            "content://com.cyviren.compass.sharelink/files/#/sharelink");

    /** The same table under the name that the core share link provider uses. */
    Table TABLE = shareLinkFileTable;
}
