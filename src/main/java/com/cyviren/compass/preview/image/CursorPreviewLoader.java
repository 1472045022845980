/*
 * Queries a content provider once, at construction, using the given projection and sort order,
 * then turns cursor rows into preview items on demand. Each loadItem call reads columns 0, 1 and 2
 * of one row as local path, name and remote path. It keeps only rows whose remote path is
 * recognised as an image, and attaches the cloud record found for that remote path. loadItem and
 * cancel both lock on the loader instance, so the cursor cannot be closed while a row is being
 * read.
 */
package com.cyviren.compass.preview.image;

import android.database.Cursor;
import android.net.Uri;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.kernel.base.utils.db.CursorCloser;
import com.jaldevel.drive.kernel.util.RFileFactoryKt;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.transfer.AppStartupHelper;
import com.cyviren.compass.util.ImageFileMatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * LocalImage Or Feed LocalImage Loader
 */
public class CursorPreviewLoader extends BasePreviewBeanLoader {
    
    private Cursor cursor;
    
    private final Uri uri;
    
    public CursorPreviewLoader(PreviewBeanLoaderParams loaderParams) {
        super(loaderParams.position);
        uri = loaderParams.uri;
        // The query runs on the constructing thread. A null result makes getCount return 0 and
        // every loadItem call a no-op.
        cursor = BaseApplication.getInstance().getContentResolver().query(
                uri,
                loaderParams.projection,
                null,
                null,
                loaderParams.sort);
    }
    
    @Override
    public boolean isRemote() {
        return false;
    }
    
    @Override
    public void cancel() {
        super.cancel();
        // This is the same monitor that the synchronized loadItem holds, so close waits for any
        // row read in progress, and later loadItem calls see isClosed and stop.
        synchronized (this) {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    @Override
    public int getCount() {
        if (cursor != null) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }
    
    @Override
    protected synchronized int loadItem(int position, int loaded, boolean atHead) {
        // loaded is the running total passed in by the caller; it is returned with one added for
        // each row accepted.
        if (cursor == null || cursor.isClosed()) {
            return loaded;
        }
        
        // A position outside the cursor, or a row that is not an image, adds nothing and returns
        // loaded unchanged.
        if (cursor.moveToPosition(position)) {
            String path = cursor.getString(0);
            String name = cursor.getString(1);
            String remotePath = cursor.getString(2);
            if (FileType.isImage(remotePath) ||
                    ImageFileMatcher.isImageFile(FileType.IMAGE, remotePath)) {
                synchronized (items) {
                    // The item kind comes from the extension of the remote path rather than from
                    // the local name, and the file comes from the local path in column 0.
                    PreviewItem item = cache.createFromName(extractExtension(remotePath, name), RFileFactoryKt.toRFile(path));
                    String message = "remoteUrl : " + remotePath;
                    List<String> path2List = new ArrayList();
                    path2List.add(remotePath);
                    
                    CloudFile cloudFile = null;
                    // Looks up the cloud record for this one remote path; the row's columns 0, 1
                    // and 2 are read as id, path and category.
                    Cursor cloudCursor = new CloudFileDao(Account.INSTANCE.getSecretKey()).queryByPaths(
                            BaseApplication.getInstance(), path2List);
                    if (cloudCursor != null && cloudCursor.moveToPosition(0)) {
                        cloudFile = new CloudFile();
                        cloudFile.path = cloudCursor.getString(1);
                        cloudFile.category = cloudCursor.getInt(2);
                        cloudFile.id = cloudCursor.getLong(0);
                        item.cloudFile = cloudFile;
                    }
                    
                    // atHead puts the item at the front of the list, which is used when loading
                    // backwards from the start position.
                    if (atHead) {
                        items.add(0, item);
                    } else {
                        items.add(item);
                    }
                    CursorCloser.close(cloudCursor);
                    loaded++;
                }
            }
        }
        
        return loaded;
    }
    
    private String extractExtension(String remoteUrl, String filename) {
        // All dots are removed, not only the leading one: ".jpg" becomes "jpg", while ".tar.gz"
        // becomes "targz".
        String extension = AppStartupHelper.getFileExtension(remoteUrl);
        if (extension.startsWith(".")) {
            extension = extension.replace(".", "");
        }

        return extension;
    }
}
