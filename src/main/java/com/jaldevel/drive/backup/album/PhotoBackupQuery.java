/*
 * Finds device images that still need backing up to the cloud album by comparing MediaStore image
 * rows with the per-user local album records. A full diff walks both path-sorted cursors with a
 * CursorJoiner and keeps images that have no album record. A quicker diff fetches only images
 * whose MediaStore id is above the stored "image_max_id", then adds the failed-upload records. The
 * selection and arguments rebuilt by refresh are shared by every MediaStore query here, so refresh
 * must run first for a custom directory list to apply. The last full-diff time and the highest
 * seen id are kept in AppConfig.
 */
package com.jaldevel.drive.backup.album;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.CursorJoiner;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.jaldevel.drive.BaseApplication;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.albumbackup.LocalDiffResult;
import com.jaldevel.drive.albumbackup.MediaFile;
import com.jaldevel.drive.backup.AlbumPathsLoader;
import com.jaldevel.drive.backup.IMediaBackupQuery;
import com.jaldevel.drive.backup.album.photo.provider.PhotoAlbumContract;
import com.jaldevel.drive.backup.albumbackup.AlbumBackupConfig;
import com.jaldevel.drive.kernel.android.util.deviceinfo.Constant;
import com.jaldevel.drive.kernel.architecture.config.AppConfig;
import com.jaldevel.drive.kernel.architecture.db.cursor.CursorUtils;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.util.TimeUtils;
import com.jaldevel.drive.util.FileSizeFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

/**
 * 查询 相册数据和本地备份文件的本地数据库的增量
 */
public class PhotoBackupQuery implements IMediaBackupQuery {

    private static final String TAG = "PhotoBackupQuery";

    /**
     * Default filter matches any image path containing the backup directory name as a whole path
     * segment; refresh replaces both this and the arguments below.
     */
    private String selection = MediaStore.Images.Media.DATA + " like ? ";
    private String[] mSelectionArgs = { "%/" + Constant.getBackupDirName() + "/%" };
    /**
     * Set by queryNeedBackupPhotos and read by diffLocal straight after that call, so the flag
     * always reflects the most recent full scan.
     */
    private boolean mFullScanFailed;
    @NonNull
    private final Comparator<MediaFile> mtimeDescComparator = (p1, p2) -> {
        long t1 = p1.getLmtime();
        long t2 = p2.getLmtime();
        if (t1 < t2) {
            return 1;
        } else if (t1 > t2) {
            return -1;
        }
        return 0;
    };

    /**
     * 全量对比相册与本地相册数据库，并记录本次全量对比的时间
     */
    @NonNull
    @WorkerThread
    @Override
    public LocalDiffResult diffLocal(@NonNull String uid) {
        DebugLog.d(TAG, "getNeedBackupFiles");
        // Filled only when backup is enabled; when it is disabled the failed records are still
        // cleared and the full-diff time is still stamped.
        LocalDiffResult bean = new LocalDiffResult();

        AlbumBackupConfig config = new AlbumBackupConfig();
        if (config.isBackupEnabled()) {
            queryNeedBackupPhotos(uid, bean.insertList, config.isOnlyOriginal());
            // A failed scan returns early, so the failed records are kept and the full-diff time
            // is not updated. The next diffRemote therefore runs a full diff again.
            if (mFullScanFailed) {
                return bean;
            }
        }

        Collections.sort(bean.insertList, mtimeDescComparator);
        // Failed records are cleared here because the full scan re-reports every image that has no
        // successful album record.
        deleteFailedFiles(uid);
        AppConfig.getInstance()
                .putLong("last_photo_full_backup_time", System.currentTimeMillis());

        // The timestamp is committed asynchronously, unlike "image_max_id", which is committed
        // synchronously inside the scan.
        AppConfig.getInstance().asyncCommit();

        return bean;
    }

