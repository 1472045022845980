/*
 * Turns incoming Intents into background share-link jobs and hands each job to a task scheduler.
 * onHandle reads the Intent's action, unpacks the extras and calls the matching IShareLink method.
 * That method builds a job from its arguments and the stored ResultReceiver, submits it, and then
 * clears the field. The receiver field is therefore per-call state: it must be set just before the
 * method runs, and a direct call made without setting it passes null to the job.
 */
package com.cyviren.compass.sharelink.domain;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.cloudfile.io.model.ManageResponse;
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.network.base.CommonParameters;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.Result;
import com.cyviren.compass.sharelink.domain.job.CancelShareJob;
import com.cyviren.compass.sharelink.domain.job.DiffJob;
import com.cyviren.compass.sharelink.domain.job.GetShareEmailContactsJob;
import com.cyviren.compass.sharelink.domain.job.GetShareLinkPassCodeJob;
import com.cyviren.compass.sharelink.domain.job.GetShareListJob;
import com.cyviren.compass.sharelink.domain.job.ShareLinkSendEmailJob;
import com.cyviren.compass.sharelink.domain.job.ShareLinkSendEmailWithOutShareIdJob;
import com.cyviren.compass.sharelink.domain.job.ShareListPara;
import com.cyviren.compass.sharelink.domain.job.TransferShareListJob;
import com.cyviren.compass.sharelink.domain.job.TransferShareListPara;
import com.cyviren.compass.sharelink.domain.job.UpdateShareEmailContactsJob;
import com.cyviren.compass.sharelink.domain.job.UpdateShareFileNoticeJob;
import com.cyviren.compass.sharelink.domain.job.server.response.ShareListResponse;
import com.cyviren.compass.sharelink.model.EmailContact;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Serves both as the IShareLink implementation and as the IHandlable that dispatches Intents onto
 * it, so the Intent path and direct calls share the single resultReceiver field.
 */
public final class ShareLinkService implements IShareLink, IHandlable<IShareLink> {

    /**
     * Both dependencies are kept for the object's lifetime, and the context is passed into every
     * job this class creates.
     */
    public ShareLinkService(@NotNull TaskSchedulerImpl taskScheduler, @NotNull Context context) {
        this.taskScheduler = taskScheduler;
        this.context = context;
    }

    /**
     * The only way work leaves this class; every method submits exactly one job here and does
     * nothing else with it.
     */
    private final @NotNull TaskSchedulerImpl taskScheduler;
    /**
     * Handed unchanged to each job constructor.
     */
    private final @NotNull Context context;
    /**
     * Set by onHandle from the Intent extra just before it calls a method, then reset to null by
     * that method once its job is submitted. A later call that skips onHandle therefore hands its
     * job a null receiver.
     */
    private @Nullable ResultReceiver resultReceiver;


    /**
     * Queues a ShareLinkSendEmailWithOutShareIdJob, which takes no share id, unlike
     * updateShareLink. The declared LiveData is never built; null is returned.
     */
    @Override
    public @NotNull LiveData<Result<Boolean>> createShareLink(@NotNull
    String emailList, @NotNull String lang, @NotNull String message, @Nullable String link,
                                                              @NotNull CommonParameters commonParameters) {
        // The job receives the receiver as it stands at this moment, so the field must be cleared
        // only after construction, as the next line does.
        taskScheduler.submitHigh(new ShareLinkSendEmailWithOutShareIdJob(context, emailList, lang, message,
                link, commonParameters, resultReceiver));
        // Clearing stops this receiver from being handed to the next job when that job is started
        // without onHandle.
        resultReceiver = null;
        // Every LiveData-returning method here returns null, so callers of this class get no value
        // back from the call itself.
        return null;
    }

