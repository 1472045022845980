/*
 * Shows a progress dialog for one file-manager task and reacts to that task's ordered progress
 * broadcasts. onCreate reads the task type and starting progress from the launch intent and
 * registers the receiver. If the reporter says the task is no longer running, it opens a result
 * screen or simply finishes; otherwise it opens the dialog. Each broadcast updates mProgress and
 * the percentage text, or, on a terminal status, shows a toast, a duplicate-files or failed-list
 * screen, a no-space dialog or a confirm dialog, and then closes. The receiver and onCreate both
 * run on the main thread, so no broadcast is handled before showDialog has set mProgressText.
 */
package com.cyviren.compass.files.ui.cloudfile;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.constant.CloudFileConstants;
import com.jaldevel.drive.cloudfile.io.model.FileManagerBroadcastBean;
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.statistics.BroadcastStat;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.ui.manager.CommonDialogManager;
import com.cyviren.compass.ui.manager.DialogCtrListener;
import com.cyviren.compass.util.NightModeUtils;
import com.cyviren.compass.vip.scene2.NoSpaceDialogHandler;

import report.cloud.file.manager.failed.dialog.FileManagerReporter;

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;

/**
 * Progress screen for a file-manager task whose type comes from the launch intent. It has no
 * content of its own, only a progress dialog, and it finishes once a terminal status arrives, the
 * user hides the dialog, or its task has already ended when it starts listening.
 */
