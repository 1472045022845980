/*
 * Shows a progress dialog for a background file task and reacts to that task's progress broadcasts
 * until it ends. onCreate reads the task type and starting progress from the launch intent,
 * registers mFileManagerReceiver and builds the dialog in showDialog. The receiver then updates
 * the percentage. On a final status it shows a message, relists the destination folder, or opens
 * the duplicate-name, failed-list or no-space flow, and then finishes. mTaskType and mProgress are
 * shared by onCreate, the dialog listener and the receiver, and the hide button hands mProgress to
 * an ongoing notification that a later instance's receiver clears on its first broadcast.
 */
package com.jaldevel.drive.files.ui.cloudfile;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.cloudfile.constant.CloudFileConstants;
import com.jaldevel.drive.cloudfile.io.model.FileManagerBroadcastBean;
import com.jaldevel.drive.cloudfile.service.CloudFileService;
import com.jaldevel.drive.cloudfile.storage.task.StorageTaskStatus;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.statistics.BroadcastStatistics;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.ui.manager.CommonDialogController;
import com.jaldevel.drive.ui.manager.DialogCtrListener;
import com.jaldevel.drive.util.DialogCornerHelper;
import com.jaldevel.drive.vip.strategy.NoSpaceSceneStrategyImpl;

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;

/**
 * 文件管理任务进度界面
 */
public class FileManagerProgressActivity extends BaseActivity {

    private static final String TAG = "FileManagerProgressActivity";
    private TextView mProgressText;
    /**
     * Read once in onCreate and used to pick the dialog texts, icon and result messages. Types 0,
     * 1, 5, 6 and 7 have their own branches, and every other value falls to the defaults.
     */
    private int mTaskType;
    /**
     * Seeded from the launch intent and overwritten by each broadcast. Its current value is handed
     * to the ongoing notification when the dialog is hidden.
     */
    private int mProgress;
    private Dialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // If reading the extra throws, mTaskType keeps its field default of 0 rather than -1,
            // so the screen carries on as type 0.
            try {
                // 获取到操作类型
                mTaskType = getIntent().getIntExtra("extra_file_manager_task_type", -1);
            } catch (Exception e) {
                DebugLog.w(TAG, "onCreate", e);
            }

            DebugLog.d(TAG, "onCreate " + mTaskType);

            // A missing type extra yields -1. The receiver is nulled before finishing, so
            // onDestroy does not unregister a receiver that was never registered.
            if (mTaskType < 0) {
                mFileManagerReceiver = null;
                finish();
                return;
            }

            try {
                mProgress = getIntent().getIntExtra("extra_file_manager_progress", 0);
            } catch (Exception e) {
                DebugLog.w(TAG, "onCreate", e);
            }
            // 注册广播接收器
            IntentFilter filter = new IntentFilter("com.jaldevel.drive.ACTION_FILE_MANAGER_PROGRESS");
            // For ordered broadcasts, priority 100 makes this receiver run before lower-priority
            // ones, and abortBroadcast at the end of onReceive stops them. Only senders holding
            // the named permission can reach it.
            filter.setPriority(100);
            registerReceiver(mFileManagerReceiver, filter,
                    "com.valnetec.drive.permission.BROADCAST", null);

            // 显示提示对话框
            showDialog();

