/*
 * Base list adapter for local files that hands all multi-selection bookkeeping to a
 * MultiSelectionHelper. The helper is created with this adapter as its owner and calls back into
 * getSelectedFile to fetch the FileItem for a position. The methods below only forward to the
 * helper; they do not refresh the list.
 */
package com.cyviren.compass.files.ui.localfile.baseui;

import android.content.Context;
import android.widget.BaseAdapter;

import com.cyviren.compass.files.ui.selection.MultiSelectionHelper;
import com.cyviren.compass.localfile.model.FileItem;
import com.cyviren.compass.ui.localfile.baseui.ISelectionInterface;

import java.util.ArrayList;

public abstract class LocalFileBaseAdapter extends BaseAdapter implements ISelectionInterface {
    private static final String TAG = "LocalFileBaseAdapter";

    protected Context mContext;
    protected MultiSelectionHelper mSelectionImpl;

    public LocalFileBaseAdapter(Context context) {
        mContext = context;
        // Passing this from the constructor gives the helper a reference to the subclass before
        // the subclass constructor has run. The helper calls back only when a position is added.
        mSelectionImpl = new MultiSelectionHelper(this);
    }

    public void addSelectedPosition(int position) {
        mSelectionImpl.addSelectedPosition(position);
    }

    public ArrayList<FileItem> getSelectedFiles() {
        return mSelectionImpl.getSelectedFiles();
    }

    public int getSelectedFilesCount() {
        return mSelectionImpl.getSelectedFilesCount();
    }

    /**
     * Called when a position is added, so the returned item is captured at that moment.
     */
    @Override
    public abstract FileItem getSelectedFile(int position);

    public boolean isSelected(int position) {
        return mSelectionImpl.isSelected(position);
    }

    public void removeAllSelectedPositions() {
        mSelectionImpl.removeAllSelectedPositions();
    }

    public void removeSelectedPosition(int position) {
        mSelectionImpl.removeSelectedPosition(position);
    }
}
