/*
 * Turns intents into scheduled backup-info jobs: onHandle reads the action and a ResultReceiver
 * extra, and the two IBackup methods wrap that receiver with the context in a request job handed
 * to the TaskScheduler. The photos action reaches cancelBackup, which schedules
 * GetBackupPhotosInfoRequest, and the videos action reaches startBackup, which schedules
 * GetBackupVideosInfoRequest. Any other or missing action is ignored.
 */
package com.jaldevel.drive.backup.domain;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.jaldevel.drive.backup.domain.job.GetBackupPhotosInfoRequest;
import com.jaldevel.drive.backup.domain.job.GetBackupVideosInfoRequest;
import com.jaldevel.drive.common.scheduler.TaskScheduler;
import com.torsavio.kotlin.service.IHandlable;

public final class BackupService implements IBackup, IHandlable<IBackup> {

    /**
     * 依赖的 服务调度器
     */
    private final TaskScheduler mScheduler;

    /**
     * 运行的上下文
     */
    private final Context mContext;


    /**
     * @param scheduler 服务调度器
     * @param context   运行的上下文
     */
    public BackupService(final TaskScheduler scheduler,
                         final Context context) {
        mScheduler = scheduler;
        mContext = context;
    }


    /**
     * 获取需要备份的照片信息
     *
     * @param receiver 结果回调
     */
    @Override
    public void cancelBackup(final ResultReceiver receiver) {
        // The receiver is passed on unchecked, so a null one from onHandle reaches the request as
        // null.
        mScheduler.addTask(new GetBackupPhotosInfoRequest(mContext,
                receiver));
    }

    /**
     * 获取需要备份的视频信息
     *
     * @param receiver 结果回调
     */
    @Override
    public void startBackup(final ResultReceiver receiver) {
        mScheduler.addTask(new GetBackupVideosInfoRequest(mContext,
                receiver));
    }


    @Override
    public void onHandle(final Intent intent) {
        final String action = intent.getAction();
        // A null action becomes the empty string, which matches no case.
        switch (((action == null) ? "" : action)) {
            //获取需要备份的照片信息
            case "com.jaldevel.drive.backup.domain.ACTION_GETNEEDBACKUPPHOTOSINFO":
                try {
                    // When the extras have no loader they get this class's, so unparceling can
                    // resolve ResultReceiver; if the intent has no extras, getExtras returns null
                    // and the resulting exception is swallowed.
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                } catch (Throwable e) {
                    // 类加载器准备失败时仍按原样读取
                }
                // The receiver is read under a fixed key; when it is absent, null is passed on to
                // cancelBackup.
                cancelBackup(intent.<ResultReceiver>getParcelableExtra("__android.os.ResultReceiver__receiver"));
                break;
            //获取需要备份的视频信息
            case "com.jaldevel.drive.backup.domain.ACTION_GETNEEDBACKUPVIDEOSINFO":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                } catch (Throwable e) {
                    // 类加载器准备失败时仍按原样读取
                }
                // Same loader preparation as the photos branch, after which startBackup schedules
                // the videos request.
                startBackup(intent.<ResultReceiver>getParcelableExtra("__android.os.ResultReceiver__receiver"));
            default:
                //Do nothing
        }
    }
}
