/*
 * Service-side counterpart of RadarManager. onHandle picks the request by Intent action, restores
 * the ResultReceiver and arguments from the extras, and calls the matching IRadar method, which
 * queues a job carrying that receiver on the task scheduler. The receiver is passed through the
 * resultReceiver field, so onHandle must set it just before each call, and each call clears it
 * afterwards.
 */
package com.cyviren.compass.radar;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.network.base.CommonParameters;
import com.jaldevel.drive.network.base.Response;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.Result;
import com.cyviren.compass.radar.domain.RadarCardResponse;
import com.cyviren.compass.radar.job.RadarSearchJob;
import com.cyviren.compass.radar.job.ReportCardOpenJob;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RadarService implements IRadar, IHandlable<IRadar> {
    @NotNull
    private final TaskSchedulerImpl scheduler;
    @NotNull
    private final Context context;
    /**
     * Holds the receiver for one pending call only; a direct call made outside onHandle's dispatch
     * would hand null to its job.
     */
    @Nullable
    private ResultReceiver resultReceiver;

    public RadarService(@NotNull TaskSchedulerImpl scheduler, @NotNull Context context) {
        this.scheduler = scheduler;
        this.context = context;
    }

    @Override
    @NotNull
    public LiveData<Result<Response>> queryRadar(@NotNull CommonParameters commonParameters, long shareId, long uk) {
        // The report job goes through execute, while the search job below uses submit; either way
        // the return value is null and the client reads replies from the receiver it sent.
        scheduler.execute(new ReportCardOpenJob(context, commonParameters, shareId, uk, resultReceiver));
        // Cleared so a later call cannot reuse the previous request's receiver.
        resultReceiver = null;
        return null;
    }

    @Override
    @NotNull
    public LiveData<Result<List<RadarCardResponse>>> queryRadarCards(@NotNull CommonParameters commonParameters) {
        scheduler.submit(new RadarSearchJob(context, commonParameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    @Override
    public void onHandle(@NotNull Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case "com.cyviren.compass.radar.ACTION_RADARSEARCH":
                // 预先加载类，确保 extras 能反序列化出回调与参数
                try {
                    // If the Intent has no extras, getExtras() returns null and the resulting
                    // exception is swallowed by the catch; when the extras lack a class loader,
                    // this class's loader is installed so the parcelables resolve.
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable e) {
                    // 预加载失败时仍直接读取 extras
                }
                // Must be read before the call, which consumes and then clears the field.
                resultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                queryRadarCards((CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.cyviren.compass.radar.ACTION_REPORTCARDOPEN":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable e) {
                    // 预加载失败时仍直接读取 extras
                }
                resultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // Absent shareId or uk extras arrive as -1.
                queryRadar((CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"),
                        intent.getLongExtra("__long__shareId", -1L), intent.getLongExtra("__long__uk", -1L));
                break;
            default:
                break;
        }
    }
}
