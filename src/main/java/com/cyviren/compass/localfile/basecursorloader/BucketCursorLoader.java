package com.cyviren.compass.localfile.basecursorloader;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.loader.content.AsyncTaskLoader;

import com.cyviren.compass.localfile.basecursorloader.cursormanager.MergeCursorManager;
import com.jaldevel.drive.localfile.BucketColumns;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads the media folders (buckets) of one MediaStore table as BucketColumns rows: the folder, its
 * item count and its four newest items as covers, newest folders first.
 */
public abstract class BucketCursorLoader extends AsyncTaskLoader<MatrixCursor> {
    private static final int COVER_COUNT = 4;
    private final Uri mediaUri;
    private MergeCursorManager cursorManager;
    private MatrixCursor result;

    protected BucketCursorLoader(Context context, Uri mediaUri) {
        super(context);
        this.mediaUri = mediaUri;
    }

    /** The manager that merges this loader's buckets with the other media table's. */
    public void setCursorManager(MergeCursorManager cursorManager) {
        this.cursorManager = cursorManager;
    }

    public MergeCursorManager getCursorManager() {
        return cursorManager;
    }

    @Override
    public MatrixCursor loadInBackground() {
        String[] projection = {
                MediaStore.MediaColumns._ID, "bucket_id", "bucket_display_name", MediaStore.MediaColumns.DATA
        };
        Map<String, Object[]> rows = new LinkedHashMap<>();
        try (Cursor cursor = getContext().getContentResolver().query(mediaUri, projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String bucketId = cursor.getString(1);
                if (bucketId == null) {
                    continue;
                }
                Object[] row = rows.get(bucketId);
                if (row == null) {
                    row = new Object[BucketColumns.PROJECTION.length];
                    row[0] = (long) rows.size();
                    row[1] = bucketId;
                    row[2] = cursor.getString(2);
                    row[3] = 0;
                    rows.put(bucketId, row);
                }
                int count = (Integer) row[3];
                if (count < COVER_COUNT) {
                    row[4 + 2 * count] = cursor.getLong(0);
                    row[5 + 2 * count] = cursor.getString(3);
                }
                row[3] = count + 1;
            }
        } catch (SecurityException e) {
            // Without the storage permission there are no buckets to show.
        }
        MatrixCursor buckets = new MatrixCursor(BucketColumns.PROJECTION, rows.size());
        for (Object[] row : rows.values()) {
            buckets.addRow(row);
        }
        return buckets;
    }

    @Override
    public void deliverResult(MatrixCursor data) {
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        result = null;
    }
}
