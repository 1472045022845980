/*
 * Client side of an upload/download service that runs in another component. Each call builds an
 * explicit intent holding the action, a category and the arguments as typed extras. It attaches a
 * fresh result receiver and starts the service through a helper that is also given a job-service
 * class and a job executor. The receiver's LiveData is returned at once, so callers observe the
 * outcome instead of blocking. The extra keys must match the ones the service side reads.
 */
package com.cyviren.compass.extdownload;

import androidx.lifecycle.LiveData;

import com.torsavio.kotlin.service.LiveResultReceiver;
import com.torsavio.kotlin.service.Result;
import com.torsavio.kotlin.service.extension.ContextKt;
import com.cyviren.compass.extdownload.model.FileWrapper;

import scheduler.jobs.AccountServiceUtils.DefaultJobExecutor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExternalDownloadManager implements IExternalDownload {

    @NotNull
    private final android.content.Context context;

    public ExternalDownloadManager(@NotNull android.content.Context context) {
        this.context = context;
    }

    @Override
    @NotNull
    public LiveData<Result<Boolean>> upload(@NotNull String url, @NotNull String localPath) {
        android.content.Intent intent = new android.content.Intent();
        // The explicit component makes the intent go to this one service class rather than being
        // resolved by its action.
        intent.setComponent(new android.content.ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<Boolean> receiver = new LiveResultReceiver<Boolean>() {
            @Override
            protected Boolean getData(android.os.Bundle bundle) {
                // Upload's reply carries a boolean under the shared result key. Bundle.getBoolean
                // yields false when that key is absent.
                return bundle.getBoolean("com.torsavio.RESULT");
            }
        };
        // The receiver travels inside the intent, which lets the service send its result back to
        // this caller.
        intent.putExtra("android.os.ResultReceiverresultReceiver", receiver);
        intent.setAction("com.cyviren.compass.extdownload.ACTION_UPLOAD");
        intent.addCategory("ExternalDownloadService");
        intent.putExtra("__java.lang.String__url", url);
        intent.putExtra("__java.lang.String__localPath", localPath);
        // Starting is delegated to the helper, which also receives a second, job-service class
        // name and an executor.
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
        return receiver.asLiveData();
    }

    @Override
    @NotNull
    public LiveData<Result<FileWrapper>> download(@Nullable String url, @Nullable FileWrapper destFile) {
        android.content.Intent intent = new android.content.Intent();
        intent.setComponent(new android.content.ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<FileWrapper> receiver = new LiveResultReceiver<FileWrapper>() {
            @Override
            protected FileWrapper getData(android.os.Bundle bundle) {
                // The result is a custom parcelable, so the bundle's class loader is set before
                // reading it back.
                bundle.setClassLoader(FileWrapper.class.getClassLoader());
                return (FileWrapper) bundle.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", receiver);
        intent.setAction("com.cyviren.compass.extdownload.ACTION_DOWNLOAD");
        intent.addCategory("ExternalDownloadService");
        intent.putExtra("__java.lang.String__url", url);
        // destFile may be null and is still put as a parcelable extra under its typed key.
        intent.putExtra("__com.cyviren.compass.extdownload.model.FileWrapper__destFile", destFile);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
        return receiver.asLiveData();
    }
}
