/*
 * Preview loader backed by a content query whose rows are read as CloudFile models. The factories
 * run the query and return null when it yields no cursor, and create also returns null without a
 * uri. loadItem keeps only image files that are not directories. It shares the loader lock with
 * cancel, so cancel waits for a row read in progress before closing the cursor.
 */
package com.cyviren.compass.preview.image;

import android.database.Cursor;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.io.model.RecycleBinFileWrapper;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileCursor;
import com.jaldevel.drive.kernel.architecture.db.cursor.ModelCursor;
import com.cyviren.compass.BaseApplication;

public class CursorPreviewBeanLoader extends BasePreviewBeanLoader {
    protected ModelCursor<CloudFile> cursor;

    public static CursorPreviewBeanLoader create(PreviewBeanLoaderParams params) {
        if (params.uri != null) {
            Cursor cursor = BaseApplication.getInstance2().getContentResolver()
                                          .query(params.uri, params.projection, params.selection,
                                  params.selectionArgs, params.sort);

            if (cursor == null) {
                return null;
            }

            return new CursorPreviewBeanLoader(new ModelCursor<>(cursor, CloudFile.FACTORY), params.position);
        } else {
            return null;
        }
    }

    /**
     * Same query, but rows are read through RecycleBinFileWrapper.FACTORY in a CloudFileCursor.
     */
    public static CursorPreviewBeanLoader createRecycleBin(PreviewBeanLoaderParams params) {
        Cursor cursor = BaseApplication.getInstance2().getContentResolver()
                                      .query(params.uri, params.projection, params.selection, params.selectionArgs,
                                          params.sort);

        if (cursor == null) {
            return null;
        }

        return new CursorPreviewBeanLoader(new CloudFileCursor<>(cursor, RecycleBinFileWrapper.FACTORY),
                params.position);
    }

    protected CursorPreviewBeanLoader(final ModelCursor<CloudFile> cur, final int position) {
        super(position);
        this.cursor = cur;
    }

    @Override
    public boolean isRemote() {
        return true;
    }

    protected int getCount() {
        return (cursor != null) ? cursor.getCount() : 0;
    }

    protected synchronized int loadItem(int position, int count, boolean appending) {
        // A missing or closed cursor adds nothing, so load loops running after cancel return the
        // count unchanged.
        if ((cursor == null) || (cursor.isClosed())) {
            return count;
        }

        if (cursor.moveToPosition(position)) {
            CloudFile file = cursor.getModel();
            // Skipped rows do not count toward the 20-item window.
            if ((!file.isImage()) || (file.isDir())) {
                return count;
            }
            synchronized (items) {
                if (appending) {
                    items.add(0, cache.createItemWithLocal(file));
                } else {
                    items.add(cache.createItemWithLocal(file));
                }
                ++count;
            }
        }
        return count;
    }

    @Override
    public void cancel() {
        // Closes the cursor under the same lock as loadItem, then sets the flag the load loops
        // check.
        synchronized (this) {
            if (cursor != null) {
                cursor.close();
            }
        }
        cancelled = true;
    }

    /**
     * Wraps a raw cursor the same way create does; used when a new cursor is queried.
     */
    protected ModelCursor<CloudFile> wrapCursor(Cursor cursor) {
        return new ModelCursor<>(cursor, CloudFile.FACTORY);
    }
}
