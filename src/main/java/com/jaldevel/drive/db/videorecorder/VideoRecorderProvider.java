/*
 * Serves the video_recorder_fileinfo table through two uri codes: 3200 for the whole table and
 * 3201 for one video whose name comes from the uri. Reads accept either code; update and delete go
 * through buildQuery, which accepts only 3201 and throws for anything else; insert ignores the
 * code. Each write notifies the request uri unless the shared per-thread suppressNotify flag is
 * true for the calling thread.
 */
package com.jaldevel.drive.db.videorecorder;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.jaldevel.drive.db.playrecord.contract.VideoContract;
import com.jaldevel.drive.kernel.architecture.db.IContentProvider;
import com.jaldevel.drive.kernel.architecture.db.IOpenable;
import com.jaldevel.drive.kernel.architecture.db.OpenHelper;
import com.jaldevel.drive.kernel.architecture.db.QueryBuilder;

public class VideoRecorderProvider implements IContentProvider {
    /**
     * Unboxed by get() in notifyIfNeeded, so the calling thread must have a non-null value set or
     * a NullPointerException follows.
     */
    private final ThreadLocal<Boolean> suppressNotify;
    private final IOpenable openable;

    public VideoRecorderProvider(IOpenable openable, ThreadLocal<Boolean> suppressNotify) {
        this.openable = openable;
        this.suppressNotify = suppressNotify;
    }

    private QueryBuilder buildQuery(Uri uri, int code) {
        QueryBuilder qb = new QueryBuilder();
        // Only the single-video code is supported, so update or delete on the whole-table uri 3200
        // throws UnsupportedOperationException.
        if (code == 3201) {
            String videoName = VideoContract.VideoContractFileinfo.getVideoName(uri);
            qb.table("video_recorder_fileinfo");
            qb.where("video_name=?", videoName);
        } else {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return qb;
    }

    /**
     * The * wildcard matches exactly one path segment, so a video name must arrive as one encoded
     * segment to reach code 3201.
     */
    public static void addUris(String authority, UriMatcher uriMatcher) {
        // 所有video_recorder_list
        uriMatcher.addURI(authority, "video_recorder", 3200);
        // video_recorder_fileinfo
        uriMatcher.addURI(authority, "video_recorder/video_filename/*", 3201);
    }

    @Override
    public int bulkInsert(int code, ContentResolver contentResolver, SQLiteDatabase db, Uri uri, ContentValues[] values) {
        return 0;
    }

    @Override
    public Cursor query(int code, ContentResolver contentResolver, SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortorder) {
        QueryBuilder qb = new QueryBuilder();
        qb.table("video_recorder_fileinfo");
        // Every code other than 3200 is treated as a single-video request, including a code the
        // matcher did not produce.
        if (code != 3200) {
            String videoName = VideoContract.VideoContractFileinfo.getVideoName(uri);
            qb.where("video_name=?", videoName);
        }
        // For a single-video uri the caller's selection is added on top of the video_name filter
        // and cannot widen it past that name.
        qb.where(selection, selectionArgs);
        Cursor cursor = qb.query(db, projection, sortorder);
        if (cursor != null) {
            cursor.setNotificationUri(contentResolver, uri);
        }
        return cursor;
    }

    private void notifyIfNeeded(int code, ContentResolver contentResolver, Uri uri) {
        if (!suppressNotify.get() && shouldNotify(code)) {
            contentResolver.notifyChange(uri, null, false);
        }
    }

    @Override
    public int delete(int code, ContentResolver contentResolver, SQLiteDatabase db, Uri uri, String selection, String[] selectionArgs) {
        // The null check runs before buildQuery, so with no database even an unsupported code
        // returns -1 instead of throwing.
        if (db == null) {
            return -1;
        }
        QueryBuilder qb = buildQuery(uri, code);
        qb.where(selection, selectionArgs);
        int deleteNum = qb.delete(db);
        afterDelete(code, contentResolver, uri);
        return deleteNum;
    }

    @Override
    public void afterDelete(int code, ContentResolver contentResolver, Uri uri) {
        notifyIfNeeded(code, contentResolver, uri);
    }

    @Override
    public int update(int code, ContentResolver contentResolver, SQLiteDatabase db, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (db == null) {
            return -1;
        }
        QueryBuilder qb = buildQuery(uri, code);
        qb.where(selection, selectionArgs);
        int updateCount = qb.update(db, values);
        afterUpdate(code, contentResolver, uri, values);
        return updateCount;
    }

    @Override
    public void afterUpdate(int code, ContentResolver contentResolver, Uri uri, ContentValues values) {
        notifyIfNeeded(code, contentResolver, uri);
    }

    @Override
    public OpenHelper getOpenHelper() {
        return openable.getOpenHelper();
    }

    @Override
    public Uri insert(int code, ContentResolver contentResolver, SQLiteDatabase db, Uri uri, ContentValues values) {
        // Without a CONFLICT parameter the insert uses CONFLICT_REPLACE; otherwise the value must
        // be an integer SQLiteDatabase conflict constant, such as CONFLICT=4 for CONFLICT_IGNORE.
        // A non-numeric value throws NumberFormatException, and because parsing happens before the
        // database check, it throws even when db is null.
        String flag = uri.getQueryParameter("CONFLICT");
        int resolve = (TextUtils.isEmpty(flag)) ? SQLiteDatabase.CONFLICT_REPLACE : Integer.parseInt(flag);
        if (db == null) {
            return null;
        }
        long rowId = db.insertWithOnConflict("video_recorder_fileinfo", null, values, resolve);
        afterInsert(code, contentResolver, uri, values);
        // The returned uri is built from the new row id by VideoContract, while the notification
        // goes to the request uri.
        return VideoContract.VideoContractFileinfo.buildUri(rowId);
    }

    /**
     * Returns true for every code, so suppressNotify alone decides whether notifications go out.
     */
    public boolean shouldNotify(int code) {
        return true;
    }

    @Override
    public void afterInsert(int code, ContentResolver contentResolver, Uri uri, ContentValues values) {
        notifyIfNeeded(code, contentResolver, uri);
    }
}