public class FileManagerProgressActivity extends BaseActivity {
    private static final String TAG = "FileManagerProgressActivity";
    /**
     * Percentage label inside the progress dialog; showDialog sets it and every "running"
     * broadcast rewrites it.
     */
    private TextView mProgressText;
    private Dialog mProgressDialog;
    /**
     * Latest progress percent: it starts from the launch intent extra (default 0) and each
     * broadcast overwrites it. The hide button passes it on to the ongoing notification.
     */
    private int mProgress;
    /**
     * Task type from the launch intent, -1 when the extra is absent, and any negative value makes
     * onCreate finish at once. The values 0, 1, 5, 6 and 7 pick titles, texts and toasts below.
     */
    private int mTaskType;
    /**
     * Handles the ordered progress broadcasts at priority 100 and, on most paths, aborts them so
     * that lower-priority receivers do not handle them as well.
     */
    private BroadcastReceiver mFileManagerReceiver = new BroadcastReceiver() {
        // Stays true only until the first broadcast reaches this instance, so the file-manager
        // notification is cleared once and not on every update.
        private boolean isFirstReceive = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (isDestroying()) {
                    return;
                }
                if (isFirstReceive) {
                    DriveContext.clearFileManagerNotification(context);
                }
                isFirstReceive = false;
                // If the extra is missing, bean is null and reading taskStatus throws; the catch
                // at the end of onReceive passes that to the exception handler.
                FileManagerBroadcastBean bean = (FileManagerBroadcastBean) intent
                        .getParcelableExtra("extra_file_manager_result");
                BroadcastStat.reportReceive(intent.getAction());
                String status = bean.taskStatus;
                mProgress = bean.progress;
                String destDir = null;
                int totalFailCount = 0;
                int failCount = 0;
                int taskError = 0;
                String desc = "progress " + mProgress + " " + status;
                // A status other than running, success or failed changes nothing here and only
                // reaches abortBroadcast below.
                if ("running".equals(status)) {
                    mProgressText.setText(mProgress + "%");
                } else if ("success".equals(status)) {
                    boolean isCall = bean.callList;
                    destDir = bean.destDir;
                    // callList asks for the destination directory to be listed again before the
                    // screen closes.
                    if (isCall) {
                        CloudFileTaskLauncher.startGetDirectoryFileList(context, null, destDir, false);
                    }
                    // Task types other than 0, 1, 5, 6 and 7 finish without any toast.
                    if (mTaskType == 0) {
                        ToastUtils.showToast(context, 2132280481);
                    } else if (mTaskType == 1) {
                        ToastUtils.showToast(context, 2132280463);
                    } else if (mTaskType == 5) {
                        ToastUtils.showToast(context, 2132280456);
                    } else if (mTaskType == 6) {
                        ToastUtils.showToast(context, 2132279655);
                    } else if (mTaskType == 7) {
                        ToastUtils.showToast(context, 2132280492);
                    }
                    finish();
                } else if ("failed".equals(status)) {
                    final int failedType = bean.failedType;
                    failCount = bean.failedCount;
                    totalFailCount = bean.totalFailedCount;
                    taskError = bean.taskError;

                    // The failure checks run in a fixed order and the first match wins. For
                    // example, failedType 2 with totalFailedCount 0 gets the per-type toast, not
                    // the duplicate-files screen. A taskError of -32 with failedType 3 opens the
                    // no-space dialog, and the duplicate path in the confirm dialog is never
                    // reached.
                    if (failedType == 4) {
                        ToastUtils.showToast(context, 2132281073);
                        finish();
                        abortBroadcast();
                        return;
                    }
                    // With no failed files counted, the failure is reported by a toast only.
                    if (totalFailCount <= 0) {
                        if (mTaskType == 0) {
                            ToastUtils.showToast(context, 2132280478);
                        } else if (mTaskType == 1) {
                            ToastUtils.showToast(context, 2132280459);
                        } else if (mTaskType == 5) {
                            ToastUtils.showToast(context, 2132280452);
                        } else if (mTaskType == 6) {
                            ToastUtils.showToast(context, 2132279655);
                        } else if (mTaskType == 7) {
                            ToastUtils.showToast(context, 2132280490);
                        }
                        finish();
                        abortBroadcast();
                        return;
                    }
                    // The duplicate-files screen receives all of the broadcast's extras plus the
                    // task type.
                    if (2 == failedType) {
                        Intent dupIntent = new Intent(FileManagerProgressActivity.this,
                                FileManagerDupFilesActivity.class);
                        dupIntent.putExtras(intent.getExtras());
                        dupIntent.putExtra("extra_task_type", mTaskType);
                        startActivity(dupIntent);

                        finish();
                        abortBroadcast();
                        return;
                    }
                    // -32、36009、-10 均按空间不足处理
                    boolean isNoSpaceLeftForMe = ((36009 == taskError) | (-32 == taskError));
                    boolean isNoSafeboxSpaceLeft = (-10 == taskError) ;
                    // The destination path decides whether the safebox scene is used. The activity
                    // stays open here, and showNoSpaceDialog finishes it later.
                    if(isNoSpaceLeftForMe || isNoSafeboxSpaceLeft){
                        String taskDir = bean.destDir;
                        boolean isTaskForSafebox = CloudFileConstants.isSafeBoxPath(taskDir);
                        showNoSpaceDialog(isTaskForSafebox);
                        abortBroadcast();
                        return;
                    }

                    // The default message resource takes failCount as its format argument, and
                    // type 5 uses its own. Types 6 and 7 skip the dialog and finish after a toast.
                    int resString = 2132280470;
                    if (mTaskType == 5) {
                        resString = 2132280453;
                    } else if (mTaskType == 6
                            || mTaskType == 7) {
                        ToastUtils.showToast(context, 2132280490);
                        finish();
                        return;
                    }
                    CommonDialogManager manager = new CommonDialogManager();
                    final Dialog dialog = manager.showConfirmDialog(FileManagerProgressActivity.this,
                            getString(2132280471),
                            getString(resString, failCount),
                            getString(2132280493),
                            getString(2132280474));
                    // The listener captures the broadcast intent, so its extras are still
                    // available when a button is pressed later.
                    manager.setDialogListener(
                            new DialogCtrListener() {
                                @Override
                                public void onOkBtnClick() {
                                    Intent failedIntent = new Intent(FileManagerProgressActivity.this, FileManagerFailedListActivity.class);
                                    // The broadcast extras go in first, then the launch intent's;
                                    // any key present in both keeps the launch intent's value.
                                    failedIntent.putExtras(intent.getExtras());
                                    failedIntent.putExtras(FileManagerProgressActivity.this.getIntent());
                                    startActivity(failedIntent);
                                    finish();
                                }

                                @Override
                                public void onCancelBtnClick() {
                                    dialog.dismiss();
                                    finish();
                                    // On cancel, failedType 3 leads to the duplicate-files screen
                                    // and every other type files a report.
                                    if (failedType == 3) {
                                        Intent dupIntent = new Intent(FileManagerProgressActivity.this, FileManagerDupFilesActivity.class);
                                        dupIntent.putExtras(intent.getExtras());
                                        dupIntent.putExtra("extra_task_type", mTaskType);
                                        startActivity(dupIntent);
                                    } else {
                                        new FileManagerReporter().report();
                                    }
                                }
                            }
                    );
                }
                // Reached after a running update, a success, an unknown status or once the confirm
                // dialog is showing.
                abortBroadcast();
            } catch (Throwable e) {
                // Any exception or error from handling a broadcast goes to the handler instead of
                // escaping onReceive.
                GaeaExceptionCatcher.handler(e);
            }
        }
    };

    /**
     * Requests this activity with FLAG_ACTIVITY_CLEAR_TOP so that whatever sits above an existing
     * instance is cleared. The intent carries no task type, so any instance created from it reads
     * -1 and finishes in onCreate.
     */
    public static void finishActivity(Context context) {
        Intent intent = new Intent(context, FileManagerProgressActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private void showDialog() {
        // Final because the hide listener reads it after showDialog returns. Types 0 and 6, and
        // unknown types, keep the default title and ongoing text.
        final int ongoingTextRes;
        CommonDialogManager manager = new CommonDialogManager();
        int titleRes = 2132280445;
        int subTitleRes = 2132280444;

        if (mTaskType == 1) {
            titleRes = 2132280443;
            ongoingTextRes = 2132280461;
        } else if (mTaskType == 5) {
            titleRes = 2132280442;
            ongoingTextRes = 2132280454;
        } else if (mTaskType == 7) {
            titleRes = 2132280447;
            ongoingTextRes = 2132279655;
        } else {
            ongoingTextRes = 2132280479;
        }
        mProgressDialog = manager.showDialogWithLayout(this, titleRes, subTitleRes,
                -1, R.layout.file_manager_progress_dialog_layout);
        mProgressText = (TextView) mProgressDialog.findViewById(R.id.progress_text);
        // The first text comes from a format resource that takes mProgress; later broadcasts write
        // a plain "N%" instead.
        mProgressText.setText(getString(2132281882, mProgress));
        TextView desc = (TextView) mProgressDialog.findViewById(R.id.desc_text);
        ImageView img = (ImageView) mProgressDialog.findViewById(R.id.right_image);

        if (mTaskType == 1) {
            desc.setText(2132280462);
            img.setImageResource(R.drawable.filemanager_delete_icon);
        } else if (mTaskType == 5) {
            desc.setText(2132280455);
            img.setImageResource(R.drawable.filemanager_folder_icon);
        } else if (mTaskType == 6) {
            desc.setText(" ");
            img.setImageResource(R.drawable.filemanager_folder_icon);
        } else if (mTaskType == 7) {
            desc.setText(2132280491);
            img.setImageResource(R.drawable.filemanager_folder_icon);
        } else {
            desc.setText(2132280480);
            img.setImageResource(R.drawable.filemanager_folder_icon);
        }
        // The OK button hides the screen. It finishes the activity and posts an ongoing
        // notification with the text chosen above, the last mProgress and the task type; cancel
        // does nothing.
        manager.setDialogListener(new DialogCtrListener() {
            @Override
            public void onOkBtnClick() {
                finish();
                DriveContext.showFileManagerOngoingNotify(FileManagerProgressActivity.this, getString(ongoingTextRes),
                        mProgress, mTaskType);
                StatisticsLogForMutilFields.getInstance().logEvent("hide_filemanager_progress_dlg");
            }

            @Override
            public void onCancelBtnClick() {
                // Do nothing.
            }
        });
        manager.setDialogCancelable(false);
        // Showing a dialog for an activity that is going away can fail with a bad window token, so
        // it is skipped then. 12 dp is converted to pixels for the rounded night-mode foreground.
        if (!isDestroying() && !isDestroyed()) {
            mProgressDialog.show();
            float cornerDp = 12.0F;
            float cornerPx = DeviceInfoUtils.dpToPx(this, cornerDp);
            NightModeUtils.applyNightModeDialogForeground(mProgressDialog, cornerPx, cornerPx, cornerPx, cornerPx);
        }
    }

    private void showNoSpaceDialog(boolean isForSafeBox){
        // The scene code follows whether the destination is a safebox path.
        int sceneCode = isForSafeBox ? 10021 : 10015;
        NoSpaceDialogHandler noSpaceDialog = new NoSpaceDialogHandler(sceneCode,
                10019);
        // If the VIP guide shows, the screen just finishes. Otherwise the progress dialog is
        // replaced by an info dialog that finishes the activity when it is dismissed and ignores
        // outside touches.
        boolean success = noSpaceDialog.showVipGuide(this,null);
        if(success){
            finish();
            return;
        }
        mProgressDialog.dismiss();
        Dialog dialog = new CommonDialogManager().showInfoDialog(this,
                getString(2132280093),
                getString(2132280089),
                getString(2132280090));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected int getLayoutId() {
        // An empty layout, since everything visible is in dialogs.
        return R.layout.empty_layout_activity;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // This wrapper and the next pass any throwable from the framework call to the handler.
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
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            try {
                // If reading the extra throws, mTaskType keeps the field default 0, not -1, so the
                // screen carries on as type 0.
                mTaskType = getIntent().getIntExtra("extra_file_manager_task_type", -1);
            } catch (Exception e) {
                // Nothing.
            }
            String desc = "onCreate " + mTaskType;
            if (mTaskType < 0) {
                // Cleared so that onDestroy skips unregistering a receiver that was never
                // registered, which would throw IllegalArgumentException.
                mFileManagerReceiver = null;
                finish();
                return;
            }
            try {
                mProgress = getIntent().getIntExtra("extra_file_manager_progress", 0);
            } catch (Exception e) {
                // Nothing.
            }
            IntentFilter intentFilter = new IntentFilter("com.jaldevel.drive.ACTION_FILE_MANAGER_PROGRESS");
            intentFilter.setPriority(100);
            // Only senders holding the named permission can deliver to this receiver.
            registerReceiver(mFileManagerReceiver, intentFilter, "com.valnetec.drive.permission.BROADCAST", null);
            // A task that ended before this screen listened sent its final broadcast to the
            // service's receiver, which showed the result; the monitor then holds no task, or the
            // failed task's result, which opens as the next operation's check opens it.
            FileManagerReporter reporter = new FileManagerReporter();
            if (!FileManagerReporter.STATE_RUNNING.equals(reporter.getTaskState())) {
                // Result type 2 opens the duplicate-files screen and any other non-zero type opens
                // the failed list, each with the launch extras, task type and failed type. Type 0
                // just finishes.
                if (reporter.getResultType() != 0) {
                    Intent result = new Intent(this, reporter.getResultType() == 2
                            ? FileManagerDupFilesActivity.class : FileManagerFailedListActivity.class);
                    result.putExtras(getIntent());
                    result.putExtra("extra_task_type", mTaskType);
                    result.putExtra("extra_file_manager_failed_type", reporter.getResultType());
                    startActivity(result);
                }
                finish();
                return;
            }
            showDialog();
            // Statistics are logged only for types 0 and 1.
            if (mTaskType == 0) {
                StatisticsLogForMutilFields.getInstance().logEvent("show_filemanager_move_progress_dlg");
            } else if (mTaskType == 1) {
                StatisticsLogForMutilFields.getInstance().logEvent("show_filemanager_delete_progress_dlg");
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The receiver is null when onCreate finished early. Dismissing the dialog keeps its
            // window from outliving the activity.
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
}
