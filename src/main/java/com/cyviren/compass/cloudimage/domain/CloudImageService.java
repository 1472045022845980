/*
 * Service side of the cloud-image operations. onHandle turns an incoming Intent's action into a
 * numeric id, unpacks the extras for that id and calls the matching method, which submits one job
 * to the scheduler at high priority. For the two operations that report back, onHandle first
 * stores the incoming ResultReceiver in a field. The method then hands that receiver to the job
 * and clears the field, so the receiver travels only with that one call. Those two methods return
 * null; the answer reaches the caller through the receiver instead.
 */
package com.cyviren.compass.cloudimage.domain;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.network.base.CommonParameters;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.Result;
import com.cyviren.compass.cloudimage.domain.job.DeleteLocalFileFromDataBaseJob;
import com.cyviren.compass.cloudimage.domain.job.DeleteLocalFileJob;
import com.cyviren.compass.cloudimage.domain.job.GetOfflineVideoJob;
import com.cyviren.compass.cloudimage.domain.job.GetTagConfigJob;
import com.cyviren.compass.cloudimage.domain.job.MergeCloudImageJob;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CloudImageService implements ICloudImage, IHandlable<ICloudImage> {
    @NotNull
    private final TaskSchedulerImpl scheduler;
    @NotNull
    private final Context context;

    /**
     * Holds a receiver only between onHandle storing it and syncCloudImages or getOfflineVideo
     * using it.
     */
    @Nullable
    private ResultReceiver resultReceiver;

    public CloudImageService(@NotNull TaskSchedulerImpl scheduler, @NotNull Context context) {
        this.scheduler = scheduler;
        this.context = context;
    }

    @Override
    public void requestCloudImages(@NotNull ResultReceiver resultReceiver, @NotNull ArrayList<String> deleteFile, @NotNull String uid) {
        scheduler.submitHigh(new DeleteLocalFileJob(context, resultReceiver, deleteFile, uid));
    }

    @Override
    public void removeCloudImages(@NotNull ArrayList<String> deleteFile) {
        scheduler.submitHigh(new DeleteLocalFileFromDataBaseJob(context, deleteFile));
    }

    @NotNull
    @Override
    public LiveData<Result<Boolean>> syncCloudImages(@NotNull CommonParameters commonParameters) {
        // If this method is called directly rather than from onHandle, the field is null and the
        // job gets no receiver.
        scheduler.submitHigh(new GetTagConfigJob(context, commonParameters, resultReceiver));
        // Cleared so that a later direct call cannot reuse the previous caller's receiver.
        resultReceiver = null;
        return null;
    }

    @NotNull
    public LiveData<Result<List<CloudFile>>> getOfflineVideo(@NotNull CommonParameters commonParameters) {
        scheduler.submitHigh(new GetOfflineVideoJob(context, commonParameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    public void mergeCloudImage(int mergeType, @NotNull String bduss) {
        scheduler.submitHigh(new MergeCloudImageJob(context, mergeType, bduss));
    }

    @Override
    public void onHandle(@NotNull Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        // An unknown action leaves -1, which matches no case, so the Intent is ignored.
        int actionId = -1;
        switch (action) {
            case "com.cyviren.compass.cloudimage.domain.ACTION_DELETELOCALFILE":
                actionId = 3;
                break;
            case "com.cyviren.compass.cloudimage.domain.ACTION_GETOFFLINEVIDEO":
                actionId = 2;
                break;
            case "com.cyviren.compass.cloudimage.domain.ACTION_DELETELOCALFILEFROMDATABASE":
                actionId = 1;
                break;
            case "com.cyviren.compass.cloudimage.domain.ACTION_GETTAGCONFIG":
                actionId = 0;
                break;
            case "com.cyviren.compass.cloudimage.domain.ACTION_MERGECLOUDIMAGE":
                actionId = 4;
                break;
        }
        switch (actionId) {
            case 0:
                try {
                    // Before unparceling, a missing extras class loader is replaced by this
                    // class's loader, and the receiver and CommonParameters classes are loaded
                    // through it. Any failure is swallowed, including the exception thrown when
                    // the Intent has no extras at all, and reading goes on regardless.
                    ClassLoader c = intent.getExtras().getClassLoader();
                    if (c == null) {
                        c = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(c);
                    }
                    c.loadClass(android.os.ResultReceiver.class.getName());
                    c.loadClass(CommonParameters.class.getName());
                }
                catch (Throwable ignored) {
                }
                this.resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                syncCloudImages(intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case 1:
                // No class-loader step is needed here, because a string list needs no custom
                // classes to unparcel.
                removeCloudImages(intent.getStringArrayListExtra("__java.util.ArrayList<java.lang.String>__deleteFile"));
                break;
            case 2:
                try {
                    ClassLoader c = intent.getExtras().getClassLoader();
                    if (c == null) {
                        c = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(c);
                    }
                    c.loadClass(android.os.ResultReceiver.class.getName());
                    c.loadClass(CommonParameters.class.getName());
                }
                catch (Throwable ignored) {
                }
                this.resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                getOfflineVideo(intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case 3:
                try {
                    ClassLoader c = intent.getExtras().getClassLoader();
                    if (c == null) {
                        c = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(c);
                    }
                    // Only ResultReceiver is loaded, because the other two extras are plain
                    // strings.
                    c.loadClass(android.os.ResultReceiver.class.getName());
                }
                catch (Throwable ignored) {
                }
                requestCloudImages(intent.getParcelableExtra("__android.os.ResultReceiver__receiver"), intent.getStringArrayListExtra("__java.util.ArrayList<java.lang.String>__deleteFile"), intent.getStringExtra("__java.lang.String__uid"));
                break;
            case 4:
                // A missing mergeType arrives as -1, and a missing token arrives as null.
                mergeCloudImage(intent.getIntExtra("__int__mergeType", -1),
                        intent.getStringExtra("__java.lang.String__mBduss"));
                break;
        }
    }
}
