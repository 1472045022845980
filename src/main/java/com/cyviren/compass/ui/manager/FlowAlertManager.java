/*
 * Decides when to ask the user about running transfers over mobile data, and shows that prompt in
 * one of several forms. The forms are an ExpandDialogBuilder dialog, a MoreActionDialogBuilder
 * dialog, a CommonDialogManager dialog inside the current activity, a notification, or an overlay
 * view added through WindowManager. One instance built on the application context holds two flags
 * that the entry points share. mIsShowing blocks a second prompt while one is up.
 * mIsShownFlowAlert keeps a shown prompt from returning until tasks disappear or an answer clears
 * it. Answers switch WifiOnlySetting, restart the schedulers through Service when mobile data is
 * allowed, and count the choice in statistics.
 */
package com.cyviren.compass.ui.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.valnetec.drive.R;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.cyviren.compass.ActivityLifecycleManager;
import com.cyviren.compass.JaldevelApplication;
import com.cyviren.compass.base.utils.ApkInstallUtils;
import com.cyviren.compass.base.utils.WifiOnlySetting;
import com.cyviren.compass.service.Service;
import com.cyviren.compass.statistics.StatisticsLog;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.ui.widget.FlowAlertDialog;
import com.cyviren.compass.ui.widget.dialog.MoreActionDialogBuilder;
import com.cyviren.compass.util.NotificationHelper;

public class FlowAlertManager {

    /**
     * The static reference holds the context from JaldevelApplication.getJaldevelInstance(), not an
     * Activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile FlowAlertManager instance = null;
    /**
     * Adds and removes the FlowAlertDialog overlay used when no activity of the app is on top.
     */
    private final WindowManager mWindowManager;
    private final Context mContext;
    /**
     * Created on the first overlay prompt and reused for later ones.
     */
    private FlowAlertDialog mFlowAlertDialog;
    /**
     * Set while a prompt from showExpandDialog, showWifiAlert or the in-activity branch of
     * showFlowAlertIfNeeded is up; the show and check methods return early while it is true.
     */
    private boolean mIsShowing;
    /**
     * When true, needShowFlowAlert consumes it: the next call that passes every other check clears
     * it and returns false.
     */
    private boolean mDialogShowOneTime;

    private final CommonDialogManager mWifiDialogCtrHelper;
    /**
     * Shared by showWifiAlert and showFlowAlertIfNeeded; each call passes new texts to it and
     * installs a new listener.
     */
    private final CommonDialogManager mSubWifiDialogCtrHelper;
    /**
     * Set once a prompt has been shown for the current run of tasks. It is cleared when a check
     * sees no task, by dismissAll, or by resetShownFlag.
     */
    private boolean mIsShownFlowAlert = false;

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to other
     * threads, and the lock ensures only one is created.
     */
    public static FlowAlertManager getInstance() {
        if (instance == null) {
            synchronized (FlowAlertManager.class) {
                if (instance == null) {
                    instance = new FlowAlertManager(JaldevelApplication.getJaldevelInstance());
                }
            }
        }
        return instance;
    }

    private FlowAlertManager(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mWifiDialogCtrHelper = new CommonDialogManager();
        mSubWifiDialogCtrHelper = new CommonDialogManager();
    }

    /**
     * 需要加入任务
     */
    public boolean needShowFlowAlert(boolean hasTask) {
        // 已经有弹框，就不让加入任务了
        if (mIsShowing) {
            return false;
        }

        // On Wi-Fi, or with Wi-Fi-only on, there is nothing to ask. This check comes before
        // hasTask, so the shown flag is not reset in that case.
        if (WifiOnlySetting.isWifiOnly()
                || NetworkUtils.isWifi(JaldevelApplication.getJaldevelInstance())) {
            return false;
        }

        // 当前账号没有任务
        if (!hasTask) {
            // Clearing the flag here lets a later call with tasks prompt again. For example, a
            // call with false on mobile resets it, and a following call with true returns true if
            // nothing else blocks.
            mIsShownFlowAlert = false;
            return false;
        }

        // 已经显示了弹框，不可以再次显示
        if (mIsShownFlowAlert) {
            return false;
        }

        // 只显示一次，并且已经显示过，则关闭开关
        if (mDialogShowOneTime) {
            mDialogShowOneTime = false;
            return false;
        }

        return true;
    }

