/*
 * Base RecyclerView adapter for file lists with selection. Subclasses supply the file lists,
 * counts and selection operations, and this class keeps the click listener. The second set of
 * methods below only forwards to the first, so all behaviour comes from the subclass overrides.
 */
package com.cyviren.compass.module.sharelink;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;

import java.util.ArrayList;

public abstract class BaseRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until setItemClickListener or setOnItemClickListener runs; subclasses read it directly.
     */
    protected OnItemClickListener itemClickListener;

    /**
     * Defaults to false, and isSingleVideo returns this same value.
     */
    public boolean isMultiSelectEnabled() {
        return false;
    }

    public abstract int getSelectedCount();

    public abstract boolean isAllSelected();

    /**
     * Does nothing by default, so selectByFileIds has no effect unless a subclass overrides this.
     */
    public void setSelectedIds(long[] selectedIds) {
    }

    public abstract void selectAll();

    public abstract ArrayList<CloudFile> getAllFiles();

    public abstract int getFileCount();

    public abstract void selectFile(@Nullable CloudFile cloudFile);

    public abstract void clearSelection();

    public abstract ArrayList<CloudFile> getSelectedFiles();

    public abstract ArrayList<CloudFile> getVisibleFiles();

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    // The share-link page calls the members above under these names.

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        setItemClickListener(itemClickListener);
    }

    /** Whether a long press may start multi-choice; see isAllSelected. */
    public boolean isMultiChoiceEnabled() {
        return isAllSelected();
    }

    /** The list is a single video; see isMultiSelectEnabled. */
    public boolean isSingleVideo() {
        // Returns false unless a subclass overrides isMultiSelectEnabled.
        return isMultiSelectEnabled();
    }

    /**
     * Passes the file, which may be null, to selectFile; what a null file means is up to the
     * subclass.
     */
    public void enterSelectMode(@Nullable CloudFile cloudFile) {
        selectFile(cloudFile);
    }

    public void exitSelectMode() {
        clearSelection();
    }

    public void toggleSelectAll() {
        // Always calls selectAll whatever the current selection, so any toggling must happen in
        // the subclass.
        selectAll();
    }

    public void selectByFileIds(long[] fileIds) {
        setSelectedIds(fileIds);
    }

    public ArrayList<CloudFile> getImageFiles() {
        return getVisibleFiles();
    }

    /** All files in the list; getSelectedCount returns that count. */
    public int getTotalCount() {
        // Forwards to getSelectedCount; getFileCount is a separate abstract count.
        return getSelectedCount();
    }

    public interface OnItemClickListener {
        void onItemClick(CloudFile cloudFile);


        void onItemLongClick(CloudFile cloudFile);
    }
}
