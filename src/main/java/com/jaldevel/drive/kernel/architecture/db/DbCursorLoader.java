package com.jaldevel.drive.kernel.architecture.db;

import android.content.Context;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

/** Loads the rows of a content URI off the main thread and reloads them when they change. */
public class DbCursorLoader extends CursorLoader {

    public DbCursorLoader(Context context, Uri uri, String[] projection, String selection,
                          String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }
}
