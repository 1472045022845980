/*
 * Runs photo and video backup for a view, giving each type its own HandlerThread so that starting
 * a backup never runs on the caller's thread. runBackupTask queues the matching runnable, and that
 * runnable fetches the backup manager through the weakly held view, clears the
 * "backup_stop_by_hand" flag and starts the manager. Type 0 means photo and 1 means video
 * throughout. Other methods load chosen directories through a type-specific path processor, store
 * the cellular-network setting, log clicks and build the device backup path.
 */
package com.jaldevel.drive.ui.presenter;

import android.os.Handler;
import android.os.HandlerThread;

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.backup.AlbumPathsLoader;
import com.jaldevel.drive.backup.IMediaBackupManageable;
import com.jaldevel.drive.backup.IMediaBackupPathProcessor;
import com.jaldevel.drive.backup.album.BackupDirSource;
import com.jaldevel.drive.backup.album.PhotoBackupManager;
import com.jaldevel.drive.backup.album.VideoAlbumSource;
import com.jaldevel.drive.backup.album.VideoBackupManager;
import com.jaldevel.drive.backup.provider.BackupCursorProvider;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfo;
import com.jaldevel.drive.kernel.android.util.file.FileNameUtils;
import com.jaldevel.drive.kernel.android.util.storage.BackupAvailabilityChecker;
import com.jaldevel.drive.kernel.architecture.config.AppConfig;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.ui.view.IBaseView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.List;

public class CommonbackupPresenter {


    @Retention(RetentionPolicy.SOURCE)
    public @interface TypeBackup {}

    private static final int TYPE_PHOTO_BACKUP = 0;
    private static final int TYPE_VIDEO_BACKUP = 1;

    /**
     * Held weakly so this presenter does not keep the view alive; once it is cleared,
     * getBackupService returns null.
     */
    private WeakReference<IBaseView> viewRef;
    private HandlerThread videoThread = new HandlerThread("video");
    private HandlerThread imageThread = new HandlerThread("image");
    private Handler imageHandler;
    private Handler videoHandler;

    /**
     * base backup, choose phto
     */
    private Runnable choosePhotoRunnable = new Runnable() {
        @Override
        public void run() {
            // A null manager means the view is gone or no service was found, and only the failure
            // event is logged.
            PhotoBackupManager photoService = (PhotoBackupManager) getBackupService(TYPE_PHOTO_BACKUP);
            if (photoService != null) {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("choose_backup_photo_success");
                BackupCursorProvider backupCursorProvider = new BackupCursorProvider(AccountManager.AccountSession
                        .getUid());
                backupCursorProvider.setSourceType(2);
                // The manual-stop flag is cleared before start() so the new run is not treated as
                // stopped by hand.
                AppConfig.getInstance().putBoolean("backup_stop_by_hand", false);
                photoService.start();
            } else {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("choose_backup_photo_fail");
            }
        }
    };

    /**
     * choose video for back
     */
    private Runnable chooseVideoRunnable = new Runnable() {
        @Override
        public void run() {
            // Unlike the photo path, a null manager here logs no event.
            VideoBackupManager videoService = (VideoBackupManager) getBackupService(TYPE_VIDEO_BACKUP);
            if (videoService != null) {
                BackupCursorProvider backupCursorProvider = new BackupCursorProvider(AccountManager.AccountSession
                        .getUid());
                backupCursorProvider.setSourceType(3);
                AppConfig.getInstance().putBoolean("backup_stop_by_hand", false);
                videoService.start();
            }
        }
    };

    public CommonbackupPresenter(IBaseView view) {
        viewRef = new WeakReference<>(view);
        GaeaExceptionCatcher.handlerWildThread("com.jaldevel.drive.ui.presenter.CommonbackupPresenter#<init>#82");
        // Each thread must be started before its getLooper() call below, because
        // HandlerThread.getLooper() returns null for a thread that is not alive, and the Handler
        // would then have no looper.
        imageThread.start();
        GaeaExceptionCatcher.handlerWildThread("com.jaldevel.drive.ui.presenter.CommonbackupPresenter#<init>#83");
        videoThread.start();
        imageHandler = new Handler(imageThread.getLooper());
        videoHandler = new Handler(videoThread.getLooper());
    }

