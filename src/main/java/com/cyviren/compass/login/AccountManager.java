/*
 * Exposes the account operations of a separate service as local calls: arguments are packed into
 * Intent extras, and the service replies through a ResultReceiver. The methods come in three
 * shapes. Some are fire-and-forget with no reply route, some forward a ResultReceiver supplied by
 * the caller, and some build an anonymous LiveResultReceiver and hand back its LiveData. The
 * LiveData variants set the class loader of the expected type and then unpack a Parcelable from
 * the reply Bundle under com.torsavio.RESULT. The IAccount overrides at the end add no logic and
 * only forward their arguments, by position, to one of these methods.
 */
package com.cyviren.compass.login;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.network.base.CommonParameters;
import com.torsavio.kotlin.service.LiveResultReceiver;
import com.torsavio.kotlin.service.Result;
import com.torsavio.kotlin.service.extension.ContextKt;
import com.cyviren.compass.account.io.model.UserInfoBean;
import com.cyviren.compass.account.model.WebMasterInfo;
import com.cyviren.compass.login.job.server.response.UnRegisterCheckResponse;

import scheduler.jobs.AccountServiceUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each call sends an explicit Intent to the service component in package com.valnetec.drive, tagged
 * with an action and the AccountService category. It goes through ContextKt.startService along
 * with the JobService class name and the default job executor. Action strings and extra keys must
 * match what the service reads.
 */
public final class AccountManager implements IAccount {

    /**
     * The Context used to start the service for every call. It is held for the life of this
     * object.
     */
    @NotNull
    private final Context context;

    public AccountManager(@NotNull Context context){
        this.context = context;
    }

