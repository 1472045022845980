/*
 * Reacts to network changes reported by NetWorkMonitor. It refreshes request parameters, decides
 * whether transfer schedulers should restart, prompts the user, and starts work that needs Wi-Fi
 * or any connection. Scheduler decisions run on one shared single-thread executor. Their prompts
 * are sent as what-codes to a WeakHandler, which calls the matching show or update method on this
 * object. Transfer activity comes from the ITaskActivable, and restarts go through
 * TransferTaskManager. Photo and video backup is started only while the backup_stop_by_hand config
 * key is absent.
 */
package com.cyviren.compass.service;

import android.content.Context;
import android.os.Message;

import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher;
import com.jaldevel.drive.kernel.android.ext.WeakHandler;
import com.jaldevel.drive.kernel.android.util.network.NetWorkMonitor;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.architecture.net.RequestCommonParams;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.JaldevelApplication;
import com.cyviren.compass.backup.album.PhotoBackupManager;
import com.cyviren.compass.backup.album.VideoBackupManager;
import com.cyviren.compass.base.imageloader.GlideImageLoader;
import com.cyviren.compass.base.utils.MessageDispatcher;
import com.cyviren.compass.base.utils.WifiOnlySetting;
import com.cyviren.compass.offlinedownload.presenter.RestTaskProgressQueryPolling;
import com.cyviren.compass.transfer.task.DownloadTaskManager;
import com.cyviren.compass.transfer.transmitter.p2p.P2PTaskInfo;
import com.cyviren.compass.ui.manager.FlowAlertManager;
import com.cyviren.compass.util.NotificationHelper;

import com.jaldevel.drive.files.diff.helper.FileDiffHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络变化处理
 */

public class NetworkChangeHandler implements NetWorkMonitor.NetWorkChangeListener {

    /**
     * Its isRunnable, isActive and isCancelled results are used below as download, upload and
     * app-download activity respectively.
     */
    private final ITaskActivable activable;
    private final TransferTaskManager taskManager;
    private final Context context;
    private final P2PTaskInfo p2pManager;
    /**
     * Static, so every instance shares one executor; postToExecutor creates it lazily and again
     * after it has been shut down.
     */
    private static ExecutorService executor;

    /**
     * Receives what-codes 1 to 4 posted from the executor task; dispatch maps each code to a
     * method of this object.
     */
    private ActivityMessageHandler messageHandler;

    public NetworkChangeHandler(ITaskActivable activable, TransferTaskManager taskManager, Context context, P2PTaskInfo p2pManager) {
        this.activable = activable;
        this.taskManager = taskManager;
        this.context = context;
        this.p2pManager = p2pManager;
        messageHandler = new ActivityMessageHandler(this);
        NetworkUtils.registerNetworkChangeListener(JaldevelApplication.getJaldevelInstance());
    }

    private static class ActivityMessageHandler extends WeakHandler<NetworkChangeHandler> {
        public ActivityMessageHandler(NetworkChangeHandler weakReferance) {
            super(weakReferance);
        }

        @Override
        protected void dispatch(NetworkChangeHandler weakRefer, Message msg) {
            // Code 1 shows the first notification (Wi-Fi-only setting, off Wi-Fi, tasks active),
            // code 2 the second (Wi-Fi-only setting, back on Wi-Fi, tasks were active). Codes 3
            // and 4 call updateTaskState with true when tasks are active and false when none are;
            // any other code throws.
            switch (msg.what) {
                case 1:
                    weakRefer.showFirstToast();
                    break;
                case 2:
                    weakRefer.showSecondToast();
                    break;
                case 3:
                    weakRefer.updateTaskState(true);
                    break;
                case 4:
                    weakRefer.updateTaskState(false);
                    break;
                default:
                    throw new IllegalArgumentException("message 错误");
            }
        }
    }

    private void updateTaskState(boolean alertShowed) {
    }

    /**
     * Requires that postToExecutor has already created the executor; a later post sees isShutdown
     * and builds a new one.
     */
    public static void shutdownExecutor() {
        executor.shutdown();
    }

    private void postToExecutor(Runnable runnable) {
        // Checked again under a lock on DownloadTaskManager.class so two threads posting at once
        // create only one executor; a single thread runs network events in the order they were
        // posted.
        if (null == executor || executor.isShutdown()) {
            synchronized (DownloadTaskManager.class) {
                if (null == executor || executor.isShutdown()) {
                    executor = Executors.newSingleThreadExecutor();
                }
            }
        }
        executor.execute(runnable);
    }

    private void showFirstToast() {
        NotificationHelper.showNetworkChangeNotification(context, JaldevelApplication.getJaldevelInstance().getString(2132283102));
    }

    private void showSecondToast() {
        NotificationHelper.showNetworkChangeNotification(context,
                JaldevelApplication.getJaldevelInstance().getString(
                        2132283180));

    }


