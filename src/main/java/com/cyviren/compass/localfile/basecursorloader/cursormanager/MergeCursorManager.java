package com.cyviren.compass.localfile.basecursorloader.cursormanager;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import com.jaldevel.drive.localfile.BucketColumns;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Joins the photo buckets and the video buckets into one bucket list (BucketColumns rows): a
 * folder that holds both appears once, with both counts added and the photo covers first.
 * Listeners are held weakly, so a screen that never unregisters is not kept alive.
 */
public final class MergeCursorManager {
    private static final int COVER_COUNT = 4;
    private static volatile MergeCursorManager instance;

    private final List<WeakReference<CursorUpdateListener>> listeners = new ArrayList<>();
    private MatrixCursor photoCursor;
    private MatrixCursor videoCursor;

    private MergeCursorManager() {
    }

    public static MergeCursorManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MergeCursorManager.class) {
                if (instance == null) {
                    instance = new MergeCursorManager();
                }
            }
        }
        return instance;
    }

    public synchronized void addUpdateListener(CursorUpdateListener listener) {
        for (WeakReference<CursorUpdateListener> ref : listeners) {
            if (ref.get() == listener) {
                return;
            }
        }
        listeners.add(new WeakReference<>(listener));
    }

    public synchronized void removeUpdateListener(CursorUpdateListener listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            CursorUpdateListener current = listeners.get(i).get();
            if (current == null || current == listener) {
                listeners.remove(i);
            }
        }
    }

    public synchronized void setPhotoCursor(MatrixCursor cursor) {
        photoCursor = cursor;
    }

    public synchronized void setVideoCursor(MatrixCursor cursor) {
        videoCursor = cursor;
    }

    /**
     * Builds the merged cursor from the latest photo and video cursors and hands it to every
     * listener still alive.
     */
    public void mergeCursors() {
        MatrixCursor merged;
        List<CursorUpdateListener> targets = new ArrayList<>();
        synchronized (this) {
            merged = merge(photoCursor, videoCursor);
            for (int i = listeners.size() - 1; i >= 0; i--) {
                CursorUpdateListener listener = listeners.get(i).get();
                if (listener == null) {
                    listeners.remove(i);
                } else {
                    targets.add(0, listener);
                }
            }
        }
        for (CursorUpdateListener listener : targets) {
            listener.updateCursor(merged);
        }
    }

    private static MatrixCursor merge(Cursor photos, Cursor videos) {
        Map<String, Object[]> rows = new LinkedHashMap<>();
        addRows(rows, photos);
        addRows(rows, videos);
        MatrixCursor merged = new MatrixCursor(BucketColumns.PROJECTION, rows.size());
        long id = 0;
        for (Object[] row : rows.values()) {
            row[0] = id++;
            merged.addRow(row);
        }
        return merged;
    }

    private static void addRows(Map<String, Object[]> rows, Cursor cursor) {
        if (cursor == null || cursor.isClosed() || !cursor.moveToFirst()) {
            return;
        }
        do {
            String bucketId = cursor.getString(cursor.getColumnIndex("BUCKET_ID"));
            Object[] row = rows.get(bucketId);
            if (row == null) {
                row = new Object[BucketColumns.PROJECTION.length];
                row[1] = bucketId;
                row[2] = cursor.getString(cursor.getColumnIndex("NAME"));
                row[3] = 0;
                rows.put(bucketId, row);
            }
            row[3] = (Integer) row[3] + cursor.getInt(cursor.getColumnIndex("_count"));
            // Covers fill the free slots in order, so the first cursor's covers come first.
            int free = 0;
            while (free < COVER_COUNT && !TextUtils.isEmpty((String) row[5 + 2 * free])) {
                free++;
            }
            for (int n = 0; n < COVER_COUNT && free < COVER_COUNT; n++) {
                String path = cursor.getString(5 + 2 * n);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                row[4 + 2 * free] = cursor.getLong(4 + 2 * n);
                row[5 + 2 * free] = path;
                free++;
            }
        } while (cursor.moveToNext());
    }
}
