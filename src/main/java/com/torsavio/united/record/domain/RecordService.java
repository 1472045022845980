/*
 * Turns intents into record jobs. onHandle picks a branch by the intent's action, makes sure the
 * extras can be unparceled, and reads the arguments and a ResultReceiver from them. It then calls
 * the matching public method. Each of those methods wraps its arguments, the Context and the
 * current receiver in a job, passes it to the scheduler's submitHigh, and then clears the
 * receiver. The receiver field is the only state shared between onHandle and those methods, so it
 * must be stored just before the call that consumes it.
 */
package com.torsavio.united.record.domain;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.network.base.CommonParameters;
import com.jaldevel.drive.network.base.Response;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.Result;
import com.torsavio.united.record.domain.job.DeleteRecordJob;
import com.torsavio.united.record.domain.job.RecordDiffJob;
import com.torsavio.united.record.domain.job.RecordListJob;
import com.torsavio.united.record.domain.job.RecordPlayVideoJob;
import com.torsavio.united.record.domain.job.ReportRecordJob;
import com.torsavio.united.record.model.RecentRecordDelete;
import com.torsavio.united.record.model.RecentRecordDeleteWithFsIds;
import com.torsavio.united.record.model.RecordReport;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RecordService implements IRecord, IHandlable<IRecord> {
    /**
     * Every job built in this class is submitted through this scheduler's submitHigh.
     */
    private final TaskSchedulerImpl scheduler;
    private final Context context;
    /**
     * onHandle sets this from the intent, and the next submit consumes it. After any submit it is
     * null, so a direct call that onHandle did not prepare gives its job a null receiver.
     */
    private ResultReceiver resultReceiver;

    public RecordService(@NotNull TaskSchedulerImpl scheduler, @NotNull Context context) {
        this.scheduler = scheduler;
        this.context = context;
    }

    @NotNull
    @Override
    public LiveData<Result<Boolean>> deleteRecord(
            @Nullable RecentRecordDelete delete,
            @Nullable RecentRecordDeleteWithFsIds deleteWithFsIds,
            @NotNull CommonParameters parameters
    ) {
        // The job captures the receiver before the field is reset, so swapping these two lines
        // would hand the job null. Either delete argument may be null, and both are passed on as
        // given.
        scheduler.submitHigh(new DeleteRecordJob(context, delete, deleteWithFsIds, parameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    @NotNull
    @Override
    public LiveData<Result<Boolean>> clearAllRecords(@NotNull CommonParameters parameters) {
        // Submits a RecordDiffJob with only the parameters. onHandle reaches this method through
        // the RECORDDIFF action.
        scheduler.submitHigh(new RecordDiffJob(context, parameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    @NotNull
    @Override
    public LiveData<Result<Boolean>> reportRecord(@NotNull RecordReport report, @NotNull CommonParameters parameters) {
        scheduler.submitHigh(new ReportRecordJob(context, report, parameters, resultReceiver));
        resultReceiver = null;
        return null;
    }


    @NotNull
    @Override
    public LiveData<Result<Response>> addRecord(
            @NotNull String playId,
            @NotNull String ukey,
            @NotNull String fsid,
            @NotNull String playTime,
            @NotNull String surl,
            @NotNull CommonParameters parameters
    ) {
        // All five strings go to the job as given. When onHandle finds an extra missing,
        // getStringExtra passes null here.
        scheduler.submitHigh(new RecordPlayVideoJob(context, playId, ukey, fsid, playTime, surl, parameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    @NotNull
    public LiveData<Result<Boolean>> listRecords(@NotNull CommonParameters parameters) {
        // Reached from onHandle through the RECORDLIST action, with only the parameters.
        scheduler.submitHigh(new RecordListJob(context, parameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    @Override
    public void onHandle(@NotNull Intent intent) {
        // A null action returns at once, and an action that matches no case falls out of the
        // switch, so neither one submits a job.
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case "com.torsavio.united.record.domain.ACTION_DELETERECORD": {
                // A sender must put extras under exactly these keys, with matching types, or the
                // reads below return null. The receiver key is the receiver class name run
                // straight into the argument name. The other keys wrap the class name and the
                // argument name in double underscores.
                final String resultReceiver = "android.os.ResultReceiverresultReceiver";
                final String deleteKey="__com.torsavio.united.record.model.RecentRecordDelete__delete";
                final String deleteWithFsIdsKey="__com.torsavio.united.record.model.RecentRecordDeleteWithFsIds__deleteWithFsIds";
                final String parametersKey="__com.jaldevel.drive.network.base.CommonParameters__commonParameters";

                try {
                    // getParcelableExtra needs a class loader that can see the app's Parcelable
                    // types, so when the extras carry none, this class's loader is set on the
                    // intent before any read. If the intent has no extras, getExtras returns null
                    // and this line throws. The catch swallows that, and the reads below then
                    // return null.
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    // Loading each class up front checks that the loader can resolve every type
                    // read below. A failure is ignored here, so a type that cannot be found only
                    // shows up when its extra is read.
                    classLoader.loadClass(RecentRecordDelete.class.getName());
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                    classLoader.loadClass(RecentRecordDeleteWithFsIds.class.getName());
                } catch (Throwable e) {
                    // 预加载失败时忽略，继续读取参数
                }

                // The receiver must be stored before deleteRecord runs, because deleteRecord reads
                // the field into the job and then clears it.
                this.resultReceiver = intent.getParcelableExtra(resultReceiver);
                deleteRecord(
                        intent.<RecentRecordDelete>getParcelableExtra(deleteKey),
                        intent.<RecentRecordDeleteWithFsIds>getParcelableExtra(deleteWithFsIdsKey),
                        intent.<CommonParameters>getParcelableExtra(parametersKey)
                );

            }
            break;
            // Same pattern with only the parameters, so only ResultReceiver and CommonParameters
            // need preloading.
            case "com.torsavio.united.record.domain.ACTION_RECORDDIFF": {
                final String resultReceiver = "android.os.ResultReceiverresultReceiver";
                final String parametersKey="__com.jaldevel.drive.network.base.CommonParameters__commonParameters";

                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable e) {
                    // 预加载失败时忽略，继续读取参数
                }

                this.resultReceiver = intent.getParcelableExtra(resultReceiver);
                clearAllRecords(
                        intent.<CommonParameters>getParcelableExtra(parametersKey)
                );

            }
            break;
            case "com.torsavio.united.record.domain.ACTION_RECORDPLAYVIDEO": {
                final String resultReceiver = "android.os.ResultReceiverresultReceiver";
                final String playIdKey="__java.lang.String__playId";
                final String ukeyKey="__java.lang.String__ukey";
                final String fsidKey="__java.lang.String__fsid";
                final String playTimeKey="__java.lang.String__playTime";
                final String surlKey="__java.lang.String__surl";
                final String parametersKey = "__com.jaldevel.drive.network.base.CommonParameters__commonParameters";

                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    // The five arguments are Strings, which the boot class loader resolves, so
                    // only ResultReceiver and CommonParameters are preloaded.
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable e) {
                    // 预加载失败时忽略，继续读取参数
                }

                this.resultReceiver = intent.getParcelableExtra(resultReceiver);
                addRecord(
                        intent.getStringExtra(playIdKey),
                        intent.getStringExtra(ukeyKey),
                        intent.getStringExtra(fsidKey),
                        intent.getStringExtra(playTimeKey),
                        intent.getStringExtra(surlKey),
                        intent.getParcelableExtra(parametersKey)
                );

            }
            break;
            case "com.torsavio.united.record.domain.ACTION_RECORDLIST": {
                final String resultReceiver = "android.os.ResultReceiverresultReceiver";
                final String parametersKey="__com.jaldevel.drive.network.base.CommonParameters__commonParameters";

                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable e) {
                    // 预加载失败时忽略，继续读取参数
                }

                this.resultReceiver = intent.getParcelableExtra(resultReceiver);
                listRecords(
                        intent.<CommonParameters>getParcelableExtra(parametersKey)
                );

            }
            break;
            case "com.torsavio.united.record.domain.ACTION_REPORTRECORD": {
                final String resultReceiver = "android.os.ResultReceiverresultReceiver";
                final String reportKey="__com.torsavio.united.record.model.RecordReport__report";
                final String parametersKey="__com.jaldevel.drive.network.base.CommonParameters__commonParameters";

                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    // RecordReport is preloaded alongside the shared types because the report is
                    // read as a Parcelable.
                    classLoader.loadClass(RecordReport.class.getName());
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable e) {
                    // 预加载失败时忽略，继续读取参数
                }

                this.resultReceiver = intent.getParcelableExtra(resultReceiver);
                reportRecord(
                        intent.<RecordReport>getParcelableExtra(reportKey),
                        intent.<CommonParameters>getParcelableExtra(parametersKey)
                );

            }
            break;
        }
    }
}
