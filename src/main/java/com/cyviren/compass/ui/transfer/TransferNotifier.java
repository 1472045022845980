/*
 * Turns transfer-progress reports into system notifications, broadcasts and a completion toast.
 * notifyTransfer picks one of two paths. If the network is usable and tasks remain,
 * showProgressNotification builds a title and a remaining-time line. Otherwise
 * showCompletedNotification builds a success/failure summary. Both pack their strings into a
 * Bundle under fixed keys, tagged with a message id from 1001 to 1004, and hand it to
 * NotificationHandler. The handler reads the Bundle back and calls NotificationHelper for the
 * matching id. The lastUpdateTime/estimateText pair is shared state: progress updates throttle the
 * remaining-time text with it, and completion clears it.
 */
package com.cyviren.compass.ui.transfer;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaldevel.drive.kernel.config.debug.DebugConfig;
import com.jaldevel.drive.kernel.android.ext.WeakHandler;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.base.utils.WifiOnlySetting;
import com.cyviren.compass.service.ITaskActivable;
import com.cyviren.compass.statistics.BroadcastStat;
import com.cyviren.compass.transfer.task.notification.OnTransferNotificationListener;
import com.cyviren.compass.ui.manager.FlowAlertManager;
import com.cyviren.compass.util.FileSizeFormatter;
import com.cyviren.compass.util.NotificationHelper;
import com.cyviren.compass.util.toast.UploadToastKt;

import java.text.MessageFormat;
import java.util.List;

/**
 * 传输通知 实现类，用于接收传输服务中发送过来的传输事件，并处理这些事件
 */
public class TransferNotifier implements OnTransferNotificationListener {
    /**
     * The send methods call this handler's handleMessage directly rather than posting a message,
     * so that call runs on the thread that called notifyTransfer, not on the main looper.
     */
    private final Handler mHandler = new NotificationHandler(this, Looper.getMainLooper());
    /**
     * May be null; dispatch checks it before updating the foreground notification or activating
     * the service.
     */
    private final ITaskActivable taskActivable;
    /**
     * Time of the last remaining-time refresh; 0 forces the next progress update to refresh at
     * once.
     */
    private long lastUpdateTime;
    /**
     * Remaining-time text reused between refreshes; it is set on the first progress call after
     * construction or completion, because lastUpdateTime is then 0.
     */
    private String estimateText;
    private boolean isNetworkUnavailable() {
        // && binds tighter than ||, so this is "not connected, or Wi-Fi-only is on and the device
        // is not on Wi-Fi"; mobile data with Wi-Fi-only enabled counts as unavailable.
        return !NetworkUtils.isConnected(BaseApplication.getInstance2()) || WifiOnlySetting.isWifiOnly()
                && !NetworkUtils.isWifi(BaseApplication.getInstance2());
    }
    public TransferNotifier(ITaskActivable taskActivable) {
        this.taskActivable = taskActivable;
    }
    // taskType 0: 上传, 1: 下载
    private void showCompletedNotification(int taskType, int successTaskNum,
                                           int failedTaskNum, boolean showIncreaseIcon, List<String> downloadingFileList) {
        Context context = BaseApplication.getInstance2();
        int notificationId;
        String taskTypeString;
        // Ids 1003/1004 match the completion cases in NotificationHandler.dispatch; any taskType
        // other than 0 or 1 produces nothing.
        if (taskType == 0) {
            notificationId = 1003;
            taskTypeString = context.getString(2132282519);

        } else if (taskType == 1) {
            notificationId = 1004;
            taskTypeString = context.getString(2132282518);
        } else {
            return;
        }
        String messageTemplate = "Task list type:{0}, Success count:{1}, Failed count:{2}";
        MessageFormat.format(messageTemplate, taskType, successTaskNum, failedTaskNum);
        String messageText;
        // Four outcomes: nothing finished gives empty text, only failures, only successes, or a
        // mixed count such as 3 succeeded and 1 failed.
        if (successTaskNum == 0 && failedTaskNum == 0) {
            messageText = "";
        } else if (successTaskNum == 0) {
            messageText = MessageFormat.format(
                    context.getString(2132282515),
                    taskTypeString, failedTaskNum);
        } else if (failedTaskNum == 0) {
            messageTemplate = context.getString(2132282516);
            messageText = MessageFormat.format(messageTemplate, taskTypeString, successTaskNum);
            // The completion toast appears only for uploads where every finished task succeeded.
            if (taskType == 0) {
                UploadToastKt.showUploadCompleteToast(null, null);
            }
        } else {
            messageText = MessageFormat.format(
                    context.getString(2132282517),
                    taskTypeString, successTaskNum, failedTaskNum);
        }

        // Sent even when messageText is empty; the completion cases in dispatch do not check the
        // text, only whether that notification kind is blocked.
        sendFailedMessage(notificationId, messageText, failedTaskNum);
        // Clearing the throttle makes the next batch's first progress update compute a fresh
        // estimate.
        lastUpdateTime = 0;
        estimateText = null;
    }

