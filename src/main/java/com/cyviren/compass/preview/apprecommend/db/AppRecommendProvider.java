/*
 * Serves the recommends and downloads tables through a ContentResolver. A UriMatcher maps each
 * path to a code, and the selection builders turn that code into a table plus an optional _id
 * filter, to which the caller's selection is added. Query, delete and update all go through those
 * builders, while insert picks only the table. After each write, notify sends changes to the
 * written URI and, depending on the written columns, to the scheduler and processing URIs, unless
 * the current thread is inside a batch.
 */
package com.cyviren.compass.preview.apprecommend.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.jaldevel.drive.kernel.architecture.db.BaseContentProvider;
import com.jaldevel.drive.kernel.architecture.db.OpenHelper;
import com.jaldevel.drive.kernel.architecture.db.QueryBuilder;
import com.cyviren.compass.crash.GaeaExceptionCatcher;

/**
 * app applist数据库
 *
 */
public class AppRecommendProvider extends BaseContentProvider {

    /**
     * Set in onCreate and left null if creating the helper fails.
     */
    private OpenHelper mOpenHelper;
    private UriMatcher mUriMatcher;

    private static final int RECOMMENDS = 0;
    private static final int DOWNLOADS = 1;
    private static final int DOWNLOAD = 2;
    private static final int SCHEDULER = 3;
    private static final int SCHEDULER_TASK = 4;
    private static final int PROCESSING = 5;

