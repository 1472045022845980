package com.jaldevel.drive.kernel.architecture.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

/**
 * A content provider over one {@link OpenHelper}. Subclasses implement the steps they need, under
 * any of the names below: the read, insert, update and delete steps (the first that answers is
 * used), the notify steps after each write (all run), and the batch checks. A batch runs in one
 * transaction; when the after-batch steps agree, observers of its URI are told once.
 */
public abstract class BaseContentProvider extends ContentProvider {

    /** What an update or delete step answers when the subclass does not implement it. */
    protected static final int NOT_HANDLED = -1;

    /** True on the thread that runs a batch, so the notify steps can hold back until it ends. */
    protected final ThreadLocal<Boolean> mThreadInTransaction = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return false;
        }
    };

    public OpenHelper getOpenHelper() {
        return getDatabaseHelper();
    }

    public DatabaseHelper getDatabaseHelper() {
        return null;
    }

    // ---- the steps, one per name; subclasses implement some ----

    protected Cursor onQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    protected Cursor doQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    protected Cursor queryRecords(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    protected Uri onInsert(Uri uri, ContentValues values) {
        return null;
    }

    protected Uri insertInternal(Uri uri, ContentValues values) {
        return null;
    }

    protected Uri insert2(Uri uri, ContentValues values) {
        return null;
    }

    protected Uri insertRecord(Uri uri, ContentValues values) {
        return null;
    }

    protected Uri doInsert(Uri uri, ContentValues values) {
        return null;
    }

    protected int onUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return NOT_HANDLED;
    }

    protected int updateRecord(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return NOT_HANDLED;
    }

    protected int doUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return NOT_HANDLED;
    }

    protected int onDelete(Uri uri, String selection, String[] selectionArgs) {
        return NOT_HANDLED;
    }

    protected int deleteInternal(Uri uri, String selection, String[] selectionArgs) {
        return NOT_HANDLED;
    }

    protected int delete2(Uri uri, String selection, String[] selectionArgs) {
        return NOT_HANDLED;
    }

    protected int deleteRecord(Uri uri, String selection, String[] selectionArgs) {
        return NOT_HANDLED;
    }

    protected int doDelete(Uri uri, String selection, String[] selectionArgs) {
        return NOT_HANDLED;
    }

    protected void onInsertNotify(Uri uri, ContentValues values) {
    }

    protected void notifyInsert(Uri uri, ContentValues values) {
    }

    protected void notifyInserted(Uri uri, ContentValues values) {
    }

    protected void onRecordInserted(Uri uri, ContentValues values) {
    }

    protected void onUpdateNotify(Uri uri, ContentValues values) {
    }

    protected void notifyUpdate(Uri uri, ContentValues values) {
    }

    protected void notifyUpdated(Uri uri, ContentValues values) {
    }

    protected void onRecordUpdated(Uri uri, ContentValues values) {
    }

    protected void onDeleteNotify(Uri uri) {
    }

    protected void notifyDelete(Uri uri) {
    }

    protected void notifyDeleted(Uri uri) {
    }

    protected void onRecordDeleted(Uri uri) {
    }

    protected void onBeforeApply(SQLiteDatabase db, Uri uri) throws OperationApplicationException {
    }

    protected void validateBatch(SQLiteDatabase db, Uri uri) throws OperationApplicationException {
    }

    protected void onBeforeBatch(SQLiteDatabase db, Uri uri) throws OperationApplicationException {
    }

    protected void checkTransaction(SQLiteDatabase db, Uri uri) throws OperationApplicationException {
    }

    protected void checkAccount(SQLiteDatabase db, Uri uri) throws OperationApplicationException {
    }

    protected void handleTransactionEnd(SQLiteDatabase db, Uri uri) throws OperationApplicationException {
    }

    protected boolean needsTransaction(SQLiteDatabase db, Uri uri) {
        return true;
    }

    protected boolean requiresTransaction(SQLiteDatabase db, Uri uri) {
        return true;
    }

    protected boolean isBatchAllowed(SQLiteDatabase db, Uri uri) {
        return true;
    }

    protected boolean onAfterApply(SQLiteDatabase db, Uri uri) {
        return true;
    }

    protected boolean shouldNotifyChange(SQLiteDatabase db, Uri uri) {
        return true;
    }

    protected boolean shouldNotify(SQLiteDatabase db, Uri uri) {
        return true;
    }

    // ---- the provider calls ----

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = onQuery(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor == null) {
            cursor = doQuery(uri, projection, selection, selectionArgs, sortOrder);
        }
        if (cursor == null) {
            cursor = queryRecords(uri, projection, selection, selectionArgs, sortOrder);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = onInsert(uri, values);
        if (result == null) {
            result = insertInternal(uri, values);
        }
        if (result == null) {
            result = insert2(uri, values);
        }
        if (result == null) {
            result = insertRecord(uri, values);
        }
        if (result == null) {
            result = doInsert(uri, values);
        }
        if (result != null) {
            onInsertNotify(uri, values);
            notifyInsert(uri, values);
            notifyInserted(uri, values);
            onRecordInserted(uri, values);
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = onUpdate(uri, values, selection, selectionArgs);
        if (count == NOT_HANDLED) {
            count = updateRecord(uri, values, selection, selectionArgs);
        }
        if (count == NOT_HANDLED) {
            count = doUpdate(uri, values, selection, selectionArgs);
        }
        if (count > 0) {
            onUpdateNotify(uri, values);
            notifyUpdate(uri, values);
            notifyUpdated(uri, values);
            onRecordUpdated(uri, values);
        }
        return Math.max(count, 0);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = onDelete(uri, selection, selectionArgs);
        if (count == NOT_HANDLED) {
            count = deleteInternal(uri, selection, selectionArgs);
        }
        if (count == NOT_HANDLED) {
            count = delete2(uri, selection, selectionArgs);
        }
        if (count == NOT_HANDLED) {
            count = deleteRecord(uri, selection, selectionArgs);
        }
        if (count == NOT_HANDLED) {
            count = doDelete(uri, selection, selectionArgs);
        }
        if (count > 0) {
            onDeleteNotify(uri);
            notifyDelete(uri);
            notifyDeleted(uri);
            onRecordDeleted(uri);
        }
        return Math.max(count, 0);
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        if (operations.isEmpty()) {
            return new ContentProviderResult[0];
        }
        Uri uri = operations.get(0).getUri();
        OpenHelper helper = getOpenHelper();
        SQLiteDatabase db = helper == null ? null : helper.getWritableDatabase();
        if (db != null && needsTransaction(db, uri) && requiresTransaction(db, uri) && isBatchAllowed(db, uri)) {
            db.beginTransaction();
        }
        ContentProviderResult[] results;
        mThreadInTransaction.set(true);
        try {
            onBeforeApply(db, uri);
            validateBatch(db, uri);
            onBeforeBatch(db, uri);
            checkTransaction(db, uri);
            checkAccount(db, uri);
            results = super.applyBatch(operations);
            if (db != null && db.inTransaction()) {
                db.setTransactionSuccessful();
            }
        } finally {
            mThreadInTransaction.set(false);
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        handleTransactionEnd(db, uri);
        if (onAfterApply(db, uri) && shouldNotifyChange(db, uri) && shouldNotify(db, uri) && getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return results;
    }
}
