/*
 * Links shared files to shares in the share_link_file table. Each row pairs a file id with a share
 * id, both BIGINT and NOT NULL.
 */
package com.jaldevel.drive.sharelink.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

/**
 * 分享文件FIDS表
 */
public interface ShareLinkFileContract {
    //文件id
    Column fsIdColumn = new Column("fs_id").type(Type.BIGINT)
            .constraint(new NotNull());
    //分享id
    Column shareIdColumn = new Column("share_id").type(Type.BIGINT)
            .constraint(new NotNull());
    /**
     * The composite key on fs_id and share_id lets one file appear in several shares, while a
     * repeated pair replaces its existing row.
     */
    Table shareLinkFileTable = new Table("share_link_file")
            .column(fsIdColumn)
            .column(shareIdColumn)
            .constraint(new PrimaryKey(false, "REPLACE", fsIdColumn, shareIdColumn));
    ShardUri filesUri = new ShardUri("content://com.valnetec.drive.sharelink/files");
    ShardUri filesSharelinkUri = new ShardUri("content://com.valnetec.drive.sharelink/files/#/sharelink");
}
