/*
 * Turns Intent requests into background jobs for share resource features: following, feeds, tags,
 * search, detail pages, streaming and torrent copy. onHandle reads the Intent action and prepares
 * the extras' class loader. It then stores the caller's ResultReceiver in mResultReceiver, unpacks
 * the typed extras and calls the matching interface method. Each of those methods builds one job
 * from the shared Context, its arguments and the stored receiver, submits it to the scheduler with
 * submitHigh, clears the receiver and returns null. Results therefore reach callers only through
 * the receiver the job holds. The receiver field is the state shared between dispatch and methods,
 * so the two steps must run back to back for each request.
 */
package com.cyviren.compass.shareresource.domain;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.network.base.CommonParameters;
import com.jaldevel.drive.network.base.Response;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.Result;
import com.cyviren.compass.shareresource.domain.job.ChangeFollowStateJob;
import com.cyviren.compass.shareresource.domain.job.CheckFollowStateJob;
import com.cyviren.compass.shareresource.domain.job.DetailFeedListJob;
import com.cyviren.compass.shareresource.domain.job.FeedBackShareResourceJob;
import com.cyviren.compass.shareresource.domain.job.GetCategoriesJob;
import com.cyviren.compass.shareresource.domain.job.GetCategoryShareResourcesPageRemoteJob;
import com.cyviren.compass.shareresource.domain.job.GetFollowListJob;
import com.cyviren.compass.shareresource.domain.job.GetHomeFollowingResourcesJob;
import com.cyviren.compass.shareresource.domain.job.GetHotSearchWordsJob;
import com.cyviren.compass.shareresource.domain.job.GetHotWordsJob;
import com.cyviren.compass.shareresource.domain.job.GetResAggregationJob;
import com.cyviren.compass.shareresource.domain.job.GetResCycleTagsJob;
import com.cyviren.compass.shareresource.domain.job.GetResourceDetailByResourceIdJob;
import com.cyviren.compass.shareresource.domain.job.GetResourceDetailJob;
import com.cyviren.compass.shareresource.domain.job.GetRichResCycleTagsJob;
import com.cyviren.compass.shareresource.domain.job.GetRichShareResourcesPageRemoteJob;
import com.cyviren.compass.shareresource.domain.job.GetSerialListJob;
import com.cyviren.compass.shareresource.domain.job.GetShareResourcesPageRemote3Job;
import com.cyviren.compass.shareresource.domain.job.GetShareResourcesPageRemoteJob;
import com.cyviren.compass.shareresource.domain.job.GetTagProfileJob;
import com.cyviren.compass.shareresource.domain.job.GetTagsJob;
import com.cyviren.compass.shareresource.domain.job.GetUserProfileInfoJob;
import com.cyviren.compass.shareresource.domain.job.GetVideoPlayDirectLinkJob;
import com.cyviren.compass.shareresource.domain.job.LikeShareResourceJob;
import com.cyviren.compass.shareresource.domain.job.NeedShowNetInstableGuideJob;
import com.cyviren.compass.shareresource.domain.job.ReportResourceActionJob;
import com.cyviren.compass.shareresource.domain.job.SearchAggregationJob;
import com.cyviren.compass.shareresource.domain.job.SearchAggregationV2Job;
import com.cyviren.compass.shareresource.domain.job.SearchRecommendSiteVideosJob;
import com.cyviren.compass.shareresource.domain.job.SearchShareResourcesJob;
import com.cyviren.compass.shareresource.domain.job.ShareStreamingJob;
import com.cyviren.compass.shareresource.domain.job.TorrentCopyJob;
import com.cyviren.compass.shareresource.domain.job.server.response.ResAggregationResponse;
import com.cyviren.compass.shareresource.domain.job.server.response.SearchAggregationResponse;
import com.cyviren.compass.shareresource.domain.job.server.response.SearchAggregationResponseV2;
import com.cyviren.compass.shareresource.domain.job.server.response.SearchRecommendSiteVideosResponse;
import com.cyviren.compass.shareresource.domain.job.server.response.SerialResponse;
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesCategoryResponse;
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesDetailResponse;
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesHotWordsResponse;
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesResponse;
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesSearchResponse;
import com.cyviren.compass.shareresource.domain.job.server.response.TorrentCopyResponse;
import com.cyviren.compass.shareresource.model.FollowListResponse;
import com.cyviren.compass.shareresource.model.FollowStateDataResponse;
import com.cyviren.compass.shareresource.model.HotSearchWordResponse;
import com.cyviren.compass.shareresource.model.NewResTagsAggregation;
import com.cyviren.compass.shareresource.model.ShareResourceDataItem;
import com.cyviren.compass.shareresource.model.ShareResourceTag;
import com.cyviren.compass.shareresource.model.TagProfileResponse;