    public void startBackup(int type) {
        getBackupService(type).setPaused(true);
    }

    public void stopBackup(int type) {
        getBackupService(type).stopBackup();
    }

    /**
     * Types other than 0 and 1 get no path processor, so nothing is loaded.
     */
    public void submitBackupDirs(int type, List<String> dirsPath) {
        IMediaBackupPathProcessor pathProcessor = createPathProcessor(type);
        if (pathProcessor == null) {
            return;
        }
        new AlbumPathsLoader(pathProcessor).setPaths(dirsPath);
    }

    /**
     * start backup runnable
     * @param type
     */
    public void runBackupTask(int type) {
        // Removing any queued copy before posting means repeated calls leave at most one pending
        // run per type. Types other than 0 and 1 are ignored.
        if (type == TYPE_PHOTO_BACKUP) {
            imageHandler.removeCallbacks(choosePhotoRunnable);
            imageHandler.post(choosePhotoRunnable);
        } else if (type == TYPE_VIDEO_BACKUP) {
            videoHandler.removeCallbacks(chooseVideoRunnable);
            videoHandler.post(chooseVideoRunnable);
        }
    }

    /**
     * The view is cast to BaseActivity, so a view of any other kind fails here with a
     * ClassCastException.
     */
    private IMediaBackupManageable getBackupService(int type) {
        if (viewRef.get() == null) {
            return null;
        }
        if (type == TYPE_PHOTO_BACKUP) {
            return  (IMediaBackupManageable) ((BaseActivity) viewRef.get()).getService1("photo_backup_service");
        } else if (type == TYPE_VIDEO_BACKUP) {
            return (IMediaBackupManageable) ((BaseActivity) viewRef.get()).getService1("video_backup_service");
        }
        return null;
    }

    private IMediaBackupPathProcessor createPathProcessor(int type) {
        if (type == TYPE_PHOTO_BACKUP) {
            return new BackupDirSource();
        } else if (type == TYPE_VIDEO_BACKUP) {
            return new VideoAlbumSource();
        }
        return null;
    }

    /**
     * The click event is logged only when isSwitchClick is true. Any type other than 0 takes the
     * video branch.
     */
    public void setInternetBackupEnabled(int type, boolean isSwitchClick) {
        if (type == TYPE_PHOTO_BACKUP) {
            if (isSwitchClick) {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                        "click_to_close_photo_backup_page_use_phone_network");
            }
            AppConfig.getInstance().putBoolean("key_use_internet_backup_photo",
                    false);
            AppConfig.getInstance().apply();
        } else {
            if (isSwitchClick) {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                        "click_to_close_video_backup_page_use_phone_network");
            }
            AppConfig.getInstance().putBoolean("key_use_internet_backup_video",
                    false);
            AppConfig.getInstance().apply();
        }
    }

    /**
     * Any type other than 0 logs the video event.
     */
    public void logOpenCellularBackupClick(int type) {
        if (type == TYPE_PHOTO_BACKUP) {
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                    "click_to_open_photo_backup_page_use_phone_network");
        } else {
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                    "click_to_open_video_backup_page_use_phone_network");
        }
    }

    /**
     * Returns "" when backup storage is unavailable. Otherwise, with root path R and device id D,
     * it returns R + SEPARATOR + D.
     */
    public String getDevicePath() {
        if (!BackupAvailabilityChecker.isAvailable()) {
            return "";
        }
        return BackupAvailabilityChecker.getRootPath() + FileNameUtils.SEPARATOR + DeviceInfo.getDeviceId();
    }

}
