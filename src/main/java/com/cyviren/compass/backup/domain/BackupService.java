/*
 * Carries out backup-info requests in the process that receives them. onHandle reads the action
 * and the parcelled ResultReceiver from an incoming Intent and routes them to
 * requestPhotoBackupInfo or requestVideoBackupInfo. Each of those wraps the receiver and the
 * stored Context in a job and hands it to the shared TaskSchedulerImpl. The action strings and the
 * extra key match the ones RemoteBackupRequester puts on its Intents, so the two classes are the
 * two ends of one request.
 */
package com.cyviren.compass.backup.domain;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.torsavio.kotlin.service.IHandlable;
import com.cyviren.compass.backup.domain.job.GetNeedBackupPhotosInfoJob;
import com.cyviren.compass.backup.domain.job.GetNeedBackupVideosInfoJob;

import org.jetbrains.annotations.NotNull;

/**
 * 自动备份相关的服务
 */
public final class BackupService implements IBackup, IHandlable<IBackup> {
    @NotNull
    private final TaskSchedulerImpl scheduler;

    @NotNull
    private final Context context;

    public BackupService(@NotNull TaskSchedulerImpl scheduler, @NotNull Context context) {
        this.scheduler = scheduler;
        this.context = context;
    }

    /**
     * Returns at once without waiting for the job. The photo job is queued through the scheduler's
     * submitHigh, and the receiver travels with the job.
     */
    @Override
    public void requestPhotoBackupInfo(@NotNull ResultReceiver receiver) {
        GetNeedBackupPhotosInfoJob job = new GetNeedBackupPhotosInfoJob(context, receiver);
        scheduler.submitHigh(job);
    }

    /**
     * Same flow as the photo request, using the video job class.
     */
    @Override
    public void requestVideoBackupInfo(@NotNull ResultReceiver receiver) {
        GetNeedBackupVideosInfoJob job = new GetNeedBackupVideosInfoJob(context, receiver);
        scheduler.submitHigh(job);
    }

    @Override
    public void onHandle(@NotNull Intent intent) {
        // An Intent without an action is dropped. Any action other than the two cases below falls
        // through the switch and is ignored.
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case "com.cyviren.compass.backup.domain.ACTION_GETNEEDBACKUPPHOTOSINFO" :
                try {
                    // make sure the extras can unparcel the receiver
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                } catch (Throwable e) {
                    // ignored, the extra is read anyway
                }
                // The receiver is whatever getParcelableExtra returns for the shared key, which is
                // null when the extra is absent. This line runs even if the class-loader step
                // above threw.
                requestPhotoBackupInfo((ResultReceiver) intent.getParcelableExtra("__android.os.ResultReceiver__receiver"));
                break;
            case "com.cyviren.compass.backup.domain.ACTION_GETNEEDBACKUPVIDEOSINFO" :
                try {
                    // make sure the extras can unparcel the receiver
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                } catch (Throwable e) {
                    // ignored, the extra is read anyway
                }
                requestVideoBackupInfo((ResultReceiver) intent.getParcelableExtra("__android.os.ResultReceiver__receiver"));
                break;
        }
    }

}
