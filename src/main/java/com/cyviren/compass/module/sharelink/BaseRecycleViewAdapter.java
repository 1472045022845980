package com.cyviren.compass.module.sharelink;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;

import java.util.ArrayList;

/**
 * Common contract for share-link file lists: selection state, file access and item click
 * callbacks.
 */
public abstract class BaseRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected OnItemClickListener itemClickListener;

    /**
     * Defaults to single selection, and setSelectedIds does nothing here. Subclasses that support
     * multi-select override both.
     */
    public boolean isMultiSelectEnabled() {
        return false;
    }

    public abstract int getSelectedCount();

    public abstract boolean isAllSelected();

    public void setSelectedIds(long[] selectedIds) {
    }

    public abstract void selectAll();

    public abstract ArrayList<CloudFile> getAllFiles();

    public abstract int getFileCount();

    public abstract void selectFile(@Nullable CloudFile cloudFile);

    public abstract void clearSelection();

    public abstract ArrayList<CloudFile> getSelectedFiles();

    public abstract ArrayList<CloudFile> getVisibleFiles();

    /**
     * The listener starts as null until set, and subclasses read itemClickListener directly.
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    public interface OnItemClickListener {
        void onItemClick(CloudFile cloudFile);


        void onItemLongClick(CloudFile cloudFile);
    }
}
