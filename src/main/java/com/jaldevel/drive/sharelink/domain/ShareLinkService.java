/*
 * Turns share-link requests into background jobs on a TaskScheduler, either from direct calls
 * through IShareLink or from Intents passed to onHandle. onHandle picks a branch by action, reads
 * the extras, stores any ResultReceiver in mResultReceiver, and then calls the matching method.
 * That method builds its job with the stored receiver and clears the field, so a receiver is used
 * by one job. Because the receiver travels through this field and not through a parameter, storing
 * it and making the call must stay together; a direct call gets whatever receiver is pending,
 * usually null. Every method that returns LiveData returns null, so results reach callers only
 * through the receiver given to the job.
 */
package com.jaldevel.drive.sharelink.domain;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.jaldevel.drive.cloudfile.io.model.ManageResponse;
import com.jaldevel.drive.common.scheduler.TaskScheduler;
import com.jaldevel.drive.network.base.CommonParameters;
import com.jaldevel.drive.sharelink.domain.job.CancelShareJob;
import com.jaldevel.drive.sharelink.domain.job.DiffJob;
import com.jaldevel.drive.sharelink.domain.job.SendShareLinkEmailJob;
import com.jaldevel.drive.sharelink.domain.job.SendShareLinkEmailWithoutShareIdJob;
import com.jaldevel.drive.sharelink.domain.job.ShareEmailContactsJob;
import com.jaldevel.drive.sharelink.domain.job.ShareLinkPasscodeJob;
import com.jaldevel.drive.sharelink.domain.job.ShareListJob;
import com.jaldevel.drive.sharelink.domain.job.ShareListPara;
import com.jaldevel.drive.sharelink.domain.job.TransferShareListJob;
import com.jaldevel.drive.sharelink.domain.job.TransferShareListPara;
import com.jaldevel.drive.sharelink.domain.job.UpdateShareEmailContactsJob;
import com.jaldevel.drive.sharelink.domain.job.UpdateShareFileNoticeJob;
import com.jaldevel.drive.sharelink.domain.job.server.response.ShareListResponse;
import com.jaldevel.drive.sharelink.model.EmailContact;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.Result;

import java.util.List;

public final class ShareLinkService implements IShareLink, IHandlable<IShareLink> {
    private final TaskScheduler mScheduler;
    private final Context mContext;
    /**
     * Receiver waiting for the next job. It is set only in onHandle and reset to null by each
     * method that passes it to a job.
     */
    private ResultReceiver mResultReceiver;

    /**
     * Both collaborators are kept for the service's lifetime, and every job gets the same Context.
     */
    public ShareLinkService(
            @NonNull final TaskScheduler scheduler,
            @NonNull final Context context) {
        mScheduler = scheduler;
        mContext = context;
    }

    @Override
    public LiveData<Result<Boolean>> checkShareValid(
            @NonNull final CommonParameters commonParameters) {
        // This is the only method that uses enqueue rather than schedule. The receiver is cleared
        // right after, so it cannot reach a later job.
        mScheduler.enqueue(new DiffJob(mContext, commonParameters, mResultReceiver));
        mResultReceiver = null;
        // Returns null; the job reports through the captured receiver, if there is one.
        return null;
    }