    @Override
    public void onNetworkChanged(final boolean isConnected, final boolean isWifi) {


        //因为网络变了就赋值
        RequestCommonParams.refresh();
        NetworkUtils.updateWifiState(isWifi);
        MessageDispatcher.ActionTracker.track(102, -5, -1, null);
        MessageDispatcher.ActionTracker.track(103, -5, -1, null);
        // Three cases are handled: Wi-Fi-only setting while off Wi-Fi, setting off and connected,
        // setting on and on Wi-Fi. With the setting off and no connection, none matches and the
        // task does nothing.
        postToExecutor(new Runnable() {
            @Override
            public void run() {
                if (WifiOnlySetting.isWifiOnly() && !isWifi) {
                    //4G 情况下，有任务时弹框提示,
                    boolean isDownloadTaskActive = activable.isRunnable();
                    boolean isUploadTaskActive = activable.isActive();
                    boolean isAppDownloadTaskActive = activable.isCancelled();
                    String msg = "2 isDownloadTaskActive:" + isDownloadTaskActive +
                            " ,isUploadTaskActive:" + isUploadTaskActive +
                            " ,isAppDownloadTaskActive:" + isAppDownloadTaskActive;
                    // This branch only prompts; no scheduler is restarted.
                    if (isDownloadTaskActive || isUploadTaskActive || isAppDownloadTaskActive) {
                        Message message = Message.obtain();
                        message.what = 1;
                        messageHandler.sendEmptyMessage(message.what);
                    }
                } else if (!WifiOnlySetting.isWifiOnly() && isConnected) {

                    // When the schedulers do not all exist, init builds them (it returns early
                    // without credentials); otherwise they are restarted unless a flow alert is
                    // needed.
                    if (!taskManager.isRunning()) {
                        taskManager.init(context, p2pManager, activable);
                    } else {

                        boolean isDownloadTaskActive = activable.isRunnable();
                        boolean isUploadTaskActive = activable.isActive();
                        boolean isAppDownloadTaskActive = activable.isCancelled();
                        String msg = "3 isDownloadTaskActive:" + isDownloadTaskActive +
                                " ,isUploadTaskActive:" + isUploadTaskActive +
                                " ,isAppDownloadTaskActive:" + isAppDownloadTaskActive;
                        // needShowFlowAlert receives whether any task is active; when it returns
                        // true, code 4 is sent if nothing is active and 3 otherwise, and
                        // restartAll is skipped.
                        boolean needShowFlowAlert = FlowAlertManager.getInstance().needShowFlowAlert(
                                isDownloadTaskActive || isUploadTaskActive || isAppDownloadTaskActive);

                        if (needShowFlowAlert) {
                            Message message = Message.obtain();
                            if (!isDownloadTaskActive && !isUploadTaskActive && !isAppDownloadTaskActive) {
                                message.what = 4;
                            } else {
                                message.what = 3;
                            }
                            messageHandler.sendEmptyMessage(message.what);

                        } else {
                            taskManager.restartAll();
                        }
                    }

                } else if (WifiOnlySetting.isWifiOnly() && isWifi) {
                    //4G 变 wifi 情况，有任务时提示
                    boolean pre_isDownloadTaskActive = activable.isRunnable();
                    boolean pre_isUploadTaskActive = activable.isActive();

                    if (pre_isDownloadTaskActive || pre_isUploadTaskActive) {
                        Message message = Message.obtain();
                        message.what = 2;
                        messageHandler.sendEmptyMessage(message.what);
                    }


                    boolean isDownloadTaskActive = activable.isRunnable();
                    boolean isUploadTaskActive = activable.isActive();
                    boolean isAppDownloadTaskActive = activable.isCancelled();
                    String msg = "pre 6 isDownloadTaskActive:" + isDownloadTaskActive +
                            " ,isUploadTaskActive:" + isUploadTaskActive +
                            " ,isAppDownloadTaskActive:" + isAppDownloadTaskActive;
                    boolean needShowFlowAlert = FlowAlertManager.getInstance().needShowFlowAlert(
                            isDownloadTaskActive || isUploadTaskActive || isAppDownloadTaskActive);
                    if(needShowFlowAlert){
                        Message message = Message.obtain();
                        if (!isDownloadTaskActive && !isUploadTaskActive && !isAppDownloadTaskActive) {
                            message.what = 4;
                        } else {
                            message.what = 3;
                        }
                        messageHandler.sendEmptyMessage(message.what);
                    }else{
                        // Example: with upload active and download idle, only the upload scheduler
                        // restarts; app-download activity alone restarts neither.
                        if (pre_isUploadTaskActive) {
                            taskManager.restartUploadScheduler();
                        }

                        if (pre_isDownloadTaskActive) {
                            taskManager.restartDownloadScheduler();
                        }
                    }

                }
            }
        });

        // Runs on the calling thread right after posting, so it can finish before the executor
        // task above.
        if (isWifi) {
            //当网络变成 wifi 的时候
            if (!ConfigManager3.getInstance().containsKey("backup_stop_by_hand")) {//当手动停止防止扰碟了时候, 就不会去打开防止扰碟功能了
                new PhotoBackupManager(BaseApplication.getInstance2()).startIfEnabled();
                new VideoBackupManager(BaseApplication.getInstance2()).startIfEnabled();
            }
            // Passing false sets both schedulers' network flag to false and skips the
            // excluded-path and completed-download refresh that true would trigger.
            taskManager.applyNetworkState(false);
            // A file diff is started without frequency control, and only when none is already
            // running.
            if (!FileDiffHelper.isRunning()) {
                CloudFileTaskLauncher.startDiffNoFrequencyCtrl(context, null);
            }
        }
        // Offline task progress polling starts on any connection; on disconnect an event is
        // tracked instead.
        if (isConnected) {
            RestTaskProgressQueryPolling.getInstance().startPolling();
        } else {
            MessageDispatcher.ActionTracker.track(5015, -1, -1, null);
        }

        // The image loader is told about every change, whether or not the device is connected.
        GlideImageLoader.getInstance().onNetworkChanged(isConnected, isWifi);
    }

    @Override
    public void onNetworkAvailable() {
        // Same backup start, with the same manual-stop check, as the Wi-Fi path of
        // onNetworkChanged.
        if (!ConfigManager3.getInstance().containsKey("backup_stop_by_hand")) {//当手动停止防止扰碟了时候, 就不会去打开防止扰碟功能了
            new PhotoBackupManager(BaseApplication.getInstance2()).startIfEnabled();
            new VideoBackupManager(BaseApplication.getInstance2()).startIfEnabled();
        }
    }
}
