/*
 * Finds photos matching a path filter, by default a DCIM directory, that are not yet in the backup
 * success table. It does this by joining sorted MediaStore image rows with success rows on path. A
 * full scan lists every unmatched photo and stores the highest image _id as image_max_id; the
 * incremental path lists only rows above that id. queryLocalDiff chooses between the two: a full
 * scan via queryRemoteDiff when the last full scan is over 24 hours old, otherwise new ids plus
 * paths from the failed table. markSynced replaces the instance's selection, and each full scan
 * resets fullScanFailed, so the count helpers that call markSynced then scan alter this object's
 * later queries.
 */
package com.cyviren.compass.backup.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorJoiner;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceUtils;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.architecture.db.cursor.CursorUtils;
import com.jaldevel.drive.kernel.util.TimeUtil;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.albumbackup.LocalDiffResult;
import com.cyviren.compass.albumbackup.MediaFile;
import com.cyviren.compass.backup.BackupPathManager;
import com.cyviren.compass.backup.IMediaBackupQuery;
import com.cyviren.compass.backup.album.photo.provider.PhotoAlbumContract.BackupResultColumns;
import com.cyviren.compass.backup.albumbackup.AlbumBackupConfig;
import com.cyviren.compass.util.FileSizeFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public class PhotoBackupQuery implements IMediaBackupQuery {

    /**
     * selection and selectionArgs are always passed together and replaced together by markSynced,
     * so the placeholder count and argument count stay equal.
     */
    private String selection = "_data like ? ";
    private String[] selectionArgs = new String[]{
            "%/" + DeviceUtils.getDcimDirectory() + "/%"};

    /**
     * Reset at the start of each full scan and set on any exception; queryRemoteDiff reads it
     * right after the scan.
     */
    private boolean fullScanFailed;

    public PhotoBackupQuery() {
    }

    public interface PhotoData {
        /**
         * The join methods read columns by index: 0 is _id, 1 is the path, 2 is the date added in
         * seconds.
         */
        String[] projectionWithDate = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED
        };

        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        /** The same uri under the name the media observers use. */
        Uri CONTENT_URI = imageUri;

        /**
         * Same first two columns, but index 2 is the file size that joinPhotosWithSize reads.
         */
        String[] projectionWithSize = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.ImageColumns.SIZE
        };
    }

    /**
     * CursorJoiner needs both cursors sorted ascending on the joined path columns, which the
     * callers' COLLATE BINARY ASC orders provide; LEFT rows exist only in MediaStore and are
     * collected. Returns the largest _id read, or 0 when either cursor is null or MediaStore
     * returned no rows.
     */
    private long joinNewPhotos(Cursor mediaCursor,
                               Cursor backupCursor, ArrayList<MediaFile> backupList) {
        long maxId = 0;
        if (mediaCursor != null && backupCursor != null
                && mediaCursor.getCount() > 0) {

            CursorJoiner joiner = new CursorJoiner(mediaCursor, new String[]{
                    MediaStore.Images.Media.DATA
            }, backupCursor, new String[]{
                    "local_path"
            });
            for (CursorJoiner.Result joinerResult : joiner) {
                final long id = mediaCursor.getLong(0);
                maxId = Math.max(id, maxId);

                switch (joinerResult) {
                    case LEFT:
                        // the row is only in mediaCursor, it has not been backed up
                        String data = mediaCursor.getString(1);
                        // Date added, in seconds
                        long lmDate = mediaCursor.getLong(2);
                        // Converts seconds to milliseconds, e.g. 1,500 s becomes 1,500,000 ms.
                        long lmTime = lmDate * 1000;
                        String message = "getNeedBackup " + data;
                        backupList.add(new MediaFile(data, lmTime));
                        break;
                }

                // On the last media row, a LEFT or BOTH result means that row is consumed and any
                // remaining backup rows cannot add LEFT results. A RIGHT result means the last
                // media row is still pending, so the loop continues.
                if (mediaCursor.isLast() && joinerResult != CursorJoiner.Result.RIGHT) {
                    break;
                }
            }
        }
        return maxId;
    }

    /**
     * Same join as joinNewPhotos, but it records file size instead of a modification time.
     */
    private long joinPhotosWithSize(Cursor mediaCursor,
                                    Cursor backupCursor, ArrayList<MediaFile> backupList) {
        long maxId = 0;
        if (mediaCursor != null && backupCursor != null
                && mediaCursor.getCount() > 0) {

            CursorJoiner joiner = new CursorJoiner(mediaCursor, new String[]{
                    MediaStore.Images.Media.DATA
            }, backupCursor, new String[]{
                    "local_path"
            });
            for (CursorJoiner.Result joinerResult : joiner) {
                final long id = mediaCursor.getLong(0);
                maxId = Math.max(id, maxId);

                switch (joinerResult) {
                    case LEFT:
                        // the row is only in mediaCursor, it has not been backed up
                        String data = mediaCursor.getString(1);
                        // get File size
                        long fileSize = mediaCursor.getLong(2);
                        String message = "getNeedBackup " + data;
                        MediaFile backupBean = new MediaFile(data);
                        backupBean.setFileSize(fileSize);
                        backupList.add(backupBean);

                        break;
                }

                if (mediaCursor.isLast() && joinerResult != CursorJoiner.Result.RIGHT) {
                    break;
                }
            }
        }
        return maxId;
    }

    /**
     * do get photos list which has not backup
     *
     * @param userId
     * @param backupList
     * @param onlyOriginal
     */
    private void queryPhotosToBackup(String userId,
                                     ArrayList<MediaFile> backupList, boolean onlyOriginal) {
        final ContentResolver resolver = BaseApplication.getInstance2()
                .getContentResolver();

        Cursor mediaCursor = null;
        Cursor backupCursor = null;
        // Cleared first, so the flag describes only this scan.
        fullScanFailed = false;
        try {
            mediaCursor = resolver.query(PhotoData.imageUri,
                    PhotoData.projectionWithDate, selection, selectionArgs,
                    "_data COLLATE BINARY ASC");

            // With onlyOriginal, only rows with is_compressed=0 count as backed up, so photos
            // stored only compressed are listed again; a null projection returns all columns,
            // including local_path for the join.
            backupCursor = resolver.query(
                    BackupResultColumns.buildSuccessUri(userId),
                    null,
                    onlyOriginal ? "is_compressed=0" : null,
                    null, "local_path COLLATE BINARY ASC");
            long imageMaxId = joinNewPhotos(mediaCursor, backupCursor,
                    backupList);
            // Written only when positive, so a scan that found no rows keeps the previous starting
            // point for queryNewPhotosByMaxId.
            if (imageMaxId > 0) {
                ConfigManager3.getInstance().putLong(
                        "image_max_id", imageMaxId);
                ConfigManager3.getInstance().apply();
            }
        } catch (Exception e) {
            // backupList may already hold entries added before the exception; callers check
            // fullScanFailed.
            fullScanFailed = true;
        } finally {
            CursorUtils.close(mediaCursor);
            CursorUtils.close(backupCursor);
        }

    }

    /**
     * Get photo data by max id.
     *
     * @param userId     user id
     * @param backupList The photo data which has not back up.
     */
    private void queryNewPhotosByMaxId(String userId, ArrayList<MediaFile> backupList) {
        final long maxId = ConfigManager3.getInstance().getLong(
                "image_max_id", 0L);
        // With no stored starting point, falls back to a full scan.
        if (maxId <= 0) {
            queryPhotosToBackup(userId, backupList, new AlbumBackupConfig().isSupported());
            return;
        }

        final ContentResolver resolver = BaseApplication.getInstance2()
                .getContentResolver();
        // The parentheses keep an OR chain from markSynced intact: "_data like ? or _data like ?"
        // AND _id>120 would otherwise bind the id filter to the last term only.
        final String imageMax = "(" + selection + ") AND _id>" + maxId;

        Cursor cursor = null;
        try {
            // Sorted by _id descending so the first row carries the new maximum id.
            cursor = resolver.query(PhotoData.imageUri,
                    PhotoData.projectionWithDate, imageMax, selectionArgs,
                    "_id DESC");
            // too many new photos, fall back to the full query
            if (cursor != null && cursor.getCount() > 500) {
                // More than 500 new rows (e.g. 501) switches to the full scan instead.
                queryPhotosToBackup(userId, backupList, new AlbumBackupConfig().isSupported());
                return;
            }
            // The first row's id is stored as the new image_max_id before the rows are collected,
            // so the next incremental query starts after it.
            if (CursorUtils.moveToFirst(cursor) && cursor != null) {
                final long cursorMaxId = cursor.getLong(0);
                ConfigManager3.getInstance().putLong(
                        "image_max_id", cursorMaxId);
                ConfigManager3.getInstance().apply();
                do {
                    if (cursor.getLong(0) <= cursorMaxId) {
                        String data = cursor.getString(1);
                        // The time is left as 0 on this path; only the full scan fills it from
                        // date added.
                        MediaFile bean = new MediaFile(data, 0);
                        backupList.add(bean);
                    }
                } while (cursor.moveToNext());
            }
            String message = "getNeedBackupByMaxId " + imageMax + " "
                    + backupList.size();
        } catch (Exception e) {

        } finally {
            CursorUtils.close(cursor);
        }
    }

    /**
     * When the last query time exceeds 24 hours,
     * the differential synchronization is performed, otherwise the incremental
     * back-up is performed.
     */
    @Override
    public LocalDiffResult queryLocalDiff(String userId
    ) {
        long lastSyncTime = ConfigManager3.getInstance().getLong("last_photo_full_backup_time");
        long cur = System.currentTimeMillis();
        long diff = cur - lastSyncTime;
        // 86,400,000 ms is 24 hours; e.g. a full scan 25 hours ago gives 90,000,000 ms, which runs
        // a full scan.
        if (diff > 86400000L) {
            return queryRemoteDiff(userId);
        }

        LocalDiffResult bean = new LocalDiffResult();

        // New ids are queried only when photo auto-backup is on; failed-table paths are appended
        // either way.
        if (new AlbumBackupConfig().isPhotoAutoBackup()) {
            queryNewPhotosByMaxId(userId, bean.insertList);
        }
        String maxIdMessage = "getNeedBackupPhotosByMaxId之后，bean 的 size:  "
                + bean.getSize() +
                ".......bean.backupList ......." + bean.insertList.size();
        loadLocalPaths(userId, bean);
        String message = "getFailedFiles之后，bean 的 size:  " + bean.getSize() +
                ".......bean.backupList ......." + bean.insertList.size();
        return bean;
    }

    /**
     * do load local path list which from upload failed table.
     */
    private void loadLocalPaths(String userId, LocalDiffResult bean) {
        Context context = BaseApplication.getInstance2();
        ContentResolver resolver = context.getContentResolver();
        Cursor c = resolver.query(
                BackupResultColumns.buildFailedUri(userId),
                new String[]{
                        "local_path"
                }, null, null, null);
        // A null cursor leaves the result unchanged.
        if (c == null) {
            return;
        }
        try {
            if (c.moveToFirst()) {
                do {
                    String localPath = c.getString(0);
                    MediaFile backupBean = new MediaFile(localPath, 0);
                    bean.insertList.add(backupBean);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            // The exception is swallowed; rows added before it stay in the list.
            e.getMessage();
        } finally {
            c.close();
        }
    }

    @Override
    public LocalDiffResult queryRemoteDiff(String userId
    ) {

        LocalDiffResult bean = new LocalDiffResult();

        AlbumBackupConfig backupConfig = new AlbumBackupConfig();
        // With auto-backup off, the list stays empty, but the failed table is still cleared and
        // the full-scan time recorded.
        if (backupConfig.isPhotoAutoBackup()) {
            queryPhotosToBackup(userId, bean.insertList, backupConfig.isSupported());
            // On a failed scan, returns without clearing failed records or recording the time, so
            // the next queryLocalDiff runs a full scan again.
            if (fullScanFailed) {
                return bean;
            }
        }

        // Orders newest first by modification time.
        Collections.sort(bean.insertList, lastModifiedComparator);

        // The full scan already lists every photo missing from the success table, so failed
        // entries are cleared here.
        deleteBackupRecords(userId);

        // 记录全量查询的时间
        ConfigManager3.getInstance().putLong(
                "last_photo_full_backup_time",
                System.currentTimeMillis());
        // commit writes synchronously, so an immediate queryLocalDiff sees the new time.
        ConfigManager3.getInstance().commit();

        return bean;
    }

    /**
     * Get the list which has cache path
     */
    @Override
    public ArrayList<String> queryBackedUpPaths(String userId) {
        ArrayList<String> paths = new ArrayList<>();

        Context context = BaseApplication.getInstance2();
        ContentResolver resolver = context.getContentResolver();
        // Only success rows with is_server=0 are returned.
        Cursor c = resolver.query(
                BackupResultColumns.buildSuccessUri(userId),
                new String[]{
                        "local_path"
                },
                "is_server=?",
                new String[]{
                        "0"
                },
                "_id DESC");
        if (c == null) {
            return paths;
        }
        try {
            // The query sorts by _id descending and is read from last to first, so paths come out
            // in ascending _id order.
            if (c.moveToLast()) {
                do {
                    String localPath = c.getString(0);
                    paths.add(localPath);
                } while (c.moveToPrevious());
            }
        } finally {
            c.close();
        }

        return paths;
    }

    /**
     * Desc: Clear local record
     */
    private void deleteBackupRecords(String userId) {
        Context context = BaseApplication.getInstance2();
        ContentResolver resolver = context.getContentResolver();
        try {
            // Delete failures are ignored.
            resolver.delete(BackupResultColumns.buildFailedUri(userId),
                    null,
                    null);
        } catch (Exception e) {
        }
    }

    @Override
    public void markSynced(List<String> paths) {
        int length = paths.size();
        // An empty list returns early and keeps the current selection; the list itself must not be
        // null.
        if (length <= 0) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        ArrayList<String> args = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            String path = CollectionsKt.getOrNull(paths, i);
            // Null or empty paths are skipped and add no placeholder.
            if (!TextUtils.isEmpty(path)) {
                if (!args.isEmpty()) {
                    // Builds e.g. "_data like ? or _data like ? " with args "%/a%" and "%/b%" for
                    // paths "/a" and "/b".
                    sb.append("or ");
                }
                sb.append("_data like ? ");
                args.add("%" + path + "%");

                String message = "mSelectionArgs[" + i + "]=" + args.get(args.size() - 1);
            }
        }
        // If every path was empty, the previous filter stays in place.
        if (args.isEmpty()) {
            return;
        }

        // Kept on the instance, so every later query through this object, including the
        // incremental one, uses these directories.
        selection = sb.toString();
        selectionArgs = args.toArray(new String[0]);

        String message = "mPhotoSelection=" + selection + " mSelectionArgs="
                + Arrays.toString(selectionArgs) + " size="
                + selectionArgs.length;
    }

    /**
     * Sorts descending: compare with lhs 1000 and rhs 2000 returns 1, so the 2000 entry comes
     * first; equal times return 0.
     */
    private final Comparator<MediaFile> lastModifiedComparator = new Comparator<MediaFile>() {

        @Override
        public int compare(
                MediaFile lhs, MediaFile rhs) {
            long ll = lhs.getLmtime();
            long rr = rhs.getLmtime();
            if (ll < rr) {
                return 1;
            } else if (ll > rr) {
                return -1;
            }
            return 0;
        }

    };

    /**
     * Runs a full scan after switching the filter to the backup directories, then counts photos
     * whose formatted date equals any entry in getRecentDates(day); the scan also rewrites
     * image_max_id.
     */
    int countPhotosBackupDays(int day) {
        int count = 0;
        String userId = Account.INSTANCE.getSecretKey();

        BackupPathManager manager = new BackupPathManager(new PhotoBackupPathProcessor());
        markSynced(manager.getBackupDirs());

        LocalDiffResult bean = new LocalDiffResult();
        AlbumBackupConfig backupConfig = new AlbumBackupConfig();
        queryPhotosToBackup(userId, bean.insertList, backupConfig.isSupported());
        for (MediaFile backupBean : bean.insertList) {
            String[] recentDates = TimeUtil.getRecentDates(day);
            for (int i = 0; i < recentDates.length; i++) {
                if (recentDates[i].equals(TimeUtil.formatDate(backupBean.getLmtime()))) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Always a full scan, never the incremental path; it rewrites image_max_id and this
     * instance's selection.
     */
    public int getNeedBackupCount() {
        String secretKey = Account.INSTANCE.getSecretKey();

        BackupPathManager manager = new BackupPathManager(new PhotoBackupPathProcessor());
        markSynced(manager.getBackupDirs());

        LocalDiffResult bean = new LocalDiffResult();
        AlbumBackupConfig backupConfig = new AlbumBackupConfig();
        queryPhotosToBackup(secretKey, bean.insertList, backupConfig.isSupported());
        // The size is read before clear empties the list.
        int backUpCount = bean.getSize();
        bean.clear();

        String message = "getNeedBackUpCount===" + backUpCount;
        return backUpCount;
    }

    /**
     * Returns the count of photos to be backed up and their formatted total size.
     */
    public Pair<Integer, String> getNeedBackupCountAndSize() {
        String secretKey = Account.INSTANCE.getSecretKey();

        BackupPathManager manager = new BackupPathManager(new PhotoBackupPathProcessor());
        markSynced(manager.getBackupDirs());

        LocalDiffResult bean = new LocalDiffResult();
        AlbumBackupConfig backupConfig = new AlbumBackupConfig();
        // Uses the size-projecting join, so image_max_id and fullScanFailed are left as they were.
        queryNeedBackupWithSize(secretKey, bean.insertList, backupConfig.isSupported());

        int backUpCount = bean.getSize();
        long totalSize = 0;
        // Null entries are skipped; e.g. sizes 1,500 and 2,500 sum to 4,000 bytes before
        // formatting.
        for (MediaFile file : bean.insertList) {
            if (file != null) {
                totalSize += file.getFileSize();
            }
        }

        String formattedSize = FileSizeFormatter.format(totalSize, 1);
        bean.clear();

        String message = "getNeedBackUpCount,Size===" + backUpCount + "," + formattedSize;
        return new Pair<>(backUpCount, formattedSize);
    }


    /**
     * Query the photos which have not been backed up, with their sizes.
     */
    public void queryNeedBackupWithSize(
            String userId,
            ArrayList<MediaFile> backupList,
            boolean onlyOriginal
    ) {
        // Does not set fullScanFailed; exceptions are swallowed and the list may hold partial
        // results.
        final ContentResolver resolver = BaseApplication.getInstance2().getContentResolver();

        Cursor mediaCursor = null;
        Cursor backupCursor = null;
        try {
            mediaCursor = resolver.query(
                    PhotoData.imageUri,
                    PhotoData.projectionWithSize,
                    selection,
                    selectionArgs,
                    "_data COLLATE BINARY ASC"
            );

            backupCursor = resolver.query(
                    BackupResultColumns.buildSuccessUri(userId),
                    null,
                    onlyOriginal ? "is_compressed=0" : null,
                    null,
                    "local_path COLLATE BINARY ASC"
            );

            // Counting only; the stored incremental starting point is left untouched here.
            joinPhotosWithSize(mediaCursor, backupCursor, backupList);
        } catch (Exception ignored) {

        } finally {
            CursorUtils.close(mediaCursor);
            CursorUtils.close(backupCursor);
        }
    }

    /**
     * query the number of photos which should be backup and were taken on the current day
     *
     * @return the number of such photos
     */
    int countRecentPhotos() {
        // Counts photos from a full scan whose modification time falls on the same day as now;
        // photos with time 0 never match.
        int count = 0;
        String userId = Account.INSTANCE.getSecretKey();

        BackupPathManager manager = new BackupPathManager(new PhotoBackupPathProcessor());
        markSynced(manager.getBackupDirs());

        LocalDiffResult bean = new LocalDiffResult();
        AlbumBackupConfig backupConfig = new AlbumBackupConfig();
        queryPhotosToBackup(userId, bean.insertList, backupConfig.isSupported());
        for (MediaFile backupBean : bean.insertList) {
            if (TimeUtil.isSameDay(backupBean.getLmtime(), System.currentTimeMillis())) {
                count++;
            }
        }
        return count;
    }
}