import java.util.List;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Serves both as the share resource API and as the Intent handler for it. Apart from the receiver
 * slot it keeps no per-request state, so one instance can handle a stream of Intents, each
 * finishing its method call before the next arrives.
 */
public final class ShareResourceService implements IShareResource, IHandlable<IShareResource> {

    /**
     * Scheduler that takes every job built here. Every method submits with submitHigh, so every
     * request from this class goes in at high priority.
     */
    @NotNull
    private final TaskSchedulerImpl mScheduler;
    /**
     * Context passed unchanged as the first argument of every job constructor; this class does not
     * read it itself.
     */
    @NotNull
    private final Context mContext;
    /**
     * Receiver for the request being dispatched right now. onHandle writes it from the Intent,
     * then the called method copies it into the new job and sets it back to null. A method called
     * directly, not through onHandle, therefore hands null to its job. Nothing guards the field,
     * so each onHandle call must reach its method before another call overwrites it.
     */
    @Nullable
    private ResultReceiver mResultReceiver;

    /**
     * Keeps the scheduler and context. The receiver slot starts null and stays null until onHandle
     * fills it for a request.
     */
    public ShareResourceService(@NotNull TaskSchedulerImpl scheduler, @NotNull Context context) {
        this.mScheduler = scheduler;
        this.mContext = context;
    }

