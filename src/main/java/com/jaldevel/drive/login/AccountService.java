/*
 * Turns incoming intents into scheduled background jobs. onHandle reads the action and its extras,
 * then calls one of the public methods. Each of those methods wraps its arguments and the stored
 * Context into a job and hands it to the TaskScheduler. The methods that return LiveData always
 * return null and take their ResultReceiver from the shared mResultReceiver field. onHandle fills
 * that field just before the call, and the method clears it right after scheduling. The other
 * methods take the receiver as a parameter and leave the field alone.
 */
package com.jaldevel.drive.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.account.io.model.UserInfoBean;
import com.jaldevel.drive.common.scheduler.TaskScheduler;
import com.jaldevel.drive.login.job.CheckLoginOffJob;
import com.jaldevel.drive.login.job.ConfirmLoginOffJob;
import com.jaldevel.drive.login.job.DeleteLoginRecordJob;
import com.jaldevel.drive.login.job.GeneratePSignJob;
import com.jaldevel.drive.login.job.GetInviteNewbieCodeJob;
import com.jaldevel.drive.login.job.GetLoginHistoryJob;
import com.jaldevel.drive.login.job.GetLoginProtectJob;
import com.jaldevel.drive.login.job.GetMd5ListJob;
import com.jaldevel.drive.login.job.ModifyUnameJob;
import com.jaldevel.drive.login.job.ReportBindEmailDialogShowJob;
import com.jaldevel.drive.login.job.SetLoginProtectJob;
import com.jaldevel.drive.login.job.UpdateAvatarJob;
import com.jaldevel.drive.login.job.UpdateUkAndUserInfoJob;
import com.jaldevel.drive.login.job.server.response.LoginHistoryResponse;
import com.jaldevel.drive.login.job.server.response.UnRegisterCheckResponse;
import com.jaldevel.drive.network.base.CommonParameters;
import com.jaldevel.drive.network.base.Response;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.Result;

import java.util.List;

