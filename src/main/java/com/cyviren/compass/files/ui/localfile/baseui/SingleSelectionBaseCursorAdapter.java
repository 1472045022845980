/*
 * Cursor adapter that starts with no cursor and automatic requery turned off, and keeps at most
 * one selected position through a SingleSelectionHelper. The helper calls back into
 * getFileAtPosition to capture the item for that position.
 */
package com.cyviren.compass.files.ui.localfile.baseui;

import android.content.Context;

import androidx.cursoradapter.widget.CursorAdapter;

import com.cyviren.compass.localfile.model.FileItem;

public abstract class SingleSelectionBaseCursorAdapter extends CursorAdapter implements ISingleSelectionInterface {
    private static final String TAG = "SingleSelectionBaseCursorAdapter";

    protected SingleSelectionHelper mSingleSelectionImpl;

    public SingleSelectionBaseCursorAdapter(Context context) {
        super(context, null, false);
        mSingleSelectionImpl = new SingleSelectionHelper(this);
    }

    public FileItem getCurrentSelectedItem() {
        return mSingleSelectionImpl.getSelectedItem();
    }

    public int getCurrentSelectedPosition() {
        return mSingleSelectionImpl.getSelectedPosition();
    }

    /**
     * Called when a position is selected, so the stored item reflects the data at that moment.
     */
    @Override
    public abstract FileItem getFileAtPosition(int position);

    public boolean isCurrentSelectedPosition(int position) {
        return mSingleSelectionImpl.isPositionSelected(position);
    }

    public void removeCurrentSelectionPosition() {
        mSingleSelectionImpl.clearSelection();
    }

    /**
     * Does not refresh the list; callers such as SingleSelectionBaseFragment call
     * notifyDataSetChanged afterwards.
     */
    public void setCurrentSelectionPosition(int position) {
        mSingleSelectionImpl.setSelectedPosition(position);
    }
}
