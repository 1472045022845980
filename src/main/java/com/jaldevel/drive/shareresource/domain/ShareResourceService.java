/*
 * Turns each share-resource request into a background job. Every public call builds a job object
 * from its arguments, the application context and the currently held result receiver, then hands
 * it to the task scheduler. Requests can also arrive as Intents through onHandle, which reads the
 * receiver and the arguments from extras, stores the receiver in the shared field and then invokes
 * the matching public call. That call passes the stored receiver into its job and clears the
 * field, so storing the receiver and making the call must happen back to back. Every public call
 * returns null, so the LiveData return type carries nothing here.
 */
package com.jaldevel.drive.shareresource.domain;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.common.scheduler.TaskScheduler;
import com.jaldevel.drive.network.base.CommonParameters;
import com.jaldevel.drive.network.base.Response;
import com.jaldevel.drive.shareresource.domain.job.ChangeFollowStateJob;
import com.jaldevel.drive.shareresource.domain.job.CheckFollowStateJob;
import com.jaldevel.drive.shareresource.domain.job.DetailFeedListJob;
import com.jaldevel.drive.shareresource.domain.job.FeedBackShareResourceJob;
import com.jaldevel.drive.shareresource.domain.job.GetCategoriesJob;
import com.jaldevel.drive.shareresource.domain.job.GetCategoryShareResourcesPageRemoteJob;
import com.jaldevel.drive.shareresource.domain.job.GetFollowListJob;
import com.jaldevel.drive.shareresource.domain.job.GetHomeFollowingResourcesJob;
import com.jaldevel.drive.shareresource.domain.job.GetHotSearchWordsJob;
import com.jaldevel.drive.shareresource.domain.job.GetHotWordsJob;
import com.jaldevel.drive.shareresource.domain.job.GetResAggregationJob;
import com.jaldevel.drive.shareresource.domain.job.GetResCycleTagsJob;
import com.jaldevel.drive.shareresource.domain.job.GetResourceDetailByResourceIdJob;
import com.jaldevel.drive.shareresource.domain.job.GetResourceDetailJob;
import com.jaldevel.drive.shareresource.domain.job.GetRichResCycleTagsJob;
import com.jaldevel.drive.shareresource.domain.job.GetRichShareResourcesPageRemoteJob;
import com.jaldevel.drive.shareresource.domain.job.GetSerialListJob;
import com.jaldevel.drive.shareresource.domain.job.GetShareResourcesPageRemote3Job;
import com.jaldevel.drive.shareresource.domain.job.GetShareResourcesPageRemoteJob;
import com.jaldevel.drive.shareresource.domain.job.GetTagsJob;
import com.jaldevel.drive.shareresource.domain.job.GetUserProfileInfoJob;
import com.jaldevel.drive.shareresource.domain.job.GetVideoPlayDirectLinkJob;
import com.jaldevel.drive.shareresource.domain.job.LikeShareResourceJob;
import com.jaldevel.drive.shareresource.domain.job.NeedShowNetInstableGuideJob;
import com.jaldevel.drive.shareresource.domain.job.ReportResourceActionJob;
import com.jaldevel.drive.shareresource.domain.job.SearchAggregationJob;
import com.jaldevel.drive.shareresource.domain.job.SearchAggregationV2Job;
import com.jaldevel.drive.shareresource.domain.job.SearchRecommendSiteVideosJob;
import com.jaldevel.drive.shareresource.domain.job.SearchShareResourcesJob;
import com.jaldevel.drive.shareresource.domain.job.ShareStreamingJob;
import com.jaldevel.drive.shareresource.domain.job.TorrentCopyJob;
import com.jaldevel.drive.shareresource.domain.job.server.response.ResAggregationResponse;
import com.jaldevel.drive.shareresource.domain.job.server.response.SearchAggregationResponse;
import com.jaldevel.drive.shareresource.domain.job.server.response.SearchAggregationResponseV2;
import com.jaldevel.drive.shareresource.domain.job.server.response.SearchRecommendSiteVideosResponse;
import com.jaldevel.drive.shareresource.domain.job.server.response.SerialResponse;
import com.jaldevel.drive.shareresource.domain.job.server.response.ShareResourcesCategoryResponse;
import com.jaldevel.drive.shareresource.domain.job.server.response.ShareResourcesDetailResponse;
import com.jaldevel.drive.shareresource.domain.job.server.response.ShareResourcesHotWordsResponse;
import com.jaldevel.drive.shareresource.domain.job.server.response.ShareResourcesResponse;
import com.jaldevel.drive.shareresource.domain.job.server.response.ShareResourcesSearchResponse;
import com.jaldevel.drive.shareresource.domain.job.server.response.TorrentCopyResponse;
import com.jaldevel.drive.shareresource.model.FollowListResponse;
import com.jaldevel.drive.shareresource.model.FollowStateDataResponse;
import com.jaldevel.drive.shareresource.model.HotSearchWordResponse;
import com.jaldevel.drive.shareresource.model.NewResTagsAggregation;
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem;
import com.jaldevel.drive.shareresource.model.ShareResourceTag;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.Result;

