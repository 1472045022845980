/*
 * Preview loader that starts with no cursor and shows a fixed list of cloud files, and can later
 * switch to a queried cursor. While the cursor is null, isEmpty is true, so loadInitial builds
 * every item from fileList and edge loads only show placeholders. loadAsync queries a cursor in
 * the background, and replaceCursor installs it and retries any pending edge load.
 */
package com.cyviren.compass.preview.image;

import android.content.ContentResolver;
import android.database.Cursor;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.kernel.architecture.db.cursor.ModelCursor;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.transfer.db.DownloadCloudFilesQuery;

import java.util.ArrayList;
import java.util.HashMap;

public class CloudFileListBeanLoader extends CursorPreviewBeanLoader {

    /**
     * Files shown before a cursor exists; loadFileList turns all of them into items at once.
     */
    protected ArrayList<CloudFile> fileList;

    protected CloudFileListBeanLoader(final int position, final ArrayList<CloudFile> list) {
        super(null, position);
        this.fileList = list;
    }

    /**
     * Maps server_path to local_path for the files in fileList that have download records; the map
     * is passed to createItemWithCache for each file.
     */
    private HashMap<String, String> getPathMap() {
        HashMap<String, String> mapFileNames = new HashMap<>();
        ContentResolver cr = BaseApplication.getInstance2().getContentResolver();
        final DownloadCloudFilesQuery localCloudFileQuery =
                new DownloadCloudFilesQuery(Account.INSTANCE.getSecretKey());
        Cursor dbcursor = localCloudFileQuery.queryDownloadedFiles(cr, fileList);
        if (dbcursor != null && dbcursor.moveToFirst()) {
            do {
                mapFileNames.put(dbcursor.getString(dbcursor.getColumnIndex("server_path")),
                        dbcursor.getString(dbcursor.getColumnIndex("local_path")));
            } while (dbcursor.moveToNext());
        }
        if (dbcursor != null) {
            dbcursor.close();
        }
        return mapFileNames;
    }

    public static CloudFileListBeanLoader create(final int position, final ArrayList<CloudFile> list) {
        return new CloudFileListBeanLoader(position, list);
    }

    protected int loadFileList() {
        if (fileList.size() == 0) {
            return 0;
        }

        HashMap<String, String> mapFileNames = getPathMap();

        for (int i = 0; i < fileList.size(); i++) {
            items.add(cache.createItemWithCache(fileList.get(i), mapFileNames));
        }
        mapFileNames.clear();
        loaded = true;
        // No load here changes forwardPosition, so the result depends on the value setPositions
        // left, or on the initial -1; startPosition 3 with forwardPosition 0 returns 3.
        return startPosition - forwardPosition;
    }

    /**
     * 更新游标，如果有正在进行加载的异步搜索，重置加载参数
     */
    public void replaceCursor(final ModelCursor<CloudFile> cursor) {
        // The old cursor is closed before the new one replaces it.
        if (this.cursor != null) {
            this.cursor.close();
        }
        this.cursor = cursor;
        // After cancel, the new cursor is closed at once; otherwise resetLoading clears the
        // placeholders and repeats the pending edge load against it.
        if (cancelled && cursor != null) {
            cursor.close();
        } else {
            resetLoading();
        }
    }

    @Override
    public int loadInitial() {
        if (isEmpty()) {
            return loadFileList();
        }
        return super.loadInitial();
    }

    @Override
    protected boolean isEmpty() {
        return (cursor == null);
    }

    @Override
    public void loadAsync(final PreviewBeanLoaderParams params) {
        if (cancelled) {
            return;
        }
        // The query runs off the calling thread; a null result leaves the current state unchanged.
        TaskSchedulerImpl.INSTANCE.submitHigh(new TimedJob("LoadInBackgroundRunnable") {
            @Override
            protected void performExecute() {
                Cursor newCursor = CloudFileListBeanLoader.this.queryCursor(params);
                if (newCursor != null) {
                    CloudFileListBeanLoader.this.replaceCursor(CloudFileListBeanLoader.this.wrapCursor(newCursor));
                }
            }
        });
    }

}
