/*
 * Shared plumbing for the sync services: it builds the service intent, starts it as a job or a
 * plain service, checks the network and reports failures to a ResultReceiver. Every failure report
 * uses result code 2, with a Bundle whose keys say what went wrong. ERROR_NETWORK marks a
 * connectivity failure, while ERROR with message, alert text and optional ERROR_INFO describe a
 * server error. A null receiver makes each send helper return without doing anything.
 */
package com.jaldevel.drive.base.service;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.jaldevel.drive.base.network.NetworkChecker;
import com.jaldevel.drive.kernel.BaseShellApplication;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.legacy.ServerBanInfo;
import com.jaldevel.drive.mediation.common.CommonMediator;
import com.jaldevel.drive.network.base.BaseResponse;

import java.io.IOException;

public class ServiceHelper {

    /** cached network checker */
    @SuppressLint("StaticFieldLeak")
    private static NetworkChecker networkMonitor;

    /**
     * Returns null when no sync service class is registered, so callers must check before starting
     * it. Null token, uid or receiver arguments are simply left out of the extras.
     */
    public static Intent buildIntent(Context context, String bduss, String uid, ResultReceiver receiver) {
        if (CommonMediator.getSyncService() == null) {
            return null;
        }

        Intent intent = new Intent(context, CommonMediator.getSyncService());

        if (bduss != null) {
            intent.putExtra("com.jaldevel.drive.extra.BDUSS", bduss);
        }

        if (uid != null) {
            intent.putExtra("com.jaldevel.drive.extra.UID", uid);
        }

        if (receiver != null) {
            intent.putExtra("com.jaldevel.drive.extra.RESULT_RECEIVER", receiver);
        }

        return intent;
    }

    @CheckResult
    @NonNull
    public static RemoteException buildRemoteException(int errorNo, @Nullable String message,
                                                   @Nullable BaseResponse result) {
        String errorMessage = null;
        if (result != null) {
            errorMessage = result.getErrorMsg();
        }
        // The errorNo argument becomes the exception's code, while the text always comes from the
        // response. Ban info is attached only when the mediator flags the response's own error
        // number: errorNo 5 with a flagged response error 31 gives code 5 plus ban info for 31.
        if (result != null && CommonMediator.queryFlag(result.getErrorNo())) {
            return new RemoteException(errorNo, message, errorMessage, new ServerBanInfo(
                    result.getErrorNo(), result.getErrorMsg()));
        } else {
            return new RemoteException(errorNo, message, errorMessage);
        }
    }

    /**
     * The network check runs before the token checks, so a missing network is reported to the
     * receiver even when the credentials are empty. Empty credentials on their own return false
     * and send nothing.
     */
    protected static boolean canProceed(Context context, ResultReceiver receiver, String bduss, String uid) {
        return context != null && isNetworkReady(context, receiver)
                && !TextUtils.isEmpty(bduss) && !TextUtils.isEmpty(uid);
    }

    public static void sendIOException(@Nullable IOException e, ResultReceiver receiver) {
        sendIOExceptionWithBundle(e, receiver, null, true);
    }

    /**
     * With networkError false the caller's bundle is sent unchanged, so hasNetworkError does not
     * count that failure as a network error.
     */
    public static void sendIOExceptionWithBundle(@Nullable IOException e, ResultReceiver receiver,
                                                   Bundle bundle, boolean networkError) {
        if (receiver == null) {
            return;
        }

        if (bundle == null) {
            bundle = new Bundle();
        }
        if (networkError) {
            bundle.putBoolean("com.jaldevel.drive.ERROR_NETWORK", true);
        }
        receiver.send(2, bundle);
    }

    /** {@link #sendIOException} and {@link #sendRemoteException} under the names jobs use. */
    public static void handleIOException(@Nullable IOException e, ResultReceiver receiver) {
        sendIOException(e, receiver);
    }

    public static void handleRemoteException(RemoteException exception, ResultReceiver receiver) {
        sendRemoteException(exception, receiver);
    }

    public static void sendRemoteException(RemoteException exception, ResultReceiver receiver) {
        sendRemoteExceptionWithBundle(exception, receiver, null);
    }

    /**
     * exception is dereferenced after the receiver check, so it must be non-null whenever receiver
     * is. Entries are written into the caller's bundle and overwrite any keys it already holds
     * under the same names.
     */
    public static void sendRemoteExceptionWithBundle(RemoteException exception, ResultReceiver receiver,
                                                        Bundle bundle) {
        if (receiver == null) {
            return;
        }

        if (bundle == null) {
            bundle = new Bundle();
        }

        if (exception.getInfo() != null) {
            bundle.putParcelable("com.jaldevel.drive.ERROR_INFO", exception.getInfo());
        }
        bundle.putInt("com.jaldevel.drive.ERROR", exception.getErrorCode());
        bundle.putString("com.jaldevel.drive.error_message", exception.getMessageText());
        bundle.putString("com.jaldevel.drive.server_alert_message", exception.getDetail());
        receiver.send(2, bundle);
    }