    /**
     * limit arrives as -1 when the Intent lacks "__int__limit", and it is passed on unchecked.
     */
    @Override
    public @NotNull LiveData<Result<List<EmailContact>>> getEmailContacts(int limit, @NotNull String type,
                                                                          @NotNull CommonParameters commonParameters) {
        taskScheduler.submitHigh(new GetShareEmailContactsJob(context, limit, type,
                commonParameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    /**
     * Same submit, clear and return-null sequence as the other methods, carrying a parcelled
     * ShareListPara through.
     */
    @Override
    public @NotNull LiveData<Result<ShareListResponse>> getShareList(@NotNull
    ShareListPara para, @NotNull CommonParameters commonParameters) {
        taskScheduler.submitHigh(new GetShareListJob(context, para, commonParameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    /**
     * shareIds may be null when it comes from onHandle without the "__long[]__shareIds" extra,
     * despite the annotation; it is forwarded as is.
     */
    @Override
    public @NotNull LiveData<Result<Boolean>> cancelShares(@NotNull long[] shareIds,
                                                           @NotNull CommonParameters commonParameters) {
        taskScheduler.submitHigh(new CancelShareJob(context, shareIds, commonParameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    /**
     * Differs from createShareLink by the method string and the shareId, which is -1 if the Intent
     * omits "__long__shareId".
     */
    @Override
    public @NotNull LiveData<Result<Boolean>> updateShareLink(@NotNull String method, long shareId,
                                                              @NotNull String emailList, @NotNull String lang, @NotNull
                                                              String message, @Nullable String link, @NotNull
                                                              CommonParameters commonParameters) {
        taskScheduler.submitHigh(new ShareLinkSendEmailJob(context, method, shareId, emailList, lang, message,
                link, commonParameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    /**
     * The only method that passes no ResultReceiver to its job. It neither reads nor clears the
     * field, so a receiver stored earlier stays in place.
     */
    @Override
    public void updateShareFileNoticeType(long fsId, @NotNull CommonParameters commonParameters,
                                          int noticeType) {
        taskScheduler.submitHigh(new UpdateShareFileNoticeJob(context, fsId, commonParameters, noticeType));
    }

    /**
     * Backed by TransferShareListJob; its action in onHandle is ACTION_TRANSFERSHARELIST.
     */
    @Override
    public @NotNull LiveData<Result<ManageResponse>> getManageShareList(@NotNull
    TransferShareListPara para, @NotNull CommonParameters commonParameters) {

        taskScheduler.submitHigh(new TransferShareListJob(context, para, commonParameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    /**
     * Backed by DiffJob and reached from onHandle via ACTION_DIFF.
     */
    @Override
    public @NotNull LiveData<Result<Boolean>> clearAllShares(@NotNull CommonParameters commonParameters) {
        // The only job submitted with submitLow; every other method uses submitHigh.
        taskScheduler.submitLow(new DiffJob(context, commonParameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    /**
     * Backed by GetShareLinkPassCodeJob; shareId is -1 when the extra is absent.
     */
    @Override
    public @NotNull LiveData<Result<String>> getShareUrl(long shareId, @NotNull CommonParameters commonParameters) {
        taskScheduler.submitHigh(new GetShareLinkPassCodeJob(context, shareId, commonParameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    /**
     * Backed by UpdateShareEmailContactsJob, reached through ACTION_UPDATESHAREEMAILCONTACTS; the
     * three strings go to the job in their given order.
     */
    @Override
    public @NotNull LiveData<Result<Boolean>> verifyShareCode(@NotNull String emailList, @NotNull String opType,
                                                              @NotNull String type, @NotNull CommonParameters commonParameters) {
        taskScheduler.submitHigh(new UpdateShareEmailContactsJob(context, emailList, opType, type, commonParameters,
                resultReceiver));
        resultReceiver = null;
        return null;
    }


    /**
     * Each case follows the same three steps: make sure the extras can unparcel the needed
     * classes, store the ResultReceiver, then call the matching method with values read by typed
     * keys of the form "__type__name".
     */
    @Override
    public void onHandle(@NotNull Intent intent) {
        String action = intent.getAction();
        // An Intent with no action is ignored, and so is any action not listed below.
        if (action == null) {
            return;
        }
        // Action names do not always match method names: for example ACTION_DIFF calls
        // clearAllShares and ACTION_GETSHARELINKPASSCODE calls getShareUrl.
        switch (action) {
            case "com.cyviren.compass.sharelink.domain.ACTION_GETSHARELINKPASSCODE":    // 返回
                {

                    // Any Throwable in this block is swallowed, including a NullPointerException
                    // when the Intent has no extras bundle. Execution then goes on to read extras,
                    // which come back null or as the defaults.
                    try {
                        ClassLoader classLoader = intent.getExtras().getClassLoader();
                        // Without a class loader the Bundle may be unable to rebuild custom
                        // Parcelables such as CommonParameters, so this class's own loader is
                        // installed before any getParcelableExtra call.
                        if (classLoader == null) {
                            classLoader = this.getClass().getClassLoader();
                            intent.setExtrasClassLoader(classLoader);
                        }
                        // Loads each class the case will unparcel through the chosen loader; a
                        // ClassNotFoundException here is caught below and does not stop the call.
                        classLoader.loadClass(ResultReceiver.class.getName());
                        classLoader.loadClass(CommonParameters.class.getName());
                    } catch (
                            Throwable e) {}
                    // Becomes null if the extra is missing, so the job then gets no receiver.
                    resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                    // Example: an Intent carrying only commonParameters leads to getShareUrl(-1,
                    // params) and a job for share id -1.
                    getShareUrl(intent.getLongExtra("__long__shareId", -1),intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                }
                break;
            case "com.cyviren.compass.sharelink.domain.ACTION_UPDATESHAREEMAILCONTACTS":    // 返回
            {

                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (
                        Throwable e) {}
                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // Each string missing from the Intent is passed as null into the job.
                verifyShareCode(intent.getStringExtra("__java.lang.String__emailList"),intent.getStringExtra("__java.lang.String__opType"),intent.getStringExtra("__java.lang.String__type"),intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
            }
            break;
            case "com.cyviren.compass.sharelink.domain.ACTION_SHARELINKSENDEMAILWITHOUTSHAREID":    // 返回
                {

                    try {
                        ClassLoader classLoader = intent.getExtras().getClassLoader();
                        if (classLoader == null) {
                            classLoader = this.getClass().getClassLoader();
                            intent.setExtrasClassLoader(classLoader);
                        }
                        classLoader.loadClass(ResultReceiver.class.getName());
                        classLoader.loadClass(CommonParameters.class.getName());
                    } catch (


                            Throwable e) {}
                    resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                    // "__java.lang.String__link" may be absent, which matches the @Nullable link
                    // parameter.
                    createShareLink(intent.getStringExtra("__java.lang.String__emailList"),intent.getStringExtra("__java.lang.String__lang"),intent.getStringExtra("__java.lang.String__message"),intent.getStringExtra("__java.lang.String__link"),intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                }
                break;
            case "com.cyviren.compass.sharelink.domain.ACTION_GETSHAREEMAILCONTACTS":    // 返回
                {

                    try {
                        ClassLoader classLoader = intent.getExtras().getClassLoader();
                        if (classLoader == null) {
                            classLoader = this.getClass().getClassLoader();
                            intent.setExtrasClassLoader(classLoader);
                        }
                        classLoader.loadClass(ResultReceiver.class.getName());
                        classLoader.loadClass(CommonParameters.class.getName());
                    } catch (

                            Throwable e) {}
                    resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                    // limit falls back to -1, and the returned value is discarded, as in every
                    // case.
                    getEmailContacts(intent.getIntExtra("__int__limit", -1),intent.getStringExtra("__java.lang.String__type"),intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                }
                break;
            case "com.cyviren.compass.sharelink.domain.ACTION_CANCELSHARE":    // 返回
            {

                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (

                        Throwable e) {}
                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // getLongArrayExtra returns null when the key is missing.
                cancelShares(intent.getLongArrayExtra("__long[]__shareIds"),intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
            }
            break;
            case "com.cyviren.compass.sharelink.domain.ACTION_GETSHARELIST":    // 返回
                {

                    try {
                        ClassLoader classLoader = intent.getExtras().getClassLoader();
                        if (classLoader == null) {
                            classLoader = this.getClass().getClassLoader();
                            intent.setExtrasClassLoader(classLoader);
                        }
                        // ShareListPara is preloaded as well because it is the one extra in this
                        // case besides the two shared types.
                        classLoader.loadClass(ShareListPara.class.getName());
                        classLoader.loadClass(ResultReceiver.class.getName());
                        classLoader.loadClass(CommonParameters.class.getName());
                    } catch (
                            Throwable e) {}
                    resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                    // para is read from a Parcelable extra keyed by its fully qualified class name
                    // plus "__para".
                    getShareList(intent.getParcelableExtra("__com.cyviren.compass.sharelink.domain.job.ShareListPara__para"),intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                }
                break;
            case "com.cyviren.compass.sharelink.domain.ACTION_UPDATESHAREFILENOTICE":    // 无返回
            {

                // Only CommonParameters needs loading: no receiver is read and no other Parcelable
                // is passed.
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (
                        Throwable e) {}
                // Argument order differs from the other calls: commonParameters sits between fsId
                // and noticeType, matching updateShareFileNoticeType's signature, and both numbers
                // default to -1.
                updateShareFileNoticeType(intent.getLongExtra("__long__fsId", -1),intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"),intent.getIntExtra("__int__noticeType", -1));
            }
            break;

            case "com.cyviren.compass.sharelink.domain.ACTION_TRANSFERSHARELIST":    // 返回
                {

                    try {
                        ClassLoader classLoader = intent.getExtras().getClassLoader();
                        if (classLoader == null) {
                            classLoader = this.getClass().getClassLoader();
                            intent.setExtrasClassLoader(classLoader);
                        }
                        classLoader.loadClass(ResultReceiver.class.getName());
                        classLoader.loadClass(CommonParameters.class.getName());
                        // TransferShareListPara is preloaded because it is unparcelled for
                        // getManageShareList below.
                        classLoader.loadClass(TransferShareListPara.class.getName());
                    } catch (

                            Throwable e) {}
                    resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                    // The para key uses the TransferShareListPara class name, so a ShareListPara
                    // sent under this action is not found and null is passed.
                    getManageShareList(intent.getParcelableExtra("__com.cyviren.compass.sharelink.domain.job.TransferShareListPara__para"),intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                }
                break;
            case "com.cyviren.compass.sharelink.domain.ACTION_DIFF":    // 返回
            {

                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (

                        Throwable e) {}
                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // Only commonParameters is read, since clearAllShares takes no other input.
                clearAllShares(intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
            }
            break;
            case "com.cyviren.compass.sharelink.domain.ACTION_SHARELINKSENDEMAIL":    // 返回
                {

                    try {
                        ClassLoader classLoader = intent.getExtras().getClassLoader();
                        if (classLoader == null) {
                            classLoader = this.getClass().getClassLoader();
                            intent.setExtrasClassLoader(classLoader);
                        }
                        classLoader.loadClass(ResultReceiver.class.getName());
                        classLoader.loadClass(CommonParameters.class.getName());
                    } catch (

                            Throwable e) {}
                    resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                    // Seven extras are read in the order updateShareLink declares them; shareId
                    // alone has a numeric default, -1.
                    updateShareLink(intent.getStringExtra("__java.lang.String__method"),intent.getLongExtra("__long__shareId", -1),intent.getStringExtra("__java.lang.String__emailList"),intent.getStringExtra("__java.lang.String__lang"),intent.getStringExtra("__java.lang.String__message"),intent.getStringExtra("__java.lang.String__link"),intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                }
                break;
            // Unknown actions fall through here without touching resultReceiver.
            default:
                break;
        }
    }


}
