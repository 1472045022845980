/*
 * Client side of the cloud-image operations. Each method packs its arguments into an Intent aimed
 * at a fixed package and component, with one action per operation and the category
 * "CloudImageService", and hands it to ContextKt.startService. The extra keys are the exact
 * strings CloudImageService.onHandle reads back, so a key renamed on one side only makes that side
 * read nothing. The two methods that return LiveData create a LiveResultReceiver, send it as an
 * extra and return its LiveData at once; the value arrives later, when the service replies through
 * that receiver under the key "com.torsavio.RESULT".
 */
package com.cyviren.compass.cloudimage.domain;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.network.base.CommonParameters;
import com.torsavio.kotlin.service.LiveResultReceiver;
import com.torsavio.kotlin.service.Result;
import com.torsavio.kotlin.service.extension.ContextKt;

import scheduler.jobs.AccountServiceUtils.DefaultJobExecutor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class CloudImageManager implements ICloudImage {
    @NotNull
    private final Context context;

    public CloudImageManager(@NotNull Context context) {
        this.context = context;
    }

    @Override
    public void requestCloudImages(@NotNull ResultReceiver resultReceiver, @NotNull ArrayList<String> deleteFile, @NotNull String uid) {
        Intent intent = new Intent();
        intent.setComponent(new android.content.ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        intent.setAction("com.cyviren.compass.cloudimage.domain.ACTION_DELETELOCALFILE");
        intent.addCategory("CloudImageService");
        // Read back by onHandle under the same three keys before DeleteLocalFileJob is created
        // with them.
        intent.putExtra("__android.os.ResultReceiver__receiver", resultReceiver);
        intent.putExtra("__java.util.ArrayList<java.lang.String>__deleteFile", deleteFile);
        intent.putExtra("__java.lang.String__uid", uid);
        // The same package, service class name and default executor are passed on every call in
        // this class.
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
    }

    @Override
    public void removeCloudImages(@NotNull ArrayList<String> deleteFile) {
        Intent intent = new Intent();
        intent.setComponent(new android.content.ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        intent.setAction("com.cyviren.compass.cloudimage.domain.ACTION_DELETELOCALFILEFROMDATABASE");
        intent.addCategory("CloudImageService");
        intent.putExtra("__java.util.ArrayList<java.lang.String>__deleteFile", deleteFile);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
    }

    @NotNull
    @Override
    public LiveData<Result<Boolean>> syncCloudImages(@NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new android.content.ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));

        LiveResultReceiver<Boolean> resultReceiver = new LiveResultReceiver<Boolean>() {
            @Override
            protected Boolean getData(Bundle bundle) {
                // Bundle.getBoolean yields false when the key is absent, so a reply without a
                // result reads as false.
                return bundle.getBoolean("com.torsavio.RESULT");
            }
        };
        // This key has no "__" prefix, unlike the other extras; onHandle reads it with this exact
        // string.
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);
        intent.setAction("com.cyviren.compass.cloudimage.domain.ACTION_GETTAGCONFIG");
        intent.addCategory("CloudImageService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
        return resultReceiver.asLiveData();

    }

    @NotNull
    public LiveData<Result<List<CloudFile>>> getOfflineVideo(@NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new android.content.ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));

        LiveResultReceiver<List<CloudFile>> resultReceiver = new LiveResultReceiver<List<CloudFile>>() {
            @Override
            protected List<CloudFile> getData(Bundle bundle) {
                // Yields null when the reply has no list under the key.
                return bundle.getParcelableArrayList("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);
        intent.setAction("com.cyviren.compass.cloudimage.domain.ACTION_GETOFFLINEVIDEO");
        intent.addCategory("CloudImageService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
        return resultReceiver.asLiveData();
    }

    /**
     * onHandle reads mergeType with a default of -1, and the token under the key
     * "__java.lang.String__mBduss".
     */
    public void mergeCloudImage(int mergeType, @NotNull String bduss) {
        Intent intent = new Intent();
        intent.setComponent(new android.content.ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        intent.setAction("com.cyviren.compass.cloudimage.domain.ACTION_MERGECLOUDIMAGE");
        intent.addCategory("CloudImageService");
        intent.putExtra("__int__mergeType", mergeType);
        intent.putExtra("__java.lang.String__mBduss", bduss);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
    }
}
