package com.jaldevel.drive.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jaldevel.drive.db.cloudfile.CloudFileContentProvider;
import com.jaldevel.drive.db.previewtask.PreviewTaskProvider;
import com.jaldevel.drive.db.record.RecordProvider;
import com.jaldevel.drive.db.document.BrowsePositionProvider;
import com.jaldevel.drive.db.transfer.download.DownloadContentProvider;
import com.jaldevel.drive.db.upload.provider.UploadTaskProvider;
import com.jaldevel.drive.db.videorecorder.VideoRecorderProvider;
import com.jaldevel.drive.kernel.architecture.db.IContentProvider;
import com.jaldevel.drive.kernel.architecture.db.IOpenable;
import com.jaldevel.drive.kernel.architecture.db.OpenHelper;

import java.util.ArrayList;

/**
 * Serves {@link BaseContract#AUTHORITY}: each request goes to the table provider whose uri
 * patterns match it (cloud files, downloads, uploads, preview tasks, play positions, records),
 * on the signed-in user's {@link UserDatabase}. Without a signed-in user a query answers null and
 * the table providers get no database for a write, which they answer as they do for a closed one.
 */
public class JaldevelDatabaseProvider extends ContentProvider {

    private static final class Route {
        final IContentProvider provider;
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        Route(IContentProvider provider) {
            this.provider = provider;
        }
    }

    private final ArrayList<Route> routes = new ArrayList<>();
    private final ThreadLocal<Boolean> notifySuppressed = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return false;
        }
    };

    @Override
    public boolean onCreate() {
        IOpenable openable = this::currentHelper;
        String authority = BaseContract.AUTHORITY;

        Route cloudFiles = add(new CloudFileContentProvider(openable, notifySuppressed));
        CloudFileContentProvider.addUriPatterns(authority, cloudFiles.matcher);
        Route downloads = add(new DownloadContentProvider(openable, notifySuppressed));
        DownloadContentProvider.addUris(downloads.matcher, authority);
        Route uploads = add(new UploadTaskProvider(openable, notifySuppressed));
        UploadTaskProvider.registerUris(uploads.matcher, authority);
        Route previews = add(new PreviewTaskProvider(openable, notifySuppressed));
        PreviewTaskProvider.addUris(previews.matcher, authority);
        Route positions = add(new VideoRecorderProvider(openable, notifySuppressed));
        VideoRecorderProvider.addUris(authority, positions.matcher);
        Route records = add(new RecordProvider(openable, notifySuppressed));
        RecordProvider.Companion.registerUris(records.matcher, authority);
        BrowsePositionProvider browsePositions = new BrowsePositionProvider(openable, notifySuppressed);
        browsePositions.addUris(add(browsePositions).matcher, authority);
        return true;
    }

    private Route add(IContentProvider provider) {
        Route route = new Route(provider);
        routes.add(route);
        return route;
    }

    private OpenHelper currentHelper() {
        String key = UserSession.getBduss();
        if (TextUtils.isEmpty(key) || getContext() == null) {
            return null;
        }
        return new UserDatabase(key).open(getContext());
    }

    private SQLiteDatabase database(boolean writable) {
        OpenHelper helper = currentHelper();
        if (helper == null) {
            return null;
        }
        return writable ? helper.getWritableDatabase() : helper.getReadableDatabase();
    }

    private Route route(Uri uri, int[] code) {
        for (Route route : routes) {
            int match = route.matcher.match(uri);
            if (match != UriMatcher.NO_MATCH) {
                code[0] = match;
                return route;
            }
        }
        throw new IllegalArgumentException("Unknown uri: " + uri);
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int[] code = new int[1];
        Route route = route(uri, code);
        SQLiteDatabase db = database(false);
        if (db == null) {
            return null;
        }
        return route.provider.query(code[0], getContext().getContentResolver(), db, uri,
                projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        int[] code = new int[1];
        Route route = route(uri, code);
        return route.provider.insert(code[0], getContext().getContentResolver(), database(true), uri, values);
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        int[] code = new int[1];
        Route route = route(uri, code);
        return route.provider.bulkInsert(code[0], getContext().getContentResolver(), database(true), uri, values);
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int[] code = new int[1];
        Route route = route(uri, code);
        return route.provider.update(code[0], getContext().getContentResolver(), database(true), uri, values,
                selection, selectionArgs);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int[] code = new int[1];
        Route route = route(uri, code);
        return route.provider.delete(code[0], getContext().getContentResolver(), database(true), uri,
                selection, selectionArgs);
    }

    /** A batch runs in one transaction of the user's database. */
    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = database(true);
        if (db == null) {
            return super.applyBatch(operations);
        }
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }
}