    private void showProgressNotification(int taskType, long remainingTime, double totalProgress,
                                          int waitingTaskNum, int pendingTaskNum, int taskTotalNum,
                                          boolean showDownCountIcon) {
        Context context = BaseApplication.getInstance2();
        String messageTitle;
        String messageText;
        String taskTypeString;
        int messageId;

        if (taskType == 0) {
            messageId = 1001;
            taskTypeString = context.getString(2132282519);
        } else if (taskType == 1) {
            messageId = 1002;
            taskTypeString = context.getString(2132282518);
        } else {
            return;
        }
        long nowTime = System.currentTimeMillis();
        // 剩余时间文案最多每秒更新一次
        if (nowTime - lastUpdateTime > 1000) {
            lastUpdateTime = nowTime;
            String time = FileSizeFormatter.format(remainingTime);
            estimateText = MessageFormat.format(context.getString(2132280540), time);
        }
        // "%.1f" rounds to one decimal, so 42.36 is shown as "42.4".
        String progressStr = MessageFormat.format(BaseApplication.getInstance2().
                getString(2132280539), String.format("%.1f", totalProgress));
        // The single-file title is used only when exactly one task exists overall and it is
        // waiting; otherwise the title shows waiting plus pending, e.g. 2 + 1 = 3.
        if (waitingTaskNum == 1 && pendingTaskNum == 0 && taskTotalNum == 1) {
            messageTitle = MessageFormat.format(context.getString(2132282523),
                    taskTypeString, progressStr);
        } else {
            int taskNum = waitingTaskNum + pendingTaskNum;
            messageTitle = MessageFormat.format(context.getString(2132282522),
                    taskTypeString, taskNum, progressStr);
        }

        // Uses the cached estimate, so this line can lag the real remaining time by up to a
        // second.
        messageText = MessageFormat.format(context.getString(2132282520),
                estimateText);
        sendNotificationMessage(messageId, messageTitle, messageText, showDownCountIcon);
    }


    /**
     * 显示任务完成结果，发送消息
     *
     * @param id   消息类型 关联具体显示样式
     * @param text 显示文案
     * @param size 失败的任务数
     */
    private void sendFailedMessage(int id, String text, int size) {
        // The keys "content_text" and "failed_count" are the ones dispatch reads; a completion
        // Bundle has no title, so dispatch sees a null title and false for the icon flag.
        Message msg = new Message();
        msg.what = id;
        Bundle bundle = new Bundle();
        bundle.putString("content_text", text);
        bundle.putInt("failed_count", size);
        msg.setData(bundle);
        mHandler.handleMessage(msg);
    }

    /**
     * 按当前任务显示状态，发送消息
     *
     * @param id     消息类型 关联具体显示样式
     * @param title  状态提示
     * @param text   剩余时间
     * @param showUp 是否显示增加图标
     */
    private void sendNotificationMessage(int id, String title,
                                         String text, boolean showUp) {
        Message msg = new Message();
        msg.what = id;
        // No "failed_count" is stored, so dispatch reads it as 0 for progress messages.
        Bundle bundle = new Bundle(3);
        bundle.putString("content_title", title);
        bundle.putString("content_text", text);
        bundle.putBoolean("show_increase_icon", showUp);
        msg.setData(bundle);
        mHandler.handleMessage(msg);
    }

    /**
     * 网络可用且仍有任务未完成时显示进度通知，否则显示完成通知
     *
     * @return true 显示了完成通知
     */
    @Override
    public boolean notifyTransfer(long progress, final double downSpeed, int undoTaskNum, int selectTaskNum,
                                    int successTaskNum, int failedTaskNum, final int taskType,
                                    boolean showDownCountIcon, List<String> downloadingFileList) {
        // The progress path needs a usable network and at least one selected or unfinished task; a
        // network loss therefore shows the completion summary while tasks remain.
        if (!isNetworkUnavailable() && (selectTaskNum != 0 || undoTaskNum != 0)) {
            // Example: 2 unfinished, 1 selected, 3 succeeded, 1 failed gives a total of 7.
            int taskTotalNum = selectTaskNum + undoTaskNum + successTaskNum + failedTaskNum;
            try {
                // Arguments bind by position: progress becomes remainingTime, downSpeed becomes
                // totalProgress, undoTaskNum becomes waitingTaskNum and selectTaskNum becomes
                // pendingTaskNum.
                showProgressNotification(taskType, progress, downSpeed, undoTaskNum, selectTaskNum, taskTotalNum, showDownCountIcon);
            } catch (IllegalArgumentException e) {
                // In debug builds a formatting IllegalArgumentException propagates; otherwise it
                // is swallowed and the method still returns false.
                if (DebugConfig.isDebug()) {
                    throw e;
                } else {
                    e.getMessage();
                }
            }
            return false;
        } else {
            try {
                showCompletedNotification(taskType, successTaskNum, failedTaskNum, showDownCountIcon, downloadingFileList);
            } catch (IllegalArgumentException e) {
                if (DebugConfig.isDebug()) {
                    throw e;
                } else {
                    e.getMessage();
                }
            }
            // Runs after every completion report, including one that threw in release builds; the
            // caller learns of this path from the true result.
            FlowAlertManager.getInstance().resetShownFlag();
            return true;
        }
    }

