package com.jaldevel.drive.kernel.base.util.system;

import android.database.Cursor;

/** Closes a cursor safely under the name these callers import; the behaviour is {@link com.jaldevel.drive.kernel.base.util.io.CursorCloser}'s. */
public final class CursorCloser {

    private CursorCloser() {
    }

    public static void close(Cursor cursor) {
        com.jaldevel.drive.kernel.base.util.io.CursorCloser.close(cursor);
    }

    public static void closeSafely(Cursor cursor) {
        com.jaldevel.drive.kernel.base.util.io.CursorCloser.close(cursor);
    }

    public static void closeCursor(Cursor cursor) {
        com.jaldevel.drive.kernel.base.util.io.CursorCloser.close(cursor);
    }
}