    /**
     * 查询相册中尚未记录在本地相册数据库中的图片，加入 list
     */
    private void queryNeedBackupPhotos(@NonNull String uid, @NonNull final ArrayList<MediaFile> list, boolean onlyOrigin) {
        // Both cursors are sorted ascending with binary collation on their path columns.
        // CursorJoiner needs both inputs in the same ascending order on the join columns to pair
        // rows correctly.
        ContentResolver resolver = BaseApplication.getApp().getContentResolver();
        Cursor media = null; // 相册中的图片数据
        Cursor album = null; // 本地相册数据库中的图片数据
        // The flag is reset on each call, so only an exception from this scan can leave it true.
        mFullScanFailed = false;
        try {
            // 相册中对应的图片数据
            media = resolver.query(
                    PhotoData.contentUri,
                    PhotoData.imageProjection,
                    selection,
                    mSelectionArgs,
                    MediaStore.Images.Media.DATA + " COLLATE BINARY ASC"
            );

            // 本地相册数据库中对应的图片数据
            album = resolver.query(
                    PhotoAlbumContract.PhotoProviderUris.buildPhotosUri(uid),
                    null,
                    onlyOrigin ? "is_compressed=0" : null, null,
                    "local_path COLLATE BINARY ASC");
            // 对比两个 cursor，收集新添加的图片数据并返回最大 id
            final long maxId = collectNewPhotos(media, album, list);
            // A stored id of 0 or less would make collectNewPhotosByMaxId fall back to a full
            // scan, so only a positive result is saved.
            if (maxId > 0) {
                AppConfig.getInstance().putLong("image_max_id", maxId);
                AppConfig.getInstance().commit();
            }
        } catch (Exception e) {
            // The list may already hold some images added before the exception; diffLocal discards
            // the result through this flag.
            mFullScanFailed = true;
            DebugLog.w(TAG, "getNeedBackupPhotos", e);
        } finally {
            CursorUtils.closeSafely(media);
            CursorUtils.closeSafely(album);
        }
    }

    /**
     * Same join as queryNeedBackupPhotos, but it reads file sizes instead of dates and does not
     * touch the failure flag. A failure simply leaves the list partly filled.
     */
    public void queryNeedBackupPhotosWithSize(@NonNull String uid, @NonNull final ArrayList<MediaFile> list,
                                              boolean onlyOrigin) {
        ContentResolver resolver = BaseApplication.getApp().getContentResolver();
        Cursor media = null;
        Cursor album = null;
        try {
            media = resolver.query(
                    PhotoData.contentUri,
                    PhotoData.sizeProjection,
                    selection,
                    mSelectionArgs,
                    MediaStore.Images.Media.DATA + " COLLATE BINARY ASC"
            );
            album = resolver.query(
                    PhotoAlbumContract.PhotoProviderUris.buildPhotosUri(uid),
                    null,
                    onlyOrigin ? "is_compressed=0" : null, null,
                    "local_path COLLATE BINARY ASC");
            // This only counts; "image_max_id" is left for the backup scans to advance.
            collectNewPhotosWithSize(media, album, list);
        } catch (Exception e) {
            DebugLog.w(TAG, "getNeedBackupPhotos", e);
        } finally {
            CursorUtils.closeSafely(media);
            CursorUtils.closeSafely(album);
        }
    }

    /**
     * Deletes every failed-upload record for this user; errors are only logged.
     */
    private void deleteFailedFiles(@NonNull String uid) {
        BaseApplication context = BaseApplication.getApp();
        try {
            context.getContentResolver().delete(
                PhotoAlbumContract.PhotoProviderUris.buildFailedPhotosUri(uid), null, null);
        } catch (Exception e) {
            DebugLog.e(TAG, "deleteFailedFiles", e);
        }
    }

    /**
     * Collect new photos by comparing photos in file system and the photos in database
     *
     * @param media   a cursor which contains the photos in file system
     * @param album  a cursor which contains the photos in album
     * @param paths   the new photos
     * @return the max id among the visited photos in file system
     */
    private long collectNewPhotos(@Nullable Cursor media,
                                  @Nullable Cursor album,
                                  @NonNull final ArrayList<MediaFile> paths) {
        long maxId = 0;
        if (media != null && album != null && media.getCount() > 0) {
            CursorJoiner cursorJoiner = new CursorJoiner(
                    media, new String[]{ MediaStore.Images.Media.DATA },
                    album, new String[]{ "local_path" });

            // Column indexes follow PhotoData.imageProjection: 0 is _ID, 1 is DATA (path), 2 is
            // DATE_ADDED. Example: media paths [a, b, c] and album paths [b, d] give LEFT for a
            // (added), BOTH for b, and LEFT for c (added). Because c is the last media row, the
            // loop stops without visiting d.
            for (CursorJoiner.Result joinerResult : cursorJoiner) {
                // The id is taken at every step, so maxId ends as the largest id among the media
                // rows the join reached.
                maxId = Math.max(media.getLong(0), maxId);
                if (joinerResult == CursorJoiner.Result.LEFT) { // 取 cursor{media} 中的图片
                    String path = media.getString(1);
                    // DATE_ADDED is stored in seconds and is scaled to milliseconds, so
                    // 1,700,000,000 becomes 1,700,000,000,000.
                    long modified = media.getLong(2) * 1000;
                    DebugLog.d(TAG, "getNeedBackup " + path);
                    paths.add(new MediaFile(path, modified));
                }

                // Once the final media row has been paired or reported, the remaining steps could
                // only be album-only rows. Stopping here also means media is never read after it
                // has moved past its last row.
                if (media.isLast() && joinerResult != CursorJoiner.Result.RIGHT) {
                    break;
                }
            }
        }

        return maxId;
    }

