/*
 * Finds local videos that still need backing up by comparing MediaStore video rows against a
 * per-account provider table of known local paths. diffLocal runs a full sorted merge of the two
 * path lists, then clears the account's backup records and stores the full-scan time. diffRemote
 * instead reads only MediaStore rows whose _ID is above the saved "video_max_id" and adds the
 * paths held in the backup records. It falls back to the full scan when more than a day has
 * passed, when no max id is stored, or when more than 500 rows are new. refresh replaces the path
 * filter shared by every MediaStore query, so queries made after it are limited to the given
 * directories.
 */
package com.jaldevel.drive.backup.album;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.CursorJoiner;
import android.net.Uri;
import android.provider.MediaStore;

import com.jaldevel.drive.BaseApplication;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.albumbackup.LocalDiffResult;
import com.jaldevel.drive.albumbackup.MediaFile;
import com.jaldevel.drive.backup.IMediaBackupQuery;
import com.jaldevel.drive.backup.album.video.provider.VideoAlbumContract.VideoProviderUris;
import com.jaldevel.drive.backup.albumbackup.AlbumBackupConfig;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfo;
import com.jaldevel.drive.kernel.architecture.config.AppConfig;
import com.jaldevel.drive.kernel.architecture.db.cursor.CursorUtils;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.util.FileSizeFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Pair;

public class VideoBackupQuery implements IMediaBackupQuery {
    private static final String TAG = "VideoBackupQuery";

    public interface VideoData {
        Uri CONTENT_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        /**
         * Column order matters: the code reads _ID at index 0 and DATA at index 1 by position, not
         * by name.
         */
        String[] BASIC_PROJECTION = new String[]{MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.DATE_ADDED};

        /**
         * Index 2 is read as the file size in collectNewFilesWithSize, so SIZE must stay third.
         */
        String[] SIZE_PROJECTION = new String[]{MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.SIZE};

    }

    /**
     * The placeholder count in this selection must equal the length of mSelectionArgs. refresh
     * rebuilds the two fields together to keep them in step.
     */
    private String mVideoSelection = MediaStore.Video.VideoColumns.DATA + " like ? ";
    /**
     * By default this matches any path containing the storage mount name as a whole directory
     * segment.
     */
    private String[] mSelectionArgs = new String[]{"%/" + DeviceInfo.getStorageMountName() + "/%"};

    /**
     * Set by queryAllVideos so that diffLocal can skip deleting records and stamping the time when
     * the scan threw.
     */
    private boolean mFullScanFailed;

    @Override
    public LocalDiffResult diffLocal(String uid) {
        DebugLog.debug(TAG, "getNeedBackupFiles");
        LocalDiffResult backupResult = new LocalDiffResult();
        // When backup is disabled, no scan runs, yet the records are still deleted and the time is
        // still stamped below.
        if (new AlbumBackupConfig().isEnabled()) {
            queryAllVideos(uid, backupResult.insertList);
            if (mFullScanFailed) {
                // Returning here keeps the backup records and the old full-scan time, so
                // diffRemote will try the full scan again on its next call.
                return backupResult;
            }
        }
        // A full scan has just recomputed every pending file, so the per-account backup records
        // that diffRemote would otherwise merge in are dropped.
        deleteBackupRecords(uid);
        AppConfig.getPrefs().putLong("last_video_full_backup_time", System.currentTimeMillis());
        AppConfig.getPrefs().apply();
        return backupResult;
    }

    /**
     * 获取需要备份的视频数量和总大小
     */
    public Pair<Integer, String> getNeedBackupCountAndSize() {
        // This reads the uid from the current session and ignores the backup-enabled switch, so it
        // counts pending videos even when backup is off.
        String uid = AccountManager.AccountSession.getUid();
        LocalDiffResult backupResult = new LocalDiffResult();
        queryAllVideosWithSize(uid, backupResult.insertList);
        int count = backupResult.getSize();
        long totalSize = 0;
        // Entries are created non-null in collectNewFilesWithSize, so the null check only guards
        // against other writers to the list.
        for (MediaFile mediaFile : backupResult.insertList) {
            if (mediaFile != null) {
                totalSize += mediaFile.getFileSize();
            }
        }
        String size = FileSizeFormatter.format(totalSize, 1);
        backupResult.clear();
        DebugLog.debug(TAG, "getNeedBackUpCount,Size===" + count + "," + size);
        return new Pair<>(count, size);
    }

