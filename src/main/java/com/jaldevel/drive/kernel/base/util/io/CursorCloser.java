package com.jaldevel.drive.kernel.base.util.io;

import android.database.Cursor;

/**
 * Closes a cursor that may be null or already closed, without letting an error through. The
 * CursorCloser classes of other packages hand on to this one.
 */
public class CursorCloser {

    protected CursorCloser() {
    }

    public static void close(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        try {
            cursor.close();
        } catch (RuntimeException ignored) {
            // a cursor that fails to close is dropped anyway
        }
    }

    public static void closeSafely(Cursor cursor) {
        close(cursor);
    }

    public static void closeCursor(Cursor cursor) {
        close(cursor);
    }
}
