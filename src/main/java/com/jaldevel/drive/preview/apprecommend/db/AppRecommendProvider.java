/*
 * Content provider for two SQLite tables, recommends and downloads, using the helper created in
 * onCreate. Queries, updates and deletes pass the Uri through the matcher built in attachInfo,
 * which picks a table and an optional _id filter, and the caller's selection is then added.
 * Inserts choose the table in the same way. After each write, notifyChange2 notifies observers of
 * the written Uri. When the written values contain state or offset_size, it also notifies the
 * scheduler and processing Uris, so cursors registered in query2 are refreshed.
 */
package com.jaldevel.drive.preview.apprecommend.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.kernel.architecture.db.BaseContentProvider;
import com.jaldevel.drive.kernel.architecture.db.DatabaseHelper;
import com.jaldevel.drive.kernel.architecture.db.QueryBuilder;

import java.util.List;

public class AppRecommendProvider extends BaseContentProvider {

    /**
     * Created in onCreate and left null if construction throws; every data method reads it.
     */
    private DatabaseHelper databaseHelper;

    private UriMatcher uriMatcher;

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        // match codes: 0 recommends, 1 downloads, 2 downloads/#, 3 scheduler, 4 scheduler/#, 5 processing
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The # wildcard matches digits only, so downloads/scheduler resolves to code 3 rather
        // than 2, while downloads/42 resolves to code 2.
        uriMatcher.addURI(AppRecommendContract.AUTHORITY, "downloads", 1);
        uriMatcher.addURI(AppRecommendContract.AUTHORITY, "downloads/#", 2);
        uriMatcher.addURI(AppRecommendContract.AUTHORITY, "downloads/scheduler", 3);
        uriMatcher.addURI(AppRecommendContract.AUTHORITY, "downloads/scheduler/#", 4);
        uriMatcher.addURI(AppRecommendContract.AUTHORITY, "downloads/processing", 5);
        uriMatcher.addURI(AppRecommendContract.AUTHORITY, "recommends", 0);
        // A recommends path with one extra segment also gives code 0; buildQuery and
        // buildWriteQuery tell the two forms apart by counting path segments.
        uriMatcher.addURI(AppRecommendContract.AUTHORITY, "recommends/*", 0);
    }

    @Override
    public boolean onCreate() {
        // Any failure goes to the crash handler and is reported as false instead of propagating.
        try {
            databaseHelper = new AppRecommendDatabase(getContext());
            return true;
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
        return false;
    }

    @Override
    public Cursor query2(Uri uri, String[] projection, String selection,
                         String[] selectionArgs, String sortOrder) {
        Cursor cursor = buildQuery(uri)
                .where(selection, selectionArgs)
                .query(databaseHelper.getReadableDatabase(), projection, sortOrder);
        // Ties the cursor to the requested Uri, so a later notifyChange2 on that Uri marks the
        // cursor stale.
        if (cursor != null) {
            //通知查询条件变更的uri
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public Uri insert2(Uri uri, ContentValues values) {
        // Codes 1, 2 and 5 all insert into downloads; an id inside a downloads/# Uri is not used
        // as the row id.
        switch (uriMatcher.match(uri)) {
            case 1:
            case 2:
            case 5: {
                long id = databaseHelper.getWritableDatabase().insert(
                        "downloads",
                        null, values);
                notifyInsert(uri, values);
                // SQLiteDatabase.insert returns -1 on failure, and then the Uri is returned
                // unchanged, although observers were already notified. Otherwise the new id is
                // appended, so recommends with id 7 gives recommends/7.
                if (id > 0) {
                    return ContentUris.withAppendedId(uri, id);
                } else {
                    return uri;
                }
            }
            case 0: {
                long id = databaseHelper.getWritableDatabase().insert(
                        "recommends",
                        null, values);
                notifyInsert(uri, values);
                if (id > 0) {
                    return ContentUris.withAppendedId(uri, id);
                } else {
                    return uri;
                }
            }
            // Scheduler Uris (codes 3 and 4) can be read, updated and deleted but not inserted
            // into.
            default:
                throw new UnsupportedOperationException("Unknown uri:" + uri);
        }
    }

    @Override
    protected void onBeforeBatch(SQLiteDatabase db, Uri uri) throws OperationApplicationException {

    }

    /**
     * Batches are accepted for every Uri, and onBeforeBatch does no preparation.
     */
    @Override
    protected boolean isBatchAllowed(SQLiteDatabase db, Uri uri) {
        return true;
    }

    @Override
    public int delete2(Uri uri, String selection, String[] selectionArgs) {
        int count = buildWriteQuery(uri)
                .where(selection, selectionArgs)
                .delete(databaseHelper.getWritableDatabase());
        notifyDelete(uri);
        return count;
    }

    @Override
    public int update2(Uri uri, ContentValues values, String selection,
                       String[] selectionArgs) {
        int count = buildWriteQuery(uri)
                .where(selection, selectionArgs).
                        update(databaseHelper.getWritableDatabase(), values);
        // Passing the values lets notifyChange2 also notify the scheduler and processing Uris.
        notifyUpdate(uri, values);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    @Override
    public void notifyInsert(Uri uri, ContentValues values) {
        notifyChange2(uri, values);
    }

    @Override
    public void notifyUpdate(Uri uri, ContentValues values) {
        notifyChange2(uri, values);
    }

    @Override
    public void notifyDelete(Uri uri) {
        notifyChange2(uri, null);
    }

    private void notifyChange2(Uri uri, ContentValues values) {
        // When the inherited disable flag is set, no observer is told about this write.
        if (IS_LOCAL_PROVIDER_NOTIFY_DISABLED.get()) {
            return;
        }
        // Passing false for syncToNetwork limits the change to content observers.
        getContext().getContentResolver().notifyChange(uri, null, false);

        if (values != null) {
            // A state change concerns both the scheduler and processing views, so both are
            // notified; offset_size alone notifies only processing. Values containing both keys
            // notify processing twice.
            if (values.containsKey("state")) {
                getContext().getContentResolver().notifyChange(
                        AppRecommendContract.Downloads.SCHEDULER_URI, null, false);
                getContext().getContentResolver().notifyChange(
                        AppRecommendContract.Downloads.PROCESSING_URI, null, false);
            }

            if (values.containsKey("offset_size")) {
                getContext().getContentResolver().notifyChange(
                        AppRecommendContract.Downloads.PROCESSING_URI, null, false);
            }
        }
    }

    /**
     * Maps a read Uri to a table and an optional _id filter. For example, downloads/scheduler/7
     * gives code 4 and _id=7, because parseId reads the last segment.
     */
    private QueryBuilder buildQuery(Uri uri) {
        QueryBuilder builder = new QueryBuilder();
        switch (uriMatcher.match(uri)) {
            case 1:
            case 3:
            case 5:
                return builder.from("downloads");
            case 2:
            case 4:
                return builder.from("downloads").
                        where("_id=?", String.valueOf(ContentUris.parseId(uri)));
            case 0:
                List<String> pathSegments = uri.getPathSegments();
                // For recommends/x the path has two segments, so x is parsed as the row id and
                // must be numeric for parseId.
                if (pathSegments.size() >= 2) {
                    return builder.from("recommends").
                            where("_id=?", String.valueOf(ContentUris.parseId(uri)));
                } else {
                    return builder.from("recommends");
                }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Uses the same mapping as buildQuery; update2 and delete2 rely on it to address the same rows
     * a read would.
     */
    private QueryBuilder buildWriteQuery(Uri uri) {
        QueryBuilder builder = new QueryBuilder();
        switch (uriMatcher.match(uri)) {
            case 1:
            case 3:
            case 5:
                return builder.from("downloads");
            case 2:
            case 4:
                return builder.from("downloads").
                        where("_id=?", String.valueOf(ContentUris.parseId(uri)));
            case 0:
                if (uri.getPathSegments().size() >= 2) {
                    return builder.from("recommends").
                            where("_id=?", String.valueOf(ContentUris.parseId(uri)));
                }
                return builder.from("recommends");
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }
}
