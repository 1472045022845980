package com.jaldevel.drive.kernel.architecture.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The tables of one content area behind a host provider: the host matches the URI to a code and
 * hands the call on. Each area implements what it serves; the rest reads nothing and writes
 * nothing. After a write the host calls the area's notify step (under whichever of the names it
 * implements).
 */
public interface IContentProvider {

    OpenHelper getOpenHelper();

    default Cursor query(int code, ContentResolver resolver, SQLiteDatabase db, Uri uri, String[] projection,
                         String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    default Uri insert(int code, ContentResolver resolver, SQLiteDatabase db, Uri uri, ContentValues values) {
        return null;
    }

    default int bulkInsert(int code, ContentResolver resolver, SQLiteDatabase db, Uri uri, ContentValues[] values) {
        int count = 0;
        for (ContentValues value : values) {
            if (insert(code, resolver, db, uri, value) != null) {
                count++;
            }
        }
        return count;
    }

    default int update(int code, ContentResolver resolver, SQLiteDatabase db, Uri uri, ContentValues values,
                       String selection, String[] selectionArgs) {
        return 0;
    }

    default int delete(int code, ContentResolver resolver, SQLiteDatabase db, Uri uri, String selection,
                       String[] selectionArgs) {
        return 0;
    }

    default void notifyInsert(int code, ContentResolver resolver, Uri uri, ContentValues values) {
    }

    default void notifyUpdate(int code, ContentResolver resolver, Uri uri, ContentValues values) {
    }

    default void notifyDelete(int code, ContentResolver resolver, Uri uri) {
    }

    default void afterInsert(int code, ContentResolver resolver, Uri uri, ContentValues values) {
    }

    default void afterUpdate(int code, ContentResolver resolver, Uri uri, ContentValues values) {
    }

    default void afterDelete(int code, ContentResolver resolver, Uri uri) {
    }

    default void notifyStateChange(int code, ContentResolver resolver, Uri uri, ContentValues values) {
    }

    default void notifyAfterWrite(int code, ContentResolver resolver, Uri uri, ContentValues values) {
    }

    default void notifyChanged(int code, ContentResolver resolver, Uri uri) {
    }

    /** Runs every notify step of an insert. */
    default void inserted(int code, ContentResolver resolver, Uri uri, ContentValues values) {
        notifyInsert(code, resolver, uri, values);
        afterInsert(code, resolver, uri, values);
        notifyStateChange(code, resolver, uri, values);
        notifyAfterWrite(code, resolver, uri, values);
        notifyChanged(code, resolver, uri);
    }

    default void updated(int code, ContentResolver resolver, Uri uri, ContentValues values) {
        notifyUpdate(code, resolver, uri, values);
        afterUpdate(code, resolver, uri, values);
        notifyStateChange(code, resolver, uri, values);
        notifyAfterWrite(code, resolver, uri, values);
        notifyChanged(code, resolver, uri);
    }

    default void deleted(int code, ContentResolver resolver, Uri uri) {
        notifyDelete(code, resolver, uri);
        afterDelete(code, resolver, uri);
        notifyChanged(code, resolver, uri);
    }
}