import java.util.List;

import kotlin.Pair;

/**
 * Serves both as the IShareResource implementation and as the Intent handler for it, so one
 * instance holds the scheduler, the context and the pending receiver for both entry points.
 */
public final class ShareResourceService implements IShareResource, IHandlable<IShareResource> {
    /**
     * Scheduler that receives every job built here. This class never runs a job or waits for one,
     * so each call returns as soon as its job is handed over.
     */
    private final TaskScheduler mScheduler;
    /**
     * Context passed unchanged to every job constructor. It is fixed at construction and shared by
     * all jobs scheduled from this instance.
     */
    private final Context mContext;

    /**
     * Receiver for the next job only. onHandle fills it from the Intent, and the next public call
     * passes it to its job and resets it to null. It starts as null, so a public call made
     * directly, with no onHandle before it, gives its job a null receiver. Filling the field and
     * making the consuming call must run on one thread with no other call on this instance in
     * between, or a receiver would reach a different job.
     */
    private ResultReceiver mResultReceiver;

    /**
     * Only stores the two collaborators. No job is scheduled and the receiver stays null until a
     * call or an Intent arrives.
     */
    public ShareResourceService(TaskScheduler scheduler, Context context) {
        this.mScheduler = scheduler;
        this.mContext = context;
    }

    /**
     * Schedules a paged listing job, passing all nine request arguments through unchanged together
     * with the context and the pending receiver. clearCache is a pair of two flags. It is null
     * when it comes from an Intent that lacks that extra, and nothing here checks for that.
     */
    @Override
    public LiveData<Result<ShareResourcesResponse>> getShareResourcesPageRemote(final int type, final int count, final int page, final int needAreaData, final int needSort, final String year, final String resourceCategory, final Pair<Boolean, Boolean> clearCache, final CommonParameters commonParameters) {
        // The job is built while the field still holds the receiver. Clearing the field before
        // building the job would hand the job null.
        mScheduler.scheduleJob(
                new GetShareResourcesPageRemoteJob(mContext, type, count, page, needAreaData, needSort, year, resourceCategory, clearCache, commonParameters, mResultReceiver));
        // Cleared after scheduling so that a later direct call does not reuse a receiver that
        // belonged to this request.
        mResultReceiver = null;
        // Always null, so callers must not observe or dereference the returned LiveData. The
        // outcome is left to the job and the receiver it was given.
        return null;
    }

