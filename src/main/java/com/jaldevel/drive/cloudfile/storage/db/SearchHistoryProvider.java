/*
 * Serves one user's search history from SearchHistoryDatabase through two URIs: history for data
 * and close_database for closing the database. Query, insert and history updates require the ndus
 * query parameter to equal the session user. onBeforeApply applies the same check with the
 * database in hand, closing it and throwing on a mismatch. The helper is created lazily under a
 * static lock and cleared by close(), so the next access reopens it with the current database
 * prefix. Change notifications are held back while the calling thread is in a transaction.
 */
package com.jaldevel.drive.cloudfile.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldevel.drive.db.UserSession;
import com.jaldevel.drive.kernel.architecture.db.BaseContentProvider;
import com.jaldevel.drive.kernel.architecture.db.OpenHelper;
import com.jaldevel.drive.kernel.architecture.db.QueryBuilder;

public class SearchHistoryProvider extends BaseContentProvider {
    private static final String TAG = "SearchHistoryProvider";

    private static final int CLOSE_DATABASE = 0;
    private static final int HISTORY        = 1;

    /**
     * Static, so every provider instance shares it; it guards creating and closing mOpenHelper.
     */
    private static final Object GET_HELPER_LOCK = new Object();

    private UriMatcher mUriMatcher = null;
    /**
     * Volatile so the unlocked first check in getOpenHelper sees either null or a fully built
     * helper.
     */
    private volatile OpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * An empty id fails; otherwise it must equal the session user id exactly.
     */
    private boolean checkBduss(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return false;
        }

