/*
 * Preview loader over local rows whose images sit on the device, each row supplying a local_url
 * and a remote_url. Items are named after the remote path and hold the local file. When a matching
 * cloud record is found, they also get its id, path and category. loadItem and cancel share the
 * loader lock, so the cursor is not closed in the middle of a row read.
 */
package com.cyviren.compass.preview.image;

import android.database.Cursor;
import android.net.Uri;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.kernel.base.system.database.CursorCloser;
import com.jaldevel.drive.kernel.util.RFile;
import com.jaldevel.drive.kernel.util.RFileFactoryKt;
import com.torsavio.united.core.os.cursor.CursorExtKt;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.transfer.AppStartupHelper;

import java.util.ArrayList;
import java.util.List;

public class LocalImagePreviewBeanLoader extends BasePreviewBeanLoader {
    private Cursor cursor;
    private final Uri uri;

    public LocalImagePreviewBeanLoader(PreviewBeanLoaderParams params) {
        super(params.position);
        uri = params.uri;
        // The selection is fixed to file_type = 2; params.selection and params.selectionArgs are
        // not used.
        cursor = BaseApplication.getInstance2().getContentResolver()
                .query(uri, params.projection, "file_type = 2", null, params.sort);
    }

    @Override
    public int getCount() {
        return cursor != null ? cursor.getCount() : 0;
    }

    /**
     * extra is ignored; the name comes from content alone.
     */
    private String convertPath(String content, String extra) {
        return AppStartupHelper.getFileName(content);
    }


    @Override
    protected synchronized int loadItem(int position, int count, boolean appending) {
        if (cursor != null && !cursor.isClosed() && cursor.moveToPosition(position)) {
            // Missing values read as empty strings.
            String localUrl = CursorExtKt.getStringOrDefault(cursor, "local_url", "");
            String remoteUrl = CursorExtKt.getStringOrDefault(cursor, "remote_url", "");

            RFile localFile = RFileFactoryKt.toRFile(localUrl);
            if (FileType.isImage(localUrl)) //有时候，文件类型会不对，以后缀名为主
            {
                synchronized (items) {
                    final PreviewItem item = cache.createFromName(
                            convertPath(remoteUrl, ""), localFile);
                    List<String> pl = new ArrayList<>();
                    pl.add(remoteUrl);
                    CloudFileDao dao = new CloudFileDao(Account.INSTANCE.getSecretKey());
                    // Looks up the remote path in the cloud file table; columns 0, 1 and 2 are
                    // read as id, path and category.
                    Cursor cursorRemote = dao.queryByPaths(BaseApplication.getInstance2(), pl);
                    if (cursorRemote != null && cursorRemote.moveToPosition(0)) {
                        CloudFile cf = new CloudFile();
                        cf.path = cursorRemote.getString(1);
                        cf.category = cursorRemote.getInt(2);
                        cf.id = cursorRemote.getLong(0);
                        item.cloudFile = cf;
                    }
                    if (appending) {
                        items.add(0, item);
                    } else {
                        items.add(item);
                    }
                    count++;
                    // Closed after the item is added, whether or not a row was found.
                    CursorCloser.close(cursorRemote);
                }
            }
        }
        return count;
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    @Override
    public void cancel() {
        // Sets the cancelled flag first so the load loops stop, then closes the cursor once any
        // row read holding the lock has finished.
        super.cancel();
        synchronized (this) {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