    /** {@link #needShowFlowAlert} for a storage change: whether the mobile-data alert applies. */
    public boolean isFlowAlertNeeded(Boolean hasTask) {
        // Boolean.TRUE.equals maps null to false, so a null hasTask behaves like no task and
        // clears the shown flag.
        return needShowFlowAlert(Boolean.TRUE.equals(hasTask));
    }

    /**
     * Prompts about mobile data when that is due ({@link #showFlowAlertIfNeeded}); true when the
     * prompt went up, so the transfers stop until the user answers.
     */
    public boolean shouldStopTransfer(Boolean hasTask) {
        // A null hasTask counts as no task here as well.
        return showFlowAlertIfNeeded(Boolean.TRUE.equals(hasTask));
    }

    /**
     * True only when nothing is showing and transfers are blocked: Wi-Fi-only is on and no Wi-Fi
     * is available.
     */
    public boolean canShowFlowAlert() {
        if (mIsShowing) {
            return false;
        }

        return isMobileNetworkBlocked();
    }

    private boolean isMobileNetworkBlocked() {
        return WifiOnlySetting.isWifiOnly()
                && !NetworkUtils.isWifiAvailable(JaldevelApplication.getJaldevelInstance());
    }

    public void resetShownFlag() {
        mIsShownFlowAlert = false;
    }

    public void showDownloadFlowAlert(final DialogCtrListener listener) {
        // Type 1 selects the download statistics keys; showUploadFlowAlert passes 3 for the upload
        // keys.
        showFlowDialog(listener, 2132282644,
                2132282646,
                2132282648, 1);
    }

    public void showUploadFlowAlert(final DialogCtrListener listener) {
        showFlowDialog(listener, 2132282645,
                2132282647,
                2132282649, 3);
    }

