/*
 * Turns intents into radar jobs on a task scheduler. onHandle matches the action, prepares the
 * extras' class loader, stores the caller's ResultReceiver in a field and then calls one of the
 * two interface methods. Each method wraps its arguments and that receiver into a job, hands it to
 * the scheduler and clears the field, so the field must be set just before the call.
 */
package com.jaldevel.drive.radar;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.common.scheduler.TaskScheduler;
import com.jaldevel.drive.network.base.CommonParameters;
import com.jaldevel.drive.network.base.Response;
import com.jaldevel.drive.radar.domain.RadarCardResponse;
import com.jaldevel.drive.radar.job.RadarSearchJob;
import com.jaldevel.drive.radar.job.ReportCardOpenJob;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.Result;

import java.util.List;

public final class RadarService implements IRadar, IHandlable<IRadar> {

    private final TaskScheduler mScheduler;
    private final Context mContext;
    /**
     * Receiver for the next job only; it is null whenever a method runs without onHandle having
     * set it just before, since every method clears it after use.
     */
    private ResultReceiver mResultReceiver;

    public RadarService(TaskScheduler scheduler, Context context) {
        mScheduler = scheduler;
        mContext = context;
    }

    @Override
    public LiveData<Result<List<RadarCardResponse>>> searchRadarCards(CommonParameters commonParameters) {
        // The job gets the field's current reference; clearing the field on the next line resets
        // only the field, so a later direct call starts with no receiver.
        mScheduler.submitTask(new RadarSearchJob(mContext, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }
    @Override
    public LiveData<Result<Response>> reportCardOpen(CommonParameters commonParameters, long shareId, long uk) {
        // Queued with addTask, whereas the search goes through submitTask.
        mScheduler.addTask(new ReportCardOpenJob(mContext, commonParameters, shareId, uk, mResultReceiver));
        mResultReceiver = null;
        return null;
    }
    @Override
    public void onHandle(Intent intent) {
        String action = intent.getAction();
        // Intents without an action are ignored.
        if (action == null) {
            return;
        }
        switch (action) {
            case "com.jaldevel.drive.radar.ACTION_RADARSEARCH":
                try {
                    // getExtras() is null for an intent with no extras; the NullPointerException
                    // is swallowed by the catch below, and the extra lookups after it then yield
                    // null or their defaults.
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        // Gives the extras the app's class loader so the Bundle can unparcel
                        // CommonParameters, a class of this app, when it reads it below.
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignored) {}
                // Must be stored before searchRadarCards, which reads the field when building the
                // job.
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                searchRadarCards(intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.jaldevel.drive.radar.ACTION_REPORTCARDOPEN":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignored) {}
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // A missing shareId or uk extra comes through as -1.
                reportCardOpen(intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"), intent.getLongExtra("__long__shareId", -1), intent.getLongExtra("__long__uk", -1));
                break;
        }
    }

}
