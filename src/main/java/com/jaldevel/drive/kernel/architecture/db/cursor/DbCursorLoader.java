package com.jaldevel.drive.kernel.architecture.db.cursor;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Loads the rows of a content URI off the main thread as a {@link ModelCursor} whose rows the
 * creator turns into models, and reloads them when the rows change.
 */
public class DbCursorLoader<T> extends AsyncTaskLoader<ModelCursor<T>> {

    private final Uri uri;
    private final String[] projection;
    private final String selection;
    private final String[] selectionArgs;
    private final String sortOrder;
    private final ICursorCreator<T> creator;
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    };
    private ModelCursor<T> cursor;

    public DbCursorLoader(Context context, Uri uri, String[] projection, String selection,
                          String[] selectionArgs, String sortOrder, ICursorCreator<T> creator) {
        super(context);
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
        this.creator = creator;
    }

    @Override
    public ModelCursor<T> loadInBackground() {
        Cursor rows = getContext().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        if (rows == null) {
            return null;
        }
        rows.getCount();
        rows.registerContentObserver(observer);
        return new ModelCursor<>(rows, creator);
    }

    @Override
    public void deliverResult(ModelCursor<T> data) {
        if (isReset()) {
            if (data != null) {
                data.close();
            }
            return;
        }
        ModelCursor<T> old = cursor;
        cursor = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        if (old != null && old != data && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(ModelCursor<T> data) {
        if (data != null && !data.isClosed()) {
            data.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