        return userId.equals(UserSession.getUserId());
    }

    /**
     * Only history is editable; close_database and unknown URIs throw, so onDelete must not be
     * called with close_database.
     */
    private QueryBuilder buildEditSelection(@NonNull Uri uri) {
        final QueryBuilder builder = new QueryBuilder();
        final int match = mUriMatcher.match(uri);
        switch (match) {
            case HISTORY:
                builder.setTable("history");
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return builder;
    }

    /**
     * Takes the match already computed by onQuery instead of matching again.
     */
    private QueryBuilder buildSelectionBuilder(@NonNull Uri uri, int match) {
        final QueryBuilder builder = new QueryBuilder();
        switch (match) {
            case HISTORY:
                builder.setTable("history");
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return builder;
    }

    /**
     * mThreadInTransaction comes from the base provider; while it is set, this method returns
     * without notifying.
     */
    private void notify(@NonNull Uri uri) {
        // 更新数据时先判断是否处于事务中，如果是停止通知，直到事务结束
        if (mThreadInTransaction.get()) {
            return;
        }

        // 当数据库内容变动时，通知其他内容已经更新
        final Context context = getContext();
        if (null != context) {
            context.getContentResolver().notifyChange(uri, null, false);
        }
    }

    /**
     * Clearing the field lets getOpenHelper build a new helper, possibly under a different prefix.
     */
    private void close() {
        synchronized (GET_HELPER_LOCK) {
            if (mOpenHelper == null) {
                return;
            }

            mOpenHelper.close();
            mOpenHelper = null;
        }
    }

    /**
     * Builds the URI matcher once the provider is attached; every operation matches through it.
     */
    @Override
    public void attachInfo(Context context, ProviderInfo providerInfo) {
        super.attachInfo(context, providerInfo);

        // 构造 Uri 匹配器
        mUriMatcher = buildUriMatcher();
    }

    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = SearchHistoryContract.AUTHORITY;
        matcher.addURI(authority, "close_database", CLOSE_DATABASE);
        matcher.addURI(authority, "history", HISTORY);

        return matcher;
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        // TODO Implement this to handle requests for the MIME type of the data
        // at the given URI.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Returns null without a database prefix and builds nothing while no user is signed in. The
     * user id is read again inside the lock for the second check. A helper keeps the prefix it was
     * built with until close() clears it.
     */
    @Override
    public OpenHelper getOpenHelper() {
        String prefix = UserSession.getDatabasePrefix();
        if (TextUtils.isEmpty(prefix)) {
            return null;
        }

        final String userId = UserSession.getUserId();
        if (null == mOpenHelper && !TextUtils.isEmpty(userId)) {
            synchronized (GET_HELPER_LOCK) {
                String source = UserSession.getUserId();
                if (null == mOpenHelper && !TextUtils.isEmpty(source)) {
                    mOpenHelper = new SearchHistoryDatabase(getContext(), prefix);
                }
            }
        }

        return mOpenHelper;
    }

    @Override
    protected boolean onAfterApply(SQLiteDatabase db, Uri uri) {
        // Returns false only for close_database.
        return mUriMatcher.match(uri) != CLOSE_DATABASE;
    }

    @Override
    protected void onBeforeApply(SQLiteDatabase db, Uri uri) throws OperationApplicationException {
        // A null database closes the helper and returns without the user check.
        if (null == db) {
            close();
            return;
        }

        final String userId = SearchHistoryContract.getBdussFromUri(uri);
        if (!checkBduss(userId)) {
            // Any open transaction is ended before the helper is closed and the exception is
            // thrown.
            if (db.inTransaction()) {
                db.endTransaction();
            }

            close();
            throw new OperationApplicationException("user is logout");
        }
    }

    @Override
    protected int onDelete(Uri uri, String selection, String[] selectionArgs) {
        // Unlike the other operations, delete does not check the ndus user; it returns -1 when
        // there is no helper.
        final SQLiteOpenHelper helper = getOpenHelper();
        if (null == helper) {
            return -1;
        }

        final QueryBuilder builder = buildEditSelection(uri);
        builder.where(selection, selectionArgs);
        int count = builder.delete(helper.getWritableDatabase());
        onDeleteNotify(uri);
        return count;
    }

    @Override
    public void onDeleteNotify(Uri uri) {
        notify(uri);
    }

    @Override
    protected Uri onInsert(Uri uri, ContentValues values) {
        final SQLiteOpenHelper helper = getOpenHelper();
        if (null == helper) {
            return null;
        }

        // A mismatched or missing user returns null, as do unmatched URIs below.
        final String userId = SearchHistoryContract.getBdussFromUri(uri);
        if (!checkBduss(userId)) {
            return null;
        }

        final SQLiteDatabase db = helper.getWritableDatabase();
        long rowId = 0;
        final int match = mUriMatcher.match(uri);
        switch (match) {
            case HISTORY:
//              防止磁盘IO异常
                try {
                    // A disk IO failure leaves rowId at 0, and insert returns -1 on other errors.
                    // In both cases no notification is sent, but the uri is still returned.
                    rowId = db.insert("history", null, values);
                } catch (SQLiteDiskIOException ex) {
                    final String info = "insert match" + match;
                }

                break;
            default:
                return null;
        }

        // 成功满足插入才发送通知
        if (rowId > 0) {
            onInsertNotify(uri, values);
        }

        return uri;
    }

    @Override
    public void onInsertNotify(Uri uri, ContentValues values) {
        notify(uri);
    }

    @Nullable
    @Override
    protected Cursor onQuery(Uri uri, String[] projection, String selection,
                             String[] selectionArgs, String sortOrder) {
        final SQLiteOpenHelper helper = getOpenHelper();
        if (null == helper) {
            return null;
        }

        final String userId = SearchHistoryContract.getBdussFromUri(uri);
        if (!checkBduss(userId)) {
            return null;
        }

        final int match = mUriMatcher.match(uri);
        final SQLiteDatabase db = helper.getWritableDatabase();
        final QueryBuilder builder = buildSelectionBuilder(uri, match);
        builder.where(selection, selectionArgs);
        final Cursor cursor = builder.query(db, projection, sortOrder);
        // Registering the uri lets observers of this cursor learn of changes that notify()
        // reports.
        if (null != cursor && null != getContext()) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    @Override
    protected int onUpdate(Uri uri, ContentValues values, String selection,
                           String[] selectionArgs) {
        // Closing skips the user check for any caller and always reports one row.
        if (mUriMatcher.match(uri) == CLOSE_DATABASE) {
            close();
            onUpdateNotify(uri, values);
            return 1;
        }

        final SQLiteOpenHelper helper = getOpenHelper();
        if (null == helper) {
            return -1;
        }

        final String userId = SearchHistoryContract.getBdussFromUri(uri);
        if (!checkBduss(userId)) {
            // Returns -1 for another user, the same value used when no helper exists.
            return -1;
        }

        final QueryBuilder builder = buildEditSelection(uri);
        builder.where(selection, selectionArgs);
        final SQLiteDatabase db = helper.getWritableDatabase();
        int count = builder.update(db, values);
        onUpdateNotify(uri, values);
        return count;
    }

    @Override
    public void onUpdateNotify(Uri uri, ContentValues values) {
        notify(uri);
    }
}
