/*
 * Download transmitter that finds URLs through a cached-mode locator built from the remote path,
 * and looks up local download records. fetchDownloadUrls creates and prepares the locator once,
 * then locates on every call and passes the locator's speed limit to the log and the rate limiter.
 * Both query methods read the download provider for the same remote path and return null on a miss
 * or an exception.
 */
package com.cyviren.compass.transfer.transmitter;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.jaldevel.drive.kernel.util.RFile;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.transfer.transmitter.locate.DownloadUrlLocator;
import com.cyviren.compass.transfer.transmitter.locate.LocateDownloadUrls;

import java.util.List;

/**
 * 实现下载缓存优化功能
 */
public class CachedDownloadTransmitter extends DownloadTransmitter {
    public CachedDownloadTransmitter(int taskId, String dlink, RFile mFile,
                                     long fileSize, TransferConfig transmitConfig, String localPath,
                                     String ndusCookie, String cookieToken) {
        super(taskId, dlink, mFile, fileSize, transmitConfig, localPath, ndusCookie, cookieToken);
    }
    @Override
    protected boolean isResumable() {
        return true;
    }

    @Override
    protected List<LocateDownloadUrls> fetchDownloadUrls() {
        // The locator is built and prepared only on first use; later calls reuse it, so
        // prepareCached runs once per instance.
        if (urlLocator == null) {
            urlLocator = new DownloadUrlLocator(
                    remotePath, true, ndusCookie, cookieToken);
            urlLocator.prepareCached();
        }
        List<LocateDownloadUrls> urls = urlLocator.locateCached();
        // Without a rate limiter, the speed limit is neither read nor logged.
        if (context.getRateLimiter() != null) {
            long s = urlLocator.getSpeedLimit();
            transferLog.setSpeedLimit(s);
            context.getRateLimiter().setSpeedLimit(s);
        }
        return urls;
    }


    /*
     * @return 与服务端路径相同的记录的本地路径和本地修改时间；没有记录时返回null
     */
    @Override
    protected Pair<String, Long> queryLocalFileInfo() {
        // 当前线程内完成指定的数据库查询，不开启任何新线程
        if (TextUtils.isEmpty(remotePath)) {
            return null;
        }

        // 获取相同服务端路径对应的记录
        Uri fileUri = TransferContract.DownloadTaskFiles.buildFilesUri(ndusCookie);
        String[] projections = {
                "local_path",
                "local_last_modify_time"};
        String selection = "server_path" + "=?";
        Cursor cursor = BaseApplication.getInstance2().getContentResolver().query(fileUri, projections, selection,
                new String[]{remotePath}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // Columns are read by index in projection order: 0 is local_path and 1 is
                // local_last_modify_time.
                return Pair.create(cursor.getString(0), cursor.getLong(1));
            }
        } catch (Exception e) {
            return null;
        } finally {
            // The cursor is closed on every path, including the early returns and the exception
            // branch.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    protected String queryFileMd5() {
        if (TextUtils.isEmpty(remotePath)) {
            return null;
        }

        // 获取相同下载地址且已校验成功的记录
        Uri uri = TransferContract.DownloadTasks.buildTasksUri(ndusCookie);
        String[] projection = {"file_md5"};
        String selection = "remote_url=? AND state=?";

        Cursor cursor = BaseApplication.getInstance2().getContentResolver().query(uri, projection,
                selection, new String[]{remotePath, String.valueOf(110)}, null);
        try {
            // A null cursor or no matching row gives null, the same result as a query error.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            return cursor.getString(0);
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