    /**
     * Mirror of collectNewPhotos for PhotoData.sizeProjection: column 2 is SIZE in bytes, and the
     * file keeps no modified time.
     */
    private long collectNewPhotosWithSize(@Nullable Cursor media,
                                  @Nullable Cursor album,
                                  @NonNull final ArrayList<MediaFile> paths) {
        long maxId = 0;
        if (media != null && album != null && media.getCount() > 0) {
            CursorJoiner cursorJoiner = new CursorJoiner(
                    media, new String[]{ MediaStore.Images.Media.DATA },
                    album, new String[]{ "local_path" });

            for (CursorJoiner.Result joinerResult : cursorJoiner) {
                maxId = Math.max(media.getLong(0), maxId);
                if (joinerResult == CursorJoiner.Result.LEFT) {
                    String path = media.getString(1);
                    long size = media.getLong(2);
                    DebugLog.d(TAG, "getNeedBackup " + path);
                    MediaFile mediaFile = new MediaFile(path);
                    mediaFile.setFileSize(size);
                    paths.add(mediaFile);
                }

                if (media.isLast() && joinerResult != CursorJoiner.Result.RIGHT) {
                    break;
                }
            }
        }

        return maxId;
    }

    /**
     * 获取需要备份到云相册的图片数据
     */
    @NonNull
    @WorkerThread
    @Override
    public LocalDiffResult diffRemote(@NonNull String uid) {
        // 距上次全量对比超过 1天（24h） 则重新全量对比，否则只比较增量即可
        if (System.currentTimeMillis()
                - AppConfig.getInstance().getLong("last_photo_full_backup_time") > 86400000L) {
            return diffLocal(uid);
        }

        DebugLog.d(TAG, "getNeedBackupFilesByMaxId");
        LocalDiffResult bean = new LocalDiffResult();
        AlbumBackupConfig config = new AlbumBackupConfig();
        if (config.isBackupEnabled()) {
            collectNewPhotosByMaxId(uid, bean.insertList); // 根据 数据库id 获取新增的图片数据
        }
        DebugLog.i(TAG, "getNeedBackupPhotosByMaxId之后，bean 的 size:  "
                + bean.getSize() + ".......bean.backupList ......." + bean.insertList.size());
        // Failed records are appended whether or not backup is enabled, and this list is not
        // re-sorted by time.
        addFailedFiles(uid, bean); // 再加入所有失败的文件
        DebugLog.i(TAG, "getFailedFiles之后，bean 的 size:  "
                + bean.getSize() + ".......bean.backupList ......." + bean.insertList.size());
        return bean;
    }