    /**
     * Reads straight from a response instead of an exception: the error message fills both the
     * message key and the alert-text key.
     */
    public static void sendResponseError(@NonNull BaseResponse response, ResultReceiver receiver, Bundle params) {
        if (receiver == null || response == null) {
            return;
        }

        if (params == null) {
            params = new Bundle();
        }

        if (CommonMediator.queryFlag(response.getErrorNo())) {
            params.putParcelable("com.jaldevel.drive.ERROR_INFO", new ServerBanInfo(response.getErrorNo(),
                    response.getErrorMsg()));
        }

        params.putInt("com.jaldevel.drive.ERROR", response.getErrorNo());
        params.putString("com.jaldevel.drive.error_message", response.getErrorMsg());
        params.putString("com.jaldevel.drive.server_alert_message", response.getErrorMsg());
        receiver.send(2, params);
    }

    /**
     * check whether there is available network.
     *
     * @param context  system context
     * @param receiver result receiver, told of a network error when there is no network
     * @return is network ready true, otherwise false.
     */
    public static boolean isNetworkReady(Context context, ResultReceiver receiver) {
        // The first call's context decides what the cached checker wraps; a null context falls
        // back to the shell application instance.
        if (networkMonitor == null) {
            if (context != null) {
                networkMonitor = new NetworkChecker(context.getApplicationContext());
            } else {
                networkMonitor = new NetworkChecker(BaseShellApplication.getInstance());
            }
        }

        if (networkMonitor.isNetworkAvailable()) {
            return true;
        } else {
            if (receiver != null) {
                Bundle data = new Bundle();
                data.putBoolean("com.jaldevel.drive.ERROR_NETWORK", true);
                receiver.send(2, data);
            }

            return false;
        }
    }

    /**
     * Only the key's presence counts, not its boolean value; resultData must not be null.
     */
    public static boolean hasNetworkError(Bundle resultData) {
        return resultData.containsKey("com.jaldevel.drive.ERROR_NETWORK");
    }

    public static boolean isNetworkError(Bundle resultData) {
        return hasNetworkError(resultData);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void scheduleJob(int id, Context context, Intent intent) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        try {

            // With no service class registered, nothing is scheduled and the receiver is not told.
            if (CommonMediator.getServiceClass() != null) {
                ComponentName serviceComponent = new ComponentName(context, CommonMediator.getServiceClass());
                Bundle extras = new Bundle();
                // The whole intent travels as a parcelable in the transient extras, which
                // JobScheduler keeps in memory only, so such a job cannot be persisted.
                extras.putParcelable("raw_intent", intent);
                JobInfo.Builder builder = new JobInfo.Builder(id, serviceComponent);
                JobInfo jobInfo = builder.setMinimumLatency(0).setTransientExtras(extras).build();
                jobScheduler.schedule(jobInfo);
            }

        } catch (IllegalArgumentException e) {
            // A rejected job is dropped and not retried; the result receiver is told of the failure.
            e.toString();
            sendStartFailure(intent);
        }
    }

    /**
     * Sends code 2 with an empty bundle, so the receiver sees a failure that is neither a network
     * error nor a server error code. A null intent, or one without a receiver, sends nothing.
     */
    private static void sendStartFailure(Intent intent) {
        ResultReceiver receiver = intent == null ? null
                : intent.getParcelableExtra("com.jaldevel.drive.extra.RESULT_RECEIVER");
        if (receiver != null) {
            receiver.send(2, new Bundle());
        }
    }

    @Deprecated
    public static void scheduleJobLegacy(int id, Context context, Intent intent) {
        startJobOrService(context, intent);
    }

    public static void startJobOrService(Context context, Intent intent) {
        // From API 26 on, starting a service from the background can throw, so jobs are used
        // there. Older versions start the service directly and report failures to the receiver.
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            // Each call asks for a fresh id, since JobScheduler replaces a pending job that has
            // the same id.
            scheduleJob(scheduler.jobs.AccountServiceUtils.DefaultJobExecutor.nextJobId(), context, intent);
        } else {
            try {
                context.startService(intent);
            } catch (Exception e) {
                sendStartFailure(intent);
            }
        }
    }
}
