/*
 * Supplies preview items to the base loader from one of two sources: the CloudFile list given to
 * create, used while no cursor is set, or a ModelCursor that loadAsync queries on a high-priority
 * background job and installs through setCursor. Once a cursor is set, isEmpty turns false and
 * loadInitial defers to the base class, which relies on getCount and loadItem to fill items by
 * position. cancel, setCursor and loadItem share the cursor field and the cancelled flag, so a
 * cursor that arrives after cancellation is stored but closed at once.
 */
package com.cyviren.compass.cloudimage.cursor;

import android.database.Cursor;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.kernel.architecture.db.cursor.ModelCursor;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.cyviren.compass.cloudimage.model.LocalMediaFileWrapper;
import com.cyviren.compass.preview.image.BasePreviewBeanLoader;
import com.cyviren.compass.preview.image.PreviewBeanLoaderParams;
import com.cyviren.compass.preview.image.PreviewItem;

import java.util.ArrayList;

/**
 * cursor photo loader
 */
public class CursorImageLoader extends BasePreviewBeanLoader {

    /**
     * Null means list mode: isEmpty reports true and getCount reports 0.
     */
    private ModelCursor<CloudFile> cursor = null;
    private ArrayList<CloudFile> files;
    private CursorImageLoader(int position, ArrayList<CloudFile> list) {
        super(position);
        files = list;
    }

    // Fills the items from the given list while no cursor has been loaded yet
    private int loadFilesFromList() {
        // An empty list returns 0 without setting loaded.
        if (files.size() == 0) {
            return 0;
        }

        for (int i = 0; i < files.size(); i++){
            items.add(PreviewBeanMapper.toPreviewItem(files.get(i)));
        }
        loaded = true;
        return startPosition - forwardPosition;
    }

    public static CursorImageLoader create(int position, ArrayList<CloudFile> list) {
        return new CursorImageLoader(position, list);
    }

    private ModelCursor<CloudFile> wrapCursor(Cursor cursor) {
        return new ModelCursor<>(cursor, LocalMediaFileWrapper.Companion.getFactory());
    }

    public void setCursor(final ModelCursor<CloudFile> cursor) {
        // The previous cursor is closed before it is replaced, so this loader holds at most one
        // open cursor.
        if (this.cursor != null) {
            this.cursor.close();
        }
        this.cursor = cursor;
        // After cancel, the new cursor is kept but closed, and resetLoading is skipped; loadItem
        // then ignores it because it is closed. A null cursor while not cancelled resets loading
        // back into list mode.
        if (cancelled && cursor != null) {
            cursor.close();
        } else {
            resetLoading();
        }
    }

    @Override
    public void cancel() {
        // Locks the same monitor as the synchronized loadItem, so the cursor is not closed in the
        // middle of reading a row.
        synchronized (this) {
            if (null != cursor) {
                cursor.close();
            }
        }
        this.cancelled = true;
    }

    @Override
    protected int getCount() {
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
        }
        return count;
    }

    @Override
    public int loadInitial() {
        // No cursor yet, so items come from the list given at creation.
        if (isEmpty()) {
            return loadFilesFromList();
        } else {
            return super.loadInitial();
        }
    }

    @Override
    protected boolean isEmpty() {
        return cursor == null;
    }

    @Override
    public void loadAsync(final PreviewBeanLoaderParams params) {
        if (cancelled) {
            return;
        }
        // The query runs off the calling thread; a null result leaves the current cursor in place.
        TaskSchedulerImpl.INSTANCE.submitHigh(new TimedJob("LoadInBackgroundRunnable") {
            @Override
            protected void performExecute() {
                Cursor cur = queryCursor(params);
                if (cur != null) {
                    setCursor(wrapCursor(cur));
                }
            }
        });
    }

    @Override
    protected synchronized int loadItem(int id, int index, boolean addInfrontOfList) {
        // A missing or closed cursor, or a position moveToPosition rejects, returns index
        // unchanged.
        if (cursor != null && !cursor.isClosed()) {
            if (cursor.moveToPosition(id)) {
                CloudFile mediaBean = cursor.getCurrent();
                PreviewItem previewItem = PreviewBeanMapper.toPreviewItem(mediaBean);
                // Only rows that are images and not directories are added. Index rises only for
                // those rows, so a call with index 3 returns 4 for a photo but 3 for a video or
                // folder.
                if (mediaBean.isImage() && !mediaBean.isDir()) {
                    // Items is locked separately, because other code may read the list while rows
                    // are appended.
                    synchronized (items) {
                        if (addInfrontOfList) {
                            items.add(0, previewItem);
                        } else {
                            items.add(previewItem);
                        }
                        ++index;
                    }
                }
            }
        }
        return index;
    }

    @Override
    public boolean isRemote() {
        return false;
    }

}
