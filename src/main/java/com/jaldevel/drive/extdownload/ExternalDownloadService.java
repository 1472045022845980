/*
 * Turns incoming intents into queued background jobs for three tasks: downloading to a file,
 * downloading into a stream, and the upload job that checkDownloadState starts. onHandle picks the
 * branch by intent action, prepares the extras' class loader, stores the intent's ResultReceiver
 * in mResultReceiver and then calls the matching method with the unpacked extras. Each method
 * builds its job from the context, its arguments and that stored receiver, and hands it to the
 * TaskScheduler. It then clears the field and returns null, so any outcome can reach the caller
 * only through the receiver given to the job.
 */
package com.jaldevel.drive.extdownload;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.common.scheduler.TaskScheduler;
import com.jaldevel.drive.extdownload.job.DownloadFileJob;
import com.jaldevel.drive.extdownload.job.DownloadStreamJob;
import com.jaldevel.drive.extdownload.job.UploadFileJob;
import com.jaldevel.drive.extdownload.model.FileWrapper;
import com.jaldevel.drive.extdownload.model.OutputStreamWrapper;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.Result;

public final class ExternalDownloadService implements IExternalDownload, IHandlable<IExternalDownload> {

    private final TaskScheduler mScheduler;
    
    private final Context mContext;
    
    /**
     * Receiver for the dispatch in progress. onHandle sets it just before calling a method, and
     * that method passes it to its job and sets it back to null, so it never carries over to the
     * next request. A direct call without onHandle passes whatever is stored, which is null after
     * construction or after any earlier call.
     */
    private ResultReceiver mResultReceiver;

    public ExternalDownloadService(TaskScheduler scheduler, Context context) {
        mScheduler = scheduler;
        mContext = context;
    }

    /**
     * 下载文件
     */
    @Override
    public LiveData<Result<FileWrapper>> startDownload(String url, FileWrapper destFile) {
        mScheduler.addTask(
            new DownloadFileJob(
                mContext, 
                url, 
                destFile, 
                mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * 下载数据到输出流
     */
    public LiveData<Result<OutputStreamWrapper>> downloadStream(String url, OutputStreamWrapper stream) {
        mScheduler.addTask(
            new DownloadStreamJob(
                mContext, 
                url, 
                stream, 
                mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * 上传本地文件
     */
    @Override
    public LiveData<Result<Boolean>> checkDownloadState(String url, String localPath) {
        // Despite its name, this queues an UploadFileJob built from url and localPath, and nothing
        // here checks any download state.
        mScheduler.addTask(
            new UploadFileJob(
                mContext, 
                url, 
                localPath, 
                mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    @Override
    public void onHandle(Intent intent) {
        final String action = intent.getAction();
        // With no action there is nothing to dispatch. An action that matches no case also falls
        // through the switch without queuing a job.
        if (action == null) {
            return;
        }
        switch (action) {
            case "com.jaldevel.drive.extdownload.ACTION_DOWNLOAD":
                // Parcelable extras are unpacked with the extras' class loader, so when none is
                // set the service's own loader is installed first, and the classes this branch
                // will unparcel are preloaded. Any failure, including getExtras() returning null,
                // is swallowed, and the getters below then return null.
                try {
                    ClassLoader loader = intent.getExtras().getClassLoader();
                    if (loader == null) {
                        loader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(loader);
                    }
                    loader.loadClass(FileWrapper.class.getName());
                    loader.loadClass(ResultReceiver.class.getName());
                } catch (Throwable ignore) {
                    // ignore
                }
                // Extra keys take the form __<type>__<name>, except the receiver key, which joins
                // type and name with no separators. The sender must use exactly these strings.
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                startDownload(
                    intent.getStringExtra("__java.lang.String__url"),
                    (FileWrapper) intent.getParcelableExtra("__com.jaldevel.drive.extdownload.model.FileWrapper__destFile"));
                break;
            case "com.jaldevel.drive.extdownload.ACTION_DOWNLOADSTREAM":
                try {
                    ClassLoader loader = intent.getExtras().getClassLoader();
                    if (loader == null) {
                        loader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(loader);
                    }
                    loader.loadClass(OutputStreamWrapper.class.getName());
                    loader.loadClass(ResultReceiver.class.getName());
                } catch (Throwable ignore) {
                    // ignore
                }
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                downloadStream(
                    intent.getStringExtra("__java.lang.String__url"),
                    (OutputStreamWrapper) intent.getParcelableExtra("__com.jaldevel.drive.extdownload.model.OutputStreamWrapper__stream"));
                break;
            case "com.jaldevel.drive.extdownload.ACTION_UPLOAD":
                try {
                    ClassLoader loader = intent.getExtras().getClassLoader();
                    if (loader == null) {
                        loader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(loader);
                    }
                    loader.loadClass(ResultReceiver.class.getName());
                } catch (Throwable ignore) {
                    // ignore
                }
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                checkDownloadState(
                    intent.getStringExtra("__java.lang.String__url"),
                    intent.getStringExtra("__java.lang.String__localPath"));
                break;
        }
    }
}
