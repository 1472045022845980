package com.valnetec.drive.sharelink;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyviren.compass.sharelink.model.ShareLinkContract;
import com.cyviren.compass.sharelink.model.ShareLinkFileContract;
import com.cyviren.compass.sharelink.model.ShareLinkFileNoticeContract;
import com.torsavio.kotlin.database.View;

/**
 * One database per shard, "<shard>_core_sharelink.db", holding the share link tables and the two
 * views that the provider reads for files/#/sharelink and file/notice.
 */
final class ShardDatabaseHelper extends SQLiteOpenHelper {

    /** Every file row with its link's columns (null when share_id matches no link). */
    final View shareLinkFileView = new View("v_files_share_link")
            .select("f.fs_id, l.id, l.typical_path, l.typical_category, l.expired_time_second, l.c_time, l.short_link, l.status, l.file_count, l.expired_type, l.public")
            .from("share_link_file AS f LEFT JOIN share_link AS l ON f.share_id = l.id");

    /** Every file row with its notice type (null when the file has no notice). */
    final View fileNoticeView = new View("v_share_link_file_notice")
            .select("f.fs_id, n.notice_type")
            .from("share_link_file AS f LEFT JOIN share_link_file_notice AS n ON f.fs_id = n.fs_id");

    ShardDatabaseHelper(Context context, String shardName) {
        super(context, shardName + "_core_sharelink.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        ShareLinkContract.shareLinkTable.create(db);
        ShareLinkFileContract.shareLinkFileTable.create(db);
        ShareLinkFileNoticeContract.shareLinkFileNoticeTable.create(db);
        shareLinkFileView.create(db);
        fileNoticeView.create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
