/*
 * Finds DCIM videos that are not yet recorded as backed up by comparing MediaStore with the
 * provider's backup-success table. queryLocalDiff does an incremental scan keyed on the highest
 * _ID saved in "video_max_id" and adds previously failed paths. If more than a day has passed
 * since the last full scan, it defers to queryRemoteDiff, which joins all local videos against the
 * success table. markSynced replaces the selection fields that every later query on the same
 * instance uses. getNeedBackupCountInfo runs the same join with file sizes and returns the count
 * and a formatted total.
 */
package com.cyviren.compass.backup.album;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.CursorJoiner;
import android.net.Uri;
import android.provider.MediaStore;

import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceUtils;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager;
import com.jaldevel.drive.kernel.architecture.db.cursor.CursorUtils;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.albumbackup.LocalDiffResult;
import com.cyviren.compass.albumbackup.MediaFile;
import com.cyviren.compass.backup.IMediaBackupQuery;
import com.cyviren.compass.backup.albumbackup.AlbumBackupConfig;
import com.cyviren.compass.backup.album.video.provider.VideoAlbumBackupContract;
import com.cyviren.compass.util.FileSizeFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;

/**
 * 视频备份查询
 */
public class VideoBackupQuery implements IMediaBackupQuery {

    /**
     * 视频媒体文档 URI
     */
    public interface VideoData {
        /**
         * 媒体文档列
         */
        String[] PROJECTION = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_ADDED};

