package com.jaldevel.drive.kernel.architecture.db.cursor;

import android.database.Cursor;
import android.database.CursorWrapper;

/** A cursor whose current row can be read as a model, built by the given creator. */
public class ModelCursor<T> extends CursorWrapper {

    private final ICursorCreator<T> creator;

    public ModelCursor(Cursor cursor, ICursorCreator<T> creator) {
        super(cursor);
        this.creator = creator;
    }

    /** The model of the current row; null before the first or after the last row. */
    public T getModel() {
        if (isBeforeFirst() || isAfterLast()) {
            return null;
        }
        return creator.createFormCursor(this);
    }

    /** The model of the current row, as getModel(). */
    public T getData() {
        return getModel();
    }

    /** The model of the current row, as getModel(). */
    public T getCurrent() {
        return getModel();
    }

    /** Moves to the row and gives its model; null when there is no such row. */
    public T getModel(int position) {
        return moveToPosition(position) ? getModel() : null;
    }
}
