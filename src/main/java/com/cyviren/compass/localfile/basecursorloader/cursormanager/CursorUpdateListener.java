package com.cyviren.compass.localfile.basecursorloader.cursormanager;

import android.database.Cursor;

/**
 * Receives the merged bucket cursor each time MergeCursorManager merges again.
 */
public interface CursorUpdateListener {
    void updateCursor(Cursor cursor);
}