    private void queryAllVideos(String uid, ArrayList<MediaFile> list) {
        ContentResolver cr = BaseApplication.getApp().getContentResolver();
        Cursor allCursor = null;
        Cursor dbCursor = null;
        // The flag is reset on each call, so it only reflects the most recent full scan.
        mFullScanFailed = false;
        try {
            // Both queries sort by path with BINARY collation because CursorJoiner needs its two
            // cursors ascending on the join columns under the same ordering.
            allCursor = cr.query(VideoData.CONTENT_URI, VideoData.BASIC_PROJECTION, mVideoSelection, mSelectionArgs,
                    MediaStore.Video.VideoColumns.DATA + " COLLATE BINARY ASC");

            dbCursor = cr.query(VideoProviderUris.getVideoUri(uid), null, null, null,
                    "local_path COLLATE BINARY ASC");

            long videoMaxIndex = collectNewFiles(allCursor, dbCursor, list);
            // A zero result means a cursor was null or MediaStore returned no rows, and then the
            // stored max id is left as it was.
            if (videoMaxIndex > 0) {
                AppConfig.getPrefs().putLong("video_max_id", videoMaxIndex);
                // commit writes synchronously, so the new max id is persisted before the scan
                // returns.
                AppConfig.getPrefs().commit();
            }

        } catch (Exception e) {
            // The caller may still get a partly filled list; this flag is how diffLocal tells that
            // apart from a complete scan.
            mFullScanFailed = true;
            DebugLog.error(TAG, e.getMessage());
        } finally {
            CursorUtils.closeQuietly(allCursor);
            CursorUtils.closeQuietly(dbCursor);
        }
    }

    private void queryAllVideosWithSize(String uid, ArrayList<MediaFile> list) {
        ContentResolver cr = BaseApplication.getApp().getContentResolver();
        Cursor allCursor = null;
        Cursor dbCursor = null;
        try {
            allCursor = cr.query(VideoData.CONTENT_URI, VideoData.SIZE_PROJECTION, mVideoSelection, mSelectionArgs,
                    MediaStore.Video.VideoColumns.DATA + " COLLATE BINARY ASC");

            dbCursor = cr.query(VideoProviderUris.getVideoUri(uid), null, null, null,
                    "local_path COLLATE BINARY ASC");

            // This only counts; "video_max_id" is left for the backup scans to advance.
            collectNewFilesWithSize(allCursor, dbCursor, list);

        } catch (Exception e) {
            DebugLog.error(TAG, e.getMessage());
        } finally {
            CursorUtils.closeQuietly(allCursor);
            CursorUtils.closeQuietly(dbCursor);
        }
    }

    private void deleteBackupRecords(String uid) {
        Uri uri = VideoProviderUris.getBackupRecordsUri(uid);
        BaseApplication.getApp().getContentResolver().delete(uri, null, null);
    }

