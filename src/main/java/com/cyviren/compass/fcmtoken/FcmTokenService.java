/*
 * Service side of token reporting. onHandle matches the report action, prepares the class loader
 * for the extras, keeps the caller's receiver in a field and calls reportToken. reportToken
 * submits a high-priority job carrying the token and that receiver, then clears the field. The job
 * answers the caller through the receiver.
 */
package com.cyviren.compass.fcmtoken;

import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.network.base.Response;
import com.cyviren.compass.fcmtoken.job.FcmTokenReportJob;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.Result;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FcmTokenService implements IFcmToken, IHandlable<IFcmToken> {

    @NotNull
    private final TaskSchedulerImpl scheduler;
    @NotNull
    private final android.content.Context context;
    /**
     * Holds the current request's receiver between onHandle and reportToken. It is null outside
     * that window.
     */
    @Nullable
    private ResultReceiver resultReceiver;

    public FcmTokenService(@NotNull TaskSchedulerImpl scheduler, @NotNull android.content.Context context) {
        this.scheduler = scheduler;
        this.context = context;
    }

    @Override
    @NotNull
    public LiveData<Result<Response>> reportToken(@NotNull String token) {
        scheduler.submitHigh(new FcmTokenReportJob(context, token, resultReceiver));
        resultReceiver = null;
        return null;
    }

    @Override
    public void onHandle(@NotNull android.content.Intent intent) {
        String action = intent.getAction();
        // Intents with no action are ignored, and so is any action other than the report action.
        if (action == null) {
            return;
        }
        switch (action) {
            case "com.cyviren.compass.fcmtoken.ACTION_FCMTOKENREPORT":
                try {
                    // Absent extras throw inside the try, and the exception is swallowed. The
                    // reads below still run and get null values.
                    java.lang.ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                } catch (Throwable ignored) {
                }
                // Set before reportToken, which reads the receiver from the field rather than
                // taking it as an argument.
                resultReceiver = (ResultReceiver)intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                reportToken(intent.getStringExtra("__java.lang.String__token"));
                break;
        }
    }
}
