/*
 * Stores one notice type per file in the share_link_file_notice table, keyed by file id, with its
 * own content URI.
 */
package com.jaldevel.drive.sharelink.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

/**
 * 分享文件通知表
 */
public interface ShareLinkFileNoticeContract {

    //文件id
    Column fsIdColumn = new Column("fs_id").type(Type.INTEGER)
            .constraint(new PrimaryKey(false, "REPLACE"))
            .constraint(new NotNull());
    //通知类型
    Column noticeTypeColumn = new Column("notice_type", "0").type(Type.INTEGER)
            .constraint(new NotNull());
    /**
     * Because fs_id alone is the primary key with REPLACE, a new notice for a file replaces the
     * earlier one; notice_type defaults to 0.
     */
    Table shareLinkFileNoticeTable = new Table("share_link_file_notice")
            .column(fsIdColumn)
            .column(noticeTypeColumn);

    ShardUri noticeUri = new ShardUri("content://com.valnetec.drive.sharelink/file/notice");
}