        /**
         * 媒体文档 URL
         */
        Uri CONTENT_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        /**
         * The column order _ID, DATA, SIZE matters: joinNeedBackupSizes reads these columns by
         * index 0, 1 and 2.
         */
        String[] SIZE_PROJECTION = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.SIZE};
    }

    /**
     * By default this matches paths containing "/<dcim dir>/". markSynced replaces both fields
     * together, so the number of "?" placeholders always matches the number of arguments.
     */
    private String selection = "_data like ? ";

    private String[] selectionArgs = {"%/" + DeviceUtils.getDcimDirectory() + "/%"};

    /**
     * Set by queryNewVideosFull. queryRemoteDiff reads it so that a failed scan does not clear the
     * failed records or advance the full-scan timestamp.
     */
    private boolean fullScanFailed;

    /**
     * 清理备份记录
     */
    private void clearBackedUpVideos(String bduss) {
        ContentResolver contentResolver = BaseApplication.getInstance().getContentResolver();
        contentResolver.delete(VideoAlbumBackupContract.BackupResultColumns.buildFailedUri(bduss), null, null);
    }

    /**
     * 添加本地媒体文件
     */
    private void appendLocalVideos(String bduss, LocalDiffResult result) {
        ContentResolver contentResolver = BaseApplication.getInstance().getContentResolver();
        Cursor c = contentResolver.query(VideoAlbumBackupContract.BackupResultColumns.buildFailedUri(bduss),
                new String[]{"local_path"}, null, null, null);
        if (c == null) {
            return;
        }

        try {
            if (c.moveToFirst()) {
                do {
                    MediaFile mediaFile = new MediaFile(c.getString(0), 0);
                    result.insertList.add(mediaFile);
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            ex.getMessage();
        } finally {
            c.close();
        }
    }

    /**
     * 全量查找视频文件
     */
    private void queryNewVideosFull(String bduss, ArrayList<MediaFile> insertList) {
        ContentResolver contentResolver = BaseApplication.getInstance().getContentResolver();
        Cursor localCursor = null, locatedCursor = null;
        // Reset first so that a failure from an earlier call is not reported again.
        fullScanFailed = false;
        try {
            localCursor = contentResolver.query(
                    VideoData.CONTENT_URI,
                    VideoData.PROJECTION,
                    selection,
                    selectionArgs,
                    MediaStore.Video.VideoColumns.DATA + " COLLATE BINARY ASC");
            locatedCursor = contentResolver.query(VideoAlbumBackupContract.BackupResultColumns.buildSuccessUri(bduss), null, null, null,
                    "local_path COLLATE BINARY ASC");

            long newSetMaxId = joinNeedBackupIds(localCursor, locatedCursor, insertList);
            if (newSetMaxId > 0) {
                ConfigManager.getInstance().saveLong("video_max_id", newSetMaxId);
                ConfigManager.getInstance().commit();
            }
        } catch (Exception ex) {
            fullScanFailed = true;
            ex.getMessage();
        } finally {
            CursorUtils.closeSafely(localCursor);
            CursorUtils.closeSafely(locatedCursor);
        }
    }

    /**
     * 根据MaxId对比查找视频
     */
    private void queryNewVideosByMaxId(String bduss, ArrayList<MediaFile> insertList) {
        // With no stored id there is no incremental starting point, so a full scan runs.
        long localMaxId = ConfigManager.getInstance().loadLong("video_max_id", 0);
        if (localMaxId <= 0) {
            queryNewVideosFull(bduss, insertList);
            return;
        }

        ContentResolver contentResolver = BaseApplication.getInstance().getContentResolver();
        // e.g. with localMaxId 1200 this becomes "(_data like ? ) AND _id>1200". Rows returned
        // this way are not checked against the success table.
        String selectionStr = "(" + selection + ") AND " + MediaStore.Video.VideoColumns._ID + ">" + localMaxId;
        Cursor locatedCursor = null;
        try {
            locatedCursor = contentResolver.query(
                    VideoData.CONTENT_URI,
                    VideoData.PROJECTION,
                    selectionStr,
                    selectionArgs,
                    MediaStore.Video.VideoColumns._ID + " DESC");
            // More than 500 new rows triggers a full scan instead, and the rows from this query
            // are not added.
            if (locatedCursor != null && locatedCursor.getCount() > 500) {
                queryNewVideosFull(bduss, insertList);
                return;
            }

            // Sorting by _ID DESC puts the new maximum in the first row, which is saved before the
            // rows are collected.
            if (locatedCursor != null && CursorUtils.safeMoveToFirst(locatedCursor)) {
                ConfigManager.getInstance().saveLong("video_max_id", locatedCursor.getLong(0));
                ConfigManager.getInstance().commit();
                do {
                    MediaFile mediaFile = new MediaFile(locatedCursor.getString(1), 0);
                    insertList.add(mediaFile);
                } while (locatedCursor.moveToNext());
            }

            String message = "getNeedBackupByMaxId " + selectionStr + " " + insertList.size();
        } catch (Exception ex) {
            ex.getMessage();
        } finally {
            CursorUtils.closeSafely(locatedCursor);
        }
    }

    private void queryNeedBackupWithSize(String bduss, ArrayList<MediaFile> needBackUpInfo) {
        Cursor localCursor = null, locatedCursor = null;
        ContentResolver contentResolver = BaseApplication.getInstance().getContentResolver();
        try {
            localCursor = contentResolver.query(
                    VideoData.CONTENT_URI,
                    VideoData.SIZE_PROJECTION,
                    selection,
                    selectionArgs,
                    MediaStore.Video.VideoColumns.DATA + " COLLATE BINARY ASC");
            locatedCursor = contentResolver.query(VideoAlbumBackupContract.BackupResultColumns.buildSuccessUri(bduss), null, null, null,
                    "local_path COLLATE BINARY ASC");

            // Counting only; the stored incremental starting point is left untouched here.
            joinNeedBackupSizes(localCursor, locatedCursor, needBackUpInfo);
        } catch (Exception ex) {
            ex.getMessage();
        } finally {
            CursorUtils.closeSafely(localCursor);
            CursorUtils.closeSafely(locatedCursor);
        }
    }

    /**
     * 备份本地和已备份对比，差异部分放入insertList
     */
    private long joinNeedBackupIds(Cursor localCursor, Cursor locatedCursor, ArrayList<MediaFile> insertList) {
        long newSetMaxId = 0;

        if (localCursor != null && locatedCursor != null && localCursor.getCount() > 0) {
            CursorJoiner joiner = new CursorJoiner(localCursor, new String[]{MediaStore.Video.VideoColumns.DATA},
                    locatedCursor, new String[]{"local_path"});
            for (CursorJoiner.Result joinerResult : joiner) {
                newSetMaxId = Math.max(localCursor.getLong(0), newSetMaxId);
                if (CursorJoiner.Result.LEFT == joinerResult) {
                    String localPath = localCursor.getString(1);
                    MediaFile mediaFile = new MediaFile(localPath, 0);
                    insertList.add(mediaFile);
                }
                // After the last local row, any further results could only be backed-up-only rows,
                // so the loop stops early.
                if (localCursor.isLast() && CursorJoiner.Result.RIGHT != joinerResult) {
                    break;
                }
            }
        }
        return newSetMaxId;
    }

    /**
     * Same join as joinNeedBackupIds, but it also reads the SIZE column so callers can total the
     * bytes.
     */
    private long joinNeedBackupSizes(Cursor localCursor, Cursor locatedCursor, ArrayList<MediaFile> needBackUpInfo) {
        long newSetMaxId = 0;

        if (localCursor != null && locatedCursor != null && localCursor.getCount() > 0) {
            CursorJoiner joiner = new CursorJoiner(localCursor, new String[]{MediaStore.Video.VideoColumns.DATA},
                    locatedCursor, new String[]{"local_path"});
            for (CursorJoiner.Result joinerResult : joiner) {
                newSetMaxId = Math.max(localCursor.getLong(0), newSetMaxId);
                if (CursorJoiner.Result.LEFT == joinerResult) {
                    String localPath = localCursor.getString(1);
                    long fileSize = localCursor.getLong(2);
                    MediaFile mediaFile = new MediaFile(localPath);
                    mediaFile.setFileSize(fileSize);
                    needBackUpInfo.add(mediaFile);
                }
                if (localCursor.isLast() && CursorJoiner.Result.RIGHT != joinerResult) {
                    break;
                }
            }
        }
        return newSetMaxId;
    }

    /**
     * 查询本地差异
     *
     * @return 本地差异结果
     */
    @Override
    public LocalDiffResult queryLocalDiff(String bduss) {
        // 进行全量查询超过一天
        long lastsync = System.currentTimeMillis()
                - ConfigManager.getInstance().getLong("last_video_full_backup_time");
        // More than 24 hours (86,400,000 ms) since the last full scan forces a full comparison.
        // Otherwise the incremental scan runs only when auto backup is on, while failed records
        // are appended either way.
        if (lastsync > 24 * 60 * 60 * 1000) {
            return queryRemoteDiff(bduss);
        }
        LocalDiffResult diffResult = new LocalDiffResult();
        // 自动备份打开查询未备份的
        if (new AlbumBackupConfig().isVideoAutoBackup()) {
            queryNewVideosByMaxId(bduss, diffResult.insertList);
        }
        // 查询备份失败部分
        appendLocalVideos(bduss, diffResult);
        return diffResult;
    }

    /**
     * 查询已备份列表
     */
    @Override
    public ArrayList<String> queryBackedUpPaths(String bduss) {
        // Collects rows with is_server = 0 sorted by _id DESC and walks them from last to first,
        // so the list ends up in ascending _id order. A null cursor gives an empty list.
        ArrayList<String> backedUpPaths = new ArrayList<>();
        ContentResolver cResolver = BaseApplication.getInstance().getContentResolver();
        Cursor dbCursor = cResolver.query(
                VideoAlbumBackupContract.BackupResultColumns.buildSuccessUri(bduss),
                new String[]{"local_path"},
                "is_server=?",
                new String[]{"0"},
                "_id DESC");
        if (dbCursor == null) {
            return backedUpPaths;
        }

        try {
            if (dbCursor.moveToLast()) {
                do {
                    backedUpPaths.add(dbCursor.getString(0));
                } while (dbCursor.moveToPrevious());
            }
        } catch (Exception ex) {
            ex.getMessage();
        } finally {
            dbCursor.close();
        }
        return backedUpPaths;
    }

    /**
     * 查询远程差异
     *
     * @return 远程差异结果
     */
    @Override
    public LocalDiffResult queryRemoteDiff(String bduss) {
        // The failed rows are cleared and the full-scan time is stamped only after a successful
        // scan, or when auto backup is off. After a failed scan the next call tries the full scan
        // again.
        LocalDiffResult diffResult = new LocalDiffResult();
        if (new AlbumBackupConfig().isVideoAutoBackup()) {
            queryNewVideosFull(bduss, diffResult.insertList);
            if (fullScanFailed) {
                return diffResult;
            }
        }
        clearBackedUpVideos(bduss);
        ConfigManager.getInstance().saveLong("last_video_full_backup_time", System.currentTimeMillis());
        ConfigManager.getInstance().apply();
        return diffResult;
    }

    @Override
    public void markSynced(List<String> markList) {
        int paramLength = markList.size();
        if (paramLength <= 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        selectionArgs = new String[paramLength];
        for (int i = 0; i < paramLength; i++) {
            sb.append("_data like ? ");
            selectionArgs[i] = "%" + markList.get(i) + "%";
            if (i != paramLength - 1) {
                sb.append("or ");
            }
        }
        selection = sb.toString();
    }

    /**
     * 获取本地媒体文档个数和总大小
     */
    public Pair<Integer, String> getNeedBackupCountInfo() {
        // Counts local videos missing from the success table for the current account key and sums
        // their sizes, skipping null entries. The list is cleared once the total is computed.
        String mBduss = Account.INSTANCE.getSecretKey();
        LocalDiffResult diff = new LocalDiffResult();
        queryNeedBackupWithSize(mBduss, diff.insertList);
        int count = diff.getSize();
        long fileSize = 0;
        for (MediaFile mediaFile : diff.insertList) {
            if (mediaFile != null) {
                fileSize += mediaFile.getFileSize();
            }
        }
        String digest = FileSizeFormatter.formatSize(fileSize, 1);
        diff.clear();

        String log = "getNeedBackUpCount,Size===" + count + "," + digest;
        return new Pair<Integer, String>(count, digest);
    }
}