    @Override
    public LiveData<Result<Boolean>> cancelShares(
            @NonNull final long[] shareIds,
            @NonNull final CommonParameters commonParameters) {
        // The shareIds array is passed to the job as given.
        mScheduler.schedule(new CancelShareJob(mContext, shareIds, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    @Override
    public LiveData<Result<String>> queryShareUrl(
            final long shareId,
            @NonNull final CommonParameters commonParameters) {
        // The share URL is not returned here; the job delivers it through the captured receiver.
        mScheduler.schedule(new ShareLinkPasscodeJob(mContext, shareId, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    @Override
    public void resetShareStatus(final long fsId,
                                 @NonNull final CommonParameters commonParameters,
                                 final int sendType) {
        // No receiver is passed or cleared here, so a pending receiver stays for the next job.
        mScheduler.schedule(new UpdateShareFileNoticeJob(mContext, fsId, commonParameters, sendType));
    }

    @Override
    public LiveData<Result<List<EmailContact>>> loadEmailContacts(
            final int limit,
            @NonNull final String display,
            @NonNull final CommonParameters commonParameters) {
        mScheduler.schedule(new ShareEmailContactsJob(mContext, limit, display, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    @Override
    public LiveData<Result<Boolean>> cancelShare(@NonNull final String eids,
                                                 @NonNull final String type,
                                                 @NonNull final String sendType,
                                                 @NonNull final CommonParameters commonParameters) {
        // Schedules UpdateShareEmailContactsJob, passing eids, type and sendType through
        // unchanged.
        mScheduler.schedule(new UpdateShareEmailContactsJob(mContext, eids, type, sendType, commonParameters,
                mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    @Override
    public LiveData<Result<Boolean>> updateShareInfo(
            @NonNull final String method,
            final long shareId,
            @NonNull final String eids,
            @Nullable final String language,
            @Nullable final String message,
            @NonNull final String mail_type,
            @NonNull final CommonParameters commonParameters) {
        // language and message may be null and go to the job as given.
        mScheduler.schedule(new SendShareLinkEmailJob(mContext, method, shareId, eids, language, message, mail_type,
                commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    @Override
    public LiveData<Result<Boolean>> sendShareEmail(
            @NonNull final String shareIds,
            @Nullable final String language,
            @Nullable final String message,
            @NonNull final String mail_type,
            @NonNull final CommonParameters commonParameters) {
        // shareIds is a single string here, unlike the long array that cancelShares takes.
        mScheduler.schedule(new SendShareLinkEmailWithoutShareIdJob(mContext, shareIds, language, message, mail_type,
                commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    @Override
    public LiveData<Result<ShareListResponse>> loadShareList(@NonNull final ShareListPara para,
                                                             @NonNull final CommonParameters commonParameters) {
        // The ShareListResponse comes from the job through the receiver; the LiveData return is
        // always null.
        mScheduler.schedule(new ShareListJob(mContext, para, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    @Override
    public LiveData<Result<ManageResponse>> transferShareList(
            @NonNull final TransferShareListPara para,
            @NonNull final CommonParameters commonParameters) {
        // The ManageResponse is delivered through the receiver, not through the returned LiveData.
        mScheduler.schedule(new TransferShareListJob(mContext, para, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    @Override
    public void onHandle(@NonNull final Intent intent) {
        // An Intent with no action, or with an action not listed below, is ignored.
        final String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case "com.jaldevel.drive.sharelink.domain.ACTION_DIFF": {
                try {
                    // Setting this app's class loader on the extras lets the Parcelable extras be
                    // read with this app's classes; loadClass only checks that those classes
                    // resolve. If the Intent has no extras, getExtras() returns null, the
                    // NullPointerException is swallowed, and every read below yields its default.
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable e) {
                    // 类加载失败时忽略，继续读取extras
                }
                // The key joins a type name and a field name. A missing receiver gives null, so
                // the job is built with no receiver.
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                final CommonParameters commonParameters = (CommonParameters) intent.getParcelableExtra(
                        "__com.jaldevel.drive.network.base.CommonParameters__commonParameters"
                );
                // Must follow the receiver assignment above, because checkShareValid reads and
                // then clears mResultReceiver.
                checkShareValid(commonParameters);
                break;
            }
            case "com.jaldevel.drive.sharelink.domain.ACTION_GETSHAREEMAILCONTACTS": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable e) {
                    // 类加载失败时忽略，继续读取extras
                }
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // A missing limit falls back to -1 and is passed on as is.
                final int limit = intent.getIntExtra("__int__limit", -1);
                // The display argument is read from the __type key.
                final String display = (String) intent.getStringExtra("__java.lang.String__type");
                final CommonParameters commonParameters = (CommonParameters) intent.getParcelableExtra(
                        "__com.jaldevel.drive.network.base.CommonParameters__commonParameters"
                );
                loadEmailContacts(limit, display, commonParameters);
                break;
            }
            case "com.jaldevel.drive.sharelink.domain.ACTION_GETSHARELINKPASSCODE": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable e) {
                    // 类加载失败时忽略，继续读取extras
                }
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // A missing shareId reaches queryShareUrl as -1.
                final long shareId = intent.getLongExtra("__long__shareId", -1L);
                final CommonParameters commonParameters = (CommonParameters) intent.getParcelableExtra(
                        "__com.jaldevel.drive.network.base.CommonParameters__commonParameters"
                );
                queryShareUrl(shareId, commonParameters);
                break;
            }
            case "com.jaldevel.drive.sharelink.domain.ACTION_SHARELINKSENDEMAIL": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable e) {
                    // 类加载失败时忽略，继续读取extras
                }
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                final String method = (String) intent.getStringExtra("__java.lang.String__method");
                final long shareId = intent.getLongExtra("__long__shareId", -1L);
                // The eids argument comes from the emailList key, and mail_type from the link key.
                final String eids = (String) intent.getStringExtra("__java.lang.String__emailList");
                final String lang = (String) intent.getStringExtra("__java.lang.String__lang");
                final String message = (String) intent.getStringExtra("__java.lang.String__message");
                final String mail_type = (String) intent.getStringExtra("__java.lang.String__link");
                final CommonParameters commonParameters = (CommonParameters) intent.getParcelableExtra(
                        "__com.jaldevel.drive.network.base.CommonParameters__commonParameters"
                );
                updateShareInfo(method, shareId, eids, lang, message, mail_type, commonParameters);
                break;
            }
            case "com.jaldevel.drive.sharelink.domain.ACTION_SHARELINKSENDEMAILWITHOUTSHAREID": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable e) {
                    // 类加载失败时忽略，继续读取extras
                }
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // In this branch the emailList key supplies the shareIds string.
                final String shareIds = (String) intent.getStringExtra("__java.lang.String__emailList");
                final String lang = (String) intent.getStringExtra("__java.lang.String__lang");
                final String message = (String) intent.getStringExtra("__java.lang.String__message");
                final String mail_type = (String) intent.getStringExtra("__java.lang.String__link");
                final CommonParameters commonParameters = (CommonParameters) intent.getParcelableExtra(
                        "__com.jaldevel.drive.network.base.CommonParameters__commonParameters"
                );
                sendShareEmail(shareIds, lang, message, mail_type, commonParameters);
                break;
            }
            case "com.jaldevel.drive.sharelink.domain.ACTION_UPDATESHAREFILENOTICE": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    // Only CommonParameters is preloaded, since this action carries no receiver.
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable e) {
                    // 类加载失败时忽略，继续读取extras
                }
                // fsId and noticeType default to -1 when absent; resetShareStatus passes them to
                // the job unchanged as fsId and sendType.
                final long fsId = intent.getLongExtra("__long__fsId", -1L);
                final CommonParameters commonParameters = (CommonParameters) intent.getParcelableExtra(
                        "__com.jaldevel.drive.network.base.CommonParameters__commonParameters"
                );
                final int sendType = intent.getIntExtra("__int__noticeType", -1);
                resetShareStatus(fsId, commonParameters, sendType);
                break;
            }
            case "com.jaldevel.drive.sharelink.domain.ACTION_UPDATESHAREEMAILCONTACTS": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable e) {
                    // 类加载失败时忽略，继续读取extras
                }
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                final String shareIds = (String) intent.getStringExtra("__java.lang.String__emailList");
                // opType becomes the type argument and the __type key becomes sendType for
                // cancelShare.
                final String type = (String) intent.getStringExtra("__java.lang.String__opType");
                final String sendType = (String) intent.getStringExtra("__java.lang.String__type");
                final CommonParameters commonParameters = (CommonParameters) intent.getParcelableExtra(
                        "__com.jaldevel.drive.network.base.CommonParameters__commonParameters"
                );
                cancelShare(shareIds, type, sendType, commonParameters);
                break;
            }
            case "com.jaldevel.drive.sharelink.domain.ACTION_CANCELSHARE": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable e) {
                    // 类加载失败时忽略，继续读取extras
                }
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // A missing array arrives as null and is passed straight to cancelShares.
                final long[] shareIds = intent.getLongArrayExtra("__long[]__shareIds");
                final CommonParameters commonParameters = (CommonParameters) intent.getParcelableExtra(
                        "__com.jaldevel.drive.network.base.CommonParameters__commonParameters"
                );
                cancelShares(shareIds, commonParameters);
                break;
            }
            case "com.jaldevel.drive.sharelink.domain.ACTION_GETSHARELIST": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    // ShareListPara is preloaded as well, because it is also read from the extras.
                    classLoader.loadClass(ShareListPara.class.getName());
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable e) {
                    // 类加载失败时忽略，继续读取extras
                }
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                final ShareListPara para = intent.getParcelableExtra(
                        "__com.jaldevel.drive.sharelink.domain.job.ShareListPara__para"
                );
                final CommonParameters commonParameters = intent.getParcelableExtra(
                        "__com.jaldevel.drive.network.base.CommonParameters__commonParameters"
                );
                loadShareList(para, commonParameters);
                break;
            }
            case "com.jaldevel.drive.sharelink.domain.ACTION_TRANSFERSHARELIST": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                    // TransferShareListPara is preloaded for the same reason as the other
                    // Parcelable extras.
                    classLoader.loadClass(TransferShareListPara.class.getName());
                } catch (Throwable e) {
                    // 类加载失败时忽略，继续读取extras
                }
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                final TransferShareListPara para = intent.getParcelableExtra(
                        "__com.jaldevel.drive.sharelink.domain.job.TransferShareListPara__para"
                );
                final CommonParameters commonParameters = intent.getParcelableExtra(
                        "__com.jaldevel.drive.network.base.CommonParameters__commonParameters"
                );
                transferShareList(para, commonParameters);
                break;
            }
            // Unknown actions schedule nothing and leave mResultReceiver untouched.
            default:
                break;
        }
    }
}