public final class AccountService
        implements IAccount, IHandlable<IAccount> {

    /**
     * Every job built by this class is handed to this scheduler; no method here runs a job itself
     * or waits for one.
     */
    private final TaskScheduler mScheduler;

    /**
     * Passed as the first argument to every job constructor in this class.
     */
    private final Context mContext;

    /**
     * One-shot handoff slot. onHandle stores a receiver here, and the next field-reading method
     * passes it to its job and resets it to null, so a later call does not reuse it. It starts
     * null, so a direct call that skips onHandle schedules its job with a null receiver.
     */
    private ResultReceiver mResultReceiver;

    /**
     * Both arguments are stored as given; neither is checked for null here.
     */
    public AccountService(TaskScheduler scheduler, Context context) {
        this.mScheduler = scheduler;
        mContext = context;
    }

    /**
     * Schedules a GetMd5ListJob with the given receiver; onHandle calls this for
     * ACTION_GETMD5LIST. The shared receiver field is neither read nor cleared.
     */
    @Override
    public void checkLoginState(ResultReceiver receiver) {
        mScheduler.schedule(new GetMd5ListJob(mContext, receiver));
    }

    /**
     * Schedules a GeneratePSignJob, which takes only the Context and no receiver; onHandle calls
     * this for ACTION_GENERATEPSIGN without reading any extras.
     */
    @Override
    public void logout() {
        mScheduler.schedule(new GeneratePSignJob(mContext));
    }

    /**
     * Schedules UpdateUkAndUserInfoJob with whatever mResultReceiver holds, then clears the field
     * and returns null rather than a LiveData, so the receiver handed to the job is the only
     * channel this method offers. Calling it without first setting the field passes null to the
     * job.
     */
    @Override
    public LiveData<Result<UserInfoBean>> getUserInfo() {
        mScheduler.schedule(new UpdateUkAndUserInfoJob(mContext, mResultReceiver));
        // Clearing comes after scheduling because the job constructor has already taken the
        // reference; clearing first would hand the job null.
        mResultReceiver = null;
        return null;
    }

    /**
     * The receiver arrives as a parameter, so the shared field is untouched; bduss and uid are
     * forwarded unchecked and are null when onHandle finds their extras missing.
     */
    public void getLoginProtect(ResultReceiver receiver, String bduss, String uid) {
        mScheduler.schedule(new GetLoginProtectJob(mContext, receiver, bduss, uid));
    }

    /**
     * type is a boxed Integer. From onHandle it is never null, because a missing extra becomes -1,
     * but a direct caller can still pass null through to the job.
     */
    public void setLoginProtect(ResultReceiver receiver, String bduss, String uid, String op, Integer type) {
        mScheduler.schedule(new SetLoginProtectJob(mContext, receiver, bduss, uid, op, type));
    }

    /**
     * Schedules UpdateAvatarJob; onHandle routes ACTION_AVATARUPDATE here, with uri read from the
     * __android.net.Uri__uri extra and forwarded as given.
     */
    @Override
    public void loginWithUri(ResultReceiver receiver, String bduss, String uid, Uri uri) {
        mScheduler.schedule(new UpdateAvatarJob(mContext, receiver, bduss, uid, uri));
    }

    /**
     * Schedules ModifyUnameJob carrying uname; onHandle routes ACTION_MODIFYUNAME here.
     */
    @Override
    public void loginWithCredential(ResultReceiver receiver, String bduss, String uid, String uname) {
        mScheduler.schedule(new ModifyUnameJob(mContext, receiver, bduss, uid, uname));
    }

    /**
     * Same pattern as getUserInfo: takes the pending receiver from the field, clears it and
     * returns null. commonParameters is forwarded as read from the intent and may be null.
     */
    public LiveData<Result<List<LoginHistoryResponse>>> getLoginHistory(CommonParameters commonParameters) {
        mScheduler.schedule(new GetLoginHistoryJob(mContext, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * sessionUuid comes from the __int__id extra, which onHandle defaults to -1, so an intent
     * without it schedules the job with -1 rather than failing.
     */
    public LiveData<Result<Response>> deleteLoginRecord(int sessionUuid, CommonParameters commonParameters) {
        mScheduler.schedule(new DeleteLoginRecordJob(mContext, sessionUuid, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Schedules CheckLoginOffJob for ACTION_LOGINOFFCHECK, consuming and clearing the pending
     * receiver.
     */
    @Override
    public LiveData<Result<UnRegisterCheckResponse>> queryUnRegisterCheck(CommonParameters commonParameters) {
        mScheduler.schedule(new CheckLoginOffJob(mContext, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Schedules ConfirmLoginOffJob with token and reason for ACTION_LOGINOFFCONFIRM; both strings
     * are null when their extras are absent.
     */
    @Override
    public LiveData<Result<UnRegisterCheckResponse>> checkUnRegister(String token, String reason, CommonParameters commonParameters) {
        mScheduler.schedule(new ConfirmLoginOffJob(mContext, token, reason, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Consumes and clears the pending receiver like the other LiveData-returning methods, and
     * returns null.
     */
    public LiveData<Result<Response>> reportBindEmailDialogShow(CommonParameters commonParameters) {
        mScheduler.schedule(new ReportBindEmailDialogShowJob(mContext, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * onHandle fills bindEmailActivityId from the __java.lang.String__activityId extra, so the key
     * and the parameter name differ.
     */
    public LiveData<Result<String>> getInviteNewbieCode(CommonParameters commonParameters, String bindEmailActivityId) {
        mScheduler.schedule(new GetInviteNewbieCodeJob(mContext, commonParameters, bindEmailActivityId, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Dispatches on the intent action. Each known action reads its extras by fixed keys, calls one
     * method and returns; an unknown action matches no case and does nothing. Methods taking a
     * receiver parameter read the __android.os.ResultReceiver__receiver key, while the field-based
     * methods first read android.os.ResultReceiverresultReceiver into mResultReceiver.
     */
    @Override
    public void onHandle(Intent intent) {
        String action = intent.getAction();
        // A switch on a null String throws NullPointerException, so a null action is dropped here
        // before the switch.
        if (action == null) {
            return;
        }
        // Each branch makes sure the parcelable classes resolve before the extras are read.
        switch (action) {
            case "com.jaldevel.drive.login.ACTION_GENERATEPSIGN":
                logout();
                return;
            case "com.jaldevel.drive.login.ACTION_GETMD5LIST":
                // If the intent has no extras, getExtras() returns null and the resulting
                // NullPointerException is swallowed by the catch. getParcelableExtra below then
                // returns null, so the job gets a null receiver instead of dispatch failing.
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    // Only a missing loader is replaced, with the one that loaded this class; a
                    // loader already set on the extras is kept.
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    // The returned Class is discarded; the call only checks that the name resolves
                    // through that loader. Any failure, including ClassNotFoundException, is
                    // ignored so the extra is still read.
                    classLoader.loadClass(ResultReceiver.class.getName());
                } catch (Throwable ignored) {
                }
                checkLoginState((ResultReceiver) intent.getParcelableExtra("__android.os.ResultReceiver__receiver"));
                return;
            case "com.jaldevel.drive.login.ACTION_UPDATEUKANDUSERINFO":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                } catch (Throwable ignored) {
                }
                // The field must be set before the call, because getUserInfo reads it when
                // building the job and then clears it.
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                getUserInfo();
                return;
            case "com.jaldevel.drive.login.ACTION_GETLOGINPROTECT":
                try {
                    ClassLoader classLoader2 = intent.getExtras().getClassLoader();
                    if (classLoader2 == null) {
                        classLoader2 = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader2);
                    }
                    classLoader2.loadClass(ResultReceiver.class.getName());
                } catch (Throwable ignored) {
                }
                getLoginProtect((ResultReceiver) intent.getParcelableExtra("__android.os.ResultReceiver__receiver"), intent.getStringExtra("__java.lang.String__bduss"), intent.getStringExtra("__java.lang.String__uid"));
                return;
            case "com.jaldevel.drive.login.ACTION_SETLOGINPROTECT":
                try {
                    ClassLoader classLoader3 = intent.getExtras().getClassLoader();
                    if (classLoader3 == null) {
                        classLoader3 = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader3);
                    }
                    classLoader3.loadClass(ResultReceiver.class.getName());
                } catch (Throwable ignored) {
                }
                // getIntExtra returns -1 when the type extra is missing, and the int is autoboxed
                // into the Integer parameter. An intent without it therefore schedules
                // SetLoginProtectJob with type -1.
                setLoginProtect((ResultReceiver) intent.getParcelableExtra("__android.os.ResultReceiver__receiver"), intent.getStringExtra("__java.lang.String__bduss"), intent.getStringExtra("__java.lang.String__uid"), intent.getStringExtra("__java.lang.String__op"), intent.getIntExtra("__java.lang.Integer__type", -1));
                return;
            case "com.jaldevel.drive.login.ACTION_MODIFYUNAME":
                try {
                    ClassLoader classLoader4 = intent.getExtras().getClassLoader();
                    if (classLoader4 == null) {
                        classLoader4 = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader4);
                    }
                    classLoader4.loadClass(ResultReceiver.class.getName());
                } catch (Throwable ignored) {
                }
                loginWithCredential((ResultReceiver) intent.getParcelableExtra("__android.os.ResultReceiver__receiver"), intent.getStringExtra("__java.lang.String__bduss"), intent.getStringExtra("__java.lang.String__uid"), intent.getStringExtra("__java.lang.String__uname"));
                return;
            case "com.jaldevel.drive.login.ACTION_AVATARUPDATE":
                try {
                    ClassLoader classLoader5 = intent.getExtras().getClassLoader();
                    if (classLoader5 == null) {
                        classLoader5 = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader5);
                    }
                    // Uri is loaded as well, since this branch reads a Uri extra in addition to
                    // the receiver.
                    classLoader5.loadClass(Uri.class.getName());
                    classLoader5.loadClass(ResultReceiver.class.getName());
                } catch (Throwable ignored) {
                }
                loginWithUri((ResultReceiver) intent.getParcelableExtra("__android.os.ResultReceiver__receiver"), intent.getStringExtra("__java.lang.String__bduss"), intent.getStringExtra("__java.lang.String__uid"), (Uri) intent.getParcelableExtra("__android.net.Uri__uri"));
                return;
            case "com.jaldevel.drive.login.ACTION_GETLOGINHISTORY":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    // CommonParameters is loaded alongside ResultReceiver because the
                    // commonParameters extra is a parcelable of that type.
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignored) {
                }
                // Set before getLoginHistory runs, since that method captures and clears the field
                // in one call.
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                getLoginHistory((CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                return;
            case "com.jaldevel.drive.login.ACTION_DELETELOGINRECORD":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // With no __int__id extra the id becomes -1, which deleteLoginRecord forwards
                // unchanged.
                deleteLoginRecord(intent.getIntExtra("__int__id", -1), (CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                return;
            case "com.jaldevel.drive.login.ACTION_LOGINOFFCHECK":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                queryUnRegisterCheck((CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                return;
            case "com.jaldevel.drive.login.ACTION_LOGINOFFCONFIRM":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // token and reason are plain string extras, so they need no class loading; only
                // the receiver and CommonParameters do.
                checkUnRegister(intent.getStringExtra("__java.lang.String__token"), intent.getStringExtra("__java.lang.String__reason"), (CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                return;
            case "com.jaldevel.drive.login.ACTION_REPORTBINDEMAILDIALOGSHOW":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                reportBindEmailDialogShow((CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                return;
            case "com.jaldevel.drive.login.ACTION_GETINVITENEWBIECODE":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // The activity id is read from the __java.lang.String__activityId key, not a key
                // built from the parameter name.
                getInviteNewbieCode((CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"), intent.getStringExtra("__java.lang.String__activityId"));
                return;
        }
    }
}