    /**
     * Sends ACTION_GENERATEPSIGN with no extras and no receiver, so the caller gets no result or
     * error back.
     */
    public void generatePSign() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        intent.setAction("com.cyviren.compass.login.ACTION_GENERATEPSIGN");
        intent.addCategory("AccountService");
        ContextKt.startService(context, intent, "com.valnetec.drive",
                "com.cyviren.compass.service.JobService", AccountServiceUtils.DefaultJobExecutor.getInstance());
    }

    @NotNull
    public LiveData<Result<com.cyviren.compass.account.model.WebMasterInfo>> getWebMasterInfo(
            @NotNull CommonParameters parameters
    ) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        // The receiver is created before the Intent is sent so that it can travel inside it. Its
        // LiveData is the route by which the service's reply reaches the caller.
        LiveResultReceiver<WebMasterInfo> resultReceiver = new LiveResultReceiver<WebMasterInfo>() {
            @Override
            protected WebMasterInfo getData(Bundle bundle) {
                // Setting the class loader lets the Bundle unmarshal WebMasterInfo. Without it,
                // unparcelling can fail to find the app's class.
                bundle.setClassLoader(WebMasterInfo.class.getClassLoader());
                // The service puts its result under com.torsavio.RESULT; a missing key yields null.
                return bundle.getParcelable("com.torsavio.RESULT");
            }
        };

        // The LiveData variants put their receiver under this key, while methods that take a
        // caller's receiver use __android.os.ResultReceiver__receiver. Each string must match the
        // service's lookup exactly.
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);

        intent.setAction("com.cyviren.compass.login.ACTION_GETWEBMASTERINFO");
        intent.addCategory("AccountService");
        // Extra keys follow a __type__name pattern, and the CommonParameters object is passed
        // whole.
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", parameters);
        ContextKt.startService(context, intent, "com.valnetec.drive",
                "com.cyviren.compass.service.JobService", AccountServiceUtils.DefaultJobExecutor.getInstance());
        // Returns right after starting the service, without waiting for the reply.
        return resultReceiver.asLiveData();
    }

    @NotNull
    public LiveData<Result<UnRegisterCheckResponse>> loginOffConfirm(
            @NotNull String token,
            @NotNull String reason, @NotNull CommonParameters parameters
    ) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<UnRegisterCheckResponse> resultReceiver = new LiveResultReceiver<UnRegisterCheckResponse>() {
            @Override
            protected UnRegisterCheckResponse getData(Bundle bundle) {
                // Same unmarshalling setup as getWebMasterInfo, here for UnRegisterCheckResponse.
                bundle.setClassLoader(UnRegisterCheckResponse.class.getClassLoader());
                return bundle.getParcelable("com.torsavio.RESULT");
            }
        };

        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);

        intent.setAction("com.cyviren.compass.login.ACTION_LOGINOFFCONFIRM");
        intent.addCategory("AccountService");
        // token and reason travel as separate String extras beside the common parameters.
        intent.putExtra("__java.lang.String__token", token);
        intent.putExtra("__java.lang.String__reason", reason);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", parameters);
        ContextKt.startService(context, intent, "com.valnetec.drive",
                "com.cyviren.compass.service.JobService", AccountServiceUtils.DefaultJobExecutor.getInstance());
        return resultReceiver.asLiveData();
    }

    /**
     * Forwards the caller's receiver unchanged under ACTION_GETMD5LIST. The shape of any reply is
     * up to the service.
     */
    public void memCacheInfo(@NotNull ResultReceiver resultReceiver) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        intent.setAction("com.cyviren.compass.login.ACTION_GETMD5LIST");
        intent.addCategory("AccountService");
        intent.putExtra("__android.os.ResultReceiver__receiver", resultReceiver);
        ContextKt.startService(context, intent, "com.valnetec.drive",
                "com.cyviren.compass.service.JobService", AccountServiceUtils.DefaultJobExecutor.getInstance());
    }

    /**
     * Every argument may be null. putExtra stores a null value under its key rather than dropping
     * it, so the service sees the key with no value.
     */
    public void updateAvatar(@Nullable ResultReceiver resultReceiver, @Nullable String bduss, @Nullable String uid, @Nullable Uri uri) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        intent.setAction("com.cyviren.compass.login.ACTION_AVATARUPDATE");
        intent.addCategory("AccountService");
        intent.putExtra("__android.os.ResultReceiver__receiver", resultReceiver);
        intent.putExtra("__java.lang.String__bduss", bduss);
        intent.putExtra("__java.lang.String__uid", uid);
        intent.putExtra("__android.net.Uri__uri", uri);
        ContextKt.startService(context, intent, "com.valnetec.drive",
                "com.cyviren.compass.service.JobService", AccountServiceUtils.DefaultJobExecutor.getInstance());
    }

    /**
     * Takes no input: the ACTION_UPDATEUKANDUSERINFO request carries only the receiver, and the
     * reply is read as UserInfoBean.
     */
    @NotNull
    public LiveData<Result<UserInfoBean>> hwParameters() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<UserInfoBean> resultReceiver = new LiveResultReceiver<UserInfoBean>() {
            @Override
            protected UserInfoBean getData(Bundle bundle) {
                bundle.setClassLoader(UserInfoBean.class.getClassLoader());
                return bundle.getParcelable("com.torsavio.RESULT");
            }
        };

        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);

        intent.setAction("com.cyviren.compass.login.ACTION_UPDATEUKANDUSERINFO");
        intent.addCategory("AccountService");
        ContextKt.startService(context, intent, "com.valnetec.drive",
                "com.cyviren.compass.service.JobService", AccountServiceUtils.DefaultJobExecutor.getInstance());
        return resultReceiver.asLiveData();
    }

    @NotNull
    public LiveData<Result<UnRegisterCheckResponse>> loginOffCheck(@NotNull CommonParameters parameters) {
        // Same request shape as loginOffConfirm but without token and reason, sent as
        // ACTION_LOGINOFFCHECK.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<UnRegisterCheckResponse> resultReceiver = new LiveResultReceiver<UnRegisterCheckResponse>() {
            @Override
            protected UnRegisterCheckResponse getData(Bundle bundle) {
                bundle.setClassLoader(UnRegisterCheckResponse.class.getClassLoader());
                return bundle.getParcelable("com.torsavio.RESULT");
            }
        };

        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);

        intent.setAction("com.cyviren.compass.login.ACTION_LOGINOFFCHECK");
        intent.addCategory("AccountService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", parameters);
        ContextKt.startService(context, intent, "com.valnetec.drive",
                "com.cyviren.compass.service.JobService", AccountServiceUtils.DefaultJobExecutor.getInstance());
        return resultReceiver.asLiveData();
    }

    /**
     * Like updateAvatar, but with a uname String in place of the Uri, sent as ACTION_MODIFYUNAME.
     */
    public void modifyUname(@Nullable ResultReceiver resultReceiver, @Nullable String bduss, @Nullable String uid, @Nullable String uname) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        intent.setAction("com.cyviren.compass.login.ACTION_MODIFYUNAME");
        intent.addCategory("AccountService");
        intent.putExtra("__android.os.ResultReceiver__receiver", resultReceiver);
        intent.putExtra("__java.lang.String__bduss", bduss);
        intent.putExtra("__java.lang.String__uid", uid);
        intent.putExtra("__java.lang.String__uname", uname);
        ContextKt.startService(context, intent, "com.valnetec.drive",
                "com.cyviren.compass.service.JobService", AccountServiceUtils.DefaultJobExecutor.getInstance());
    }

    // IAccount, as the service (AccountService) names its members: each sends the action that the
    // service's onHandle maps to that member.

    @Override
    public void startLoginWithTokens(@Nullable ResultReceiver receiver, @Nullable String accessToken,
                                     @Nullable String refreshToken, @Nullable String sessionToken) {
        // Arguments map by position: accessToken goes out under the bduss key, refreshToken under
        // uid and sessionToken under uname.
        modifyUname(receiver, accessToken, refreshToken, sessionToken);
    }

    @Override
    public void startLoginReceiver(@NotNull ResultReceiver receiver) {
        // Hands the receiver to the ACTION_GETMD5LIST request.
        memCacheInfo(receiver);
    }

    @Override
    public void startLoginCallback(@Nullable ResultReceiver receiver, @Nullable String localLoginBizProvider,
                                   @Nullable String localLoginBizPage, @Nullable Uri data) {
        // localLoginBizProvider goes under bduss, localLoginBizPage under uid and data under uri
        // in the avatar update request.
        updateAvatar(receiver, localLoginBizProvider, localLoginBizPage, data);
    }

    @Override
    public void logout() {
        // Runs the ACTION_GENERATEPSIGN request, which has no reply route.
        generatePSign();
    }

    @Override
    @NotNull
    public LiveData<Result<UserInfoBean>> getUserInfo() {
        // Returns the LiveData of the ACTION_UPDATEUKANDUSERINFO request.
        return hwParameters();
    }

    @Override
    @NotNull
    public LiveData<Result<UnRegisterCheckResponse>> checkUnregister(@NotNull CommonParameters parameters) {
        // Delegates to loginOffCheck with the same parameters.
        return loginOffCheck(parameters);
    }

    @Override
    @NotNull
    public LiveData<Result<UnRegisterCheckResponse>> checkUnregisterByAccount(@NotNull String secretKey,
            @NotNull String accessToken, @NotNull CommonParameters parameters) {
        // secretKey is sent as the token extra and accessToken as the reason extra of
        // ACTION_LOGINOFFCONFIRM.
        return loginOffConfirm(secretKey, accessToken, parameters);
    }
}
