/*
 * Holds the result of comparing the local photo library with the remote query: media files to
 * insert and strings to delete. It is Parcelable, so it can be passed between Android components,
 * and the parcel constructor reads both lists in the order writeToParcel writes them.
 */
package com.cyviren.compass.albumbackup;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaldevel.drive.kernel.util.CollectionUtils;

import java.util.ArrayList;

/**
 * 本地照片库与远端 api 查询的结果
 */

public class LocalDiffResult implements Parcelable {
    public ArrayList<MediaFile> insertList;
    public ArrayList<String> deleteList;

    public static final Creator<LocalDiffResult> CREATOR = new Creator<LocalDiffResult>() {
        @Override
        public LocalDiffResult createFromParcel(Parcel soure) {
            return new LocalDiffResult(soure);
        }

        @Override
        public LocalDiffResult[] newArray(int size) {
            return new LocalDiffResult[size];
        }
    };
    
    
    public LocalDiffResult() {
        insertList = new ArrayList<MediaFile>();
        deleteList = new ArrayList<String>();
    }

    private LocalDiffResult(Parcel soure) {
        // The read order must match writeToParcel, insertList first and then deleteList, or each
        // list would be filled from the other one's data.
        insertList = soure.readArrayList(MediaFile.class.getClassLoader());
        deleteList = soure.readArrayList(String.class.getClassLoader());
    }

    /**
     * Only insertList is emptied and deleteList keeps its entries.
     */
    public void clear() {
        if(insertList != null) {
            insertList.clear();
        }
    }

    /**
     * Counts only insertList, so a result holding nothing but deletions reports 0 and runBackup
     * treats it as having nothing to back up.
     */
    public int getSize() {
        if (CollectionUtils.isEmpty(insertList)) {
            return 0;
        } else {
            return insertList.size();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeList(insertList);
        out.writeList(deleteList);
    }
}
