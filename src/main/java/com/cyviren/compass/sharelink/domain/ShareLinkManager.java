/*
 * Forwards share-link operations to a job run by another component. Each method packs its
 * arguments into an explicit Intent aimed at com.cyviren.compass.service.Service in package
 * com.valnetec.drive, marks it with an action string and the ShareLinkService category, and passes
 * it to ContextKt.startService with the JobService class name and the DefaultJobExecutor instance.
 * Every method except updateShareFileNoticeType first creates a LiveResultReceiver, places it in
 * the Intent, and returns that receiver's asLiveData() view, so callers observe the outcome rather
 * than receiving it directly. The only state the methods share is the Context used to dispatch.
 */
package com.cyviren.compass.sharelink.domain;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.cloudfile.io.model.ManageResponse;
import com.jaldevel.drive.network.base.CommonParameters;
import com.torsavio.kotlin.service.LiveResultReceiver;
import com.torsavio.kotlin.service.Result;
import com.torsavio.kotlin.service.extension.ContextKt;
import com.cyviren.compass.sharelink.domain.job.ShareListPara;
import com.cyviren.compass.sharelink.domain.job.TransferShareListPara;
import com.cyviren.compass.sharelink.domain.job.server.response.ShareListResponse;
import com.cyviren.compass.sharelink.model.EmailContact;

import scheduler.jobs.AccountServiceUtils.DefaultJobExecutor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no per-request state: each call builds its own Intent and receiver, so overlapping calls
 * get separate LiveData streams and do not see each other's results.
 */
public final class ShareLinkManager implements IShareLink {

    /**
     * Stored exactly as passed in and never replaced, so whichever Context the caller supplies is
     * kept for as long as this manager lives.
     */
    @NotNull
    private final Context context;

    public ShareLinkManager(@NotNull Context context) {

        this.context = context;
    }

