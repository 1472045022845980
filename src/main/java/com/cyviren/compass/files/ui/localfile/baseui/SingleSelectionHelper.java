package com.cyviren.compass.files.ui.localfile.baseui;

import com.cyviren.compass.localfile.model.FileItem;

/**
 * Keeps at most one selected position together with the FileItem captured for it. The item is
 * looked up through the owner when a position is set.
 */
public class SingleSelectionHelper implements ISingleSelectionInterface {

    /**
     * -1 means nothing is selected, so it matches no valid list position. After
     * setSelectedPosition(3), isPositionSelected(3) is true until clearSelection resets it.
     */
    private int selectedPosition = -1;
    private FileItem selectedItem;

    private ISingleSelectionInterface owner;

    public SingleSelectionHelper(ISingleSelectionInterface owner) {
        this.owner = owner;
    }

    public FileItem getSelectedItem() {
        return selectedItem;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public boolean isPositionSelected(int position) {
        return selectedPosition == position;
    }

    public void clearSelection() {
        selectedPosition = -1;
        selectedItem = null;
    }

    public void setSelectedPosition(int position) {
        // The item is looked up before any field changes, so if the lookup throws, the old
        // selection stays as it was.
        FileItem item = getFileAtPosition(position);
        this.selectedPosition = position;
        this.selectedItem = item;
    }

    @Override
    public FileItem getFileAtPosition(int position) {
        return this.owner.getFileAtPosition(position);
    }
}
