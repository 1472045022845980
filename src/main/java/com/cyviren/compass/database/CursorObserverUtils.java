/*
 * Unregisters a content observer from a cursor and swallows any Exception, so a null cursor or a
 * failed unregister never reaches the caller.
 */
package com.cyviren.compass.database;

import android.database.ContentObserver;
import android.database.Cursor;

public final class CursorObserverUtils {

    public static final void unregisterObserver(Cursor cursor, ContentObserver observer) {
        unregisterObserverQuietly(cursor, observer);
    }

    private static final void unregisterObserverQuietly(Cursor cursor, ContentObserver observer) {
        try {
            cursor.unregisterContentObserver(observer);
        } catch (Exception ignored) {
        }
    }
}
