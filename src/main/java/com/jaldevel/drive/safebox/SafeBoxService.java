/*
 * Dispatches safe-box intents to jobs run on a task scheduler. onHandle matches the action and
 * prepares the extras' class loader. For four of the five actions it stores the caller's
 * ResultReceiver in a field and then calls the matching interface method, which builds a job with
 * that receiver and clears the field. The load-files action instead reads its receiver from an
 * extra of its own and passes it through sendRequest as an argument, so it never touches the
 * field.
 */
package com.jaldevel.drive.safebox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.common.scheduler.TaskScheduler;
import com.jaldevel.drive.network.base.CommonParameters;
import com.jaldevel.drive.safebox.domain.SafeBoxCreateLocalResponse;
import com.jaldevel.drive.safebox.domain.SafeBoxModifyPwdLocalResponse;
import com.jaldevel.drive.safebox.domain.SafeBoxTokenLocalResponse;
import com.jaldevel.drive.safebox.job.CreateSafeBoxPwdJob;
import com.jaldevel.drive.safebox.job.DestroySafeBoxJob;
import com.jaldevel.drive.safebox.job.GetSafeBoxTokenJob;
import com.jaldevel.drive.safebox.job.LoadSafeFilesJob;
import com.jaldevel.drive.safebox.job.ModifySafeBoxPwdJob;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.Result;

public final class SafeBoxService implements ISafeBox, IHandlable<ISafeBox> {

    private final TaskScheduler mScheduler;
    private final Context mContext;
    /**
     * Receiver for the next job only; set by onHandle right before a call and reset to null by the
     * method that uses it.
     */
    private ResultReceiver mResultReceiver;

    public SafeBoxService(TaskScheduler scheduler, Context context) {
        mScheduler = scheduler;
        mContext = context;
    }

    /**
     * Unlike the other methods, takes its receiver as an argument and leaves the field alone, so
     * it acts the same whether called directly or from onHandle; i and i2 are filled from the
     * start and count extras.
     */
    @Override
    public void sendRequest(CommonParameters commonParameters, int i, int i2, Bundle params,
                            ResultReceiver resultReceiver) {
        mScheduler.submitTask(new LoadSafeFilesJob(mContext, commonParameters, i, i2, params, resultReceiver));
    }
    @Override
    public LiveData<Result<SafeBoxCreateLocalResponse>> createSafeBox(String pwd, CommonParameters commonParameters) {
        // The password and the current receiver go into the job; the field is then reset so the
        // next call does not reuse this receiver.
        mScheduler.submitTask(new CreateSafeBoxPwdJob(mContext, pwd, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }
    @Override
    public LiveData<Result<SafeBoxCreateLocalResponse>> createSafeBoxByDefault(CommonParameters commonParameters) {
        // The destroy action in onHandle reaches this method, which submits DestroySafeBoxJob.
        mScheduler.submitTask(new DestroySafeBoxJob(mContext, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }
    @Override
    public LiveData<Result<SafeBoxTokenLocalResponse>> getSafeBoxToken(String pwd, CommonParameters commonParameters) {
        mScheduler.submitTask(new GetSafeBoxTokenJob(mContext, pwd, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }
    @Override
    public LiveData<Result<SafeBoxModifyPwdLocalResponse>> modifyPassword(String newPwd, CommonParameters commonParameters) {
        mScheduler.submitTask(new ModifySafeBoxPwdJob(mContext, newPwd, commonParameters, mResultReceiver));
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
            case "com.jaldevel.drive.safebox.ACTION_LOADSAFEFILES":
                try {
                    // getExtras() is null for an intent with no extras; the NullPointerException
                    // is swallowed below and the lookups after it return null or their defaults.
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        // Gives the extras the app's class loader so the Bundle can unparcel this
                        // app's CommonParameters class.
                        intent.setExtrasClassLoader(classLoader);
                    }
                    // These loads sit inside the try, so a failure only skips the preload; the
                    // extras are still read below.
                    classLoader.loadClass(Bundle.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                    classLoader.loadClass(ResultReceiver.class.getName());
                } catch (Throwable ignored) {}
                // start and count become -1 when absent; the receiver key here differs from the
                // one the other actions read into the field.
                sendRequest(intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"), intent.getIntExtra("__int__start", -1), intent.getIntExtra("__int__count", -1), intent.getParcelableExtra("__android.os.Bundle__bundle"), intent.getParcelableExtra("__android.os.ResultReceiver__resultReceiver"));
                break;
            case "com.jaldevel.drive.safebox.ACTION_MODIFYSAFEBOXPWD":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignored) {}
                // Must be stored before modifyPassword, which reads the field when building the
                // job.
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                modifyPassword(intent.getStringExtra("__java.lang.String__newPwd"), intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.jaldevel.drive.safebox.ACTION_CREATESAFEBOXPWD":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignored) {}
                // Stored before createSafeBox so the job built there receives it.
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                createSafeBox(intent.getStringExtra("__java.lang.String__pwd"), intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.jaldevel.drive.safebox.ACTION_DESTROYSAFEBOX":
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
                // Receiver was stored just above; createSafeBoxByDefault consumes and clears it.
                createSafeBoxByDefault(intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.jaldevel.drive.safebox.ACTION_GETSAFEBOXTOKEN":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignored) {}
                // Stored before getSafeBoxToken, which hands it to the token job and then clears
                // it.
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                getSafeBoxToken(intent.getStringExtra("__java.lang.String__pwd"), intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
        }
    }

}
