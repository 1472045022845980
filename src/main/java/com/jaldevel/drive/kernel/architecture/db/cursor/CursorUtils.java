package com.jaldevel.drive.kernel.architecture.db.cursor;

import android.database.Cursor;

/** Null-safe cursor steps: closing, checking for rows, moving to the first row. */
public final class CursorUtils {

    private CursorUtils() {
    }

    /** True for an open cursor with at least one row. */
    public static boolean isNotEmpty(Cursor cursor) {
        return cursor != null && !cursor.isClosed() && cursor.getCount() > 0;
    }

    public static boolean isValid(Cursor cursor) {
        return isNotEmpty(cursor);
    }

    public static boolean hasData(Cursor cursor) {
        return isNotEmpty(cursor);
    }

    /** Closes the cursor if there is one and it is open; never throws. */
    public static void closeSafely(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (RuntimeException ignored) {
            }
        }
    }

    /** Closes the cursor if there is one and it is open; never throws. */
    public static void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (RuntimeException ignored) {
            }
        }
    }

    /** Closes the cursor if there is one and it is open; never throws. */
    public static void closeQuietly(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (RuntimeException ignored) {
            }
        }
    }

    /** Closes the cursor if there is one and it is open; never throws. */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (RuntimeException ignored) {
            }
        }
    }

    /** Closes the cursor if there is one and it is open; never throws. */
    public static void safeClose(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (RuntimeException ignored) {
            }
        }
    }

    /** Moves to the first row; false for a missing, closed or empty cursor. */
    public static boolean moveToFirst(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return false;
        }
        try {
            return cursor.moveToFirst();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Moves to the first row; false for a missing, closed or empty cursor. */
    public static boolean moveToFirstSafely(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return false;
        }
        try {
            return cursor.moveToFirst();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Moves to the first row; false for a missing, closed or empty cursor. */
    public static boolean safeMoveToFirst(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return false;
        }
        try {
            return cursor.moveToFirst();
        } catch (RuntimeException e) {
            return false;
        }
    }
}