            if (mTaskType == 0) {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("show_filemanager_move_progress_dlg");
            } else if (mTaskType == 1) {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("show_filemanager_delete_progress_dlg");
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected int getLayoutId() {
        return 2131951923;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try {
            super.onPostCreate(savedInstanceState);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onPostResume() {
        try {
            super.onPostResume();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (mFileManagerReceiver != null) {
                unregisterReceiver(mFileManagerReceiver);
            }

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            super.onDestroy();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void initView() {
    }

    /**
     * Created with the activity instance, before onCreate runs, so onCreate can either register it
     * or null it. A Throwable anywhere in onReceive goes to GaeaExceptionCatcher and skips
     * abortBroadcast. This includes a null bean, which getParcelableExtra returns when the result
     * extra is absent.
     */
    private BroadcastReceiver mFileManagerReceiver = new BroadcastReceiver() {

        private boolean mFirstBroadcast = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (isDestroying()) {
                    return;
                }
                // 收到第一条广播时清除通知
                if (mFirstBroadcast) {
                    // Only the first broadcast this instance receives clears the notification that
                    // showDialog's hide button may have posted; the flag is then false for good.
                    DriveContext.clearFileManagerNotification(context);
                }
                mFirstBroadcast = false;

                FileManagerBroadcastBean bean = intent.getParcelableExtra("extra_file_manager_result");
                BroadcastStatistics.statisticReceiveBroadcast(intent.getAction());

                // A status other than running, success or failed only stores the progress before
                // the broadcast is aborted.
                String taskStatus = bean.taskStatus;
                mProgress = bean.progress;
                DebugLog.d(TAG, "progress " + mProgress + " " + taskStatus);
                if ("running".equals(taskStatus)) {
                    // 任务进行中，更新进度
                    mProgressText.setText(mProgress + "%");
                } else if ("success".equals(taskStatus)) {
                    // 成功
                    if (bean.callList) { // 刷新当前列表
                        // Relists the destination folder only when the bean's callList asks for
                        // it, so that listing shows the task's result.
                        CloudFileService.listFiles(context, null, bean.destDir, false);
                    }

                    // Task types without a branch here, such as 2, 3 or 4, finish without a
                    // message.
                    if (mTaskType == 0) {
                        ToastUtils.showToast(context, 2132280372);
                    } else if (mTaskType == 1) {
                        ToastUtils.showToast(context, 2132280354);
                    } else if (mTaskType == 5) {
                        ToastUtils.showToast(context, 2132280347);
                    } else if (mTaskType == 6) {
                        ToastUtils.showToast(context, 2132279608);
                    } else if (mTaskType == 7) {
                        ToastUtils.showToast(context, 2132280383);
                    }

                    finish();
                } else if ("failed".equals(taskStatus)) {
                    // 失败
                    int failedType = bean.failedType; // 失败的类型
                    int totalFailedCount = bean.totalFailedCount; // 总共有多少失败请求
                    int taskError = bean.taskError; // 整个任务的错误码

                    // These checks run in order, so earlier ones win. failedType 4 beats
                    // everything. A failure with failedType 2 but totalFailedCount 0 takes the
                    // next branch: it shows the type's message and finishes without opening the
                    // duplicate screen.
                    if (failedType == 4) {
                        ToastUtils.showToast(context, 2132280951);
                        finish();
                    } else if (totalFailedCount <= 0) {
                        // 无失败请求数，任务终止
                        if (mTaskType == 0) {
                            ToastUtils.showToast(context, 2132280369);
                        } else if (mTaskType == 1) {
                            ToastUtils.showToast(context, 2132280350);
                        } else if (mTaskType == 5) {
                            ToastUtils.showToast(context, 2132280343);
                        } else if (mTaskType == 6) {
                            ToastUtils.showToast(context, 2132279608);
                        } else if (mTaskType == 7) {
                            ToastUtils.showToast(context, 2132280381);
                        }
                        finish();
                    } else if (2 == failedType) {
                        // 有重名文件
                        // 跳转到默认重名选择界面
                        Intent intent2 = new Intent(FileManagerProgressActivity.this, FileManagerDupFilesActivity.class);
                        intent2.putExtras(intent.getExtras());
                        intent2.putExtra("extra_task_type", mTaskType);
                        startActivity(intent2);

                        finish();
                    } else if (taskError == 36009 | taskError == -32 | taskError == -10) {
                        // 空间不足
                        boolean isLimit = CloudFileConstants.isDestSpaceLimited(bean.destDir);
                        showNoSpaceDialog(isLimit);
                    } else {
                        // 有失败的文件，提示是否显示失败列表
                        int message;
                        if (mTaskType == 5) {
                            message = 2132280344;
                        } else if (mTaskType == 6 || mTaskType == 7) {

                            ToastUtils.showToast(context, 2132280381);
                            finish();
                            return;
                        } else {
                            message = 2132280361;
                        }
                        final CommonDialogController dialogCtr = new CommonDialogController();
                        // The body text is formatted with bean.failedCount: a failedCount of 3
                        // fills its placeholder with 3.
                        final Dialog dialog = dialogCtr.createConfirmDialog(FileManagerProgressActivity.this,
                                getString(2132280362),
                                getString(message, bean.failedCount),
                                getString(2132280384),
                                getString(2132280365));
                        dialogCtr.setDialogListener(new DialogCtrListener() {
                            @Override
                            public void onOkBtnClick() {// 查看失败项
                                Intent failedListIntent = new Intent(FileManagerProgressActivity.this,
                                        FileManagerFailedListActivity.class);
                                failedListIntent.putExtras(intent.getExtras());
                                // This activity's launch extras are copied after the broadcast's,
                                // so for any key present in both, the launch value wins.
                                failedListIntent.putExtras(getIntent());
                                startActivity(failedListIntent);

                                finish();
                            }

                            @Override
                            public void onCancelBtnClick() {
                                dialog.dismiss();
                                finish();
                                // failedType 3 reaches the duplicate screen only after the user
                                // declines the failed list, while type 2 went there directly
                                // above. Any other type calls StorageTaskStatus.updateStatus
                                // instead.
                                if (failedType == 3) {
                                    // 有重名文件
                                    // 跳转到默认重名选择界面
                                    Intent intent2 = new Intent(FileManagerProgressActivity.this, FileManagerDupFilesActivity.class);
                                    intent2.putExtras(intent.getExtras());
                                    intent2.putExtra("extra_task_type", mTaskType);
                                    startActivity(intent2);
                                } else {
                                    new StorageTaskStatus().updateStatus();
                                }
                            }
                        });
                    }
                }

                // 拦截广播，不再传给优先级更低的接收者
                abortBroadcast();
            } catch (Throwable e) {
                GaeaExceptionCatcher.handler(e);
            }
        }
    };

    /**
     * Must run after mTaskType and mProgress are read, because the title, subtitle, icon,
     * notification text and initial percentage all come from them. The dialog cannot be cancelled,
     * so it closes only through the hide button or a broadcast that finishes the screen.
     */
    private void showDialog() {
        String notifyText;

        CommonDialogController dialogCtr = new CommonDialogController();
        int title = 2132280336;

        if (mTaskType == 1) {
            title = 2132280334;
            notifyText = getString(2132280352);
        } else if (mTaskType == 5) {
            title = 2132280333;
            notifyText = getString(2132280345);
        } else if (mTaskType == 7) {
            title = 2132280338;
            notifyText = getString(2132279608);
        } else {
            notifyText = getString(2132280370);
        }

        int width = -1;
        mProgressDialog = dialogCtr.createProgressDialog(this, title,
                2132280335, width, 2131951940);

        // Kept in a field so the receiver can replace this formatted initial text with a plain
        // "N%" on each running broadcast.
        mProgressText = mProgressDialog.findViewById(2131691574);
        mProgressText.setText(getString(2132281759, mProgress));
        TextView tv = mProgressDialog.findViewById(2131690183);
        ImageView ivIcon = mProgressDialog.findViewById(2131691687);
        if (mTaskType == 1) {
            tv.setText(2132280353);
            ivIcon.setImageResource(2131559305);
        } else if (mTaskType == 5) {
            tv.setText(2132280346);
            ivIcon.setImageResource(2131559307);
        } else if (mTaskType == 6) {
            tv.setText(" ");
            ivIcon.setImageResource(2131559307);
        } else if (mTaskType == 7) {
            tv.setText(2132280382);
            ivIcon.setImageResource(2131559307);
        } else {
            tv.setText(2132280371);
            ivIcon.setImageResource(2131559307);
        }

        // Captured in a final local for the listener. mProgress is read at click time instead, so
        // the notification gets the latest percentage.
        final String finalNotifyText = notifyText;
        dialogCtr.setDialogListener(new DialogCtrListener() {
            @Override
            public void onOkBtnClick() {
                // 隐藏提示框，在后台执行任务
                finish();
                // finish only schedules destruction, so the activity is still a usable context for
                // posting the notification here.
                DriveContext.showFileManagerOngoingNotify(FileManagerProgressActivity.this,
                        finalNotifyText, mProgress, mTaskType);

                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("hide_filemanager_progress_dlg");
            }

            @Override
            public void onCancelBtnClick() {

            }
        });
        dialogCtr.setCancelable(false);
        // When the activity is already going away, the dialog is created but not shown; onDestroy
        // still dismisses it.
        boolean isDestroying = isDestroying() || isDestroyed();
        if (!isDestroying) {
            mProgressDialog.show();
            // 12 dp corners, converted to pixels for the screen density.
            float corner = DeviceInfoUtils.dip2px(this, 12.0f);
            DialogCornerHelper.setRoundCorners(mProgressDialog, corner, corner, corner, corner);
        }
    }

    /**
     * 结束此界面
     */
    public static void finishActivity(Context context) {
        // The intent has no task type extra, so an instance created from it reads -1 in onCreate
        // and finishes at once.
        Intent intent = new Intent(context, FileManagerProgressActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * NoSpaceSceneStrategyImpl gets the first try, with the first code chosen by isLimit (10021
     * when limited, 10015 otherwise); if it handles the case, the screen just finishes. Otherwise
     * the progress dialog is replaced by a plain dialog whose dismissal finishes the activity.
     */
    private void showNoSpaceDialog(boolean isLimit) {
        int checkFileListElems = isLimit ? 10021 : 10015;
        NoSpaceSceneStrategyImpl noSpaceSceneStrategy = new NoSpaceSceneStrategyImpl(checkFileListElems, 10019);
        if (noSpaceSceneStrategy.tryHandle(this, null)) {
            finish();
            return;
        }

        mProgressDialog.dismiss();
        CommonDialogController dialogController = new CommonDialogController();
        Dialog dialog = dialogController.createDialog(
                this,
                getString(2132280043),
                getString(2132280039),
                getString(2132280040));

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
    }
}
