/*
 * Maps a cursor row to its _data column path and turns that path into an RFile when asked. CREATOR
 * is a shared empty instance used only as the row factory.
 */
package com.cyviren.compass.preview.image;

import android.database.Cursor;

import com.jaldevel.drive.kernel.architecture.db.cursor.ICursorCreator;
import com.jaldevel.drive.kernel.util.RFile;
import com.jaldevel.drive.kernel.util.RFileFactoryKt;

/**
 * 图片浏览参数
 */
public class ImageRecord implements ICursorCreator<ImageRecord> {
    
    private String path;
    
    public RFile getRFile() {
        // Builds a new RFile on each call from the stored path.
        return RFileFactoryKt.toRFile(path);
    }
    
    public static final ImageRecord CREATOR = new ImageRecord();
    
    @Override
    public ImageRecord createFormCursor(Cursor cursor) {
        ImageRecord record = new ImageRecord();
        // The cursor must contain a _data column.
        record.path = cursor.getString(cursor.getColumnIndex("_data"));
        return record;
    }
}