    /**
     * 更新待备份视频列表
     * @param allCursor Video 拉取的全量
     * @param dbCursor video 数据库全量
     */
    private long collectNewFiles(Cursor allCursor, Cursor dbCursor, ArrayList<MediaFile> list) {
        long maxId = 0;
        // An empty MediaStore result returns 0 without touching the list, so queryAllVideos keeps
        // the old max id.
        if (allCursor == null || dbCursor == null || allCursor.getCount() <= 0) {
            return maxId;
        }

        CursorJoiner cursorJoiner = new CursorJoiner(allCursor, new String[]{MediaStore.Video.VideoColumns.DATA},
                dbCursor, new String[]{"local_path"});

        // Each step yields LEFT for a MediaStore path with no provider row, BOTH for a match, or
        // RIGHT for a provider-only path. For example, MediaStore paths a, c, d against provider
        // paths b, c give LEFT a, RIGHT b, BOTH c and LEFT d, so a and d are collected.
        for (CursorJoiner.Result joinerResult : cursorJoiner) {
            // On a RIGHT step the MediaStore cursor still sits on its next unconsumed row, so the
            // _ID read here is always a real row's id.
            maxId = Math.max(allCursor.getLong(0), maxId);
            if (joinerResult == CursorJoiner.Result.LEFT) {
                String newUrl = allCursor.getString(1);
                DebugLog.debug(TAG, "getNeedBackup " + newUrl);
                list.add(new MediaFile(newUrl, 0));
            }

            // Once the last MediaStore row has been matched or collected, the loop stops, and
            // trailing provider-only rows are never walked.
            if (allCursor.isLast() && (joinerResult != CursorJoiner.Result.RIGHT)) {
                break;
            }
        }

        return maxId;
    }
    /**
     * This is the same merge as collectNewFiles, but each collected file also carries the SIZE
     * column from index 2.
     */
    private long collectNewFilesWithSize(Cursor allCursor, Cursor dbCursor, ArrayList<MediaFile> list) {
        long maxId = 0;
        if (allCursor == null || dbCursor == null || allCursor.getCount() <= 0) {
            return maxId;
        }

        CursorJoiner cursorJoiner = new CursorJoiner(allCursor, new String[]{MediaStore.Video.VideoColumns.DATA},
                dbCursor, new String[]{"local_path"});

        for (CursorJoiner.Result joinerResult : cursorJoiner) {
            maxId = Math.max(allCursor.getLong(0), maxId);
            if (joinerResult == CursorJoiner.Result.LEFT) {
                String newUrl = allCursor.getString(1);
                long newSize = allCursor.getLong(2);
                DebugLog.debug(TAG, "getNeedBackup " + newUrl);
                MediaFile mediaFile = new MediaFile(newUrl);
                mediaFile.setFileSize(newSize);
                list.add(mediaFile);
            }

            if (allCursor.isLast() && (joinerResult != CursorJoiner.Result.RIGHT)) {
                break;
            }
        }

        return maxId;
    }

    /**
     * 返回待备份的视频
     */
    @Override
    public LocalDiffResult diffRemote(String uid) {
        // 86400000 ms is 24 hours. Past that, the cheaper id-based scan is replaced by a full diff
        // that also resets the records.
        long timeDif = System.currentTimeMillis() - AppConfig.getPrefs().getLong("last_video_full_backup_time");
        if (timeDif > 86400000L) {
            return diffLocal(uid);
        }

        DebugLog.debug(TAG, "getNeedBackupFilesByMaxId");
        LocalDiffResult task = new LocalDiffResult();

        if (new AlbumBackupConfig().isEnabled()) {
            queryFilesByMaxId(uid, task.insertList);
        }
        // Paths from the backup records are appended after the new MediaStore rows, in the same
        // insert list.
        loadBackedUpPaths(uid, task);
        return task;
    }

