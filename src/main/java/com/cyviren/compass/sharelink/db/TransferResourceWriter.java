/*
 * Inserts one transfer_file_resource row through the content resolver for the bduss given at
 * construction, so the provider's key check decides whether the write is accepted.
 */
package com.cyviren.compass.sharelink.db;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public class TransferResourceWriter {

    private String bduss;

    public TransferResourceWriter(String bduss) {
        this.bduss = bduss;
    }

    private ContentValues buildValues(long taskId, String serverPath, String uk, String shareId,
                                      String fsid, int type) {
        // fsid may be null because it is the only nullable column besides _id; the other values
        // map to NOT NULL columns.
        ContentValues contentValues = new ContentValues();
        contentValues.put(OfflineResourcesContract.TransferFileResource.TASK_ID, taskId);
        contentValues.put(OfflineResourcesContract.TransferFileResource.SERVER_PATH, serverPath);
        contentValues.put(OfflineResourcesContract.TransferFileResource.UK, uk);
        contentValues.put(OfflineResourcesContract.TransferFileResource.SHARE_ID, shareId);
        contentValues.put(OfflineResourcesContract.TransferFileResource.FSID, fsid);
        contentValues.put(OfflineResourcesContract.TransferFileResource.TYPE, type);

        return contentValues;
    }

    public boolean insertResource(Context context, long taskId, String serverPath,
                                  String uk, String shareId, String fsid, int type) {
        if (context == null) {
            return false;
        }

        Uri uri = context.getContentResolver().insert(OfflineResourcesContract
                .TransferFileResource.buildUriForBduss(bduss),
                buildValues(taskId, serverPath, uk, shareId, fsid, type));
        // The returned URI ends in the new row id, so a URI ending in 12 gives true. A failed
        // insert's -1, or a null URI when the provider rejects the key, gives -1 and false.
        return OfflineResourcesContract.TransferFileResource.getIdFromUri(uri) > 0L;
    }

}
