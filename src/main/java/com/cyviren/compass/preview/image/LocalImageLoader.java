/*
 * Loads local images from a media content provider, newest first, as preview items.
 * createFromLocalMedia queries the provider, then copies the id and path of each row whose path is
 * non-empty and not in the excluded set into an in-memory cursor. isShowUnupload picks that
 * filtered cursor; otherwise the raw query cursor is used. The chosen cursor is wrapped as
 * ImageRecord rows and advanced to the start index; loadItem later reads rows by position, and
 * cancel closes the cursor.
 */
package com.cyviren.compass.preview.image;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.jaldevel.drive.kernel.architecture.db.cursor.ModelCursor;
import com.jaldevel.drive.kernel.util.RFile;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.localfile.utility.FilterType;
import com.cyviren.compass.transfer.task.ExcludedPathFinder;

import java.util.HashSet;

/**
 * LocalImage Loader
 */
public class LocalImageLoader extends BasePreviewBeanLoader {

    private ModelCursor<ImageRecord> items2;

    protected LocalImageLoader(ModelCursor<ImageRecord> cursor, int startIndex) {
        super(startIndex);
        items2 = cursor;
        advanceCount(startIndex);
    }

    /**
     * Advances the cursor while counting startPosition up until it equals startIndex, stopping at
     * the last row. An empty cursor is left untouched.
     */
    private void advanceCount(int startIndex) {
        if (!items2.moveToFirst()) {
            return;
        }
        do {
            if (this.startPosition == startIndex) {
                return;
            }
            this.startPosition++;
        } while (items2.moveToNext());
    }

    public static LocalImageLoader createFromLocalMedia(PreviewBeanLoaderParams loaderParams) {
        ContentResolver contentResolver = BaseApplication.getInstance().getContentResolver();
        Uri uri = loaderParams.uri;
        String[] projection = loaderParams.projection;
        String selection = loaderParams.selection;
        String[] selectionArgs = loaderParams.selectionArgs;
        // Each added row holds two values, so the projection must list exactly two columns, id
        // then data, or addRow throws.
        MatrixCursor matrixCursor = new MatrixCursor(projection);
        Cursor managedCursor = null;
        try {
            // The sort order here is fixed and ignores loaderParams.sort.
            managedCursor = contentResolver.query(uri, projection, selection, selectionArgs, "date_modified DESC");
            HashSet<String> ignorePaths = new ExcludedPathFinder(Account.INSTANCE.getSecretKey(), Account.INSTANCE.getAccessToken())
                    .getFilteredPaths(FilterType.EImage);

            if (managedCursor != null) {
                while (managedCursor.moveToNext()) {
                    String id = managedCursor.getString(managedCursor.getColumnIndex(MediaStore.Images.Media._ID));
                    String path = managedCursor.getString(managedCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    if (!ignorePaths.contains(path) && !TextUtils.isEmpty(path)) { // 如果此路径没有被过滤掉
                        matrixCursor.addRow(new Object[]{
                                id,
                                path
                        });
                    }
                }
            }
        } catch (SQLiteException e) {
            if (managedCursor != null) {
                managedCursor.close();
            }
            managedCursor = null;
        }

        if(loaderParams.isShowUnupload){
            // The filtered rows are copies, so the raw cursor is no longer needed and is closed.
            if (managedCursor != null) {
                managedCursor.close();
            }
            return new LocalImageLoader(new ModelCursor<ImageRecord>(matrixCursor,
                    ImageRecord.CREATOR), loaderParams.position);
        }else {
            // The raw, unfiltered cursor is handed over while still open, and is closed later
            // through cancel.
            return new LocalImageLoader(new ModelCursor<ImageRecord>(managedCursor,
                    ImageRecord.CREATOR), loaderParams.position);
        }

    }

    @Override
    public boolean isRemote() {
        return false;
    }

    @Override
    public void cancel() {
        super.cancel();
        if (items2 != null) {
            items2.close();
        }
    }

    @Override
    protected int getCount() {
        return items2.getCount();
    }

    @Override
    protected int loadItem(int position, int loaded, boolean atHead) {
        // A position past the last row adds nothing.
        if (!items2.moveToPosition(position)) {
            return loaded;
        }
        RFile path = items2.getModel().getRFile();
        if (path == null) {
            return loaded;
        }
        // items is locked because the list belongs to the base loader and is shared with it.
        synchronized (items) {
            if (atHead) {
                items.add(0, cache.createFromFile(path));
            } else {
                items.add(cache.createFromFile(path));
            }
            loaded++;
        }
        return loaded;
    }
}
