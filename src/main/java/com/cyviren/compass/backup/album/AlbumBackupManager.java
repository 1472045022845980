/*
 * Records finished album uploads and keeps the album backup state in step with the server.
 * asyncSaveUploadBackup files a finished upload into the photo or video success store, chosen by
 * file type. asyncGetBackupUserConf pulls the server-stored photo records and then the video
 * records. Each pull is skipped once its "get_backup_*_success" flag is set. uploadBackupConf
 * first prunes success rows whose local files are gone, at most once every 15 days, and then
 * pushes the backed-up paths as user config. Its "need_sync_*" flag stays set until every chunk is
 * saved.
 */
package com.cyviren.compass.backup.album;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.jaldevel.drive.kernel.system.util.storage.StorageChecker;
import com.jaldevel.drive.kernel.system.util.storage.StorageStateUtils;
import com.google.gson.Gson;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.backup.album.photo.provider.PhotoAlbumBackupWriter;
import com.cyviren.compass.backup.album.photo.provider.PhotoAlbumContract;
import com.cyviren.compass.backup.album.video.provider.VideoAlbumBackupContract;
import com.cyviren.compass.backup.album.video.provider.VideoAlbumBackupDao;
import com.cyviren.compass.backup.network.model.OldAlbumBackupConfBean;
import com.cyviren.compass.backup.remote.api.BackupRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册备份管理器, 备份相册配置使用
 */
public class AlbumBackupManager {
  /**
   * Each of the three sync paths has its own lock, so the photo pull, the video pull and the
   * config upload each run one at a time without blocking one another.
   */
  private static final Object LOCK_PHOTO = new Object();
  private static final Object LOCK_VIDEO = new Object();
  private static final Object LOCK_CONFIG = new Object();

  /**
   * 保存备份记录
   *
   * @param localPath 备份的文件地址
   */
  public static void asyncSaveUploadBackup(final String localPath) {
    // A null or empty path is dropped before anything is queued.
    if (TextUtils.isEmpty(localPath)) return;
    TaskSchedulerImpl.INSTANCE.submitLow(new TimedJob("asyncSaveUploadBackupRunnable") {
      @Override
      protected void performExecute() {
        // Paths that FileType classes as neither image nor video are ignored.
        if (FileType.isImage(localPath)) {
          PhotoAlbumBackupWriter writer = new PhotoAlbumBackupWriter(Account.INSTANCE.getSecretKey());
          writer.addSuccessPath(localPath);
        } else if (FileType.isVideo(localPath)) {
          VideoAlbumBackupDao dao = new VideoAlbumBackupDao(Account.INSTANCE.getSecretKey());
          dao.insertSuccess(localPath);
        }
      }
    });
  }

  /**
   * 异步上传备份配置
   */
  public static void asyncSaveAlbumBackupConf(final String bduss, final String ptoken,
                                              final boolean isVideo) {
    // With no valid session nothing is scheduled; an empty bduss is checked later, inside the job.
    if (!Account.INSTANCE.hasValidSession()) return;
    TaskSchedulerImpl.INSTANCE.submitHigh(new TimedJob("asyncSaveAlbumBackupConfRunnable") {
      @Override
      protected void performExecute() {
        if (!TextUtils.isEmpty(bduss)) {
          uploadBackupConf(bduss, ptoken, isVideo);
        }
      }
    });
  }

  /**
   * 异步获取由服务器存储的信息并保存到本地
   */
  public static void asyncGetBackupUserConf(final String bduss, final String ptoken) {
    TaskSchedulerImpl.INSTANCE.submitHigh(new TimedJob("asyncGetBackupUserConfRunnable") {
      @Override
      protected void performExecute() {
        // Photos are pulled before videos in the same job, and each method applies its own
        // done-flag guard.
        syncBackupPhotos(bduss, ptoken);
        syncBackupVideos(bduss, ptoken);
      }
    });
  }

  /**
   * Returns 0 unless at least 15 days have passed since the stored timestamp: 15*24*3600*1000 =
   * 1,296,000,000 ms, which still fits in an int. On the first run the stored value defaults to 0,
   * so cleanup runs. The result is the number of photo rows plus video rows removed.
   */
  private static int clearExpiredBackupFiles(String bduss) {
    //小于15天不清理
    if (System.currentTimeMillis()
        - ConfigManager.getInstance().loadLong("last_clear_backup_files_time", 0)
        < 15 * 24 * 3600 * 1000) {
      return 0;
    }
    //没有可读的本地存储不清理
    if (!StorageChecker.hasReadableStorage()) {
      return 0;
    }
    int deleted1 = clearUnExistFiles(bduss,
        PhotoAlbumContract.BackupResultColumns.buildSuccessUri(bduss));
    int deleted2 = clearUnExistFiles(bduss,
        VideoAlbumBackupContract.BackupResultColumns.buildSuccessUri(bduss));

    // The timestamp is saved even when nothing was deleted, for example when storage was not
    // mounted, so the next attempt waits another 15 days.
    ConfigManager.getInstance().saveLong("last_clear_backup_files_time",
        System.currentTimeMillis());
    ConfigManager.getInstance().commit();
    return deleted1 + deleted2;
  }