    /**
     * Dispatches one Intent to one interface method, chosen by the action string. Absent extras
     * fall back to -1 for int and long values and false for booleans, while string, parcelable and
     * serializable getters return null. An Intent with an unknown action submits nothing. Each
     * branch reads the receiver first and the method arguments after, in the order the method
     * signature declares them.
     */
    @Override
    public void onHandle(@NotNull Intent it) {
        String action = it.getAction();
        // A switch on a null String throws NullPointerException, so a missing action ends handling
        // here before the switch.
        if (action == null) {
            return;
        }
        // Each branch first makes sure the parcelable extras can be resolved by the extras' class loader.
        switch (action) {
            // Follow toggle. If the Intent lacks "__long__id" the job gets -1, and if it lacks
            // "__boolean__isFollow" the job gets false.
            case "com.cyviren.compass.shareresource.domain.ACTION_CHANGEFOLLOWSTATE": {
                try {
                    // getExtras() returns null when the Intent has no extras. The
                    // NullPointerException this raises is swallowed by the catch below, and the
                    // getters that follow then return their defaults.
                    ClassLoader classLoader = it.getExtras().getClassLoader();
                    if (classLoader == null) {
                        // Falls back to the loader of this service class and installs it on the
                        // Intent, so later parcelable reads resolve app classes such as
                        // CommonParameters through it.
                        classLoader = getClass().getClassLoader();
                        it.setExtrasClassLoader(classLoader);
                    }
                    // loadClass throws if the chosen loader cannot see the class. The catch
                    // ignores such failures, and reading of the extras goes ahead either way.
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {}
                // Must come before the method call, because the method reads the field when it
                // builds the job and clears it right after.
                mResultReceiver = it.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // Extras are looked up by keys that join a type name and a parameter name, such as
                // "__long__id". A sender that uses other keys gets the defaults instead of its
                // values.
                changeFollowState(
                        it.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"),
                        it.getLongExtra("__long__id", -1),
                        it.getBooleanExtra("__boolean__isFollow", false));
                break;
            }
            // Follow-state query reads only the common parameters and the id; a missing id reaches
            // CheckFollowStateJob as -1.
            case "com.cyviren.compass.shareresource.domain.ACTION_CHECKFOLLOWSTATE": {
                try {
                    ClassLoader classLoader = it.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        it.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {}
                mResultReceiver = it.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                checkFollowState(
                        it.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"),
                        it.getLongExtra("__long__id", -1));
                break;
            }
            // Detail feed reads resId as a String, passed on as null if the extra is absent, plus
            // the common parameters.
            case "com.cyviren.compass.shareresource.domain.ACTION_DETAILFEEDLIST": {
                try {
                    ClassLoader classLoader = it.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        it.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {}
                mResultReceiver = it.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                detailFeedList(
                        it.getStringExtra("__java.lang.String__resId"),
                        it.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // This branch reads no CommonParameters extra, so only ResultReceiver is preloaded.
            // content and origin are plain Strings.
            case "com.cyviren.compass.shareresource.domain.ACTION_FEEDBACKSHARERESOURCE": {
                try {
                    ClassLoader classLoader = it.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        it.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                } catch (Throwable ignore) {}
                mResultReceiver = it.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                feedBackShareResource(
                        it.getStringExtra("__java.lang.String__content"),
                        it.getStringExtra("__java.lang.String__origin"));
                break;
            }
            // Routed to getCategories, which carries the @Deprecated annotation but is still
            // reachable through this action; only common parameters are read.
            case "com.cyviren.compass.shareresource.domain.ACTION_GETCATEGORIES": {
                try {
                    ClassLoader classLoader = it.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        it.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {}
                mResultReceiver = it.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                getCategories(
                        it.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Category paging: count, page and needSort default to -1, categoryId to -1L, and
            // clearCache to false when absent.
            case "com.cyviren.compass.shareresource.domain.ACTION_GETCATEGORYSHARERESOURCESPAGEREMOTE": {
                try {
                    ClassLoader classLoader = it.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        it.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {}
                mResultReceiver = it.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // The arguments follow the signature order: count, categoryId, page, needSort,
                // clearCache, then parameters. Swapping two int extras here would still compile
                // but change the request, for example count 20 and page 1 becoming count 1 and
                // page 20.
                getCategoryShareResourcesPageRemote(
                        it.getIntExtra("__int__count", -1),
                        it.getLongExtra("__long__categoryId", -1),
                        it.getIntExtra("__int__page", -1),
                        it.getIntExtra("__int__needSort", -1),
                        it.getBooleanExtra("__boolean__clearCache", false),
                        it.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Follow list paging: page and count default to -1 and listType to null when missing.
            case "com.cyviren.compass.shareresource.domain.ACTION_GETFOLLOWLIST": {
                try {
                    ClassLoader classLoader = it.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        it.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {}
                mResultReceiver = it.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                getFollowList(
                        it.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"),
                        it.getIntExtra("__int__page", -1),
                        it.getIntExtra("__int__count", -1),
                        it.getStringExtra("__java.lang.String__listType"));
                break;
            }
            // Home following feed needs nothing but the common parameters.
            case "com.cyviren.compass.shareresource.domain.ACTION_GETHOMEFOLLOWINGRESOURCES": {
                try {
                    ClassLoader classLoader = it.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        it.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {}
                mResultReceiver = it.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                getHomeFollowingResources(
                        it.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Hot search words; only the common parameters are read and passed on.
            case "com.cyviren.compass.shareresource.domain.ACTION_GETHOTSEARCHWORDS": {
                try {
                    ClassLoader classLoader = it.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        it.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {}
                mResultReceiver = it.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                getHotSearchWords(
                        it.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Reads the same single extra as the hot search words branch, but routes to
            // getHotWords and so to GetHotWordsJob.
            case "com.cyviren.compass.shareresource.domain.ACTION_GETHOTWORDS": {
                try {
                    ClassLoader classLoader = it.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        it.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {}
                mResultReceiver = it.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                getHotWords(
                        it.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Aggregation paging adds a channel number. page, count and channel each become -1
            // when their extra is absent.
            case "com.cyviren.compass.shareresource.domain.ACTION_GETRESAGGREGATION": {
                try {
                    ClassLoader classLoader = it.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        it.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {}
                mResultReceiver = it.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                getResAggregation(
                        it.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"),
                        it.getIntExtra("__int__page", -1),
                        it.getIntExtra("__int__count", -1),
                        it.getIntExtra("__int__channel", -1));
                break;
            }
            // Cycle tags for one country string, null when the sender omits it.
            case "com.cyviren.compass.shareresource.domain.ACTION_GETRESCYCLETAGS": {
                try {
                    ClassLoader classLoader = it.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        it.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {}
                mResultReceiver = it.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                getResCycleTags(
                        it.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"),
                        it.getStringExtra("__java.lang.String__country"));
                break;
            }
            // Detail lookup by messageId. This method takes the id before the parameters, the
            // reverse of the follow methods, so the read order here matches that.
            case "com.cyviren.compass.shareresource.domain.ACTION_GETRESOURCEDETAIL": {
                try {
                    ClassLoader classLoader = it.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        it.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {}
                mResultReceiver = it.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                getResourceDetail(
                        it.getStringExtra("__java.lang.String__messageId"),
                        it.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Detail lookup by resourcesId. It has the same shape as the messageId branch, with
            // key "__java.lang.String__resourcesId" and a different method.
            case "com.cyviren.compass.shareresource.domain.ACTION_GETRESOURCEDETAILBYRESOURCEID": {
                try {
                    ClassLoader classLoader = it.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        it.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {}
                mResultReceiver = it.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                getResourceDetailByResourceId(
                        it.getStringExtra("__java.lang.String__resourcesId"),
                        it.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Reads the same two extras as ACTION_GETRESCYCLETAGS but calls getRichResCycleTags,
            // whose result type is NewResTagsAggregation.
            case "com.cyviren.compass.shareresource.domain.ACTION_GETRICHRESCYCLETAGS": {
                try {
                    ClassLoader classLoader = it.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        it.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {}
                mResultReceiver = it.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                getRichResCycleTags(
                        it.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"),
                        it.getStringExtra("__java.lang.String__country"));
                break;
            }
            // Rich resource paging: resType, count, page and extId are ints defaulting to -1, and
            // hotOrderType is a String that may be null.
            case "com.cyviren.compass.shareresource.domain.ACTION_GETRICHSHARERESOURCESPAGEREMOTE": {
                try {
                    ClassLoader classLoader = it.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        it.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {}
                mResultReceiver = it.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                getRichShareResourcesPageRemote(
                        it.getIntExtra("__int__resType", -1),
                        it.getIntExtra("__int__count", -1),
                        it.getIntExtra("__int__page", -1),
                        it.getStringExtra("__java.lang.String__hotOrderType"),
                        it.getIntExtra("__int__extId", -1),
                        it.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // shareId and uk are longs defaulting to -1. maxCount is read with getIntExtra, so it
            // arrives boxed as a non-null Integer; an absent extra gives -1, never null.
            case "com.cyviren.compass.shareresource.domain.ACTION_GETSERIALLIST": {
                try {
                    ClassLoader classLoader = it.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        it.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {}
                mResultReceiver = it.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                getSerialList(
                        it.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"),
                        it.getLongExtra("__long__shareId", -1),
                        it.getIntExtra("__java.lang.Integer__maxCount", -1),
                        it.getLongExtra("__long__uk", -1),
                        it.getStringExtra("__java.lang.String__path"));
                break;
            }
            // The widest request, with nine arguments. clearCache travels as a Serializable kotlin
            // Pair of two Booleans rather than as a parcelable.
            case "com.cyviren.compass.shareresource.domain.ACTION_GETSHARERESOURCESPAGEREMOTE": {
                try {
                    ClassLoader classLoader = it.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        it.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {}
                mResultReceiver = it.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // getSerializableExtra returns null when the key is absent, and the unchecked cast
                // lets null through. A stored value of another class throws ClassCastException at
                // the cast.
                getShareResourcesPageRemote(
                        it.getIntExtra("__int__type", -1),
                        it.getIntExtra("__int__count", -1),
                        it.getIntExtra("__int__page", -1),
                        it.getIntExtra("__int__needAreaData", -1),
                        it.getIntExtra("__int__needSort", -1),
                        it.getStringExtra("__java.lang.String__year"),
                        it.getStringExtra("__java.lang.String__resourceCategory"),
                        (Pair<Boolean, Boolean>) it.getSerializableExtra("__kotlin.Pair<java.lang.Boolean, java.lang.Boolean>__clearCache"),
                        it.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Third paging variant: the same extras as ACTION_GETSHARERESOURCESPAGEREMOTE without
            // type, needAreaData and the clearCache pair.
            case "com.cyviren.compass.shareresource.domain.ACTION_GETSHARERESOURCESPAGEREMOTE3": {
                try {
                    ClassLoader classLoader = it.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        it.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {}
                mResultReceiver = it.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                getShareResourcesPageRemote3(
                        it.getIntExtra("__int__count", -1),
                        it.getIntExtra("__int__page", -1),
                        it.getIntExtra("__int__needSort", -1),
                        it.getStringExtra("__java.lang.String__year"),
                        it.getStringExtra("__java.lang.String__resourceCategory"),
                        it.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Tag profile, with seven arguments. page, limit, profileType and adult are ints
            // defaulting to -1, and profileTag and resId are Strings.
            case "com.cyviren.compass.shareresource.domain.ACTION_GETTAGPROFILE": {
                try {
                    ClassLoader classLoader = it.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        it.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {}
                mResultReceiver = it.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                getTagProfile(
                        it.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"),
                        it.getIntExtra("__int__page", -1),
                        it.getIntExtra("__int__limit", -1),
                        it.getStringExtra("__java.lang.String__profileTag"),
                        it.getIntExtra("__int__profileType", -1),
                        it.getStringExtra("__java.lang.String__resId"),
                        it.getIntExtra("__int__adult", -1));
                break;
            }
            // Tags request with only common parameters. Its method yields the same
            // NewResTagsAggregation type as getRichResCycleTags.
            case "com.cyviren.compass.shareresource.domain.ACTION_GETTAGS": {
                try {
                    ClassLoader classLoader = it.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        it.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {}
                mResultReceiver = it.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                getTags(
                        it.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // User profile paging: page and count are ints, while profileId and profileType are
            // Strings.
            case "com.cyviren.compass.shareresource.domain.ACTION_GETUSERPROFILEINFO": {
                try {
                    ClassLoader classLoader = it.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        it.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {}
                mResultReceiver = it.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                getUserProfileInfo(
                        it.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"),
                        it.getIntExtra("__int__page", -1),
                        it.getIntExtra("__int__count", -1),
                        it.getStringExtra("__java.lang.String__profileId"),
                        it.getStringExtra("__java.lang.String__profileType"));
                break;
            }
            // Direct link reads uk, shareId and fsId as Strings, whereas the serial list branch
            // reads uk and shareId as longs. A sender must put them in the type each action
            // expects, since Bundle returns null for a String key holding a long.
            case "com.cyviren.compass.shareresource.domain.ACTION_GETVIDEOPLAYDIRECTLINK": {
                try {
                    ClassLoader classLoader = it.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        it.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {}
                mResultReceiver = it.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                getVideoPlayDirectLink(
                        it.getStringExtra("__java.lang.String__path"),
                        it.getStringExtra("__java.lang.String__uk"),
                        it.getStringExtra("__java.lang.String__shareId"),
                        it.getStringExtra("__java.lang.String__fsId"),
                        it.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Like request: there is no CommonParameters extra, so only ResultReceiver is
            // preloaded. id is a long, and type and linkedCount are ints, each -1 when absent.
            case "com.cyviren.compass.shareresource.domain.ACTION_LIKESHARERESOURCE": {
                try {
                    ClassLoader classLoader = it.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        it.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                } catch (Throwable ignore) {}
                mResultReceiver = it.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                likeShareResource(
                        it.getLongExtra("__long__id", -1),
                        it.getIntExtra("__int__type", -1),
                        it.getIntExtra("__int__linkedCount", -1));
                break;
            }
            // Network-instability guide check: a long shareResId and an int guideType, with no
            // common parameters and only ResultReceiver preloaded.
            case "com.cyviren.compass.shareresource.domain.ACTION_NEEDSHOWNETINSTABLEGUIDE": {
                try {
                    ClassLoader classLoader = it.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        it.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                } catch (Throwable ignore) {}
                mResultReceiver = it.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                needShowNetInstableGuide(
                        it.getLongExtra("__long__shareResId", -1),
                        it.getIntExtra("__int__guideType", -1));
                break;
            }
            // Resource action report: two Strings, actionType and shortUrl, plus the common
            // parameters.
            case "com.cyviren.compass.shareresource.domain.ACTION_REPORTRESOURCEACTION": {
                try {
                    ClassLoader classLoader = it.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        it.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {}
                mResultReceiver = it.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                reportResourceAction(
                        it.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"),
                        it.getStringExtra("__java.lang.String__actionType"),
                        it.getStringExtra("__java.lang.String__shortUrl"));
                break;
            }
            // Aggregated search with content and inputType Strings and the common parameters.
            case "com.cyviren.compass.shareresource.domain.ACTION_SEARCHAGGREGATION": {
                try {
                    ClassLoader classLoader = it.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        it.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {}
                mResultReceiver = it.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                searchAggregation(
                        it.getStringExtra("__java.lang.String__content"),
                        it.getStringExtra("__java.lang.String__inputType"),
                        it.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Second aggregated search: adds paging through limit and page ints and a resFroms
            // String, and drops inputType.
            case "com.cyviren.compass.shareresource.domain.ACTION_SEARCHAGGREGATIONV2": {
                try {
                    ClassLoader classLoader = it.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        it.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {}
                mResultReceiver = it.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                searchAggregationV2(
                        it.getStringExtra("__java.lang.String__content"),
                        it.getIntExtra("__int__limit", -1),
                        it.getIntExtra("__int__page", -1),
                        it.getStringExtra("__java.lang.String__resFroms"),
                        it.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Recommended site videos: content plus limit and page ints, each int -1 when absent.
            case "com.cyviren.compass.shareresource.domain.ACTION_SEARCHRECOMMENDSITEVIDEOS": {
                try {
                    ClassLoader classLoader = it.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        it.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {}
                mResultReceiver = it.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                searchRecommendSiteVideos(
                        it.getStringExtra("__java.lang.String__content"),
                        it.getIntExtra("__int__limit", -1),
                        it.getIntExtra("__int__page", -1),
                        it.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Resource search takes page before count. getCategoryShareResourcesPageRemote takes
            // count before page, so each branch follows its own method's order.
            case "com.cyviren.compass.shareresource.domain.ACTION_SEARCHSHARERESOURCES": {
                try {
                    ClassLoader classLoader = it.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        it.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {}
                mResultReceiver = it.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                searchShareResources(
                        it.getStringExtra("__java.lang.String__content"),
                        it.getStringExtra("__java.lang.String__inputType"),
                        it.getIntExtra("__int__page", -1),
                        it.getIntExtra("__int__count", -1),
                        it.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Streaming share: seven Strings, including sign and timeStamp, which stay Strings and
            // are not parsed or checked here.
            case "com.cyviren.compass.shareresource.domain.ACTION_SHARESTREAMING": {
                try {
                    ClassLoader classLoader = it.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        it.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {}
                mResultReceiver = it.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                shareStreaming(
                        it.getStringExtra("__java.lang.String__uk"),
                        it.getStringExtra("__java.lang.String__shareId"),
                        it.getStringExtra("__java.lang.String__fid"),
                        it.getStringExtra("__java.lang.String__sign"),
                        it.getStringExtra("__java.lang.String__timeStamp"),
                        it.getStringExtra("__java.lang.String__adToken"),
                        it.getStringExtra("__java.lang.String__path"),
                        it.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Torrent copy: source fsId and destination toPath Strings plus the common parameters.
            case "com.cyviren.compass.shareresource.domain.ACTION_TORRENTCOPY": {
                try {
                    ClassLoader classLoader = it.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        it.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {}
                mResultReceiver = it.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                torrentCopy(
                        it.getStringExtra("__java.lang.String__fsId"),
                        it.getStringExtra("__java.lang.String__toPath"),
                        it.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Unknown actions land here. No receiver is stored and no job is submitted.
            default:
                break;
        }
    }

    /**
     * Queues a ChangeFollowStateJob built from context, parameters, id, follow flag and the
     * pending receiver. The outcome goes to that receiver, since the return value is null.
     * Clearing the field right after submission keeps the next request from reusing this receiver.
     */
    @NotNull
    @Override
    public LiveData<Result<Response>> changeFollowState(@NotNull CommonParameters commonParameters, long id, boolean isFollow) {
        mScheduler.submitHigh(new ChangeFollowStateJob(mContext, commonParameters, id, isFollow, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * The job constructor must read mResultReceiver before the reset on the next line. With the
     * two steps swapped, every CheckFollowStateJob would get null.
     */
    @NotNull
    @Override
    public LiveData<Result<FollowStateDataResponse>> checkFollowState(@NotNull CommonParameters commonParameters, long id) {
        mScheduler.submitHigh(new CheckFollowStateJob(mContext, commonParameters, id, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * page, count and listType go to the job in the order they arrive. An Intent missing both
     * numbers reaches the job as page -1 and count -1, since nothing here checks ranges.
     */
    @NotNull
    @Override
    public LiveData<Result<FollowListResponse>> getFollowList(@NotNull CommonParameters commonParameters, int page, int count, @NotNull String listType) {
        mScheduler.submitHigh(new GetFollowListJob(mContext, commonParameters, page, count, listType, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Home following feed: the job gets only context, parameters and receiver.
     */
    @NotNull
    @Override
    public LiveData<Result<ShareResourcesResponse>> getHomeFollowingResources(@NotNull CommonParameters commonParameters) {
        mScheduler.submitHigh(new GetHomeFollowingResourcesJob(mContext, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * page, count and channel are forwarded unchanged. With no range check here, a -1 from a
     * missing extra passes straight into GetResAggregationJob.
     */
    @NotNull
    @Override
    public LiveData<Result<ResAggregationResponse>> getResAggregation(@NotNull CommonParameters commonParameters, int page, int count, int channel) {
        mScheduler.submitHigh(new GetResAggregationJob(mContext, commonParameters, page, count, channel, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * country goes to the job untouched, including null when onHandle found no such extra.
     */
    @NotNull
    @Override
    public LiveData<Result<ShareResourceTag>> getResCycleTags(@NotNull CommonParameters commonParameters, @NotNull String country) {
        mScheduler.submitHigh(new GetResCycleTagsJob(mContext, commonParameters, country, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * GetResourceDetailJob takes messageId before commonParameters, the same order as this
     * method's own parameters.
     */
    @NotNull
    @Override
    public LiveData<Result<ShareResourcesDetailResponse>> getResourceDetail(@NotNull String messageId, @NotNull CommonParameters commonParameters) {
        mScheduler.submitHigh(new GetResourceDetailJob(mContext, messageId, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Mirrors getResourceDetail with a resource id and GetResourceDetailByResourceIdJob; the
     * argument order is again id first, then parameters.
     */
    @NotNull
    @Override
    public LiveData<Result<ShareResourcesDetailResponse>> getResourceDetailByResourceId(@NotNull String resourcesId, @NotNull CommonParameters commonParameters) {
        mScheduler.submitHigh(new GetResourceDetailByResourceIdJob(mContext, resourcesId, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Same arguments as getResCycleTags, but builds GetRichResCycleTagsJob.
     */
    @NotNull
    @Override
    public LiveData<Result<NewResTagsAggregation>> getRichResCycleTags(@NotNull CommonParameters commonParameters, @NotNull String country) {
        mScheduler.submitHigh(new GetRichResCycleTagsJob(mContext, commonParameters, country, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Forwards all six arguments in declared order, with the parameters last before the receiver;
     * resType, count, page and extId are not checked.
     */
    @NotNull
    @Override
    public LiveData<Result<ShareResourcesResponse>> getRichShareResourcesPageRemote(int resType, int count, int page, @NotNull String hotOrderType, int extId, @NotNull CommonParameters commonParameters) {
        mScheduler.submitHigh(new GetRichShareResourcesPageRemoteJob(mContext, resType, count, page, hotOrderType, extId, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    @NotNull
    @Override
    public LiveData<Result<SerialResponse>> getSerialList(@NotNull CommonParameters commonParameters, long shareId, @Nullable Integer maxCount, long uk, @NotNull String path) {
        mScheduler.submitHigh(new GetSerialListJob(mContext, commonParameters, shareId, maxCount, uk, path, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Hands eleven values to GetShareResourcesPageRemoteJob: the context, the nine arguments in
     * declared order, and the receiver. The clearCache Pair reference is passed as given.
     */
    @NotNull
    @Override
    public LiveData<Result<ShareResourcesResponse>> getShareResourcesPageRemote(int type, int count, int page, int needAreaData, int needSort, @NotNull String year, @NotNull String resourceCategory, @NotNull Pair<Boolean, Boolean> clearCache, @NotNull CommonParameters commonParameters) {
        mScheduler.submitHigh(new GetShareResourcesPageRemoteJob(mContext, type, count, page, needAreaData, needSort, year, resourceCategory, clearCache, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Takes six arguments, which reach GetShareResourcesPageRemote3Job between the context and the
     * receiver in the same order.
     */
    @NotNull
    @Override
    public LiveData<Result<ShareResourcesResponse>> getShareResourcesPageRemote3(int count, int page, int needSort, @NotNull String year, @NotNull String resourceCategory, @NotNull CommonParameters commonParameters) {
        mScheduler.submitHigh(new GetShareResourcesPageRemote3Job(mContext, count, page, needSort, year, resourceCategory, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Every identifier stays a String on its way to GetVideoPlayDirectLinkJob, followed by the
     * parameters and receiver.
     */
    @NotNull
    @Override
    public LiveData<Result<String>> getVideoPlayDirectLink(@NotNull String path, @NotNull String uk, @NotNull String shareId, @NotNull String fsId, @NotNull CommonParameters commonParameters) {
        mScheduler.submitHigh(new GetVideoPlayDirectLinkJob(mContext, path, uk, shareId, fsId, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * LikeShareResourceJob is built without CommonParameters, from context, id, type, linkedCount
     * and receiver only.
     */
    @NotNull
    @Override
    public LiveData<Result<Boolean>> likeShareResource(long id, int type, int linkedCount) {
        mScheduler.submitHigh(new LikeShareResourceJob(mContext, id, type, linkedCount, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * NeedShowNetInstableGuideJob takes only shareResId and guideType besides context and
     * receiver.
     */
    @NotNull
    @Override
    public LiveData<Result<Boolean>> needShowNetInstableGuide(long shareResId, int guideType) {
        mScheduler.submitHigh(new NeedShowNetInstableGuideJob(mContext, shareResId, guideType, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * ReportResourceActionJob receives parameters first, then actionType and shortUrl, the same
     * order as this method's signature.
     */
    @NotNull
    @Override
    public LiveData<Result<Response>> reportResourceAction(@NotNull CommonParameters commonParameters, @NotNull String actionType, @NotNull String shortUrl) {
        mScheduler.submitHigh(new ReportResourceActionJob(mContext, commonParameters, actionType, shortUrl, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * SearchAggregationJob takes content and inputType before the parameters.
     */
    @NotNull
    @Override
    public LiveData<Result<SearchAggregationResponse>> searchAggregation(@NotNull String content, @NotNull String inputType, @NotNull CommonParameters commonParameters) {
        mScheduler.submitHigh(new SearchAggregationJob(mContext, content, inputType, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * SearchAggregationV2Job gets content, limit, page and resFroms in that order, then parameters
     * and receiver.
     */
    @NotNull
    @Override
    public LiveData<Result<SearchAggregationResponseV2>> searchAggregationV2(@NotNull String content, int limit, int page, @NotNull String resFroms, @NotNull CommonParameters commonParameters) {
        mScheduler.submitHigh(new SearchAggregationV2Job(mContext, content, limit, page, resFroms, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Recommended site videos: content, limit and page go to the job ahead of the parameters.
     */
    @NotNull
    @Override
    public LiveData<Result<SearchRecommendSiteVideosResponse>> searchRecommendSiteVideos(@NotNull String content, int limit, int page, @NotNull CommonParameters commonParameters) {
        mScheduler.submitHigh(new SearchRecommendSiteVideosJob(mContext, content, limit, page, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * SearchShareResourcesJob keeps page before count, the same order as this method and its
     * onHandle branch.
     */
    @NotNull
    @Override
    public LiveData<Result<ShareResourcesSearchResponse>> searchShareResources(@NotNull String content, @NotNull String inputType, int page, int count, @NotNull CommonParameters commonParameters) {
        mScheduler.submitHigh(new SearchShareResourcesJob(mContext, content, inputType, page, count, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * ShareStreamingJob receives the seven Strings in declared order (uk, shareId, fid, sign,
     * timeStamp, adToken, path), then parameters and receiver.
     */
    @NotNull
    @Override
    public LiveData<Result<Response>> shareStreaming(@NotNull String uk, @NotNull String shareId, @NotNull String fid, @NotNull String sign, @NotNull String timeStamp, @NotNull String adToken, @NotNull String path, @NotNull CommonParameters commonParameters) {
        mScheduler.submitHigh(new ShareStreamingJob(mContext, uk, shareId, fid, sign, timeStamp, adToken, path, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * TorrentCopyJob takes the source fsId, then the destination toPath, then parameters and
     * receiver.
     */
    @NotNull
    @Override
    public LiveData<Result<TorrentCopyResponse>> torrentCopy(@NotNull String fsId, @NotNull String toPath, @NotNull CommonParameters commonParameters) {
        mScheduler.submitHigh(new TorrentCopyJob(mContext, fsId, toPath, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * FeedBackShareResourceJob needs no CommonParameters: context, content, origin and receiver.
     */
    @NotNull
    @Override
    public LiveData<Result<Boolean>> feedBackShareResource(@NotNull String content, @NotNull String origin) {
        mScheduler.submitHigh(new FeedBackShareResourceJob(mContext, content, origin, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * GetHotSearchWordsJob is built from context, parameters and receiver only.
     */
    @NotNull
    @Override
    public LiveData<Result<HotSearchWordResponse>> getHotSearchWords(@NotNull CommonParameters commonParameters) {
        mScheduler.submitHigh(new GetHotSearchWordsJob(mContext, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * DetailFeedListJob receives resId before the parameters; a null resId from onHandle is passed
     * on as is.
     */
    @NotNull
    @Override
    public LiveData<Result<List<ShareResourceDataItem>>> detailFeedList(@NotNull String resId, @NotNull CommonParameters commonParameters) {
        mScheduler.submitHigh(new DetailFeedListJob(mContext, resId, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * GetTagProfileJob gets all seven arguments in declared order (parameters, page, limit,
     * profileTag, profileType, resId, adult), then the receiver.
     */
    @NotNull
    @Override
    public LiveData<Result<TagProfileResponse>> getTagProfile(@NotNull CommonParameters commonParameters, int page, int limit, @NotNull String profileTag, int profileType, @NotNull String resId, int adult) {
        mScheduler.submitHigh(new GetTagProfileJob(mContext, commonParameters, page, limit, profileTag, profileType, resId, adult, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * GetTagsJob takes only context, parameters and receiver.
     */
    @NotNull
    @Override
    public LiveData<Result<NewResTagsAggregation>> getTags(@NotNull CommonParameters commonParameters) {
        mScheduler.submitHigh(new GetTagsJob(mContext, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * GetUserProfileInfoJob gets parameters, page, count, profileId and profileType in declared
     * order.
     */
    @NotNull
    @Override
    public LiveData<Result<ShareResourcesResponse>> getUserProfileInfo(@NotNull CommonParameters commonParameters, int page, int count, @NotNull String profileId, @NotNull String profileType) {
        mScheduler.submitHigh(new GetUserProfileInfoJob(mContext, commonParameters, page, count, profileId, profileType, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    @Deprecated
    @NotNull
    @Override
    public LiveData<Result<ShareResourcesCategoryResponse>> getCategories(@NotNull CommonParameters commonParameters) {
        mScheduler.submitHigh(new GetCategoriesJob(mContext, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * GetHotWordsJob takes context, parameters and receiver, the same shape as getHotSearchWords.
     */
    @NotNull
    @Override
    public LiveData<Result<ShareResourcesHotWordsResponse>> getHotWords(@NotNull CommonParameters commonParameters) {
        mScheduler.submitHigh(new GetHotWordsJob(mContext, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    @Deprecated
    @NotNull
    @Override
    public LiveData<Result<ShareResourcesResponse>> getCategoryShareResourcesPageRemote(int count, long categoryId, int page, int needSort, boolean clearCache, @NotNull CommonParameters commonParameters) {
        mScheduler.submitHigh(new GetCategoryShareResourcesPageRemoteJob(mContext, count, categoryId, page, needSort, clearCache, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

}
