/*
 * Runs photo and video backup on behalf of a view. Each public method takes a type code, where 0
 * means photo and 1 means video. For any other code, getBackupService and createPathProcessor
 * return null and scheduleBackupTask does nothing. Backup services are looked up through the view,
 * which is held weakly and must be a BaseActivity. Restarting a backup is queued onto one of two
 * HandlerThreads, one per media type, which the constructor creates and starts, so the work never
 * runs on the caller's thread. Settings go through ConfigManager3 and events are logged through
 * StatisticsLogForMutilFields.
 */
package com.cyviren.compass.ui.backup;

import android.os.Handler;
import android.os.HandlerThread;

import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceUtils;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.jaldevel.drive.kernel.system.device.storage.CacheDirProvider;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.backup.BackupPathManager;
import com.cyviren.compass.backup.IMediaBackupManageable;
import com.cyviren.compass.backup.IMediaBackupPathProcessor;
import com.cyviren.compass.backup.album.PhotoBackupManager;
import com.cyviren.compass.backup.album.PhotoBackupPathProcessor;
import com.cyviren.compass.backup.album.VideoBackupManager;
import com.cyviren.compass.backup.album.VideoBackupPathProcessor;
import com.cyviren.compass.backup.provider.BackupTaskDao;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.ui.view.IBaseView;

import java.lang.ref.WeakReference;
import java.util.List;

public class MediaBackupPresenter {
    /**
     * Held weakly so the presenter does not keep the view alive. Once the view is collected,
     * getBackupService returns null and the queued tasks find no service.
     */
    private WeakReference<IBaseView> viewRef;
    /**
     * There is one looper thread per media type, so a long photo run does not delay a video run
     * queued at the same time.
     */
    private HandlerThread videoThread = new HandlerThread("video");
    private HandlerThread imageThread = new HandlerThread("image");

    private Handler imageHandler;
    private Handler videoHandler;

    public MediaBackupPresenter(IBaseView view) {
        viewRef = new WeakReference<>(view);
        GaeaExceptionCatcher.handlerWildThread("com.cyviren.compass.ui.presenter.CommonbackupPresenter#<init>#82");
        imageThread.start();
        GaeaExceptionCatcher.handlerWildThread("com.cyviren.compass.ui.presenter.CommonbackupPresenter#<init>#83");
        videoThread.start();

        // HandlerThread.getLooper returns null for a thread that is not alive, and otherwise
        // blocks until the looper is ready. The threads must therefore be started before these
        // handlers are built.
        imageHandler = new Handler(imageThread.getLooper());
        videoHandler = new Handler(videoThread.getLooper());
    }

    /**
     * 按类型获取备份服务，0 为照片，1 为视频
     */
    private IMediaBackupManageable getBackupService(int status) {
        // Returns null when the view has been collected. Otherwise the code picks the service
        // name.
        if (viewRef.get() == null) {
            return null;
        }

        if (status == 0) {
            // The cast requires the view to be a BaseActivity; any other IBaseView throws
            // ClassCastException.
            return (IMediaBackupManageable) ((BaseActivity) viewRef.get()).getService1("photo_backup_service");
        } else if (status == 1) {
            return (IMediaBackupManageable) ((BaseActivity) viewRef.get()).getService1("video_backup_service");
        } else {
            return null;
        }
    }

    /**
     * Builds a new processor on every call.
     */
    private IMediaBackupPathProcessor createPathProcessor(int status) {
        if (status == 0) {
            return new PhotoBackupPathProcessor();
        } else if (status == 1) {
            return new VideoBackupPathProcessor();
        } else {
            return null;
        }
    }

    /**
     * 暂停备份服务
     */
    public void stopBackup(int status) {
        // Uses the result directly, so the view must still be live and the code must be 0 or 1.
        getBackupService(status).stopBackup();
    }

    /**
     * 打开备份页并使用移动网络的埋点
     */
    public void logOpenPageClick(int type) {
        // Every type other than 0 is logged as a video event.
        if (type == 0) {
            // 点击开启照片备份并使用移动网络数
            StatisticsLogForMutilFields.getInstance().logEvent("click_to_open_photo_backup_page_use_phone_network");
        } else {
            // 点击开启视频备份并使用移动网络数
            StatisticsLogForMutilFields.getInstance().logEvent("click_to_open_video_backup_page_use_phone_network");
        }
    }

