/*
 * Service-side counterpart of the safe-box client. onHandle switches on the incoming action,
 * prepares the extras' class loader, reads the extras under the same keys the client writes, and
 * calls the matching ISafeBox method. That method wraps the arguments in a job and passes it to
 * scheduler.submitHigh. For the four result-returning operations, the reply receiver travels
 * through the pendingReceiver field: onHandle stores it, and the operation method hands it to its
 * job and clears it. Those methods therefore depend on onHandle setting the field right before the
 * call. Load requests pass their receiver as a plain argument instead, and replies reach callers
 * only through the receivers held by the jobs.
 */
package com.cyviren.compass.safebox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.network.base.CommonParameters;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.Result;
import com.cyviren.compass.safebox.domain.SafeBoxCreateLocalResponse;
import com.cyviren.compass.safebox.domain.SafeBoxModifyPwdLocalResponse;
import com.cyviren.compass.safebox.domain.SafeBoxTokenLocalResponse;
import com.cyviren.compass.safebox.job.CreateSafeBoxPwdJob;
import com.cyviren.compass.safebox.job.DestroySafeJob;
import com.cyviren.compass.safebox.job.GetSafeBoxTokenJob;
import com.cyviren.compass.safebox.job.LoadSafeFilesJob;
import com.cyviren.compass.safebox.job.ModifySafeBoxPwdJob;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SafeBoxService implements ISafeBox, IHandlable<ISafeBox> {
    @NotNull
    private final Context context;
    @NotNull
    private final TaskSchedulerImpl scheduler;
    /**
     * Set by onHandle just before an operation call and reset to null by that call, so a direct
     * call that skips onHandle gives its job a null receiver.
     */
    @Nullable
    private ResultReceiver pendingReceiver;

    public SafeBoxService(@NotNull TaskSchedulerImpl scheduler, @NotNull Context context) {
        this.scheduler = scheduler;
        this.context = context;
    }

    @Override
    public void sendRequestWithReceiver(@NotNull CommonParameters commonParameters, int pageNum, int size, @NotNull Bundle extras, @NotNull ResultReceiver resultReceiver) {
        // The caller's receiver goes straight into the job, and pendingReceiver is left untouched.
        scheduler.submitHigh(new LoadSafeFilesJob(context, commonParameters, pageNum, size, extras, resultReceiver));
    }

    @Override
    @NotNull
    public LiveData<Result<SafeBoxCreateLocalResponse>> createSafeBox(@NotNull String password, @NotNull CommonParameters commonParameters) {
        scheduler.submitHigh(new CreateSafeBoxPwdJob(context, password, commonParameters, pendingReceiver));
        // Clearing the field right after submission hands each stored receiver to exactly one job.
        pendingReceiver = null;
        // This returns null, and results go back only through the receiver now held by the job.
        return null;
    }

    @Override
    @NotNull
    public LiveData<Result<SafeBoxTokenLocalResponse>> requestToken(@NotNull String password, @NotNull CommonParameters commonParameters) {
        scheduler.submitHigh(new GetSafeBoxTokenJob(context, password, commonParameters, pendingReceiver));
        pendingReceiver = null;
        return null;
    }

    @Override
    @NotNull
    public LiveData<Result<SafeBoxCreateLocalResponse>> queryCreateResult(@NotNull CommonParameters commonParameters) {
        // This method submits a DestroySafeJob, which is what onHandle routes the destroy action
        // to.
        scheduler.submitHigh(new DestroySafeJob(context, commonParameters, pendingReceiver));
        pendingReceiver = null;
        return null;
    }

    @Override
    @NotNull
    public LiveData<Result<SafeBoxModifyPwdLocalResponse>> modifyPassword(@NotNull String newPassword, @NotNull CommonParameters commonParameters) {
        scheduler.submitHigh(new ModifySafeBoxPwdJob(context, newPassword, commonParameters, pendingReceiver));
        pendingReceiver = null;
        return null;
    }

    // Each branch first makes sure the extras' class loader can unparcel the passed types.
    @Override
    public void onHandle(@NotNull Intent intent) {
        // An intent with no action is ignored.
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case "com.cyviren.compass.safebox.ACTION_MODIFYSAFEBOXPWD":
                try {
                    // getExtras() returns null when the intent has no extras; the exception that
                    // follows lands in the catch, and the getters below then return null or the
                    // default.
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        // If the Bundle has no loader yet, the service's own class loader is
                        // installed so the parcelable extras can be rebuilt from the parcel.
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    // The classes are loaded through that loader before any extra is read; a
                    // failure here is swallowed and the branch still goes on to read the extras.
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignored) {
                }
                // This must run before modifyPassword, which reads the field and then clears it.
                pendingReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                modifyPassword(intent.getStringExtra("__java.lang.String__newPwd"), intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                return;
            case "com.cyviren.compass.safebox.ACTION_GETSAFEBOXTOKEN":
                try {
                    ClassLoader classLoader2 = intent.getExtras().getClassLoader();
                    if (classLoader2 == null) {
                        classLoader2 = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader2);
                    }
                    classLoader2.loadClass(ResultReceiver.class.getName());
                    classLoader2.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignored) {
                }
                pendingReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // The token request reads the password under pwd, the same key that creation uses.
                requestToken(intent.getStringExtra("__java.lang.String__pwd"), intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                return;
            case "com.cyviren.compass.safebox.ACTION_DESTROYSAFEBOX":
                try {
                    ClassLoader classLoader3 = intent.getExtras().getClassLoader();
                    if (classLoader3 == null) {
                        classLoader3 = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader3);
                    }
                    classLoader3.loadClass(ResultReceiver.class.getName());
                    classLoader3.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignored) {
                }
                pendingReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // The destroy action is passed to queryCreateResult, which submits the destroy
                // job.
                queryCreateResult(intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                return;
            case "com.cyviren.compass.safebox.ACTION_CREATESAFEBOXPWD":
                try {
                    ClassLoader classLoader4 = intent.getExtras().getClassLoader();
                    if (classLoader4 == null) {
                        classLoader4 = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader4);
                    }
                    classLoader4.loadClass(ResultReceiver.class.getName());
                    classLoader4.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignored) {
                }
                pendingReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                createSafeBox(intent.getStringExtra("__java.lang.String__pwd"), intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                return;
            case "com.cyviren.compass.safebox.ACTION_LOADSAFEFILES":
                try {
                    ClassLoader classLoader5 = intent.getExtras().getClassLoader();
                    if (classLoader5 == null) {
                        classLoader5 = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader5);
                    }
                    // The load branch also preloads Bundle, since its extras include a nested
                    // Bundle.
                    classLoader5.loadClass(Bundle.class.getName());
                    classLoader5.loadClass(CommonParameters.class.getName());
                    classLoader5.loadClass(ResultReceiver.class.getName());
                } catch (Throwable ignored) {
                }
                // A missing start or count extra becomes -1. This branch reads the receiver under
                // the double-underscore key written by sendRequestWithReceiver, not the key the
                // other branches use.
                sendRequestWithReceiver(intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"), intent.getIntExtra("__int__start", -1), intent.getIntExtra("__int__count", -1), intent.getParcelableExtra("__android.os.Bundle__bundle"), intent.getParcelableExtra("__android.os.ResultReceiver__resultReceiver"));
                return;
            // An unknown action is dropped, and no receiver gets a reply.
            default:
                return;
        }
    }
}
