/*
 * Handles the side effects of an account changing. On login it resets transfer helpers,
 * initializes login state, refreshes remote configuration and starts periodic account sync. On
 * logout it wipes per-account data and sends the user back to the login screen. Logout runs
 * clearAccountData with the application context, then restartToLogin with the activity.
 * clearAccountData calls resetAccountInfo, which signs out on the server and locally, then starts
 * a background thread that resets every store keyed by the account's secret key. The remaining
 * interface methods forward straight to notification and ban-appeal helpers.
 */
package com.cyviren.compass.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.storage.db.SearchHistoryCleaner;
import com.jaldevel.drive.common.component.IAccountChangeHandler;
import com.jaldevel.drive.db.UserDatabase;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.torsavio.united.jkeng.control.JKengController;
import com.cyviren.compass.ActivityLifecycleManager;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.account.LoginController;
import com.cyviren.compass.account.listener.LogoutListener;
import com.cyviren.compass.ads.AdManager;
import com.cyviren.compass.backup.album.photo.provider.PhotoAlbumBackupWriter;
import com.cyviren.compass.backup.album.video.provider.VideoAlbumBackupDao;
import com.cyviren.compass.backup.directory.provider.DirectoryBackupRecords;
import com.cyviren.compass.backup.provider.BackupTaskDao;
import com.cyviren.compass.base.EventTracker;
import com.cyviren.compass.base.LoginInitializer;
import com.cyviren.compass.base.settings.DownloadPathUtils;
import com.cyviren.compass.base.utils.AppActivityKeys;
import com.cyviren.compass.business.core.domain.ConfigManager;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.home.tips.HomeTipsUris;
import com.cyviren.compass.offlinedownload.resource.OfflineResourceDao;
import com.cyviren.compass.statistics.StatisticsAlarm;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.transfer.task.DownloadTaskManager;
import com.cyviren.compass.transfer.task.ExcludedPathFinder;
import com.cyviren.compass.ui.account.ServerBanAppealActivity;
import com.cyviren.compass.ui.preview.audio.player.helper.AudioCircleViewManager;
import com.cyviren.compass.util.DeviceUtil;
import com.cyviren.compass.util.LoginNavigator;
import com.cyviren.compass.util.NotificationHelper;

import task.core.android.common.base.monitor.TaskMonitor;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.random.Random;
import kotlin.random.RandomKt;
import kotlin.ranges.IntRange;

public class AccountChangeHandler implements IAccountChangeHandler {

    /**
     * Reads the minimum and maximum sync interval in minutes from configuration, both defaulting
     * to 60. The chosen value is handed to the sync controller only when the device reports that
     * account sync is supported.
     */
    private static void startAccountSync(Context context) {
        int interval = ConfigManager2.getInstance().getInt("account_sync_interval_minute_min", 60);
        int intervalMax = ConfigManager2.getInstance().getInt("account_sync_interval_minute_max", 60);
        // Pick a random interval between the configured bounds
        if (interval != intervalMax || interval <= 0) {
            try {
                interval = RandomKt.nextInt(Random.Default, new IntRange(interval, intervalMax));
            } catch (Exception e) {
                e.getMessage();
            }
        }
        String uk = Account.INSTANCE.getUserId();
        if (DeviceUtil.isAccountSyncSupported()) {
            // The first value passed is the user id, or the localized deleted-account message when
            // the id is empty. The same interval fills both interval arguments.
            JKengController.enable(context,
                    TextUtils.isEmpty(uk) ?
                            context.getString(R.string.account_dialog_deleted_msg) :
                            uk, true, interval, interval
            ,
                    new Function2<Context, Integer, Unit>() {

                        @Override
                        public Unit invoke(Context context, Integer code) {
                            String msg= "AccountChangeHandler \uff1a\uff1a" + "账号同步 " + code;
                            EventTracker.trackWakeUp(code == 0 ? "job_schedule" : "account_sync");
                            // Sent through LocalBroadcastManager, so only receivers registered
                            // inside this app process get the action_keep_active_notification
                            // intent.
                            Intent intent = new Intent("action_keep_active_notification");
                            LocalBroadcastManager.getInstance(BaseApplication.getInstance2())
                                    .sendBroadcast(intent);
                            StatisticsReporter.reportEvent("app_wake_up_times_by_account_async");
                            return null;
                        }
                    });
        }
    }

    @Override
    public void handleLogout(Activity activity, boolean showDialog) {
        logout(activity, true, 0);
    }

