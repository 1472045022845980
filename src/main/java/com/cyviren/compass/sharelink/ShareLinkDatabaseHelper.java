/*
 * Creates and opens one shard's share link database at schema version 1. onCreate builds the three
 * contract tables before the two left-join views that select from them, which the provider reads
 * for the per-file and notice queries. onOpen tries to enable write-ahead logging and ignores an
 * SQLiteException if that fails.
 */
package com.cyviren.compass.sharelink;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.torsavio.kotlin.database.View;
import com.cyviren.compass.sharelink.model.ShareLinkContract;
import com.cyviren.compass.sharelink.model.ShareLinkFileContract;
import com.cyviren.compass.sharelink.model.ShareLinkFileNoticeContract;

import org.jetbrains.annotations.NotNull;

final class ShareLinkDatabaseHelper extends SQLiteOpenHelper {
    private Context context;

    /**
     * Lists each file's fs_id with its notice_type; the left join keeps files that have no notice
     * row, giving them a null notice_type.
     */
    final View noticeView = new View("v_share_link_file_notice")
            .select("f.fs_id, n.notice_type")
            .from("share_link_file AS f LEFT JOIN share_link_file_notice AS n ON f.fs_id = n.fs_id");

    /**
     * Joins each file to its share link by share_id, giving one row per file, with the link
     * columns null when no link matches.
     */
    final View filesView = new View("v_files_share_link")
            .select("f.fs_id, l.id, l.typical_path, l.typical_category, l.expired_time_second, l.c_time, l.short_link, l.status, l.file_count, l.expired_type, l.public")
            .from("share_link_file AS f LEFT JOIN share_link AS l ON f.share_id = l.id");

    ShareLinkDatabaseHelper(Context context, @NotNull String dbName) {
        super(context, dbName + "_sharelink.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        ShareLinkContract.shareLinkTable.create(db);
        ShareLinkFileContract.shareLinkFileTable.create(db);
        ShareLinkFileNoticeContract.shareLinkFileNoticeTable.create(db);
        noticeView.create(db);
        filesView.create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        try {
            db.enableWriteAheadLogging();
        } catch (SQLiteException exception) {
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