    /**
     * 获取 id 大于已记录最大 id 的新增图片
     */
    private void collectNewPhotosByMaxId(@NonNull String uid, @NonNull final ArrayList<MediaFile> paths) {
        long maxId = AppConfig.getInstance().getLong("image_max_id", 0L);

        if (maxId <= 0) { // 未记录最大 id，则按全量方式查询
            // This fallback goes through the full scan, which also stores a new "image_max_id"
            // when it finds one.
            queryNeedBackupPhotos(uid, paths, new AlbumBackupConfig().isOnlyOriginal());
            return;
        }

        // 只查询 id 大于已记录最大 id 的图片
        ContentResolver resolver = BaseApplication.getApp().getContentResolver();
        Cursor cursor = null;
        try {
            // The parentheses are needed because refresh can build "a like ? or b like ?". Without
            // them the id condition would bind only to the last alternative.
            String maxIdSelection = "(" + selection + ") AND " + MediaStore.Images.Media._ID + ">" + maxId;
            cursor = resolver.query(
                    PhotoData.contentUri,
                    PhotoData.imageProjection,
                    maxIdSelection,
                    mSelectionArgs,
                    MediaStore.Images.Media._ID + " DESC"
            );

            // Above 500 new rows, the full join is used instead, which also filters out images
            // already in the album database.
            if (cursor != null && cursor.getCount() > 500) { // 大于500则改为全量对比
                queryNeedBackupPhotos(uid, paths, new AlbumBackupConfig().isOnlyOriginal());
                return;
            }

            if (CursorUtils.moveToFirstSafely(cursor)) {
                if (cursor != null) {
                    // Rows are sorted by id descending, so the first row holds the new maximum.
                    // For example, with a stored 100 and new ids 103 and 101, "image_max_id"
                    // becomes 103.
                    maxId = cursor.getLong(0);
                    AppConfig.getInstance().putLong("image_max_id", maxId);
                    AppConfig.getInstance().commit();

                    do {
                        // 只取 id 不大于本次最大 id 的图片
                        if (cursor.getLong(0) <= maxId) {
                            // Incremental entries carry a modified time of 0 and are not checked
                            // against the album database.
                            paths.add(new MediaFile(cursor.getString(1), 0));
                        }
                    } while (cursor.moveToNext());
                }
            }

            DebugLog.d(TAG, "getNeedBackupByMaxId " + maxIdSelection + " " + paths.size());
        } catch (Exception e) {
            DebugLog.e(TAG, "", e);
        } finally {
            CursorUtils.closeSafely(cursor);
        }
    }

    /**
     * 向 diff 中添加 失败的文件
     */
    private void addFailedFiles(@NonNull String uid, @NonNull LocalDiffResult bean) {
        BaseApplication context = BaseApplication.getApp();
        // Each failed record is appended as a path with modified time 0. Any exception while
        // reading is logged, and the rows read so far are kept.
        Cursor cursor = context.getContentResolver().query(
            PhotoAlbumContract.PhotoProviderUris.buildFailedPhotosUri(uid),
            new String[]{ "local_path" }, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                do {
                    MediaFile path = new MediaFile(cursor.getString(0), 0);

                    bean.insertList.add(path);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            DebugLog.e(TAG, e.getMessage());
        } finally {
            cursor.close();
        }
    }

    @Override
    public void refresh(List<String> dirs) {
        // A null list would throw here; an empty one, or one with only empty entries, leaves the
        // previous selection in place.
        int count = dirs.size();
        if (count <= 0) {
            DebugLog.e(TAG, "no backupdir");
            return;
        }

        StringBuilder builder = new StringBuilder();
        // One "like ?" per non-empty directory, joined with "or". Each arg is wrapped in % for a
        // substring match, e.g. "/DCIM/" becomes "%/DCIM/%".
        List<String> args = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            // getOrNull returns null for a missing index, and TextUtils.isEmpty treats null and ""
            // alike. Example: ["/DCIM/", "", "/Pictures/"] gives "_data like ? or _data like ? "
            // with args ["%/DCIM/%", "%/Pictures/%"].
            String dir = CollectionsKt.getOrNull(dirs, i);
            if (!TextUtils.isEmpty(dir)) {
                if (!args.isEmpty()) {
                    builder.append("or ");
                }
                builder.append(MediaStore.Images.Media.DATA + " like ? ");
                args.add("%" + dir + "%");
                // The logged index is the position in dirs, which can differ from the position in
                // args when entries were skipped.
                DebugLog.d(TAG, "mSelectionArgs[" + i + "]=" + args.get(args.size() - 1));
            }
        }
        if (args.isEmpty()) {
            DebugLog.e(TAG, "no backupdir");
            return;
        }
        // Arguments and selection are replaced together so the number of placeholders always
        // matches the number of arguments.
        mSelectionArgs = args.toArray(new String[0]);
        selection = builder.toString();
        DebugLog.d(TAG, "mPhotoSelection=" + selection + " mSelectionArgs=" + Arrays.toString(mSelectionArgs)
                + " size=" + mSelectionArgs.length);
    }

    @NonNull
    @Override
    public ArrayList<String> listBackupFiles(@NonNull String uid) {
        ArrayList<String> paths = new ArrayList<>();
        BaseApplication context = BaseApplication.getApp();
        // Rows with is_server=0 are fetched newest id first, then walked from the last row
        // backwards, so the returned paths run in ascending _id order.
        Cursor cursor =
                context.getContentResolver()
                        .query(
                            PhotoAlbumContract.PhotoProviderUris.buildPhotosUri(uid),
                            new String[]{ "local_path" },
                            "is_server=?", new String[]{"0"}, "_id DESC");
        if (cursor == null) {
            return paths;
        }
        try {
            if (cursor.moveToLast()) {
                do {
                    paths.add(cursor.getString(0));
                } while (cursor.moveToPrevious());
            }
        } finally {
            cursor.close();
        }

        return paths;
    }

