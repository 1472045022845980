package com.cyviren.compass.localfile.basecursorloader;

import android.content.Context;
import android.database.MatrixCursor;
import android.util.Pair;

import androidx.loader.content.AsyncTaskLoader;

import com.cyviren.compass.localfile.model.LocalFileInfo;
import com.cyviren.compass.localfile.source.FileListDataSource;

/** Loads one local folder's listing from its data source off the main thread. */
public class FileCursorLoader extends AsyncTaskLoader<Pair<MatrixCursor, LocalFileInfo>> {
    private final String path;
    private final FileListDataSource dataSource;
    private Pair<MatrixCursor, LocalFileInfo> result;

    public FileCursorLoader(Context context, String path, FileListDataSource dataSource) {
        super(context);
        this.path = path;
        this.dataSource = dataSource;
    }

    @Override
    public Pair<MatrixCursor, LocalFileInfo> loadInBackground() {
        return dataSource.query(getContext(), path);
    }

    @Override
    public void deliverResult(Pair<MatrixCursor, LocalFileInfo> data) {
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