    /**
     * Maps each message id to one NotificationHelper call; the owner reference can be null, which
     * dispatch checks.
     */
    private static class NotificationHandler extends WeakHandler<TransferNotifier> {

        public NotificationHandler(TransferNotifier owner, Looper looper) {
            super(owner, looper);
        }

        @Override
        protected void dispatch(TransferNotifier owner, Message msg) {
            // No notification of any kind is shown while the account's secret key is null or
            // empty.
            if (TextUtils.isEmpty(Account.instance.getSecretKey())) {
                return;
            }
            if (owner == null || msg == null) {
                return;
            }
            String itemTitle = "";
            String itemSummary = "";
            boolean isUpload = false;
            int downCount = 0;
            // Missing keys fall back to Bundle defaults: null strings, 0 and false.
            Bundle b = msg.getData();
            if (b != null) {
                itemTitle = b.getString("content_title");
                itemSummary = b.getString("content_text");
                downCount = b.getInt("failed_count");
                isUpload = b.getBoolean("show_increase_icon");
            }
            try {
                switch (msg.what) {
                    case 1001:
                        // Progress notifications are skipped when the remaining-time text is
                        // empty.
                        if (TextUtils.isEmpty(itemSummary)) {
                            return;
                        }
                        try {
                            NotificationHelper.showUploadProgressNotification(BaseApplication.getInstance2(), itemTitle,
                                    itemSummary);
                        } catch (Exception e) {
                            e.getMessage();
                        }
                        break;
                    case 1002:
                        if (TextUtils.isEmpty(itemSummary)) {
                            return;
                        }
                        try {
                            Notification notification = NotificationHelper.createDownloadProgressNotification(
                                    BaseApplication.getInstance2(), itemTitle, itemSummary, isUpload);
                            // The foreground notification update and the download-active broadcast
                            // both require a built notification and a non-null taskActivable; the
                            // broadcast carries the notification and id 1001.
                            if (notification != null && owner.taskActivable != null) {
                                owner.taskActivable.updateNotification(notification);
                                Intent intent = new Intent("com.jaldevel.drive.p2p.download_active");
                                intent.putExtra("extra_download_notification", notification);
                                intent.putExtra("extra_download_id", 1001);
                                LocalBroadcastManager.getInstance(BaseApplication.getInstance2()).sendBroadcast(intent);
                                BroadcastStat.reportSend("com.jaldevel.drive.p2p.download_active");
                            }
                        } catch (Exception e) {
                            e.getMessage();
                        }
                        break;
                    case 1003:
                        // When upload-complete notifications are blocked, the whole case is
                        // skipped.
                        if (NotificationHelper.isUploadCompleteNotificationBlocked()) {
                            return;
                        }
                        try {
                            NotificationHelper.showUploadCompleteNotification(BaseApplication.getInstance2(),
                                    itemSummary, downCount);
                        } catch (Exception e) {
                            e.getMessage();
                        }
                        break;
                    case 1004:
                        // A block here also suppresses the all-complete broadcast and service
                        // activation, not just the notification.
                        if (NotificationHelper.isDownloadCompleteNotificationBlocked()) {
                            return;
                        }
                        try {
                            // 通知自己已经传输完成
                            Intent intent = new Intent("com.jaldevel.drive.p2p.download_all_complete");
                            LocalBroadcastManager.getInstance(BaseApplication.getInstance2()).sendBroadcast(intent);
                            BroadcastStat.reportSend("com.jaldevel.drive.p2p.download_all_complete");
                            // Activation happens after the broadcast and before the notification
                            // is shown.
                            if (owner.taskActivable != null) {
                                owner.taskActivable.activate();
                            }
                            NotificationHelper.showDownloadCompleteNotification(BaseApplication.getInstance2(),
                                    itemSummary, downCount);
                        } catch (Exception e) {
                            e.getMessage();
                        }
                        break;
                    default:
                        break;
                }
            } catch (SecurityException e) {
                // 忽略权限异常
            }
        }
    }
}