    /**
     * Runs the post-login setup in a fixed order. It clears excluded paths, shuts down the
     * download executor, initializes login state, and removes and commits the quick-setting
     * video-compress flag. It then requests activity config with the common account parameters and
     * schedules account sync. It returns false on every path.
     */
    public static boolean onAccountLogin(final Context context) {
        ExcludedPathFinder.reset();
        DownloadTaskManager.shutdownExecutor();
        new LoginInitializer().init(context);
        ConfigManager3.getInstance().remove("key_is_quick_setting_page_finish_has_video_compress_config");
        ConfigManager3.getInstance().commit();
        new ConfigManager(context).fetchConfig(AppActivityKeys.getKeys(), AccountParamsKt.buildCommonParameters(Account.INSTANCE, context));
        startAccountSync(context);
        return false;
    }


    /**
     * The application context is taken up front because the activity itself is finished later, in
     * restartToLogin. Data is cleared before any activity is closed.
     */
    public static void logout(Activity activity, boolean showDialog, int reason) {
        Context context = activity.getApplicationContext();
        clearAccountData(context);
        restartToLogin(activity, showDialog, reason);
    }

    /**
     * Resets ad, task-monitor and notification state and turns the download switch back on. It
     * then signs the account out and starts the store resets, cancels the statistics alarm,
     * releases the audio circle view and deletes home-tips rows.
     */
    private static void clearAccountData(Context context) {
        AdManager.INSTANCE.resetAllAdStates();

        new TaskMonitor().reset();

        ConfigManager3.getInstance().clear();

        NotificationHelper.cancelAllNotifications(context.getApplicationContext());

        DownloadPathUtils.saveDownloadSwitch(true);

        resetAccountInfo(context.getApplicationContext(),  false);

        StatisticsAlarm.cancelStatisticsAlarm(context.getApplicationContext());

        ConfigManager3.getInstance().clear();

        AudioCircleViewManager.INSTANCE.release();

        // No selection or arguments are given, so the delete on the clear-data URI is not narrowed
        // by any where-clause.
        context.getApplicationContext().getContentResolver()
                .delete(Uri.parse(HomeTipsUris.clearDataUri), null, null);
    }

    private static void restartToLogin(Activity activity, boolean showDialog, int reason) {
        // Finishes all tracked activities first, then starts login navigation from the given
        // activity with the dialog flag and reason unchanged.
        ActivityLifecycleManager.finishAllActivities();

        LoginNavigator.navigate(activity, showDialog, reason);
    }

    /**
     * When skipLogout is false, the server logout and the local Account.logout run first. The only caller
     * here passes false.
     */
    @SuppressLint("SwanNewThread")
    private static void resetAccountInfo(final Context context, boolean skipLogout) {
        // The secret key is read once, before any logout call. The server logout and every store
        // reset on the background thread therefore use the same key.
        final String sk = Account.INSTANCE.getSecretKey();
        if (!skipLogout) {
            // Both listener callbacks are empty, so the server logout's outcome is ignored and the
            // local reset proceeds either way.
            LoginController.getInstance().logout(new LogoutListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure() {

                }
            }, Account.INSTANCE.getLoginStatus(), sk);
            // An exception from the local logout is caught, so the store-reset thread below is
            // still started.
            try {
                Account.INSTANCE.logout(context);
            } catch (Exception ex) {
                String msg= "resetAccountInfo error:" + ex.toString();
            }
        }

        // Resets the user database, the photo and video album backup stores, search history,
        // offline resource state, and the backup task and directory records for this key. The work
        // runs on a new thread, so logout does not wait for it.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                new UserDatabase(sk).reset(context);
                new PhotoAlbumBackupWriter(sk).resetDatabase(context);
                new VideoAlbumBackupDao(sk).touchDatabases(context);
                new SearchHistoryCleaner(sk).clear();
                new OfflineResourceDao(sk).resetSid(context);
                new BackupTaskDao(sk).markEmpty();
                new DirectoryBackupRecords(sk).markEmpty(context);
            }
        });
        GaeaExceptionCatcher.handlerWildThread("com.cyviren.compass.login.AccountChangeHandler#resetAccountInfo#196");
        thread.start();
    }

    @Override
    public void dismissInvalidUserNotification() {
        NotificationHelper.cancelInvalidUserNotification(BaseApplication.getInstance2());
    }

    /**
     * Passes the API code and error unchanged to the appeal screen.
     */
    @Override
    public void showServerBanAppeal(Activity activity, int apiCode, int apiError) {
        ServerBanAppealActivity.startServerBanAppealActivity(activity, apiCode, apiError);
    }

    @Override
    public void showInvalidUserNotification() {
        NotificationHelper.showInvalidUserNotification(BaseApplication.getInstance2());
    }

}
