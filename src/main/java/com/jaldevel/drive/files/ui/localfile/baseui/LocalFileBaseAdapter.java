/*
 * Base for list adapters with multi-selection: every selection call is forwarded to a
 * SelectionHelper that is built with this adapter, so the helper and subclasses work on one shared
 * selection state. Subclasses supply the BaseAdapter data methods, and selected FileItems come
 * back from the helper.
 */
package com.jaldevel.drive.files.ui.localfile.baseui;

import android.content.Context;
import android.widget.BaseAdapter;

import com.jaldevel.drive.files.ui.base.SelectionHelper;
import com.jaldevel.drive.localfile.model.FileItem;
import com.jaldevel.drive.ui.localfile.baseui.ISelectionInterface;

import java.util.ArrayList;

public abstract class LocalFileBaseAdapter extends BaseAdapter implements ISelectionInterface {

    private static final String TAG = "LocalFileBaseAdapter";
    protected SelectionHelper mSelectionImpl;
    protected Context mContext;

    public LocalFileBaseAdapter(final Context context) {
        super();
        mContext = context;
        // Created in the constructor so every selection method below has a helper before its first
        // use.
        mSelectionImpl = new SelectionHelper(this);
    }

    public void addSelectedPosition(final int position) {
        mSelectionImpl.addSelectedPosition(position);
    }

    public void removeSelectedPosition(final int position) {
        mSelectionImpl.removeSelectedPosition(position);
    }

    public void removeAllSelectedPositions() {
        mSelectionImpl.removeAllSelectedPositions();
    }

    public int getSelectedFilesCount() {
        return mSelectionImpl.getSelectedFilesCount();
    }

    public ArrayList<FileItem> getSelectedFiles() {
        return mSelectionImpl.getSelectedFiles();
    }

    public boolean isSelected(final int position) {
        return mSelectionImpl.isSelected(position);
    }
}
