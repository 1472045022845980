/*
 * Turns incoming intents into background jobs and hands each one to the shared task scheduler. Its
 * public methods can also be called directly. onHandle reads the intent's action and extras and
 * calls the matching method. That method builds a job from the stored context and the arguments
 * and starts it through the scheduler. For the offline-video and tag-config actions, the result
 * receiver does not travel as a method argument. onHandle stores it in mResultReceiver, and the
 * called method passes it to the job and then clears the field.
 */
package com.jaldevel.drive.cloudimage.domain;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudimage.domain.job.DeleteLocalFileFromDatabaseJob;
import com.jaldevel.drive.cloudimage.domain.job.DeleteLocalFilesJob;
import com.jaldevel.drive.cloudimage.domain.job.OfflineVideoJob;
import com.jaldevel.drive.cloudimage.domain.job.TagConfigJob;
import com.jaldevel.drive.cloudimage.domain.job.MergeCloudImageJob;
import com.jaldevel.drive.common.scheduler.TaskScheduler;
import com.jaldevel.drive.network.base.CommonParameters;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.Result;

import java.util.ArrayList;
import java.util.List;

public final class CloudImageService implements ICloudImage,
        IHandlable<ICloudImage> {

    /**
     * Holds a receiver only between onHandle storing it and getOfflineVideo or getSyncStatus
     * consuming it. A direct call to either method without onHandle first passes whatever the
     * field holds, normally null.
     */
    private ResultReceiver mResultReceiver;

    private final Context mContext;
    private final TaskScheduler mScheduler;

    public CloudImageService(TaskScheduler scheduler, Context context) {
        mScheduler = scheduler;
        mContext = context;
    }

    /**
     * Unlike the tag-config and offline-video paths, the receiver arrives as a parameter and goes
     * straight into the job, never through the field.
     */
    @Override
    public void startSync(ResultReceiver receiver, ArrayList<String> deleteFile, String uid) {
        mScheduler.startSync(new DeleteLocalFilesJob(mContext, receiver, deleteFile, uid));
    }

    /**
     * When called from onHandle without a "mergeType" extra, type arrives as -1.
     */
    public void mergeCloudImages(int type, String bduss) {
        mScheduler.startSync(new MergeCloudImageJob(mContext, type, bduss));
    }

    @Override
    public LiveData<Result<Boolean>> getSyncStatus(CommonParameters commonParameters) {
        mScheduler.startSync(new TagConfigJob(mContext, commonParameters, mResultReceiver));
        // Cleared right after the job takes the receiver, so a later call cannot hand the same
        // receiver to a second job.
        mResultReceiver = null;
        // Always returns null. The only visible effect is the queued job.
        return null;
    }

    @Override
    public void removeImages(ArrayList<String> deleteFile) {
        mScheduler.startSync(new DeleteLocalFileFromDatabaseJob(mContext, deleteFile));
    }

    public LiveData<Result<List<CloudFile>>> getOfflineVideo(CommonParameters commonParameters) {
        mScheduler.startSync(new OfflineVideoJob(mContext, commonParameters, mResultReceiver));
        // Same hand-off as getSyncStatus: the job receives the stored receiver, then the field is
        // reset.
        mResultReceiver = null;
        return null;
    }

    /**
     * A null action returns at once. An action matching none of the cases falls through the switch
     * and does nothing. Each case returns after dispatching exactly one method.
     */
    @Override
    public void onHandle(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
                case "com.jaldevel.drive.cloudimage.domain.ACTION_DELETELOCALFILE": {
                    // If the extras have no class loader, this class's loader is installed so
                    // Parcelable extras from the app can be unmarshalled. Any Throwable is
                    // swallowed, including a NullPointerException when the intent has no extras.
                    // The reads below then still run and return null.
                    try {
                        ClassLoader classLoader = intent.getExtras().getClassLoader();
                        if (classLoader == null) {
                            classLoader = getClass().getClassLoader();
                            intent.setExtrasClassLoader(classLoader);
                        }
                        classLoader.loadClass(ResultReceiver.class.getName());
                    } catch (Throwable ignored) {
                    }
                    // Extras are looked up under fixed keys, so senders must use identical
                    // strings. A missing key yields null, and that null is passed on unchanged.
                    Parcelable ignorable_receiver = intent.getParcelableExtra("__android.os.ResultReceiver__receiver");
                    ArrayList<String> ignorable_deleteFile = intent.getStringArrayListExtra("__java.util.ArrayList<java.lang.String>__deleteFile");
                    String ignorable_uid = intent.getStringExtra("__java.lang.String__uid");
                    startSync(((ResultReceiver) ignorable_receiver), ((ArrayList<String>) ignorable_deleteFile), ((String) ignorable_uid));
                    return;
                }

                case "com.jaldevel.drive.cloudimage.domain.ACTION_GETOFFLINEVIDEO": {
                    try {
                        ClassLoader classLoader = intent.getExtras().getClassLoader();
                        if (classLoader == null) {
                            classLoader = getClass().getClassLoader();
                            intent.setExtrasClassLoader(classLoader);
                        }
                        classLoader.loadClass(ResultReceiver.class.getName());
                        classLoader.loadClass(CommonParameters.class.getName());
                    } catch (Throwable ignored) {
                    }
                    // The receiver goes into the field rather than an argument because
                    // getOfflineVideo takes only the parameters. Its key differs from the one used
                    // by the delete action.
                    mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                    Parcelable ignorable_commonParameters = intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters");
                    getOfflineVideo(((CommonParameters) ignorable_commonParameters));
                    return;
                }

                case "com.jaldevel.drive.cloudimage.domain.ACTION_MERGECLOUDIMAGE": {
                    // -1 is the fallback when the intent carries no "mergeType" extra.
                    int ignorable_mergeType = intent.getIntExtra("__int__mergeType", -1);
                    String ignorable_mBduss = intent.getStringExtra("__java.lang.String__mBduss");
                    mergeCloudImages(ignorable_mergeType, ((String) ignorable_mBduss));
                    return;
                }

                case "com.jaldevel.drive.cloudimage.domain.ACTION_DELETELOCALFILEFROMDATABASE": {
                    // No class loader setup here, since only a string list is read and no
                    // Parcelable.
                    ArrayList<String> ignorable_deleteFile = intent.getStringArrayListExtra("__java.util.ArrayList<java.lang.String>__deleteFile");
                    removeImages(((ArrayList<String>) ignorable_deleteFile));
                    return;
                }

                case "com.jaldevel.drive.cloudimage.domain.ACTION_GETTAGCONFIG": {
                    try {
                        ClassLoader classLoader = intent.getExtras().getClassLoader();
                        if (classLoader == null) {
                            classLoader = getClass().getClassLoader();
                            intent.setExtrasClassLoader(classLoader);
                        }
                        classLoader.loadClass(ResultReceiver.class.getName());
                        classLoader.loadClass(CommonParameters.class.getName());
                    } catch (Throwable ignored) {
                    }
                    // Stored for getSyncStatus to hand to the tag-config job, which then clears
                    // it.
                    mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                    Parcelable ignorable_commonParameters = intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters");
                    getSyncStatus(((CommonParameters) ignorable_commonParameters));
                    return;
                }
        }
    }
}
