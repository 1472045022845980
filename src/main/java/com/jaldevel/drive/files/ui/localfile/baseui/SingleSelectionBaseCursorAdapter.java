/*
 * Cursor adapter base that keeps a single selected position: the selection calls forward to a
 * SingleSelectionHelper built around this adapter, and subclasses add the cursor binding. It
 * starts with no cursor and no auto-requery, so a cursor has to be handed in later.
 */
package com.jaldevel.drive.files.ui.localfile.baseui;

import android.content.Context;

import androidx.cursoradapter.widget.CursorAdapter;

import com.jaldevel.drive.localfile.model.FileItem;

public abstract class SingleSelectionBaseCursorAdapter extends CursorAdapter implements ISingleSelectionInterface {

    private static final String TAG = "SingleSelectionBaseCursorAdapter";
    protected SingleSelectionHelper mSingleSelectionImpl;

    public SingleSelectionBaseCursorAdapter(final Context context) {
        super(context, null, false);
        mSingleSelectionImpl = new SingleSelectionHelper(this);
    }

    public void setCurrentSelectionPosition(final int position) {
        mSingleSelectionImpl.setCurrentSelectionPosition(position);
    }

    public void removeCurrentSelectionPosition() {
        mSingleSelectionImpl.removeCurrentSelectionPosition();
    }

    public FileItem getCurrentSelectedItem() {
        return mSingleSelectionImpl.getCurrentSelectedItem();
    }

    public boolean isCurrentSelectedPosition(final int position) {
        return mSingleSelectionImpl.isCurrentSelectedPosition(position);
    }

    /**
     * Negative when nothing is selected; callers test it with >= 0 or < 0.
     */
    public int getCurrentSelectedPosition() {
        return mSingleSelectionImpl.getCurrentSelectedPosition();
    }
}