    /**
     * Maps a URI to a table and an optional _id filter; any path without a route throws
     * UnsupportedOperationException.
     */
    private QueryBuilder buildQuerySelection(Uri uri) {
        QueryBuilder queryBuilder = new QueryBuilder();

        int match = mUriMatcher.match(uri);
        switch (match) {
            case RECOMMENDS:
                if (uri.getPathSegments().size() >= 2) {
                    queryBuilder.table("recommends");
                    queryBuilder.where("_id=?", String.valueOf(ContentUris.parseId(uri)));
                } else {
                    queryBuilder.table("recommends");
                }
                break;
            case SCHEDULER:
            case DOWNLOADS:
            case PROCESSING:
                queryBuilder.table("downloads");
                break;
            case DOWNLOAD:
            case SCHEDULER_TASK:
                queryBuilder.table("downloads");
                queryBuilder.where("_id=?", String.valueOf(ContentUris.parseId(uri)));
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return queryBuilder;
    }

    /**
     * For edits, recommends/<segment>, downloads/# and downloads/scheduler/# filter on _id, as
     * queries do.
     */
    private QueryBuilder buildEditSelection(Uri uri) {
        QueryBuilder queryBuilder = new QueryBuilder();
        int match = mUriMatcher.match(uri);
        switch (match) {
            case RECOMMENDS:
                queryBuilder.table("recommends");
                if (uri.getPathSegments().size() >= 2) {
                    queryBuilder.where("_id=?", String.valueOf(ContentUris.parseId(uri)));
                }
                break;
            case SCHEDULER:
            case DOWNLOADS:
            case PROCESSING:
                queryBuilder.table("downloads");
                break;
            case DOWNLOAD:
            case SCHEDULER_TASK:
                queryBuilder.table("downloads");
                queryBuilder.where("_id=?", String.valueOf(ContentUris.parseId(uri)));
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return queryBuilder;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);

        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(AppRecommendContract.AUTHORITY, "downloads", DOWNLOADS);
        mUriMatcher.addURI(AppRecommendContract.AUTHORITY, "downloads/#", DOWNLOAD);
        mUriMatcher.addURI(AppRecommendContract.AUTHORITY, "downloads/scheduler", SCHEDULER);
        mUriMatcher.addURI(AppRecommendContract.AUTHORITY, "downloads/scheduler/#", SCHEDULER_TASK);
        mUriMatcher.addURI(AppRecommendContract.AUTHORITY, "downloads/processing", PROCESSING);
        mUriMatcher.addURI(AppRecommendContract.AUTHORITY, "recommends", RECOMMENDS);
        mUriMatcher.addURI(AppRecommendContract.AUTHORITY, "recommends/*", RECOMMENDS);
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public OpenHelper getOpenHelper() {
        return mOpenHelper;
    }

    @Override
    public boolean onCreate() {
        try {
            mOpenHelper = new AppRecommendDatabaseHelper(getContext());

            return true;
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
            return false;
        }
    }

    /**
     * Deletes with the path filter and the caller's selection, then notifies only the URI itself,
     * because no values are passed on.
     */
    @Override
    public int onDelete(Uri uri, String selection, String[] selectionArgs) {
        final QueryBuilder builder = buildEditSelection(uri);
        builder.where(selection, selectionArgs);
        final int count = builder.delete(mOpenHelper.getWritableDatabase());
        onDeleteNotify(uri);
        return count;
    }

    @Override
    public void onDeleteNotify(Uri uri) {
        notify(uri, null);
    }

    /**
     * Only the table comes from the URI; an _id in the path is ignored, and the scheduler routes
     * throw.
     */
    @Override
    public Uri onInsert(Uri uri, ContentValues values) {
        final String table;
        switch (mUriMatcher.match(uri)) {
            case RECOMMENDS:
                table = "recommends";
                break;
            case DOWNLOADS:
            case DOWNLOAD:
            case PROCESSING:
                table = "downloads";
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri:" + uri);
        }
        final long rowId = mOpenHelper.getWritableDatabase().insert(table, null, values);
        onInsertNotify(uri, values);
        // SQLiteDatabase.insert returns -1 on failure, and in that case the URI comes back without
        // an id.
        return rowId > 0 ? ContentUris.withAppendedId(uri, rowId) : uri;
    }

    @Override
    public void onInsertNotify(Uri uri, ContentValues values) {
        notify(uri, values);
    }

    @Override
    public Cursor onQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final QueryBuilder builder = buildQuerySelection(uri);
        builder.where(selection, selectionArgs);
        final Cursor cursor = builder.query(mOpenHelper.getReadableDatabase(), projection,
                sortOrder);
        // Tying the cursor to the request URI lets a later notifyChange on that URI tell observers
        // of the cursor to reload.
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public int onUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final QueryBuilder builder = buildEditSelection(uri);
        builder.where(selection, selectionArgs);
        final int count = builder.update(mOpenHelper.getWritableDatabase(), values);
        onUpdateNotify(uri, values);
        return count;
    }

    @Override
    public void onUpdateNotify(Uri uri, ContentValues values) {
        notify(uri, values);
    }


    private void notify(Uri uri, ContentValues values) {
        // Skipped while the thread is inside a batch; the base provider is expected to notify when
        // the batch ends.
        if (mThreadInTransaction.get()) {
            return;
        }
        getContext().getContentResolver().notifyChange(uri, null, false);
        if (values != null) {
            // An update carrying state notifies three URIs, for example values {state} on
            // downloads/5 notify downloads/5, the scheduler URI and the processing URI.
            if (values.containsKey("state")) {
                getContext().getContentResolver().notifyChange(
                        AppRecommendContract.Downloads.SCHEDULER_URI, null, false);
                getContext().getContentResolver().notifyChange(
                        AppRecommendContract.Downloads.PROCESSING_URI, null, false);
            }

            // Progress writes that change only offset_size notify the processing URI but not the
            // scheduler URI.
            if (values.containsKey("offset_size")) {
                getContext().getContentResolver().notifyChange(AppRecommendContract.Downloads.PROCESSING_URI, null, false);
            }
        }
    }

    @Override
    protected boolean onAfterApply(SQLiteDatabase db, Uri uri) {
        return true;
    }

    @Override
    protected void onBeforeApply(SQLiteDatabase db, Uri uri) throws OperationApplicationException {
    }
}
