package com.jaldevel.drive.kernel.architecture.db.cursor;

import android.database.Cursor;

/** Builds a model from the row that the cursor stands on. */
public interface ICursorCreator<T> {

    T createFormCursor(Cursor cursor);
}