  /**
   * Only rows whose local_path starts with the current storage directory are checked. Rows whose
   * file no longer exists are collected by _id and removed in one delete. Returns 0 when storage
   * is not in the "mounted" state.
   */
  private static int clearUnExistFiles(String bduss, Uri uri) {
    final String state = StorageStateUtils.getStorageState();
    if (!state.equals("mounted")) return 0;

    String localPathPrefix = StorageStateUtils.getStorageDirectory().getPath();

    final ContentResolver contentResolver =
        BaseApplication.getInstance().getContentResolver();
    Cursor cursor = contentResolver.query(uri,
        new String[]{"_id", "local_path"},
        "local_path like ?",
        new String[]{localPathPrefix + "%"},
        null);
    List<Long> deleteIds = new ArrayList<>();
    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          do {
            String path = cursor.getString(1);
            if (!PathUtils.exists(path)) {

              deleteIds.add(cursor.getLong(0));
            }
          } while (cursor.moveToNext());
        }
      } finally {
        cursor.close();
      }
    }
    // The count returned is the number of ids collected, not the row count that delete reports.
    int ret = deleteIds.size();
    String temp = "clearUnExistFiles " + deleteIds.size();
    if (!deleteIds.isEmpty()) {
      // The ids are longs, so they are joined straight into an IN list, e.g. "_id IN (3,7,9)".
      contentResolver.delete(uri, "_id IN (" + TextUtils.join(",", deleteIds) + ")", null);
    }
    return ret;
  }

  /**
   * 拉取图片备份记录
   */
  public static boolean syncBackupPhotos(String bduss, String ptoken) {
    synchronized (LOCK_PHOTO) {
      // Once a fetch has been recorded as successful, later calls return true without any request.
      if (ConfigManager.getInstance().loadBoolean("get_backup_photo_success", false)) {
        return true;
      }
      boolean isSuccess = false;

      try {
        Pair<Boolean, Boolean> result1 = new BackupRequest(bduss, ptoken)
            .fetchUserConf("albumbackup_photos_1");
        isSuccess = result1.first;

        Pair<Boolean, Boolean> result2 = null;
        // When the first fetch succeeds and its second flag is false, the "albumbackup" key is
        // fetched next; otherwise "albumbackup_photos_2" is. Overall success needs both fetches to
        // succeed.
        if (isSuccess && !result1.second) {
          result2 = new BackupRequest(bduss, ptoken).fetchUserConf("albumbackup");
        } else {
          result2 = new BackupRequest(bduss, ptoken)
              .fetchUserConf("albumbackup_photos_2");
        }
        isSuccess = isSuccess && result2.first;
      } catch (RemoteException ex) {
        ex.getMessage();
        return false;
      } catch (IOException ex) {
        ex.getMessage();
        return false;
      } finally {
        String temp = "getBackupPhoto isSuccess " + isSuccess;
        // The flag is written on every outcome, including the exception paths, because this runs
        // in finally.
        ConfigManager.getInstance().saveBoolean("get_backup_photo_success", isSuccess);
        ConfigManager.getInstance().commit();
      }

      return isSuccess;
    }
  }

  /**
   * 拉取视频备份记录
   */
  public static boolean syncBackupVideos(String bduss, String ptoken) {
    synchronized (LOCK_VIDEO) {
      if (ConfigManager.getInstance().loadBoolean("get_backup_video_success", false)) {
        return true;
      }

      boolean isSuccess = false;

      // Exceptions are swallowed here, so the method reports failure through isSuccess staying
      // false instead of throwing.
      try {
        Pair<Boolean, Boolean> result = new BackupRequest(bduss, ptoken)
            .fetchUserConf("albumbackup_videos_1");
        isSuccess = result.first;
      } catch (RemoteException ex) {
        ex.getMessage();
      } catch (IOException ex) {
        ex.getMessage();
      } finally {
        String temp = "getBackupVideo isSuccess " + isSuccess;
        ConfigManager.getInstance().saveBoolean("get_backup_video_success", isSuccess);
        ConfigManager.getInstance().commit();
      }

      return isSuccess;
    }
  }

  /**
   * Each call handles either videos or photos, chosen by isVideo, and only while that kind's
   * "need_sync" flag (default true) is set. Each chunk in bean.lists is serialized with Gson and
   * saved under the photos_1 or videos_1 key. The flag is cleared only when every save returned
   * true; on an exception it stays set, so the next call retries.
   */
  public static void uploadBackupConf(String bduss, String ptoken, boolean isVideo) {
    synchronized (LOCK_CONFIG) {
      // 清除不存在的本地文件
      clearExpiredBackupFiles(bduss);
      OldAlbumBackupConfBean bean = new OldAlbumBackupConfBean();
      // 构造备份的json
      if (isVideo
          && ConfigManager.getInstance().loadBoolean("need_sync_videos", true)) {
        VideoBackupQuery query = new VideoBackupQuery();
        bean = bean.buildVideos(query.queryBackedUpPaths(bduss));
      } else if (!isVideo
          && ConfigManager.getInstance().loadBoolean("need_sync_photos", true)) {
        PhotoBackupQuery query = new PhotoBackupQuery();
        bean = bean.buildPhotos(query.queryBackedUpPaths(bduss));
      }

      // Nothing is uploaded when no list was built, when the built list is empty, or when there is
      // no network connection.
      if (bean.lists == null
          || bean.lists.length == 0
          || !NetworkUtils.isConnected(BaseApplication.getInstance())) {
        return;
      }

      Gson gson = new Gson();
      BackupRequest request = new BackupRequest(bduss, ptoken);
      boolean isSuccess = true;

      try {
        for (List s : bean.lists) {
          if (isVideo) {
            // &= keeps saving the remaining chunks after a failed one but remembers the failure.
            isSuccess &= request.saveUserConf("albumbackup_videos_1", gson.toJson(s));
          } else {
            isSuccess &= request.saveUserConf("albumbackup_photos_1", gson.toJson(s));
          }
        }

        if (isSuccess) {
          ConfigManager.getInstance().saveBoolean(
              (isVideo ? "need_sync_videos"
                  : "need_sync_photos"),
              false);
          ConfigManager.getInstance().commit();
        }
      } catch (RemoteException ex) {
        ex.getMessage();
      } catch (IOException ex) {
        ex.getMessage();
      }
    }
  }
}
