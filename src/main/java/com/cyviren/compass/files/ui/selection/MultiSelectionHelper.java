/*
 * Tracks a set of selected list positions, each with the FileItem captured when it was added. The
 * owner supplies that item through getSelectedFile.
 */
package com.cyviren.compass.files.ui.selection;

import android.util.SparseArray;

import com.cyviren.compass.localfile.model.FileItem;
import com.cyviren.compass.ui.localfile.baseui.ISelectionInterface;

import java.util.ArrayList;

public class MultiSelectionHelper implements ISelectionInterface {
    private ISelectionInterface owner;
    /**
     * Keyed by position. SparseArray keeps its keys in ascending order, so selecting 5 and then 2
     * makes getSelectedFiles return the item for 2 first.
     */
    private SparseArray<FileItem> selectedItems;

    public MultiSelectionHelper(ISelectionInterface owner) {
        selectedItems = new SparseArray<>();
        this.owner = owner;
    }

    public void addSelectedPosition(int position) {
        // The item is captured now; if positions later shift, the stored item no longer matches
        // the new row at that position.
        FileItem item = getSelectedFile(position);
        // Adding a position twice replaces its entry, so it is still counted once.
        selectedItems.put(position, item);
    }

    public ArrayList<FileItem> getSelectedFiles() {
        ArrayList<FileItem> items = new ArrayList<FileItem>();
        int size = selectedItems.size();
        for (int i = 0; i < size; ++i) {
            items.add(selectedItems.valueAt(i));
        }
        return items;
    }

    public int getSelectedFilesCount() {
        return selectedItems.size();
    }

    public boolean isSelected(int position) {
        int index = selectedItems.indexOfKey(position);
        return index >= 0;
    }

    public void removeAllSelectedPositions() {
        selectedItems.clear();
    }

    public void removeSelectedPosition(int position) {
        // Removing a position that is not selected does nothing.
        selectedItems.delete(position);
    }

    @Override
    public FileItem getSelectedFile(int position) {
        return owner.getSelectedFile(position);
    }

}