    /**
     * Reloads the backup directories and runs a full scan just to count, without checking whether
     * backup is enabled. The scan may still store a new "image_max_id" and reset the failure flag.
     */
    public int getNeedBackupCount() {
        String uid = AccountManager.INSTANCE.getUid();
        BackupDirSource source = new BackupDirSource();
        AlbumPathsLoader mAlbumPathsLoader = new AlbumPathsLoader(source);
        refresh(mAlbumPathsLoader.loadPaths());
        LocalDiffResult bean = new LocalDiffResult();
        AlbumBackupConfig config = new AlbumBackupConfig();
        queryNeedBackupPhotos(uid, bean.insertList, config.isOnlyOriginal());
        int count = bean.getSize();
        bean.clear();
        DebugLog.d(TAG, "getNeedBackUpCount===" + count);
        return count;
    }

    /**
     * Counts pending images and sums their MediaStore sizes in bytes, then formats the total. A
     * failed query gives the count and size of whatever was gathered before the error.
     */
    public Pair<Integer, String> getNeedBackupCountAndSize() {
        String uid = AccountManager.INSTANCE.getUid();
        BackupDirSource source = new BackupDirSource();
        AlbumPathsLoader mAlbumPathsLoader = new AlbumPathsLoader(source);
        refresh(mAlbumPathsLoader.loadPaths());
        LocalDiffResult bean = new LocalDiffResult();
        AlbumBackupConfig config = new AlbumBackupConfig();
        queryNeedBackupPhotosWithSize(uid, bean.insertList, config.isOnlyOriginal());
        int count = bean.getSize();
        long totalSize = 0;
        for (MediaFile file : bean.insertList) {
            if (file != null) {
                totalSize += file.getFileSize();
            }
        }
        String size = FileSizeFormatter.formatSize(totalSize, 1);
        bean.clear();
        DebugLog.d(TAG, "getNeedBackUpCount,Size===" + count + "," + size);
        return new Pair<>(count, size);
    }

    @SuppressWarnings("unused")
    int getTodayNeedBackupCount() {
        String uid = AccountManager.INSTANCE.getUid();
        BackupDirSource source = new BackupDirSource();
        AlbumPathsLoader mAlbumPathsLoader = new AlbumPathsLoader(source);
        refresh(mAlbumPathsLoader.loadPaths());
        LocalDiffResult bean = new LocalDiffResult();

        AlbumBackupConfig config = new AlbumBackupConfig();
        queryNeedBackupPhotos(uid, bean.insertList, config.isOnlyOriginal());
        int count = 0;
        for (MediaFile path : bean.insertList) {
            // Counts pending images whose date added (in milliseconds, from collectNewPhotos)
            // falls on the current day, as judged by TimeUtils.isSameDay.
            if (TimeUtils.isSameDay(path.getLmtime(), System.currentTimeMillis())) {
                count++;
            }
        }
        return count;
    }

    @SuppressWarnings("unused")
    int getNeedBackupCountByDay(int days) {
        String uid = AccountManager.INSTANCE.getUid();
        BackupDirSource source = new BackupDirSource();
        AlbumPathsLoader mAlbumPathsLoader = new AlbumPathsLoader(source);
        refresh(mAlbumPathsLoader.loadPaths());
        LocalDiffResult bean = new LocalDiffResult();
        AlbumBackupConfig config = new AlbumBackupConfig();
        queryNeedBackupPhotos(uid, bean.insertList, config.isOnlyOriginal());
        int count = 0;
        for (MediaFile path : bean.insertList) {
            // The recent-date strings are rebuilt for every file. Each file adds one for every
            // entry in the array that equals its formatted date-added.
            String[] timeList = TimeUtils.getRecentDates(days);
            for (int i = 0; i < timeList.length; i++) {
                if (timeList[i].equals(TimeUtils.formatDate(path.getLmtime()))) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The column order is relied on by index in collectNewPhotos, collectNewPhotosWithSize and
     * collectNewPhotosByMaxId, so reordering these arrays changes what those methods read.
     */
    public interface PhotoData {

        String[] imageProjection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED
        };

        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] sizeProjection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE
        };
    }
}