    /**
     * Schedules the variant listing job. It takes no type, no area flag and no cache pair, only
     * count, page, sort flag, year, category and common parameters. Through onHandle, missing int
     * extras arrive as -1 and missing strings as null. For example, an Intent carrying only
     * "__int__page" = 2 schedules a job with count -1, page 2 and needSort -1.
     */
    @Override
    public LiveData<Result<ShareResourcesResponse>> getShareResourcesPageRemote3(final int count, final int page, final int needSort, final String year, final String resourceCategory, final CommonParameters commonParameters) {
        mScheduler.scheduleJob(
                new GetShareResourcesPageRemote3Job(mContext, count, page, needSort, year, resourceCategory, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Schedules the rich listing job. hotOrderType is a string, while resType and extId are ints,
     * and all of them pass straight through without checks. From an Intent, an absent extId
     * reaches the job as -1, so the job sees -1 rather than a missing value.
     */
    @Override
    public LiveData<Result<ShareResourcesResponse>> getRichShareResourcesPageRemote(final int resType, final int count, final int page, final String hotOrderType, final int extId, final CommonParameters commonParameters) {
        mScheduler.scheduleJob(
                new GetRichShareResourcesPageRemoteJob(mContext, resType, count, page, hotOrderType, extId, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Deprecated but still reachable: both a direct call and the matching Intent action schedule
     * its job. categoryId is a long. clearCache here is a single boolean, unlike the pair taken by
     * the first listing call, and it becomes false when an Intent omits it.
     */
    @Deprecated
    @Override
    public LiveData<Result<ShareResourcesResponse>> getCategoryShareResourcesPageRemote(final int count, final long categoryId, final int page, final int needSort, final boolean clearCache, final CommonParameters commonParameters) {
        mScheduler.scheduleJob(
                new GetCategoryShareResourcesPageRemoteJob(mContext, count, categoryId, page, needSort, clearCache, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Schedules a like job for one resource id, passing type and linkedCount as given. Nothing
     * here checks ranges, so an Intent missing all three extras schedules a job for id -1, type -1
     * and linkedCount -1.
     */
    @Override
    public LiveData<Result<Boolean>> likeShareResource(final long id, final int type, final int linkedCount) {
        mScheduler.scheduleJob(new LikeShareResourceJob(mContext, id, type, linkedCount, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Schedules a keyword search job. content and inputType are forwarded as strings, page and
     * count as ints. An empty or null content is not filtered here and reaches the job as it is.
     */
    @Override
    public LiveData<Result<ShareResourcesSearchResponse>> searchShareResources(final String content, final String inputType, final int page, final int count, final CommonParameters commonParameters) {
        mScheduler.scheduleJob(
                new SearchShareResourcesJob(mContext, content, inputType, page, count, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Schedules a job for the feed tied to one resource. The key is a string resId, not the
     * numeric ids used by the like and follow calls.
     */
    @Override
    public LiveData<Result<List<ShareResourceDataItem>>> detailFeedList(final String resId, final CommonParameters commonParameters) {
        mScheduler.scheduleJob(new DetailFeedListJob(mContext, resId, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Schedules the first aggregated search, which takes only the query, its input type and common
     * parameters. No page or limit is passed, unlike the V2 call below.
     */
    @Override
    public LiveData<Result<SearchAggregationResponse>> searchAggregation(String content, String inputType, CommonParameters commonParameters) {
        mScheduler.scheduleJob(new SearchAggregationJob(mContext, content, inputType, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Schedules the paged aggregated search. limit and page are ints, and resFroms is a single
     * string passed on unparsed. Through an Intent, a request missing limit and page schedules the
     * job with limit -1 and page -1.
     */
    @Override
    public LiveData<Result<SearchAggregationResponseV2>> searchAggregationV2(String content, int limit, int page, String resFroms, CommonParameters commonParameters) {
        mScheduler.scheduleJob(
                new SearchAggregationV2Job(mContext, content, limit, page, resFroms, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Schedules the recommended-site video search. It has the same query, limit and page shape as
     * the V2 aggregation but no source filter.
     */
    @Override
    public LiveData<Result<SearchRecommendSiteVideosResponse>> searchRecommendSiteVideos(String content, int limit, int page, CommonParameters commonParameters) {
        mScheduler.scheduleJob(
                new SearchRecommendSiteVideosJob(mContext, content, limit, page, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Schedules a streaming job from seven strings. All of them are taken as text, even those that
     * look numeric such as uk or timeStamp. No parsing or format check happens here, so a
     * malformed value is not caught at this point.
     */
    @Override
    public LiveData<Result<Response>> shareStreaming(String uk, String shareId, String fid, String sign, String timeStamp, String adToken, String path, CommonParameters commonParameters) {
        mScheduler.scheduleJob(
                new ShareStreamingJob(mContext, uk, shareId, fid, sign, timeStamp, adToken, path, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Schedules a copy job for one fsId into toPath. Both strings go through unchecked, and a null
     * toPath from an Intent without that extra is forwarded as null.
     */
    @Override
    public LiveData<Result<TorrentCopyResponse>> torrentCopy(String fsId, String toPath, CommonParameters commonParameters) {
        mScheduler.scheduleJob(new TorrentCopyJob(mContext, fsId, toPath, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Schedules a feedback job with free text and its origin. This call, the like call and the
     * guide call are the only ones without common parameters, and their Intent cases preload only
     * the ResultReceiver class.
     */
    @Override
    public LiveData<Result<Boolean>> feedBackShareResource(String content, String origin) {
        mScheduler.scheduleJob(new FeedBackShareResourceJob(mContext, content, origin, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Schedules the guide check for one shared resource. The declared result is a Boolean wrapped
     * in Result, yet this method returns null like the others. Through an Intent, shareResId and
     * guideType each default to -1.
     */
    @Override
    public LiveData<Result<Boolean>> needShowNetInstableGuide(long shareResId, int guideType) {
        mScheduler.scheduleJob(new NeedShowNetInstableGuideJob(mContext, shareResId, guideType, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Schedules a detail lookup by messageId. The sibling call below yields the same response type
     * but is keyed by resourcesId, so callers choose between them by which id they hold.
     */
    @Override
    public LiveData<Result<ShareResourcesDetailResponse>> getResourceDetail(
            String messageId, CommonParameters commonParameters) {
        mScheduler.scheduleJob(new GetResourceDetailJob(mContext, messageId, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Schedules a detail lookup keyed by resource id. Through onHandle the id comes from its
     * String extra and is null when that extra is absent.
     */
    @Override
    public LiveData<Result<ShareResourcesDetailResponse>> getResourceDetailByResourceId(String resourcesId, CommonParameters commonParameters) {
        mScheduler.scheduleJob(new GetResourceDetailByResourceIdJob(mContext, resourcesId, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Schedules the hot-words job. It needs only common parameters, so an Intent for it needs to
     * carry no more than the receiver and that parcelable.
     */
    @Override
    public LiveData<Result<ShareResourcesHotWordsResponse>> getHotWords(CommonParameters commonParameters) {
        mScheduler.scheduleJob(new GetHotWordsJob(mContext, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Deprecated categories fetch that is still wired to its Intent action. onHandle calls it by
     * name, so removing the method would also require removing that case to compile.
     */
    @Deprecated
    @Override
    public LiveData<Result<ShareResourcesCategoryResponse>> getCategories(CommonParameters commonParameters) {
        mScheduler.scheduleJob(new GetCategoriesJob(mContext, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Schedules the cycle-tags job. The argument order is common parameters first and country
     * second, and the Intent case reads its extras in that same order.
     */
    @Override
    public LiveData<Result<ShareResourceTag>> getResCycleTags(CommonParameters commonParameters, String country) {
        mScheduler.scheduleJob(new GetResCycleTagsJob(mContext, commonParameters, country, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Rich variant of the cycle-tags call, with the same two arguments but a NewResTagsAggregation
     * result type. It builds a different job class, so the two calls are not interchangeable.
     */
    @Override
    public LiveData<Result<NewResTagsAggregation>> getRichResCycleTags(CommonParameters commonParameters, String country) {
        mScheduler.scheduleJob(new GetRichResCycleTagsJob(mContext, commonParameters, country, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Schedules the tags job with only common parameters. Its declared result shares the
     * NewResTagsAggregation type with the rich cycle-tags call.
     */
    @Override
    public LiveData<Result<NewResTagsAggregation>> getTags(CommonParameters commonParameters) {
        mScheduler.scheduleJob(new GetTagsJob(mContext, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * maxCount is a boxed Integer and may be null when called directly. Through onHandle it is
     * never null, because getIntExtra returns a primitive (-1 when absent) that is autoboxed.
     * shareId and uk are longs with the same -1 default.
     */
    @Override
    public LiveData<Result<SerialResponse>> getSerialList(final CommonParameters commonParameters, final long shareId, final Integer maxCount, final long uk, final String path) {
        mScheduler.scheduleJob(
                new GetSerialListJob(mContext, commonParameters, shareId, maxCount, uk, path, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Schedules the aggregation listing. page, count and channel are ints forwarded in that order
     * after common parameters; for example, page 1, count 20 and channel 0 reach the job
     * unchanged.
     */
    @Override
    public LiveData<Result<ResAggregationResponse>> getResAggregation(CommonParameters commonParameters, int page, int count, int channel) {
        mScheduler.scheduleJob(new GetResAggregationJob(mContext, commonParameters, page, count, channel, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Schedules the home following feed job. It takes no paging arguments, unlike getFollowList
     * and getUserProfileInfo.
     */
    @Override
    public LiveData<Result<ShareResourcesResponse>> getHomeFollowingResources(CommonParameters commonParameters) {
        mScheduler.scheduleJob(new GetHomeFollowingResourcesJob(mContext, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Schedules the follow list job. listType is a string passed unchecked, while page and count
     * are ints that default to -1 when they come from an Intent.
     */
    @Override
    public LiveData<Result<FollowListResponse>> getFollowList(CommonParameters commonParameters, int page, int count, String listType) {
        mScheduler.scheduleJob(new GetFollowListJob(mContext, commonParameters, page, count, listType, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Schedules a follow-state change. isFollow true and false both go to the same job class. From
     * an Intent without the isFollow extra the default is false, so a missing flag schedules the
     * false case rather than failing.
     */
    @Override
    public LiveData<Result<Response>> changeFollowState(CommonParameters commonParameters, long id, boolean isFollow) {
        mScheduler.scheduleJob(new ChangeFollowStateJob(mContext, commonParameters, id, isFollow, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Schedules a follow-state query for one id. An Intent without the id extra schedules it for
     * id -1.
     */
    @Override
    public LiveData<Result<FollowStateDataResponse>> checkFollowState(CommonParameters commonParameters, long id) {
        mScheduler.scheduleJob(new CheckFollowStateJob(mContext, commonParameters, id, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Schedules the profile job with paging plus the profileId and profileType strings. Its
     * declared result is a ShareResourcesResponse, the same type as the listing calls.
     */
    @Override
    public LiveData<Result<ShareResourcesResponse>> getUserProfileInfo(CommonParameters commonParameters, int page, int count, String profileId, String profileType) {
        mScheduler.scheduleJob(new GetUserProfileInfoJob(mContext, commonParameters, page, count, profileId, profileType, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Schedules a report of one action on a resource identified by shortUrl. actionType is free
     * text that passes unchecked.
     */
    @Override
    public LiveData<Result<Response>> reportResourceAction(CommonParameters commonParameters, String actionType, String shortUrl) {
        mScheduler.scheduleJob(new ReportResourceActionJob(mContext, commonParameters, actionType, shortUrl, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Schedules the hot search words job. Unlike getHotWords, it builds GetHotSearchWordsJob and
     * declares a HotSearchWordResponse result.
     */
    @Override
    public LiveData<Result<HotSearchWordResponse>> getHotSearchWords(CommonParameters commonParameters) {
        mScheduler.scheduleJob(new GetHotSearchWordsJob(mContext, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * Schedules the direct-link job for a video, with a String as the declared result. The
     * argument order is path, uk, shareId, fsId, while shareStreaming starts with uk. Because all
     * of these are strings, mixing up positions between the two calls compiles without error.
     */
    @Override
    public LiveData<Result<String>> getVideoPlayDirectLink(String path, String uk, String shareId, String fsId, CommonParameters commonParameters) {
        mScheduler.scheduleJob(new GetVideoPlayDirectLinkJob(mContext, path, uk, shareId, fsId, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    // Dispatches each intent action to the matching call; the extras' class loader is set up first so parcelables can be read.
    @Override
    public void onHandle(Intent intent) {
        // An action that no case matches falls through the switch without scheduling anything and
        // without touching the receiver field.
        String action = intent.getAction();
        // An Intent with no action is ignored entirely, and no receiver is stored.
        if (action == null)
            return;
        switch (action) {
            // Every case follows the same steps: prepare the extras' class loader, read the
            // receiver, read each argument under a key built from its type and name, then call the
            // public method, which schedules the job and clears the receiver. A key the sender
            // spelled differently yields the default value, not an error.
            case "com.jaldevel.drive.shareresource.domain.ACTION_SEARCHSHARERESOURCES": {
                try {
                    // intent.getExtras() returns null when the Intent has no extras. The resulting
                    // NullPointerException is swallowed by the catch, and the reads after it then
                    // return null or defaults.
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        // Falls back to this class's loader so that parcelables defined in this
                        // app, such as CommonParameters, can be unmarshalled when the extras carry
                        // no loader of their own.
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    // The loaded classes are discarded and any failure is ignored. These calls
                    // only try to resolve the two types through the chosen loader, and the case
                    // proceeds either way.
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (java.lang.Throwable ignored) {
                }
                // The receiver key is the type name followed directly by the parameter name,
                // without the "__" separators that every argument key uses. It is stored before
                // the call because the public method reads the field and then clears it.
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // For example, an Intent with content "abc" and no page or count extras schedules
                // a search with page -1 and count -1.
                searchShareResources((intent.getStringExtra("__java.lang.String__content")), (intent.getStringExtra("__java.lang.String__inputType")), (intent.getIntExtra("__int__page", -1)), (intent.getIntExtra("__int__count", -1)), (CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Only ResultReceiver is preloaded here, because this call takes no parcelable
            // argument besides the receiver.
            case "com.jaldevel.drive.shareresource.domain.ACTION_NEEDSHOWNETINSTABLEGUIDE": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                } catch (java.lang.Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // Both arguments are primitives read with -1 as their default.
                needShowNetInstableGuide((intent.getLongExtra("__long__shareResId", -1)), (intent.getIntExtra("__int__guideType", -1)));
                break;
            }
            // Same steps as the other cases, preloading both ResultReceiver and CommonParameters.
            case "com.jaldevel.drive.shareresource.domain.ACTION_GETSHARERESOURCESPAGEREMOTE3": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (java.lang.Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // The extras are read in the method's parameter order: count, page, needSort,
                // year, resourceCategory, then common parameters.
                getShareResourcesPageRemote3((intent.getIntExtra("__int__count", -1)), (intent.getIntExtra("__int__page", -1)), (intent.getIntExtra("__int__needSort", -1)), (intent.getStringExtra("__java.lang.String__year")), (intent.getStringExtra("__java.lang.String__resourceCategory")), (CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Reads seven string extras plus common parameters.
            case "com.jaldevel.drive.shareresource.domain.ACTION_SHARESTREAMING": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (java.lang.Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // Each string comes from its own extra. Any missing one arrives as null while the
                // rest are still read, so a partial Intent still schedules a job.
                shareStreaming((intent.getStringExtra("__java.lang.String__uk")), (intent.getStringExtra("__java.lang.String__shareId")), (intent.getStringExtra("__java.lang.String__fid")), (intent.getStringExtra("__java.lang.String__sign")), (intent.getStringExtra("__java.lang.String__timeStamp")), (intent.getStringExtra("__java.lang.String__adToken")), (intent.getStringExtra("__java.lang.String__path")), (CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Needs only the common parameters extra besides the receiver.
            case "com.jaldevel.drive.shareresource.domain.ACTION_GETHOMEFOLLOWINGRESOURCES": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (java.lang.Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // The cast result is null if the parcelable extra is absent, and that null is
                // passed straight to the job.
                getHomeFollowingResources((CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Only the receiver class is preloaded, because feedback takes no CommonParameters.
            case "com.jaldevel.drive.shareresource.domain.ACTION_FEEDBACKSHARERESOURCE": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                } catch (java.lang.Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // Both strings default to null when their extras are missing.
                feedBackShareResource((intent.getStringExtra("__java.lang.String__content")), (intent.getStringExtra("__java.lang.String__origin")));
                break;
            }
            // Keyed by the resourcesId string extra.
            case "com.jaldevel.drive.shareresource.domain.ACTION_GETRESOURCEDETAILBYRESOURCEID": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (java.lang.Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // getStringExtra returns null if the sender stored something other than a String
                // under this key.
                getResourceDetailByResourceId((intent.getStringExtra("__java.lang.String__resourcesId")), (CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Reads common parameters first and then the id, matching the method's signature.
            case "com.jaldevel.drive.shareresource.domain.ACTION_CHECKFOLLOWSTATE": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (java.lang.Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // getLongExtra returns the default -1 if the sender stored an int rather than a
                // long under this key, because the value is not widened.
                checkFollowState((CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"), (intent.getLongExtra("__long__id", -1)));
                break;
            }
            // Reads paging and listType for the follow list.
            case "com.jaldevel.drive.shareresource.domain.ACTION_GETFOLLOWLIST": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (java.lang.Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // page and count default to -1, and listType defaults to null.
                getFollowList((CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"), (intent.getIntExtra("__int__page", -1)), (intent.getIntExtra("__int__count", -1)), (intent.getStringExtra("__java.lang.String__listType")));
                break;
            }
            // Reads only the common parameters extra.
            case "com.jaldevel.drive.shareresource.domain.ACTION_GETHOTWORDS": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (java.lang.Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // A missing extra schedules the hot-words job with null common parameters.
                getHotWords((CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Reads the query, its input type and common parameters for the first aggregated
            // search.
            case "com.jaldevel.drive.shareresource.domain.ACTION_SEARCHAGGREGATION": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (java.lang.Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // content and inputType may each be null independently.
                searchAggregation((intent.getStringExtra("__java.lang.String__content")), (intent.getStringExtra("__java.lang.String__inputType")), (CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Reads common parameters and country for the rich cycle-tags call.
            case "com.jaldevel.drive.shareresource.domain.ACTION_GETRICHRESCYCLETAGS": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (java.lang.Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // The country extra is read under the same key as in the plain cycle-tags case, so
                // one sender can fill both.
                getRichResCycleTags((CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"), (intent.getStringExtra("__java.lang.String__country")));
                break;
            }
            // Only the receiver class is preloaded, because the like call has no parcelable
            // argument.
            case "com.jaldevel.drive.shareresource.domain.ACTION_LIKESHARERESOURCE": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                } catch (java.lang.Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // All three arguments are primitives: id is read as a long, type and linkedCount
                // as ints, each defaulting to -1.
                likeShareResource((intent.getLongExtra("__long__id", -1)), (intent.getIntExtra("__int__type", -1)), (intent.getIntExtra("__int__linkedCount", -1)));
                break;
            }
            // Reads the resource id string and common parameters for the detail feed.
            case "com.jaldevel.drive.shareresource.domain.ACTION_DETAILFEEDLIST": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (java.lang.Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // A missing resId reaches the job as null.
                detailFeedList((intent.getStringExtra("__java.lang.String__resId")), (CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Reads query, limit, page, source filter and common parameters for the V2
            // aggregation.
            case "com.jaldevel.drive.shareresource.domain.ACTION_SEARCHAGGREGATIONV2": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (java.lang.Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // limit and page default to -1, and resFroms defaults to null.
                searchAggregationV2((intent.getStringExtra("__java.lang.String__content")), (intent.getIntExtra("__int__limit", -1)), (intent.getIntExtra("__int__page", -1)), (intent.getStringExtra("__java.lang.String__resFroms")), (CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Reads common parameters, the action type and the short URL.
            case "com.jaldevel.drive.shareresource.domain.ACTION_REPORTRESOURCEACTION": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (java.lang.Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // The order common parameters, actionType, shortUrl matches the method signature,
                // not the order in which the keys may have been written.
                reportResourceAction((CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"), (intent.getStringExtra("__java.lang.String__actionType")), (intent.getStringExtra("__java.lang.String__shortUrl")));
                break;
            }
            // Still dispatched although the target method is deprecated.
            case "com.jaldevel.drive.shareresource.domain.ACTION_GETCATEGORIES": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (java.lang.Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // Common parameters are the only argument read from extras.
                getCategories((CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Reads the rich listing arguments.
            case "com.jaldevel.drive.shareresource.domain.ACTION_GETRICHSHARERESOURCESPAGEREMOTE": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (java.lang.Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // resType, count, page and extId default to -1, and hotOrderType to null.
                getRichShareResourcesPageRemote((intent.getIntExtra("__int__resType", -1)), (intent.getIntExtra("__int__count", -1)), (intent.getIntExtra("__int__page", -1)), (intent.getStringExtra("__java.lang.String__hotOrderType")), (intent.getIntExtra("__int__extId", -1)), (CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Reads common parameters, the id and the follow flag.
            case "com.jaldevel.drive.shareresource.domain.ACTION_CHANGEFOLLOWSTATE": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (java.lang.Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // A missing isFollow extra becomes false, so the Intent schedules the false case
                // of the change.
                changeFollowState((CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"), (intent.getLongExtra("__long__id", -1)), (intent.getBooleanExtra("__boolean__isFollow", false)));
                break;
            }
            // Still dispatched although the target method is deprecated.
            case "com.jaldevel.drive.shareresource.domain.ACTION_GETCATEGORYSHARERESOURCESPAGEREMOTE": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (java.lang.Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // categoryId is read as a long with default -1, and clearCache as a boolean with
                // default false.
                getCategoryShareResourcesPageRemote((intent.getIntExtra("__int__count", -1)), (intent.getLongExtra("__long__categoryId", -1)), (intent.getIntExtra("__int__page", -1)), (intent.getIntExtra("__int__needSort", -1)), (intent.getBooleanExtra("__boolean__clearCache", false)), (CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Reads common parameters and country for the plain cycle-tags call.
            case "com.jaldevel.drive.shareresource.domain.ACTION_GETRESCYCLETAGS": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (java.lang.Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // country defaults to null when its extra is absent.
                getResCycleTags((CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"), (intent.getStringExtra("__java.lang.String__country")));
                break;
            }
            // Reads the source fsId, the destination path and common parameters.
            case "com.jaldevel.drive.shareresource.domain.ACTION_TORRENTCOPY": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (java.lang.Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // Both path strings default to null.
                torrentCopy((intent.getStringExtra("__java.lang.String__fsId")), (intent.getStringExtra("__java.lang.String__toPath")), (CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Common parameters are the only argument read from extras.
            case "com.jaldevel.drive.shareresource.domain.ACTION_GETTAGS": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (java.lang.Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // A missing extra schedules the tags job with null common parameters.
                getTags((CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Reads paging and the two profile strings.
            case "com.jaldevel.drive.shareresource.domain.ACTION_GETUSERPROFILEINFO": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (java.lang.Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // page and count default to -1, and profileId and profileType to null.
                getUserProfileInfo((CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"), (intent.getIntExtra("__int__page", -1)), (intent.getIntExtra("__int__count", -1)), (intent.getStringExtra("__java.lang.String__profileId")), (intent.getStringExtra("__java.lang.String__profileType")));
                break;
            }
            // Reads three int arguments after common parameters.
            case "com.jaldevel.drive.shareresource.domain.ACTION_GETRESAGGREGATION": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (java.lang.Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // page, count and channel each default to -1 independently.
                getResAggregation((CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"), (intent.getIntExtra("__int__page", -1)), (intent.getIntExtra("__int__count", -1)), (intent.getIntExtra("__int__channel", -1)));
                break;
            }
            // Common parameters are the only argument read from extras.
            case "com.jaldevel.drive.shareresource.domain.ACTION_GETHOTSEARCHWORDS": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (java.lang.Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // A missing extra schedules the hot search words job with null common parameters.
                getHotSearchWords((CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Keyed by the messageId string extra.
            case "com.jaldevel.drive.shareresource.domain.ACTION_GETRESOURCEDETAIL": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (java.lang.Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // A missing messageId reaches the job as null.
                getResourceDetail((intent.getStringExtra("__java.lang.String__messageId")), (CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Reads the serial list arguments, mixing long, int and string extras.
            case "com.jaldevel.drive.shareresource.domain.ACTION_GETSERIALLIST": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (java.lang.Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // The maxCount key names Integer, but the value is read with getIntExtra, so a
                // missing extra arrives as -1 boxed, never as null.
                getSerialList((CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"), (intent.getLongExtra("__long__shareId", -1)), (intent.getIntExtra("__java.lang.Integer__maxCount", -1)), (intent.getLongExtra("__long__uk", -1)), (intent.getStringExtra("__java.lang.String__path")));
                break;
            }
            // The only case that reads a Serializable extra.
            case "com.jaldevel.drive.shareresource.domain.ACTION_GETSHARERESOURCESPAGEREMOTE": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (java.lang.Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // The cast checks only that the object is a Pair, not the types of its elements. A
                // missing extra yields null. A value that is not a Pair throws ClassCastException
                // here, outside the try block, so the job is not scheduled and the receiver stays
                // stored in the field.
                getShareResourcesPageRemote((intent.getIntExtra("__int__type", -1)), (intent.getIntExtra("__int__count", -1)), (intent.getIntExtra("__int__page", -1)), (intent.getIntExtra("__int__needAreaData", -1)), (intent.getIntExtra("__int__needSort", -1)), (intent.getStringExtra("__java.lang.String__year")), (intent.getStringExtra("__java.lang.String__resourceCategory")), ((Pair<java.lang.Boolean, java.lang.Boolean>) intent.getSerializableExtra("__kotlin.Pair<java.lang.Boolean, java.lang.Boolean>__clearCache")), (CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Reads query, limit, page and common parameters for the recommended-site search.
            case "com.jaldevel.drive.shareresource.domain.ACTION_SEARCHRECOMMENDSITEVIDEOS": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (java.lang.Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // limit and page default to -1.
                searchRecommendSiteVideos((intent.getStringExtra("__java.lang.String__content")), (intent.getIntExtra("__int__limit", -1)), (intent.getIntExtra("__int__page", -1)), (CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Reads the four strings and common parameters for the direct link.
            case "com.jaldevel.drive.shareresource.domain.ACTION_GETVIDEOPLAYDIRECTLINK": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (java.lang.Throwable ignored) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // The string extras are passed in the order path, uk, shareId, fsId; a sender must
                // use these exact keys, since the names alone keep them apart.
                getVideoPlayDirectLink((intent.getStringExtra("__java.lang.String__path")), (intent.getStringExtra("__java.lang.String__uk")), (intent.getStringExtra("__java.lang.String__shareId")), (intent.getStringExtra("__java.lang.String__fsId")), (CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
        }
    }
}
