/*
 * Defines the share_link_file_notice table, which stores one notice type per file system id, and
 * the URI it is served under. fs_id alone is the primary key, with REPLACE. Writing a new notice
 * for a file that already has one replaces the old row instead of adding another.
 */
package com.cyviren.compass.sharelink.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface ShareLinkFileNoticeContract {

    Column fsIdColumn = new Column("fs_id")
            .type(Type.INTEGER)
            .constraint(new PrimaryKey(false, "REPLACE"))
            .constraint(new NotNull());

    /**
     * The notice type is a non-null integer, given "0" as its second argument.
     */
    Column noticeTypeColumn = new Column("notice_type", "0")
            .type(Type.INTEGER)
            .constraint(new NotNull());

    Table shareLinkFileNoticeTable = new Table("share_link_file_notice")
            .column(fsIdColumn)
            .column(noticeTypeColumn);

    ShardUri noticeUri = new ShardUri(
            "content://com.cyviren.compass.sharelink/file/notice");

    /** The same table under the name that the core share link provider uses. */
    Table TABLE = shareLinkFileNoticeTable;
}
