/*
 * Service-side counterpart that unpacks intents sent by the manager and turns each one into a
 * high-priority job on the scheduler. onHandle reads the action, prepares the class loader for the
 * extras and stores the caller's result receiver in a field. It then calls the matching method
 * with arguments read from the extras. That method hands the stored receiver to the new job and
 * clears the field. The receiver passes from onHandle to the method through this shared field, so
 * the field must be set right before the call. The jobs report back to the caller through the
 * receiver.
 */
package com.cyviren.compass.extdownload;

import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.Result;
import com.cyviren.compass.extdownload.job.DownloadJob;
import com.cyviren.compass.extdownload.job.DownloadStreamJob;
import com.cyviren.compass.extdownload.job.UploadJob;
import com.cyviren.compass.extdownload.model.FileWrapper;
import com.cyviren.compass.extdownload.model.OutputStreamWrapper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExternalDownloadService implements IExternalDownload, IHandlable<IExternalDownload> {

    @NotNull
    private final TaskSchedulerImpl scheduler;
    @NotNull
    private final android.content.Context context;
    /**
     * Holds the receiver for the request being handled. It is set in onHandle and cleared once the
     * job is submitted.
     */
    @Nullable
    private ResultReceiver resultReceiver;

    public ExternalDownloadService(@NotNull TaskSchedulerImpl scheduler,
                                   @NotNull android.content.Context context) {
        this.scheduler = scheduler;
        this.context = context;
    }

    @Override
    @NotNull
    public LiveData<Result<Boolean>> upload(@NotNull String url, @NotNull String localPath) {
        // The job takes the receiver that was captured for this request.
        scheduler.submitHigh(new UploadJob(context, url, localPath, resultReceiver));
        // Cleared so that a later call made without onHandle does not reuse this request's
        // receiver.
        resultReceiver = null;
        return null;
    }

    @Override
    @NotNull
    public LiveData<Result<FileWrapper>> download(@Nullable String url, @Nullable FileWrapper destFile) {
        scheduler.submitHigh(new DownloadJob(context, url, destFile, resultReceiver));
        resultReceiver = null;
        return null;
    }

    @NotNull
    public LiveData<Result<OutputStreamWrapper>> downloadStream(@Nullable String url, @Nullable OutputStreamWrapper stream) {
        scheduler.submitHigh(new DownloadStreamJob(context, url, stream, resultReceiver));
        resultReceiver = null;
        return null;
    }

    @Override
    public void onHandle(@NotNull android.content.Intent intent) {
        String action = intent.getAction();
        // Intents with no action are ignored. Actions that match no case fall through the switch
        // with no effect.
        if (action == null) {
            return;
        }
        switch (action) {
            case "com.cyviren.compass.extdownload.ACTION_UPLOAD":
                try {
                    // If the extras have no class loader, this class's loader is installed so that
                    // parcelables in them can be rebuilt. Loading ResultReceiver by name checks
                    // that the class resolves. Any failure, including a NullPointerException from
                    // absent extras, is swallowed and the reads go on.
                    java.lang.ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                } catch (Throwable ignored) {
                }
                // Stored before the call, because upload reads the receiver from the field rather
                // than taking it as an argument.
                resultReceiver = (ResultReceiver)intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                upload(intent.getStringExtra("__java.lang.String__url"), intent.getStringExtra("__java.lang.String__localPath"));
                break;
            case "com.cyviren.compass.extdownload.ACTION_DOWNLOAD":
                try {
                    java.lang.ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    // Both the argument type and the receiver type are loaded through the same
                    // loader before the extras are read.
                    classLoader.loadClass(FileWrapper.class.getName());
                    classLoader.loadClass(ResultReceiver.class.getName());
                } catch (Throwable ignored) {
                }
                resultReceiver = (ResultReceiver)intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // These extra keys match the ones ExternalDownloadManager.download writes.
                download(intent.getStringExtra("__java.lang.String__url"), (FileWrapper)intent.getParcelableExtra("__com.cyviren.compass.extdownload.model.FileWrapper__destFile"));
                break;
            // Follows the same pattern as download, with an OutputStreamWrapper in place of the
            // destination file.
            case "com.cyviren.compass.extdownload.ACTION_DOWNLOADSTREAM":
                try {
                    java.lang.ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(OutputStreamWrapper.class.getName());
                    classLoader.loadClass(ResultReceiver.class.getName());
                } catch (Throwable ignored) {
                }
                resultReceiver = (ResultReceiver)intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                downloadStream(intent.getStringExtra("__java.lang.String__url"), (OutputStreamWrapper)intent.getParcelableExtra("__com.cyviren.compass.extdownload.model.OutputStreamWrapper__stream"));
                break;
        }
    }
}
