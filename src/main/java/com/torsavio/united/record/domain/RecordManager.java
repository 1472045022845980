package com.torsavio.united.record.domain;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.network.base.CommonParameters;
import com.jaldevel.drive.network.base.Response;
import com.torsavio.kotlin.service.LiveResultReceiver;
import com.torsavio.kotlin.service.Result;
import com.torsavio.kotlin.service.extension.ContextKt;
import com.torsavio.united.record.model.RecentRecordDelete;
import com.torsavio.united.record.model.RecentRecordDeleteWithFsIds;
import com.torsavio.united.record.model.RecordReport;

import scheduler.jobs.AccountServiceUtils.DefaultJobExecutor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The client of IRecord: each call is an intent to the service, whose RecordService reads the
 * same action and extra keys and replies through the receiver.
 */
public final class RecordManager implements IRecord {
    @NotNull
    private final Context context;

    public RecordManager(@NotNull Context context) {
        this.context = context;
    }

    private Intent newIntent(String action, LiveResultReceiver<?> receiver, CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        intent.putExtra("android.os.ResultReceiverresultReceiver", receiver);
        intent.setAction("com.torsavio.united.record.domain." + action);
        intent.addCategory("RecordService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        return intent;
    }

    private void send(Intent intent) {
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.get());
    }

    private static LiveResultReceiver<Boolean> booleanReceiver() {
        return new LiveResultReceiver<Boolean>() {
            @Override
            protected Boolean getData(Bundle bundle) {
                return bundle.getBoolean("com.torsavio.RESULT");
            }
        };
    }

    @Override
    @NotNull
    public LiveData<Result<Response>> addRecord(@NotNull String videoId, @NotNull String uk, @NotNull String shareId,
                                                @NotNull String sign, @NotNull String timestamp,
                                                @NotNull CommonParameters commonParameters) {
        LiveResultReceiver<Response> receiver = new LiveResultReceiver<Response>() {
            @Override
            protected Response getData(Bundle bundle) {
                bundle.setClassLoader(Response.class.getClassLoader());
                return (Response) bundle.getParcelable("com.torsavio.RESULT");
            }
        };
        Intent intent = newIntent("ACTION_RECORDPLAYVIDEO", receiver, commonParameters);
        intent.putExtra("__java.lang.String__playId", videoId);
        intent.putExtra("__java.lang.String__ukey", uk);
        intent.putExtra("__java.lang.String__fsid", shareId);
        intent.putExtra("__java.lang.String__playTime", sign);
        intent.putExtra("__java.lang.String__surl", timestamp);
        send(intent);
        return receiver.asLiveData();
    }

    @Override
    @NotNull
    public LiveData<Result<Boolean>> deleteRecord(@Nullable RecentRecordDelete recentRecordDelete,
                                                  @Nullable RecentRecordDeleteWithFsIds recentRecordDeleteWithFsIds,
                                                  @NotNull CommonParameters commonParameters) {
        LiveResultReceiver<Boolean> receiver = booleanReceiver();
        Intent intent = newIntent("ACTION_DELETERECORD", receiver, commonParameters);
        intent.putExtra("__com.torsavio.united.record.model.RecentRecordDelete__delete", recentRecordDelete);
        intent.putExtra("__com.torsavio.united.record.model.RecentRecordDeleteWithFsIds__deleteWithFsIds", recentRecordDeleteWithFsIds);
        send(intent);
        return receiver.asLiveData();
    }

    @Override
    @NotNull
    public LiveData<Result<Boolean>> clearAllRecords(@NotNull CommonParameters commonParameters) {
        LiveResultReceiver<Boolean> receiver = booleanReceiver();
        send(newIntent("ACTION_RECORDDIFF", receiver, commonParameters));
        return receiver.asLiveData();
    }

    @Override
    @NotNull
    public LiveData<Result<Boolean>> reportRecord(@NotNull RecordReport model, @NotNull CommonParameters commonParameters) {
        LiveResultReceiver<Boolean> receiver = booleanReceiver();
        Intent intent = newIntent("ACTION_REPORTRECORD", receiver, commonParameters);
        intent.putExtra("__com.torsavio.united.record.model.RecordReport__report", model);
        send(intent);
        return receiver.asLiveData();
    }
}
