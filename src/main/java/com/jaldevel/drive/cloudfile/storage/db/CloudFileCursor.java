/*
 * Adapts a raw Cursor to a ModelCursor of CloudFile, passing the cursor and the creator that
 * builds each model straight to the superclass.
 */
package com.jaldevel.drive.cloudfile.storage.db;

import android.database.Cursor;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.kernel.architecture.db.cursor.ICursorCreator;
import com.jaldevel.drive.kernel.architecture.db.cursor.ModelCursor;

public class CloudFileCursor<M extends CloudFile> extends ModelCursor<CloudFile> {

    public CloudFileCursor(Cursor cursor, ICursorCreator<CloudFile> creator) {
        super(cursor, creator);
    }

}