    public String getDeviceIdentifier() {
        // Returns an empty string when the cache directory provider is unavailable. Otherwise,
        // with root path "R" and DCIM directory "D", the result is "R" + SEPARATOR + "D".
        if (!CacheDirProvider.isAvailable()) {
            return "";
        }
        String dcim = CacheDirProvider.getRootPath() + PathUtils.SEPARATOR + DeviceUtils.getDcimDirectory();
        return dcim;
    }

    public void scheduleBackupTask(int status) {
        // Removing before posting keeps at most one copy waiting in the queue. Calls made before
        // the queued task starts collapse into one run, while a call made during a run queues
        // exactly one more.
        if (status == 0) {
            imageHandler.removeCallbacks(photoBackupTask);
            imageHandler.post(photoBackupTask);
        } else if (status == 1) {
            videoHandler.removeCallbacks(videoBackupTask);
            videoHandler.post(videoBackupTask);
        }
    }

    /**
     * 设置备份目录
     */
    public void addBackupPaths(int status, List<String> paths) {
        // An unknown code returns here and leaves the stored backup directories unchanged.
        IMediaBackupPathProcessor processor = createPathProcessor(status);
        if (processor == null) {
            return;
        }

        BackupPathManager backupPathManager = new BackupPathManager(processor);
        backupPathManager.setBackupDirs(paths);


    }

    public void startBackup(int status) {
        // Has the same precondition as stopBackup: a live view and a code of 0 or 1.
        getBackupService(status).setEnabled(true);
    }

    /**
     * 关闭移动网络备份
     */
    public void setInternetBackupEnabled(int type, boolean useInternetBackup) {
        // Both branches store false whatever useInternetBackup is; the flag only decides whether
        // the close event is logged. Every type other than 0 writes the video key.
        if (type == 0) {
            if (useInternetBackup) {
                // 点击关闭照片备份并使用移动网络数
                StatisticsLogForMutilFields.getInstance().logEvent("click_to_close_photo_backup_page_use_phone_network");
            }

            ConfigManager3.getInstance().putBoolean("key_use_internet_backup_photo", false);
            ConfigManager3.getInstance().commit();
        } else {
            if (useInternetBackup) {
                // 点击关闭视频备份并使用移动网络数
                StatisticsLogForMutilFields.getInstance().logEvent("click_to_close_video_backup_page_use_phone_network");
            }

            ConfigManager3.getInstance().putBoolean("key_use_internet_backup_video", false);
            ConfigManager3.getInstance().commit();
        }
    }

    /**
     * Runs on imageThread, so the service lookup happens off the caller's thread. The cast
     * requires the photo service to be a PhotoBackupManager.
     */
    private Runnable photoBackupTask = new Runnable() {

        @Override
        public void run() {
            PhotoBackupManager photoBackupManager = (PhotoBackupManager) getBackupService(0);
            if (photoBackupManager != null) {
                StatisticsLogForMutilFields.getInstance().logEvent("choose_backup_photo_success");
                // Resetting the task store opened with the account's secret key and clearing
                // backup_stop_by_hand both happen only when the service was found.
                new BackupTaskDao(Account.INSTANCE.getSecretKey()).resetTasks(2);
                ConfigManager3.getInstance().putBoolean("backup_stop_by_hand", false);
                // cancelIfEnabled sends PauseBackupTask, whose service-side cancelBackup stops and
                // restarts the backup (as VideoBackupManager.restartIfEnabled does). The photo
                // manager's restartIfEnabled would only stop it.
                photoBackupManager.cancelIfEnabled();
            } else {
                StatisticsLogForMutilFields.getInstance().logEvent("choose_backup_photo_fail");
            }
        }
    };

    /**
     * Runs on videoThread. It mirrors the photo task, but uses restartIfEnabled and logs nothing
     * when the service is missing.
     */
    private Runnable videoBackupTask = new Runnable() {

        @Override
        public void run() {
            VideoBackupManager videoBackupManager = (VideoBackupManager) getBackupService(1);
            if (videoBackupManager != null) {
                new BackupTaskDao(Account.INSTANCE.getSecretKey()).resetTasks(3);
                ConfigManager3.getInstance().putBoolean("backup_stop_by_hand", false);
                videoBackupManager.restartIfEnabled();
            }
        }
    };
}
