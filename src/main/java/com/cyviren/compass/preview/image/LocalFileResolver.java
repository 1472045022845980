/*
 * Finds the downloaded copy of a cloud file. It looks up the download record by the file's path
 * and reads local_path from the first row. It returns that path as an RFile only when the path is
 * non-empty and the file still exists. No record, a read error or a missing file all give null,
 * and a cursor once obtained is closed in every case.
 */
package com.cyviren.compass.preview.image;

import android.database.Cursor;
import android.text.TextUtils;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.kernel.util.RFile;
import com.jaldevel.drive.kernel.util.RFileFactoryKt;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.transfer.db.DownloadCloudFilesQuery;

public class LocalFileResolver {
    protected RFile getLocalFile(CloudFile file) {
        Cursor dbcursor = new DownloadCloudFilesQuery(Account.INSTANCE.getSecretKey()).queryDownloadedFile(BaseApplication.getInstance2().getContentResolver(), file.getFilePath());

        if (dbcursor == null) {
            return null;
        }
        String localPath;
        try {
            if (dbcursor.moveToFirst()) {
                localPath = dbcursor.getString(dbcursor.getColumnIndex("local_path"));
            } else {
                return null;
            }
        } catch (Exception e) {
            localPath = null;
        } finally {
            dbcursor.close();
        }

        if (TextUtils.isEmpty(localPath)) {
            return null;
        }
        RFile localFile = RFileFactoryKt.toRFile(localPath);
        if (localFile.exists()) {
            return localFile;
        }

        return null;
    }
}