    @Override
    @NotNull
    public LiveData<Result<Boolean>> createShareLink(@NotNull String emailList, @NotNull String lang, @NotNull String message, @Nullable String link, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        // The explicit package and class name make this Intent go only to that one component,
        // whatever action string is set on it later.
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        // getData reads the key com.torsavio.RESULT, and Bundle.getBoolean returns false when that
        // key is missing, so an absent value looks the same as a false result.
        LiveResultReceiver<Boolean> resultReceiver = new LiveResultReceiver<Boolean>() {
            @Override
            protected Boolean getData(Bundle resultData) {
    
                return resultData.getBoolean("com.torsavio.RESULT");
            }
        };
        
        // This key joins "android.os.ResultReceiver" to the parameter name with no separator,
        // unlike the argument keys, so any reader has to use this exact string.
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);
        // This action differs from the one updateShareLink sends, and it carries no share id.
        intent.setAction("com.cyviren.compass.sharelink.domain.ACTION_SHARELINKSENDEMAILWITHOUTSHAREID");
        intent.addCategory("ShareLinkService");
        // Argument keys follow "__" + type name + "__" + parameter name; for example, emailList
        // becomes "__java.lang.String__emailList".
        intent.putExtra("__java.lang.String__emailList", emailList);
        intent.putExtra("__java.lang.String__lang", lang);
        intent.putExtra("__java.lang.String__message", message);
        // link may be null, and putExtra then stores a null String under the key rather than
        // leaving the key out.
        intent.putExtra("__java.lang.String__link", link);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        // The receiver was already put into the Intent above, so it travels with the request when
        // the job is dispatched.
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
        // The LiveData comes from the receiver created for this call, and the method returns it
        // right after dispatching, without waiting for the job.
        LiveData<Result<Boolean>> resultLiveData = resultReceiver.asLiveData();
        return resultLiveData;
    }

    @Override
    @NotNull
    public LiveData<Result<List<EmailContact>>> getEmailContacts(int limit, @NotNull String type, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<List<EmailContact>> resultReceiver = new LiveResultReceiver<List<EmailContact>>() {
            @Override
            protected List<EmailContact> getData(Bundle resultData) {
    
                // No class loader is set before this read, and getParcelableArrayList returns null
                // when the key is missing.
                return resultData.getParcelableArrayList("com.torsavio.RESULT");
            }
        };
        
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);
        intent.setAction("com.cyviren.compass.sharelink.domain.ACTION_GETSHAREEMAILCONTACTS");
        intent.addCategory("ShareLinkService");
        // limit is passed through unchecked, so zero or negative values reach the job as given.
        intent.putExtra("__int__limit", limit);
        intent.putExtra("__java.lang.String__type", type);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
        LiveData<Result<List<EmailContact>>> resultLiveData = resultReceiver.asLiveData();
        return resultLiveData;
    }

    @Override
    @NotNull
    public LiveData<Result<ShareListResponse>> getShareList(@NotNull ShareListPara para, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<ShareListResponse> resultReceiver = new LiveResultReceiver<ShareListResponse>() {
            @Override
            protected ShareListResponse getData(Bundle resultData) {
    
                // Setting the class loader lets the Bundle rebuild the ShareListResponse
                // Parcelable from its own class's loader; without it, unmarshalling can fail with
                // a class-not-found error.
                resultData.setClassLoader(ShareListResponse.class.getClassLoader());
                return resultData.getParcelable("com.torsavio.RESULT");
            }
        };
        
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);
        intent.setAction("com.cyviren.compass.sharelink.domain.ACTION_GETSHARELIST");
        intent.addCategory("ShareLinkService");
        // The key embeds the fully qualified class name of ShareListPara, so moving or renaming
        // that class changes the key string.
        intent.putExtra("__com.cyviren.compass.sharelink.domain.job.ShareListPara__para", para);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
        LiveData<Result<ShareListResponse>> resultLiveData = resultReceiver.asLiveData();
        return resultLiveData;
    }

    @Override
    @NotNull
    public LiveData<Result<Boolean>> cancelShares(@NotNull long[] shareIds, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<Boolean> resultReceiver = new LiveResultReceiver<Boolean>() {
            @Override
            protected Boolean getData(Bundle resultData) {
    
                // As in the other Boolean methods, a missing result key yields false.
                return resultData.getBoolean("com.torsavio.RESULT");
            }
        };
        
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);
        intent.setAction("com.cyviren.compass.sharelink.domain.ACTION_CANCELSHARE");
        intent.addCategory("ShareLinkService");
        // The id array is sent as it is; an empty array is not rejected here.
        intent.putExtra("__long[]__shareIds", shareIds);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
        LiveData<Result<Boolean>> resultLiveData = resultReceiver.asLiveData();
        return resultLiveData;
    }

    @Override
    @NotNull
    public LiveData<Result<Boolean>> updateShareLink(@NotNull String method, long shareId, @NotNull String emailList, @NotNull String lang, @NotNull String message, @Nullable String link, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<Boolean> resultReceiver = new LiveResultReceiver<Boolean>() {
            @Override
            protected Boolean getData(Bundle resultData) {
    
                return resultData.getBoolean("com.torsavio.RESULT");
            }
        };
        
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);
        // This is the send-email action with a share id, unlike the create path, and it also
        // carries the method string.
        intent.setAction("com.cyviren.compass.sharelink.domain.ACTION_SHARELINKSENDEMAIL");
        intent.addCategory("ShareLinkService");
        intent.putExtra("__java.lang.String__method", method);
        // The shareId value is sent unchecked, so zero or negative ids reach the job as given.
        intent.putExtra("__long__shareId", shareId);
        intent.putExtra("__java.lang.String__emailList", emailList);
        intent.putExtra("__java.lang.String__lang", lang);
        intent.putExtra("__java.lang.String__message", message);
        intent.putExtra("__java.lang.String__link", link);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
        LiveData<Result<Boolean>> resultLiveData = resultReceiver.asLiveData();
        return resultLiveData;
    }

    /**
     * Fire-and-forget: no receiver is attached and nothing is returned, so the caller gets no
     * success or failure signal from this call.
     */
    @Override
    public void updateShareFileNoticeType(long fsId, @NotNull CommonParameters commonParameters, int noticeType) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        intent.setAction("com.cyviren.compass.sharelink.domain.ACTION_UPDATESHAREFILENOTICE");
        intent.addCategory("ShareLinkService");
        intent.putExtra("__long__fsId", fsId);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        // The extras are added in the order fsId, commonParameters, noticeType, which differs from
        // the parameter order. Bundle keys are unordered, so this has no effect.
        intent.putExtra("__int__noticeType", noticeType);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
    }

    @Override
    @NotNull
    public LiveData<Result<ManageResponse>> getManageShareList(@NotNull TransferShareListPara para, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<ManageResponse> resultReceiver = new LiveResultReceiver<ManageResponse>() {
            @Override
            protected ManageResponse getData(Bundle resultData) {
    
                // The same class-loader step as in getShareList, here with ManageResponse's
                // loader, so its Parcelable can be unmarshalled.
                resultData.setClassLoader(ManageResponse.class.getClassLoader());
                return resultData.getParcelable("com.torsavio.RESULT");
            }
        };
        
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);
        intent.setAction("com.cyviren.compass.sharelink.domain.ACTION_TRANSFERSHARELIST");
        intent.addCategory("ShareLinkService");
        // The key embeds TransferShareListPara's fully qualified name, so it is a different key
        // from the one getShareList uses for its para.
        intent.putExtra("__com.cyviren.compass.sharelink.domain.job.TransferShareListPara__para", para);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
        LiveData<Result<ManageResponse>> resultLiveData = resultReceiver.asLiveData();
        return resultLiveData;
    }

    @Override
    @NotNull
    public LiveData<Result<Boolean>> clearAllShares(@NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<Boolean> resultReceiver = new LiveResultReceiver<Boolean>() {
            @Override
            protected Boolean getData(Bundle resultData) {
    
                return resultData.getBoolean("com.torsavio.RESULT");
            }
        };
        
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);
        // Sends the ACTION_DIFF action with only the common parameters, and no other arguments.
        intent.setAction("com.cyviren.compass.sharelink.domain.ACTION_DIFF");
        intent.addCategory("ShareLinkService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
        LiveData<Result<Boolean>> resultLiveData = resultReceiver.asLiveData();
        return resultLiveData;
    }

    @Override
    @NotNull
    public LiveData<Result<String>> getShareUrl(long shareId, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<String> resultReceiver = new LiveResultReceiver<String>() {
            @Override
            protected String getData(Bundle resultData) {
    
                // getString returns null when the result key is missing, so this getData can hand
                // back null.
                return resultData.getString("com.torsavio.RESULT");
            }
        };
        
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);
        // Sends the ACTION_GETSHARELINKPASSCODE action keyed by the share id, with no other
        // arguments.
        intent.setAction("com.cyviren.compass.sharelink.domain.ACTION_GETSHARELINKPASSCODE");
        intent.addCategory("ShareLinkService");
        intent.putExtra("__long__shareId", shareId);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
        LiveData<Result<String>> resultLiveData = resultReceiver.asLiveData();
        return resultLiveData;
    }

    @Override
    @NotNull
    public LiveData<Result<Boolean>> verifyShareCode(@NotNull String emailList, @NotNull String opType, @NotNull String type, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<Boolean> resultReceiver = new LiveResultReceiver<Boolean>() {
            @Override
            protected Boolean getData(Bundle resultData) {
    
                return resultData.getBoolean("com.torsavio.RESULT");
            }
        };
        
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);
        // Sends the ACTION_UPDATESHAREEMAILCONTACTS action with emailList, opType and type. The
        // Boolean result is read the same way as in the other Boolean methods.
        intent.setAction("com.cyviren.compass.sharelink.domain.ACTION_UPDATESHAREEMAILCONTACTS");
        intent.addCategory("ShareLinkService");
        intent.putExtra("__java.lang.String__emailList", emailList);
        intent.putExtra("__java.lang.String__opType", opType);
        intent.putExtra("__java.lang.String__type", type);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
        // A missing result key gives false here too, the same value as a false answer from the
        // job.
        LiveData<Result<Boolean>> resultLiveData = resultReceiver.asLiveData();
        return resultLiveData;
    }
}