    /**
     * Returns without a prompt when no activity is on top or another prompt is showing. Allowing
     * turns Wi-Fi-only off, notifies the listener, restarts the schedulers and counts the confirm
     * key for type. Waiting only notifies and counts, and closing only counts.
     */
    private void showFlowDialog(final DialogCtrListener listener, int
            msgId, int priPosBtn,
                                int priNegBtn, final int type) {
        Activity activity = ActivityLifecycleManager.getTopActivity();
        if (activity == null || mIsShowing) {
            return;
        }

        int positiveBtn, negativeBtn;
        positiveBtn = priPosBtn;
        negativeBtn = priNegBtn;

        MoreActionDialogBuilder moreActionDialogBuilder =
                new MoreActionDialogBuilder(activity);
        moreActionDialogBuilder.addButton(positiveBtn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiOnlySetting.setWifiOnly(false);
                if (listener != null) {
                    listener.onOkBtnClick();
                }
                restartScheduler();
                reportConfirmClick(type);
            }
        });
        moreActionDialogBuilder.addButton(negativeBtn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelBtnClick();
                }
                reportWaitWifiClick(type);
            }
        });
        moreActionDialogBuilder.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportCancelClick(type);
            }
        });
        moreActionDialogBuilder.setMessage(msgId);
        // Not cancelable, so the prompt ends only through one of its buttons or its close action.
        moreActionDialogBuilder.setCancelable(false);
        moreActionDialogBuilder.create().show();
    }

    private void reportCancelClick(int type) {
        String key = null;
        // Types 1 and 2 share the download key and 3 and 4 the upload key; any other type leaves
        // key null and nothing is counted.
        switch(type) {
            case 1:
            case 2:
                key = "click_cancel_download_flow_alert_dialog";
                break;
            case 3:
            case 4:
                key = "click_cancel_upload_flow_alert_dialog";
                break;
        }
        if (!TextUtils.isEmpty(key)) {
            StatisticsLogForMutilFields.getInstance().updateCount(key);
        }
    }

    private void reportWaitWifiClick(int type) {
        String key = null;
        // Same grouping of types as reportCancelClick.
        switch (type) {
            case 1:
            case 2:
                key = "click_wait_wifi_for_download";
                break;
            case 3:
            case 4:
                key = "click_wait_wifi_for_upload";
                break;
        }
        if (!TextUtils.isEmpty(key)) {
            StatisticsLogForMutilFields.getInstance().updateCount(key);
        }
    }

    private void reportConfirmClick(int type) {
        String key = null;
        // Unlike the other two reporters, each type from 1 to 4 gets its own key.
        switch (type) {
            case 1:
                key = "click_confirm_download_mobile_flow";
                break;
            case 2:
                key = "confirm_download_for_isp";
                break;
            case 3:
                key = "click_confirm_upload_mobile_flow";
                break;
            case 4:
                key = "confirm_upload_for_isp";
                break;
        }

        if (!TextUtils.isEmpty(key)) {
            StatisticsLogForMutilFields.getInstance().updateCount(key);
        }
    }

    public void showDownloadFlowExpandAlert(final DialogCtrListener listener) {
        showExpandDialog(listener, 2132282644,
                2132282646,
                2132282648, 1);
        // Counted after showExpandDialog returns, including when it returned early without showing
        // a dialog.
        StatisticsLogForMutilFields.getInstance().updateCount("show_download_flow_alert_dialog");
    }

    public void showUploadFlowExpandAlert(final DialogCtrListener listener) {
        showExpandDialog(listener, 2132282645,
                2132282647,
                2132282649, 3);
        StatisticsLogForMutilFields.getInstance().updateCount("show_upload_flow_alert_dialog");
    }

    /**
     * Confirm allows mobile data, the link button waits for Wi-Fi, and the close icon only
     * cancels. mIsShowing is set before building. Each listener callback clears it, or it is
     * cleared right away if build returns null.
     */
    private void showExpandDialog(final DialogCtrListener listener, int
            subContent, int confirmBtn,
                                  int chainBtn, final int type) {
        Activity activity = ActivityLifecycleManager.getTopActivity();
        if (activity == null || mIsShowing) {
            return;
        }

        mIsShowing = true;
        ExpandDialogBuilder builder = new ExpandDialogBuilder();
        builder.setImage(R.drawable.popup_4g_photo)
                .setCancelIcon(R.drawable.popup_4g_close);
        // A value of -1 skips that part, matching the builder's own -1 sentinel, so the view stays
        // hidden.
        if (isValidResId(subContent)) {
            builder.setContentInfo(subContent);
        }
        if (isValidResId(confirmBtn)) {
            builder.setConfirmText(confirmBtn)
                    .setConfirmBackground(R.drawable.chain_dialog_btn_selector)
                    .setConfirmTextColor(R.color.white);
        }
        if (isValidResId(chainBtn)) {
            builder.setChainText(chainBtn)
                    .setChainTextColor(R.color.light_blue);
        }
        builder.setListener(new NewExpandDialogCtrListener() {
            @Override
            public void onNewExpandBtnClick() {
                // Waiting turns Wi-Fi-only on and reports it to the caller as a cancel.
                WifiOnlySetting.setWifiOnly(true);
                if (listener != null) {
                    listener.onCancelBtnClick();
                }
                mIsShowing = false;
                reportWaitWifiClick(type);
            }

            @Override
            public void onCancelBtnClick() {
                mIsShowing = false;
                reportCancelClick(type);
            }

            @Override
            public void onOkBtnClick() {
                // Wi-Fi-only is switched off before the caller's listener and the scheduler
                // restart run.
                WifiOnlySetting.setWifiOnly(false);
                if (listener != null) {
                    listener.onOkBtnClick();
                }
                restartScheduler();
                mIsShowing = false;
                reportConfirmClick(type);
            }
        }).setCancelable(false);
        Dialog dialog = builder.build(activity);
        if (dialog != null) {
            dialog.show();
        } else {
            mIsShowing = false;
        }
    }

    private boolean isValidResId(int chainBtn) {
        return chainBtn != -1;
    }

    /**
     * Prompts on the given activity, or on the top one when activity is null. The Wi-Fi-only
     * setting chooses between two variants. For persisting calls, each variant has a config key
     * that stays true until the user answers it once, after which persisting calls skip it. Flags
     * are set only when a variant was shown.
     */
    public void showWifiAlert(@NonNull Activity activity, final boolean hasTask, final DialogCtrListener listener,
                              final boolean persist) {
        // No task clears the shown flag before it is tested, so a call without tasks is never
        // blocked by it and may still prompt.
        if (!hasTask) {
            mIsShownFlowAlert = false;
        }

        if (mIsShownFlowAlert) {
            return;
        }

        if (mIsShowing) {
            return;
        }

        if (NetworkUtils.isWifi(JaldevelApplication.getJaldevelInstance())) {
            return;
        }

        // showWifiAlertOnTop passes null and lands here.
        Activity topAvaliableActivity = activity == null ? ActivityLifecycleManager.getTopActivity() : activity;

        if (topAvaliableActivity == null) {
            return;
        }

        // The Wi-Fi-only variant shows when not persisting, or when alert_wifi_only_checked is
        // still true, which is its default. Example: with persist true, Wi-Fi-only on and the key
        // unset, it shows. Tapping OK writes false and keeps Wi-Fi-only on, so the next persisting
        // call matches neither branch and returns.
        if (WifiOnlySetting.isWifiOnly() && (!persist
                || ConfigManager3.getInstance().getBoolean("alert_wifi_only_checked", true))) {

            mSubWifiDialogCtrHelper.showDialog(topAvaliableActivity, 2132279484,
                    2132283176,
                    2132281225, 2132281226);
            mSubWifiDialogCtrHelper.setCancelable(false);
            mSubWifiDialogCtrHelper.setDialogCtrListener(new DialogCtrListener() {
                @Override
                public void onOkBtnClick() {
                    // The key is written only for persisting calls, on either answer, and
                    // committed at once.
                    if (persist) {
                        ConfigManager3.getInstance().putBoolean("alert_wifi_only_checked", false);
                        ConfigManager3.getInstance().commit();
                    }
                    // OK keeps transfers on Wi-Fi and logs a rejection of mobile data. Cancel
                    // below does the opposite and restarts the schedulers.
                    WifiOnlySetting.setWifiOnly(true);
                    StatisticsLog.updateCount("reject_notwifi");

                    dismissAll();
                    if (listener != null) {
                        listener.onOkBtnClick();
                    }
                }

                @Override
                public void onCancelBtnClick() {
                    if (persist) {
                        ConfigManager3.getInstance().putBoolean("alert_wifi_only_checked", false);
                        ConfigManager3.getInstance().commit();
                    }
                    StatisticsLog.updateCount("accept_notwifi");

                    WifiOnlySetting.setWifiOnly(false);
                    restartScheduler();
                    dismissAll();
                    if (listener != null) {
                        listener.onCancelBtnClick();
                    }
                }
            });
        } else if (!WifiOnlySetting.isWifiOnly() && !(persist && !ConfigManager3.getInstance().getBoolean(
                "alert_wifi_only_unchecked", true))) {
            // Reached when Wi-Fi-only is off and, for persisting calls, alert_wifi_only_unchecked
            // is still true. The answers mirror the branch above with the same statistics keys.
            mSubWifiDialogCtrHelper.showDialog(topAvaliableActivity, 2132279484,
                    2132283177, 2132283175,
                    2132281227);
            mSubWifiDialogCtrHelper.setCancelable(false);
            mSubWifiDialogCtrHelper.setDialogCtrListener(new DialogCtrListener() {
                @Override
                public void onOkBtnClick() {
                    if (persist) {
                        ConfigManager3.getInstance().putBoolean("alert_wifi_only_unchecked", false);
                        ConfigManager3.getInstance().commit();
                    }
                    StatisticsLog.updateCount("reject_notwifi");

                    WifiOnlySetting.setWifiOnly(true);
                    dismissAll();
                    if (listener != null) {
                        listener.onOkBtnClick();
                    }
                }

                @Override
                public void onCancelBtnClick() {
                    if (persist) {
                        ConfigManager3.getInstance().putBoolean("alert_wifi_only_unchecked", false);
                        ConfigManager3.getInstance().commit();
                    }
                    WifiOnlySetting.setWifiOnly(false);
                    StatisticsLog.updateCount("accept_notwifi");

                    restartScheduler();
                    dismissAll();
                    if (listener != null) {
                        listener.onCancelBtnClick();
                    }
                }
            });
        } else {
            // Neither variant applies, so both flags stay unchanged.
            return;
        }

        mIsShowing = true;
        mIsShownFlowAlert = true;
    }

    /**
     * Closes whichever helper dialog is showing, but only when mIsShowing is set. It always clears
     * the shown flag so the next check may prompt again. It removes the overlay view if that view
     * is attached and shown.
     */
    private void dismissAll() {
        if (mIsShowing) {
            if (mWifiDialogCtrHelper != null && mWifiDialogCtrHelper.isShowing()) {
                mWifiDialogCtrHelper.dismiss();
            }

            if (mSubWifiDialogCtrHelper != null && mSubWifiDialogCtrHelper.isShowing()) {
                mSubWifiDialogCtrHelper.dismiss();
            }

            mIsShowing = false;
        }

        mIsShownFlowAlert = false;

        if (mFlowAlertDialog != null && mFlowAlertDialog.isShown()) {
            mWindowManager.removeView(mFlowAlertDialog);
        }
    }

    public void showWifiAlertOnTop(final boolean hasTask, final DialogCtrListener listener,
                                   final boolean persist) {
        showWifiAlert(null, hasTask, listener, persist);
    }

    /**
     * Runs the same checks as needShowFlowAlert, minus the one-time switch, then prompts and
     * returns true. With no activity of the app on top, the prompt is a notification, or an
     * overlay view before API 16. These paths leave both flags unchanged, unlike the in-activity
     * dialog.
     */
    public boolean showFlowAlertIfNeeded(boolean hasTask) {
        if (mIsShowing) {
            return false;
        }

        boolean isWifi = NetworkUtils.isWifi(JaldevelApplication.getJaldevelInstance());

        // 只走移动网络，并且是正在连着移动网络，才继续处理
        if (WifiOnlySetting.isWifiOnly() || isWifi) {
            return false;
        }

        if (!hasTask) {
            mIsShownFlowAlert = false;
            return false;
        }

        if (mIsShownFlowAlert) {
            return false;
        }

        Activity activity = ActivityLifecycleManager.getCurrentActivity();
        if (!ApkInstallUtils.isActivityOnTop() || activity == null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                NotificationHelper.showFlowAlertNotification(mContext);
            } else {
                if (mFlowAlertDialog == null) {
                    mFlowAlertDialog = new FlowAlertDialog(mContext);
                }
                DialogCtrListener listener = new DialogCtrListener() {
                    @Override
                    public void onOkBtnClick() {
                        // Overlay answers: OK allows mobile data and restarts the schedulers, and
                        // cancel switches to Wi-Fi-only. Both go through dismissAll, which removes
                        // the overlay.
                        StatisticsLog.updateCount("accept_notwifi");

                        WifiOnlySetting.setWifiOnly(false);
                        restartScheduler();
                        dismissAll();
                    }

                    @Override
                    public void onCancelBtnClick() {
                        StatisticsLog.updateCount("reject_notwifi");

                        WifiOnlySetting.setWifiOnly(true);
                        dismissAll();
                    }
                };
                mFlowAlertDialog.setupDialog(2132279484,
                        2132283177, 2132283179,
                        2132283178, listener);
                // The reused overlay may still be attached from an earlier prompt, so adding it
                // again is skipped.
                if (mFlowAlertDialog.getParent() == null) {
                    mWindowManager.addView(mFlowAlertDialog, mFlowAlertDialog.getWindowManagerParams());
                }
            }
        } else {
            mSubWifiDialogCtrHelper.showDialog(activity, 2132279484,
                    2132283177, 2132283179, 2132283178);
            mSubWifiDialogCtrHelper.setCancelable(false);
            mSubWifiDialogCtrHelper.setDialogCtrListener(new DialogCtrListener() {
                @Override
                public void onOkBtnClick() {
                    StatisticsLog.updateCount("accept_notwifi");
                    WifiOnlySetting.setWifiOnly(false);
                    restartScheduler();
                    dismissAll();
                }

                @Override
                public void onCancelBtnClick() {
                    StatisticsLog.updateCount("reject_notwifi");
                    WifiOnlySetting.setWifiOnly(true);
                    dismissAll();
                }
            });

            // Set only in this branch, so a second call while this dialog is up returns false at
            // the first check.
            mIsShowing = true;
            mIsShownFlowAlert = true;
        }

        // True whichever of the three prompt forms was used.
        return true;
    }

    /**
     * 重启定时器
     */
    private void restartScheduler() {
        // Asks Service to restart its schedulers through a started-service intent with the restart
        // action; called after each answer that allows mobile data.
        Intent intent = new Intent(mContext, Service.class).setAction("com.jaldevel.ACTION_RESTART_SCHEDULERS");
        mContext.startService(intent);
    }
}
