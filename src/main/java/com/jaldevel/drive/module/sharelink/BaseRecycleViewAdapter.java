/*
 * Base RecyclerView adapter for lists of CloudFile items, which hands item clicks and long clicks
 * to one listener. Its multi-choice methods are defaults that only log or return false, zero or a
 * new empty list. A subclass without selection support therefore still answers every call.
 * Subclasses must supply the file count, the full list and the checked files.
 */
package com.jaldevel.drive.module.sharelink;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;

import java.util.ArrayList;

public abstract class BaseRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * 文件项的点击时间回调函数接口.
     */
    public interface OnItemClickListener {
        void onItemClick(CloudFile file);

        void onItemLongClick(CloudFile cloudFile);
    }

    /**
     * Stays null until setOnItemClickListener is called, and subclasses read it directly, so they
     * must allow for no listener.
     */
    protected OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public boolean isMultiChoiceMode() {
        return false;
    }

    public void enterMultiChoiceMode(CloudFile cloudFile) {
        DebugLog.d("BaseRecycleViewAdapter", "enter choice mode");
    }

    public void exitMultiChoiceMode() {
        DebugLog.d("BaseRecycleViewAdapter", "cancel choice mode");
    }

    public boolean isAllSelected() {
        return false;
    }

    public void selectAll() {
        DebugLog.d("BaseRecycleViewAdapter", "selected all files");
    }

    public int getSelectedCount() {
        return 0;
    }

    public void updateSelectedCloudFiles(long[] fileIds) {
        DebugLog.d("BaseRecycleViewAdapter", "updateSelectedCloudFile");
    }

    public abstract int getFileCount();

    public abstract ArrayList<CloudFile> getFileList();

    public abstract ArrayList<CloudFile> getCheckedFiles();

    /**
     * Builds a new empty list on each call, so a caller may change it without touching adapter
     * state.
     */
    public ArrayList<CloudFile> getSelectedFiles() {
        return new ArrayList<>();
    }
}
