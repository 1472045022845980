/*
 * Exposes login and account operations as background jobs. Each public method builds one job with
 * the stored context and submits it at high priority to the task scheduler, and onHandle maps
 * incoming intent actions onto those methods. The declared LiveData return values are null; the
 * only result channel handed to a job is an Android ResultReceiver. Some methods take that
 * receiver as a parameter, while the rest read the shared resultReceiver field. onHandle must
 * assign the field before calling them, and each of those methods passes it to its job and then
 * resets it to null, so one staged receiver serves exactly one submission.
 */
package com.cyviren.compass.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.network.base.CommonParameters;
import com.jaldevel.drive.network.base.Response;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.Result;
import com.cyviren.compass.account.io.model.UserInfoBean;
import com.cyviren.compass.account.model.WebMasterInfo;
import com.cyviren.compass.login.job.DeleteLoginRecordJob;
import com.cyviren.compass.login.job.GeneratePsignJob;
import com.cyviren.compass.login.job.GetInviteNewbieCodeJob;
import com.cyviren.compass.login.job.GetLoginHistoryJob;
import com.cyviren.compass.login.job.GetLoginProtectJob;
import com.cyviren.compass.login.job.GetMd5ListJob;
import com.cyviren.compass.login.job.GetWebMasterInfoJob;
import com.cyviren.compass.login.job.LoginOffCheckJob;
import com.cyviren.compass.login.job.LoginOffConfirmJob;
import com.cyviren.compass.login.job.ModifyUnameJob;
import com.cyviren.compass.login.job.ReportBindEmailDialogShowJob;
import com.cyviren.compass.login.job.SetLoginProtectJob;
import com.cyviren.compass.login.job.AvatarUpdateJob;
import com.cyviren.compass.login.job.UpdateUkAndUserInfoJob;
import com.cyviren.compass.login.job.server.response.LoginHistoryResponse;
import com.cyviren.compass.login.job.server.response.UnRegisterCheckResponse;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AccountService implements IAccount, IHandlable<IAccount> {
    /**
     * Holds the receiver that onHandle stages for the next field-based call. It is null again
     * after one job is submitted, and it is also null when such a method is called directly
     * without staging.
     */
    @Nullable
    private ResultReceiver resultReceiver;

    /**
     * Every job built in this class goes through submitHigh on this scheduler.
     */
    @NotNull
    private final TaskSchedulerImpl taskScheduler;

    /**
     * Passed into every job this class constructs.
     */
    @NotNull
    private final Context context;

    public AccountService(
        @NotNull TaskSchedulerImpl taskScheduler,
        @NotNull Context context
    ) {
        this.taskScheduler = taskScheduler;
        this.context = context;
    }

    @Override
    public void logout() {
        taskScheduler.submitHigh(new GeneratePsignJob(context));
    }

    @NotNull
    @Override
    public LiveData<Result<UnRegisterCheckResponse>> checkUnregisterByAccount(
        @NotNull String token,
        @NotNull String pass,
        @NotNull CommonParameters commonParameters
    ) {
        taskScheduler.submitHigh(
            new LoginOffConfirmJob(context, token, pass, commonParameters, resultReceiver)
        );
        resultReceiver = null;
        return null;
    }

    @Override
    public void startLoginReceiver(@NotNull ResultReceiver resultReceiver) {
        taskScheduler.submitHigh(new GetMd5ListJob(context, resultReceiver));
    }

    @Override
    public void startLoginCallback(
        @Nullable ResultReceiver receiver,
        @Nullable String bduss,
        @Nullable String uid,
        @Nullable Uri uri
    ) {
        taskScheduler.submitHigh(new AvatarUpdateJob(context, receiver, bduss, uid, uri));
    }

    @NotNull
    @Override
    public LiveData<Result<UserInfoBean>> getUserInfo() {
        taskScheduler.submitHigh(new UpdateUkAndUserInfoJob(context, resultReceiver));
        resultReceiver = null;
        return null;
    }

    @NotNull
    @Override
    public LiveData<Result<UnRegisterCheckResponse>> checkUnregister(@NotNull CommonParameters commonParameters) {
        taskScheduler.submitHigh(new LoginOffCheckJob(context, commonParameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    @Override
    public void startLoginWithTokens(
        @Nullable ResultReceiver receiver,
        @Nullable String bduss,
        @Nullable String stoken,
        @Nullable String ptoken
    ) {
        taskScheduler.submitHigh(new ModifyUnameJob(context, receiver, bduss, stoken, ptoken));
    }

    @NotNull
    public LiveData<Result<Response>> deleteLoginRecord(
        int did,
        @NotNull CommonParameters commonParameters
    ) {
        taskScheduler.submitHigh(
            new DeleteLoginRecordJob(context, did, commonParameters, resultReceiver)
        );
        resultReceiver = null;
        return null;
    }

    @NotNull
    public LiveData<Result<String>> getInviteNewbieCode(
        @NotNull CommonParameters commonParameters,
        @NotNull String inviteNewbieActivityId
    ) {
        taskScheduler.submitHigh(
            new GetInviteNewbieCodeJob(context, commonParameters, inviteNewbieActivityId, resultReceiver)
        );
        resultReceiver = null;
        return null;
    }

    @NotNull
    public LiveData<Result<List<LoginHistoryResponse>>> getLoginHistory(@NotNull CommonParameters commonParameters) {
        taskScheduler.submitHigh(new GetLoginHistoryJob(context, commonParameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    /**
     * Takes its receiver as a parameter, so calling it neither needs nor disturbs a staged
     * receiver.
     */
    public void getLoginProtect(
        @Nullable ResultReceiver receiver,
        @Nullable String bduss,
        @Nullable String stoken
    ) {
        taskScheduler.submitHigh(
            new GetLoginProtectJob(context, receiver, bduss, stoken)
        );
    }

    @NotNull
    public LiveData<Result<WebMasterInfo>> getWebMasterInfo(@NotNull CommonParameters commonParameters) {
        taskScheduler.submitHigh(new GetWebMasterInfoJob(context, commonParameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    @NotNull
    public LiveData<Result<Response>> reportBindEmailDialogShow(@NotNull CommonParameters commonParameters) {
        taskScheduler.submitHigh(new ReportBindEmailDialogShowJob(context, commonParameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    public void setLoginProtect(
        @Nullable ResultReceiver receiver,
        @Nullable String bduss,
        @Nullable String stoken,
        @Nullable String action,
        @Nullable Integer status
    ) {
        taskScheduler.submitHigh(
            new SetLoginProtectJob(context, receiver, bduss, stoken, action, status)
        );
    }

    @Override
    public void onHandle(@NotNull Intent intent) {
        final String intentAction = intent.getAction();
        if (intentAction == null) {
            return;
        }
        switch (intentAction) {
            case "com.cyviren.compass.login.ACTION_GETMD5LIST":
                // When the extras bundle has no class loader, the service's own loader is
                // installed so Parcelable extras can be unparceled, and loadClass checks that
                // ResultReceiver resolves. Any Throwable is swallowed, including the
                // NullPointerException when the intent carries no extras. The extras are read
                // anyway and then come back null.
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }

                    classLoader.loadClass(android.os.ResultReceiver.class.getName());
                } catch (Throwable localThrowable) {
                }
                // The receiver goes in as an argument, so the shared field is untouched.
                startLoginReceiver(intent.getParcelableExtra("__android.os.ResultReceiver__receiver"));
                break;
            case "com.cyviren.compass.login.ACTION_AVATARUPDATE":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }

                    // Uri and ResultReceiver are both checked because the uri and receiver extras
                    // are both Parcelables.
                    classLoader.loadClass(android.net.Uri.class.getName());
                    classLoader.loadClass(android.os.ResultReceiver.class.getName());
                } catch (Throwable localThrowable) {
                }
                // Each of the four values is null if its extra is absent.
                startLoginCallback(intent.getParcelableExtra("__android.os.ResultReceiver__receiver"), intent.getStringExtra("__java.lang.String__bduss"), intent.getStringExtra("__java.lang.String__uid"), intent.getParcelableExtra("__android.net.Uri__uri"));
                break;
            case "com.cyviren.compass.login.ACTION_UPDATEUKANDUSERINFO":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }

                    classLoader.loadClass(android.os.ResultReceiver.class.getName());
                } catch (Throwable localThrowable) {
                }
                // Stages the receiver in the field; getUserInfo takes it on the next line and
                // clears it.
                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                getUserInfo();
                break;
            case "com.cyviren.compass.login.ACTION_LOGINOFFCHECK":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }

                    classLoader.loadClass(android.os.ResultReceiver.class.getName());
                    // CommonParameters is also checked because it arrives as a Parcelable extra.
                    classLoader.loadClass(com.jaldevel.drive.network.base.CommonParameters.class.getName());
                } catch (Throwable localThrowable) {
                }
                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // If the parameters extra is absent, null is passed despite the parameter being
                // declared not-null.
                checkUnregister(intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.cyviren.compass.login.ACTION_LOGINOFFCONFIRM":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }

                    classLoader.loadClass(android.os.ResultReceiver.class.getName());
                    classLoader.loadClass(com.jaldevel.drive.network.base.CommonParameters.class.getName());
                } catch (Throwable localThrowable) {
                }
                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // The token extra becomes token and the reason extra becomes pass, followed by the
                // common parameters.
                checkUnregisterByAccount(intent.getStringExtra("__java.lang.String__token"), intent.getStringExtra("__java.lang.String__reason"), intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.cyviren.compass.login.ACTION_REPORTBINDEMAILDIALOGSHOW":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }

                    classLoader.loadClass(android.os.ResultReceiver.class.getName());
                    classLoader.loadClass(com.jaldevel.drive.network.base.CommonParameters.class.getName());
                } catch (Throwable localThrowable) {
                }
                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // The staged receiver is consumed by this call and cleared before the next intent
                // is handled.
                reportBindEmailDialogShow(intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.cyviren.compass.login.ACTION_GENERATEPSIGN":
                // This action reads no extras and uses no receiver.
                logout();
                break;
            case "com.cyviren.compass.login.ACTION_MODIFYUNAME":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }

                    classLoader.loadClass(android.os.ResultReceiver.class.getName());
                } catch (Throwable localThrowable) {
                }
                // The uid and uname extras fill the stoken and ptoken parameters, in that order.
                startLoginWithTokens(intent.getParcelableExtra("__android.os.ResultReceiver__receiver"), intent.getStringExtra("__java.lang.String__bduss"), intent.getStringExtra("__java.lang.String__uid"), intent.getStringExtra("__java.lang.String__uname"));
                break;
            case "com.cyviren.compass.login.ACTION_DELETELOGINRECORD":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }

                    classLoader.loadClass(android.os.ResultReceiver.class.getName());
                    classLoader.loadClass(com.jaldevel.drive.network.base.CommonParameters.class.getName());
                } catch (Throwable localThrowable) {
                }
                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // getIntExtra yields -1 when the id extra is absent, and that value is still
                // submitted.
                deleteLoginRecord(intent.getIntExtra("__int__id", -1), intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.cyviren.compass.login.ACTION_GETLOGINHISTORY":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }

                    classLoader.loadClass(android.os.ResultReceiver.class.getName());
                    classLoader.loadClass(com.jaldevel.drive.network.base.CommonParameters.class.getName());
                } catch (Throwable localThrowable) {
                }
                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // Same pattern as the other parameter-only cases: the receiver is staged first,
                // then consumed by getLoginHistory.
                getLoginHistory(intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.cyviren.compass.login.ACTION_GETLOGINPROTECT":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }

                    classLoader.loadClass(android.os.ResultReceiver.class.getName());
                } catch (Throwable localThrowable) {
                }
                // The uid extra is passed as the stoken argument.
                getLoginProtect(intent.getParcelableExtra("__android.os.ResultReceiver__receiver"), intent.getStringExtra("__java.lang.String__bduss"), intent.getStringExtra("__java.lang.String__uid"));
                break;
            case "com.cyviren.compass.login.ACTION_GETINVITENEWBIECODE":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }

                    classLoader.loadClass(android.os.ResultReceiver.class.getName());
                    classLoader.loadClass(com.jaldevel.drive.network.base.CommonParameters.class.getName());
                } catch (Throwable localThrowable) {
                }
                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // The activityId extra becomes inviteNewbieActivityId, which is null if that extra
                // is missing.
                getInviteNewbieCode(intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"), intent.getStringExtra("__java.lang.String__activityId"));
                break;
            case "com.cyviren.compass.login.ACTION_GETWEBMASTERINFO":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }

                    classLoader.loadClass(android.os.ResultReceiver.class.getName());
                    classLoader.loadClass(com.jaldevel.drive.network.base.CommonParameters.class.getName());
                } catch (Throwable localThrowable) {
                }
                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // The staged receiver and common parameters reach the GetWebMasterInfoJob through
                // getWebMasterInfo.
                getWebMasterInfo(intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.cyviren.compass.login.ACTION_SETLOGINPROTECT":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }

                    classLoader.loadClass(android.os.ResultReceiver.class.getName());
                } catch (Throwable localThrowable) {
                }
                // The op extra becomes action and the type extra becomes status. A missing type
                // gives -1, autoboxed to a non-null Integer.
                setLoginProtect(intent.getParcelableExtra("__android.os.ResultReceiver__receiver"), intent.getStringExtra("__java.lang.String__bduss"), intent.getStringExtra("__java.lang.String__uid"), intent.getStringExtra("__java.lang.String__op"), intent.getIntExtra("__java.lang.Integer__type", -1));
                break;
            // Unrecognized actions are ignored without error or any job being submitted.
            default:
                break;
        }
    }
}