    /**
     * 查找maxid以后的视频
     */
    private void queryFilesByMaxId(String uid, ArrayList<MediaFile> list) {
        ContentResolver cr = BaseApplication.getApp().getContentResolver();

        // A stored value of 0 or less means no full scan has recorded a max id yet, so only the
        // full comparison can decide what is new.
        long maxIndex = AppConfig.getPrefs().getLong("video_max_id", 0);
        if (maxIndex <= 0) {
            queryAllVideos(uid, list);
            return;
        }
        // The filter is wrapped in parentheses because refresh may build an OR chain, and AND
        // binds tighter than OR. For maxIndex 120 this gives "(_data like ? or _data like ? ) AND
        // _id>120".
        String selection = "(" + mVideoSelection + ") AND " + MediaStore.Video.VideoColumns._ID + ">" + maxIndex;

        Cursor cursor = null;
        try {
            cursor = cr.query(VideoData.CONTENT_URI, VideoData.BASIC_PROJECTION, selection, mSelectionArgs,
                    MediaStore.Video.VideoColumns._ID + " DESC");

            // 新增过多时改为全量比对
            if (cursor != null && cursor.getCount() > 500) {
                queryAllVideos(uid, list);
                return;
            }
            if (cursor != null && CursorUtils.moveToFirstSafely(cursor)) {
                // The rows are sorted by _ID descending, so the first row holds the highest new
                // id, and it becomes the next threshold.
                AppConfig.getPrefs().putLong("video_max_id", cursor.getLong(0));
                AppConfig.getPrefs().commit();
                do {
                    list.add(new MediaFile(cursor.getString(1), 0));
                } while (cursor.moveToNext());
            }
            DebugLog.debug(TAG, "getNeedBackupByMaxId " + selection + " " + list.size());

        } catch (Exception e) {
            DebugLog.error(TAG, e.getMessage());
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }

    /**
     * 增加已经备份的视频列表
     */
    private void loadBackedUpPaths(String uid, LocalDiffResult localDiffResult) {
        ContentResolver cr = BaseApplication.getApp().getContentResolver();
        // These rows are the ones deleted on each full scan in deleteBackupRecords.
        Cursor cursor = cr.query(VideoProviderUris.getBackupRecordsUri(uid),
                new String[]{"local_path"}, null, null, null);
        if (cursor == null) {
            return;
        }

        try {
            if (cursor.moveToFirst()) {
                do {
                    MediaFile mediaFile = new MediaFile(cursor.getString(0), 0);
                    localDiffResult.insertList.add(mediaFile);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            DebugLog.error(TAG, e.getMessage());
        } finally {
            cursor.close();
        }
    }

    @Override
    public void refresh(List<String> backupDirs) {
        int size = backupDirs.size();
        // An empty list leaves the previous selection and args in place.
        if (size <= 0) {
            DebugLog.error(TAG, "no backupdir");
            return;
        }

        StringBuilder selectBuilder = new StringBuilder();
        mSelectionArgs = new String[size];
        // For ["DCIM", "Movies"] this builds "_data like ? or _data like ? " with args "%DCIM%"
        // and "%Movies%", so a path matches if any directory name occurs anywhere in it.
        for (int index = 0; index < size; index++) {
            selectBuilder.append(MediaStore.Video.VideoColumns.DATA).append(" like ? ");
            mSelectionArgs[index] = "%" + backupDirs.get(index) + "%";
            if (index != (size - 1)) {
                selectBuilder.append("or ");
            }
            DebugLog.debug(TAG, "mSelectionArgs[" + index + "]=" + mSelectionArgs[index]);
        }
        mVideoSelection = selectBuilder.toString();
        DebugLog.debug(TAG, " mVideoSelection= " + mVideoSelection + " mSelectionArgs=" + Arrays.toString(mSelectionArgs)
                + " size=" + mSelectionArgs.length);
    }

    @Override
    public ArrayList<String> listBackupFiles(String uid) {

        ArrayList<String> result = new ArrayList<>();

        // Only provider rows with is_server 0 are listed.
        Cursor cursor = BaseApplication.getApp().getContentResolver().query(VideoProviderUris.getVideoUri(uid),
                new String[]{"local_path"},
                "is_server=?", new String[]{"0"},
                "_id DESC");

        if (cursor == null) {
            return result;
        }

        try {
            // The rows come back by _id descending and are read from last to first, so the result
            // ends up in ascending _id order. If reading throws, the paths read so far are
            // returned.
            if (cursor.moveToLast()) {
                do {
                    result.add(cursor.getString(0));
                } while (cursor.moveToPrevious());
            }
        } catch (Exception e) {
            DebugLog.error(TAG, e.getMessage());

        } finally {
            cursor.close();
        }
        return result;
    }

}
