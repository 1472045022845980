/*
 * Turns each share-resource request into an explicit Android service intent and hands back a
 * LiveData that later carries the reply. Every method builds a fresh Intent aimed at one fixed
 * component. It attaches an anonymous LiveResultReceiver whose getData pulls the reply out of the
 * result Bundle under one shared key, tags the intent with a per-method action and a common
 * category, and packs each argument as an extra. It then starts the intent through
 * ContextKt.startService on the default job executor. The only state the methods share is the
 * Context given to the constructor, so calls are independent and may come in any order.
 */
package com.cyviren.compass.shareresource.domain;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.network.base.CommonParameters;
import com.jaldevel.drive.network.base.Response;
import com.torsavio.kotlin.service.LiveResultReceiver;
import com.torsavio.kotlin.service.Result;
import com.torsavio.kotlin.service.extension.ContextKt;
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

import scheduler.jobs.AccountServiceUtils.DefaultJobExecutor;

import java.util.List;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements IShareResource as a proxy that keeps no per-call state: no method does the work
 * itself, each only describes the call in an Intent and returns at once, so every returned
 * LiveData stays empty until the service side answers through the receiver sent with that intent.
 */
public final class ShareResourceManager implements IShareResource {
    /**
     * Context through which every request is started; it is set once in the constructor and passed
     * to ContextKt.startService by each method, so it has to stay usable for as long as requests
     * are sent.
     */
    @NotNull
    private final Context mContext;

    /**
     * Stores the given context without any check; nothing is sent until one of the request methods
     * is called.
     */
    public ShareResourceManager(@NotNull Context context) {
        mContext = context;
    }

    /**
     * Requests the category list with only the common parameters. Though marked deprecated, it
     * dispatches exactly like the other methods and its LiveData is filled when the reply Bundle
     * reaches the receiver.
     */
    @Override
    @Deprecated
    @NotNull
    public LiveData<Result<ShareResourcesCategoryResponse>> getCategories(@NotNull CommonParameters commonParameters) {
        // A new Intent per call keeps the extras and receiver of one request from mixing with
        // those of another request.
        Intent intent = new Intent();
        // Setting a component makes the intent explicit, so Android delivers it to that one named
        // class in that package instead of resolving a target by action or category.
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        // The anonymous receiver overrides only getData, which turns the reply Bundle into the
        // typed value that its LiveData then publishes.
        LiveResultReceiver<ShareResourcesCategoryResponse> _resultReceiver = new LiveResultReceiver<ShareResourcesCategoryResponse>() {
            @Override
            protected ShareResourcesCategoryResponse getData(Bundle result) {
                // The class loader has to be set before getParcelable: unparceling a custom
                // Parcelable with the Bundle's default loader can fail to find the class, so the
                // loader of the expected response type is used.
                result.setClassLoader(ShareResourcesCategoryResponse.class.getClassLoader());
                // The reply sits under one result key shared by every method here. If that key is
                // absent, getParcelable yields null and the cast passes the null through. A
                // Parcelable of another type would make the cast throw inside getData.
                return (ShareResourcesCategoryResponse) result.getParcelable("com.torsavio.RESULT");
            }
        };
        // The receiver is a Parcelable, so it travels as an ordinary extra. It must be attached
        // before the service is started, because the reply is delivered back through it.
        intent.putExtra("android.os.ResultReceiverresultReceiver", _resultReceiver);
        // The action string tells the receiving side which operation to run. Each method uses its
        // own action, built from its upper-cased name, so two methods never share one.
        intent.setAction("com.cyviren.compass.shareresource.domain.ACTION_GETCATEGORIES");
        // Every method adds this same category, so it marks the intent as part of the
        // share-resource group rather than picking the operation.
        intent.addCategory("ShareResourceService");
        // Extra keys follow "__" + declared type + "__" + name, so commonParameters becomes
        // "__com.jaldevel.drive.network.base.CommonParameters__commonParameters". Bundle keys are
        // matched as exact strings, so changing either the type or the name in a key changes what
        // a lookup finds.
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        // Hands the finished intent, the package, a second service class name and the default job
        // executor to ContextKt.startService. The method returns right after this call, without
        // waiting for a reply.
        ContextKt.startService(mContext, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());
        // Returned at once; observers see a value only after the service answers through the
        // receiver attached above.
        return _resultReceiver.asLiveData();
    }

    /**
     * Asks for the follow state of one share, sending the common parameters and the share id. The
     * reply is read back as a FollowStateDataResponse.
     */
    @Override
    @NotNull
    public LiveData<Result<FollowStateDataResponse>> checkFollowState(@NotNull CommonParameters commonParameters,
            long shareId) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<FollowStateDataResponse> _resultReceiver = new LiveResultReceiver<FollowStateDataResponse>() {
            @Override
            protected FollowStateDataResponse getData(Bundle result) {
                result.setClassLoader(FollowStateDataResponse.class.getClassLoader());
                // The cast requires the service to have written a FollowStateDataResponse under
                // the result key; any other Parcelable type there would throw ClassCastException.
                return (FollowStateDataResponse) result.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", _resultReceiver);
        intent.setAction("com.cyviren.compass.shareresource.domain.ACTION_CHECKFOLLOWSTATE");
        intent.addCategory("ShareResourceService");
        // The common parameters come first here and last in some other methods. Bundle entries are
        // looked up by key, so the order of the putExtra calls does not matter.
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        // The share id is stored under the key built from long and id, not shareId, so the
        // receiving side must read it under that name. getSerialList, by contrast, stores its long
        // under shareId.
        intent.putExtra("__long__id", shareId);
        ContextKt.startService(mContext, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());
        return _resultReceiver.asLiveData();
    }

    /**
     * Follows or unfollows one share, with isFollow picking the direction; the reply is read as a
     * generic Response through the same receiver pattern.
     */
    @Override
    @NotNull
    public LiveData<Result<Response>> changeFollowState(@NotNull CommonParameters commonParameters, long shareId,
            boolean isFollow) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<Response> _resultReceiver = new LiveResultReceiver<Response>() {
            @Override
            protected Response getData(Bundle result) {
                result.setClassLoader(Response.class.getClassLoader());
                return (Response) result.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", _resultReceiver);
        intent.setAction("com.cyviren.compass.shareresource.domain.ACTION_CHANGEFOLLOWSTATE");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        // Uses the same id key as checkFollowState, so both follow actions pass the share id under
        // one name.
        intent.putExtra("__long__id", shareId);
        // Stored as a primitive boolean extra, for example true to follow and false to unfollow,
        // under a key with boolean in its type part.
        intent.putExtra("__boolean__isFollow", isFollow);
        ContextKt.startService(mContext, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());
        return _resultReceiver.asLiveData();
    }

    /**
     * Sends feedback text together with its origin; unlike most methods here it passes no common
     * parameters, only the two Strings.
     */
    @Override
    @NotNull
    public LiveData<Result<Boolean>> feedBackShareResource(@NotNull String content, @NotNull String origin) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<Boolean> _resultReceiver = new LiveResultReceiver<Boolean>() {
            @Override
            protected Boolean getData(Bundle result) {
                // Primitive reply, so no class loader is needed. getBoolean returns false when the
                // result key is absent, so observers cannot tell a missing value from a false one.
                return result.getBoolean("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", _resultReceiver);
        intent.setAction("com.cyviren.compass.shareresource.domain.ACTION_FEEDBACKSHARERESOURCE");
        intent.addCategory("ShareResourceService");
        // Both extras have the same type part, java.lang.String; only the name part, content or
        // origin, keeps their keys apart.
        intent.putExtra("__java.lang.String__content", content);
        intent.putExtra("__java.lang.String__origin", origin);
        ContextKt.startService(mContext, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());
        return _resultReceiver.asLiveData();
    }

    /**
     * Fetches a serial list for one share identified by share id, uk and path, optionally capped
     * by maxCount, and reads back a SerialResponse.
     */
    @Override
    @NotNull
    public LiveData<Result<SerialResponse>> getSerialList(@NotNull CommonParameters commonParameters, long shareId,
            @Nullable Integer maxCount, long uk, @NotNull String path) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<SerialResponse> _resultReceiver = new LiveResultReceiver<SerialResponse>() {
            @Override
            protected SerialResponse getData(Bundle result) {
                result.setClassLoader(SerialResponse.class.getClassLoader());
                return (SerialResponse) result.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", _resultReceiver);
        intent.setAction("com.cyviren.compass.shareresource.domain.ACTION_GETSERIALLIST");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        intent.putExtra("__long__shareId", shareId);
        // maxCount is a nullable Integer, and Java picks the Serializable overload of putExtra for
        // it. A null is therefore stored as a null extra instead of being unboxed, so the reader
        // must allow a missing value. For example, null stores null, while 20 stores a boxed 20.
        intent.putExtra("__java.lang.Integer__maxCount", maxCount);
        // uk is a long here, so its key has long in the type part. getVideoPlayDirectLink sends uk
        // as a String under a different key, so the two extras are not interchangeable.
        intent.putExtra("__long__uk", uk);
        intent.putExtra("__java.lang.String__path", path);
        ContextKt.startService(mContext, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());
        return _resultReceiver.asLiveData();
    }

    /**
     * Requests hot search words with only the common parameters; the reply type is
     * HotSearchWordResponse, which differs from the one getHotWords reads.
     */
    @Override
    @NotNull
    public LiveData<Result<HotSearchWordResponse>> getHotSearchWords(@NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<HotSearchWordResponse> _resultReceiver = new LiveResultReceiver<HotSearchWordResponse>() {
            @Override
            protected HotSearchWordResponse getData(Bundle result) {
                result.setClassLoader(HotSearchWordResponse.class.getClassLoader());
                return (HotSearchWordResponse) result.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", _resultReceiver);
        intent.setAction("com.cyviren.compass.shareresource.domain.ACTION_GETHOTSEARCHWORDS");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(mContext, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());
        return _resultReceiver.asLiveData();
    }

    /**
     * Requests hot words with only the common parameters. It differs from getHotSearchWords only
     * in its action and in its reply type, ShareResourcesHotWordsResponse.
     */
    @Override
    @NotNull
    public LiveData<Result<ShareResourcesHotWordsResponse>> getHotWords(@NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<ShareResourcesHotWordsResponse> _resultReceiver = new LiveResultReceiver<ShareResourcesHotWordsResponse>() {
            @Override
            protected ShareResourcesHotWordsResponse getData(Bundle result) {
                result.setClassLoader(ShareResourcesHotWordsResponse.class.getClassLoader());
                return (ShareResourcesHotWordsResponse) result.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", _resultReceiver);
        intent.setAction("com.cyviren.compass.shareresource.domain.ACTION_GETHOTWORDS");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(mContext, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());
        return _resultReceiver.asLiveData();
    }

    /**
     * Loads one page of resources for a category. It is marked deprecated but is still dispatched
     * normally, and the page arrives later as a ShareResourcesResponse.
     */
    @Override
    @Deprecated
    @NotNull
    public LiveData<Result<ShareResourcesResponse>> getCategoryShareResourcesPageRemote(int count, long categoryId,
            int page, int needSort, boolean clearCache, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<ShareResourcesResponse> _resultReceiver = new LiveResultReceiver<ShareResourcesResponse>() {
            @Override
            protected ShareResourcesResponse getData(Bundle result) {
                result.setClassLoader(ShareResourcesResponse.class.getClassLoader());
                return (ShareResourcesResponse) result.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", _resultReceiver);
        intent.setAction("com.cyviren.compass.shareresource.domain.ACTION_GETCATEGORYSHARERESOURCESPAGEREMOTE");
        intent.addCategory("ShareResourceService");
        // count, page and needSort go as int extras and categoryId as a long. For example, page 3
        // of 20 items carries int 3 and int 20 under keys that end in page and count.
        intent.putExtra("__int__count", count);
        intent.putExtra("__long__categoryId", categoryId);
        intent.putExtra("__int__page", page);
        intent.putExtra("__int__needSort", needSort);
        // clearCache is a single boolean here, whereas getShareResourcesPageRemote sends a Pair of
        // booleans under the same name but a different key.
        intent.putExtra("__boolean__clearCache", clearCache);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(mContext, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());
        return _resultReceiver.asLiveData();
    }

    /**
     * Fetches tags for one country and reads back a single ShareResourceTag parcelable.
     */
    @Override
    @NotNull
    public LiveData<Result<ShareResourceTag>> getResCycleTags(@NotNull CommonParameters commonParameters,
            @NotNull String country) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<ShareResourceTag> _resultReceiver = new LiveResultReceiver<ShareResourceTag>() {
            @Override
            protected ShareResourceTag getData(Bundle result) {
                result.setClassLoader(ShareResourceTag.class.getClassLoader());
                return (ShareResourceTag) result.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", _resultReceiver);
        intent.setAction("com.cyviren.compass.shareresource.domain.ACTION_GETRESCYCLETAGS");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        intent.putExtra("__java.lang.String__country", country);
        ContextKt.startService(mContext, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());
        return _resultReceiver.asLiveData();
    }

    /**
     * Fetches the tag aggregation with no country; its reply type matches getRichResCycleTags,
     * which also sends a country.
     */
    @Override
    @NotNull
    public LiveData<Result<NewResTagsAggregation>> getTags(@NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<NewResTagsAggregation> _resultReceiver = new LiveResultReceiver<NewResTagsAggregation>() {
            @Override
            protected NewResTagsAggregation getData(Bundle result) {
                result.setClassLoader(NewResTagsAggregation.class.getClassLoader());
                return (NewResTagsAggregation) result.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", _resultReceiver);
        intent.setAction("com.cyviren.compass.shareresource.domain.ACTION_GETTAGS");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(mContext, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());
        return _resultReceiver.asLiveData();
    }

    /**
     * Sends the same extras as getResCycleTags, but under its own action and with
     * NewResTagsAggregation as the reply type instead of ShareResourceTag.
     */
    @Override
    @NotNull
    public LiveData<Result<NewResTagsAggregation>> getRichResCycleTags(@NotNull CommonParameters commonParameters,
            @NotNull String country) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<NewResTagsAggregation> _resultReceiver = new LiveResultReceiver<NewResTagsAggregation>() {
            @Override
            protected NewResTagsAggregation getData(Bundle result) {
                result.setClassLoader(NewResTagsAggregation.class.getClassLoader());
                return (NewResTagsAggregation) result.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", _resultReceiver);
        intent.setAction("com.cyviren.compass.shareresource.domain.ACTION_GETRICHRESCYCLETAGS");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        intent.putExtra("__java.lang.String__country", country);
        ContextKt.startService(mContext, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());
        return _resultReceiver.asLiveData();
    }

    /**
     * Requests one page of resources filtered by resType, hotOrderType and extId; those three,
     * count and page each go as a separate extra.
     */
    @Override
    @NotNull
    public LiveData<Result<ShareResourcesResponse>> getRichShareResourcesPageRemote(int resType, int count, int page,
            @NotNull String hotOrderType, int extId, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<ShareResourcesResponse> _resultReceiver = new LiveResultReceiver<ShareResourcesResponse>() {
            @Override
            protected ShareResourcesResponse getData(Bundle result) {
                result.setClassLoader(ShareResourcesResponse.class.getClassLoader());
                return (ShareResourcesResponse) result.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", _resultReceiver);
        intent.setAction("com.cyviren.compass.shareresource.domain.ACTION_GETRICHSHARERESOURCESPAGEREMOTE");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__int__resType", resType);
        intent.putExtra("__int__count", count);
        intent.putExtra("__int__page", page);
        // hotOrderType is a String while the other filters are ints, so its key carries
        // java.lang.String in the type part.
        intent.putExtra("__java.lang.String__hotOrderType", hotOrderType);
        intent.putExtra("__int__extId", extId);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(mContext, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());
        return _resultReceiver.asLiveData();
    }

    /**
     * Asks for one page of aggregated resources for a channel and reads back a
     * ResAggregationResponse.
     */
    @Override
    @NotNull
    public LiveData<Result<ResAggregationResponse>> getResAggregation(@NotNull CommonParameters commonParameters,
            int page, int count, int channel) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<ResAggregationResponse> _resultReceiver = new LiveResultReceiver<ResAggregationResponse>() {
            @Override
            protected ResAggregationResponse getData(Bundle result) {
                result.setClassLoader(ResAggregationResponse.class.getClassLoader());
                return (ResAggregationResponse) result.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", _resultReceiver);
        intent.setAction("com.cyviren.compass.shareresource.domain.ACTION_GETRESAGGREGATION");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        // page, count and channel each go as an int extra. For example, page 1, count 10 and
        // channel 2 give three int entries under keys ending in page, count and channel.
        intent.putExtra("__int__page", page);
        intent.putExtra("__int__count", count);
        intent.putExtra("__int__channel", channel);
        ContextKt.startService(mContext, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());
        return _resultReceiver.asLiveData();
    }

    /**
     * Asks for a direct play link for one video file, identified by path, uk, share id and fsId,
     * all passed as Strings. The link comes back as a plain String.
     */
    @Override
    @NotNull
    public LiveData<Result<String>> getVideoPlayDirectLink(@NotNull String path, @NotNull String uk,
            @NotNull String shareId, @NotNull String fsId, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<String> _resultReceiver = new LiveResultReceiver<String>() {
            @Override
            protected String getData(Bundle result) {
                // String reply, so no class loader is needed. getString returns null when the
                // result key is absent, so observers can receive null.
                return result.getString("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", _resultReceiver);
        intent.setAction("com.cyviren.compass.shareresource.domain.ACTION_GETVIDEOPLAYDIRECTLINK");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__java.lang.String__path", path);
        intent.putExtra("__java.lang.String__uk", uk);
        // shareId is a String here, so its key differs from the long shareId key used by
        // getSerialList.
        intent.putExtra("__java.lang.String__shareId", shareId);
        intent.putExtra("__java.lang.String__fsId", fsId);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(mContext, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());
        return _resultReceiver.asLiveData();
    }

    /**
     * Likes one resource by id and type and sends linkedCount with it; no common parameters go
     * along, and the reply is a Boolean.
     */
    @Override
    @NotNull
    public LiveData<Result<Boolean>> likeShareResource(long id, int type, int linkedCount) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<Boolean> _resultReceiver = new LiveResultReceiver<Boolean>() {
            @Override
            protected Boolean getData(Bundle result) {
                // The Boolean reply is read as in feedBackShareResource, so an absent result key
                // also yields false.
                return result.getBoolean("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", _resultReceiver);
        intent.setAction("com.cyviren.compass.shareresource.domain.ACTION_LIKESHARERESOURCE");
        intent.addCategory("ShareResourceService");
        // Uses the same key as checkFollowState's share id; here it carries the id of the liked
        // resource.
        intent.putExtra("__long__id", id);
        intent.putExtra("__int__type", type);
        intent.putExtra("__int__linkedCount", linkedCount);
        ContextKt.startService(mContext, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());
        return _resultReceiver.asLiveData();
    }

    /**
     * Loads a page of a tag profile from seven inputs: the common parameters, page, limit,
     * profileTag, profileType, resId and adult. The reply is a TagProfileResponse.
     */
    @Override
    @NotNull
    public LiveData<Result<TagProfileResponse>> getTagProfile(@NotNull CommonParameters commonParameters, int page,
            int limit, @NotNull String profileTag, int profileType, @NotNull String resId, int adult) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<TagProfileResponse> _resultReceiver = new LiveResultReceiver<TagProfileResponse>() {
            @Override
            protected TagProfileResponse getData(Bundle result) {
                result.setClassLoader(TagProfileResponse.class.getClassLoader());
                return (TagProfileResponse) result.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", _resultReceiver);
        intent.setAction("com.cyviren.compass.shareresource.domain.ACTION_GETTAGPROFILE");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        intent.putExtra("__int__page", page);
        intent.putExtra("__int__limit", limit);
        intent.putExtra("__java.lang.String__profileTag", profileTag);
        intent.putExtra("__int__profileType", profileType);
        intent.putExtra("__java.lang.String__resId", resId);
        // adult is an int, not a boolean, so it is stored with int in its key and has to be read
        // back as an int.
        intent.putExtra("__int__adult", adult);
        ContextKt.startService(mContext, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());
        return _resultReceiver.asLiveData();
    }

    /**
     * Loads a page of a user profile. profileType is a String here but an int in getTagProfile, so
     * the two methods use different keys for it.
     */
    @Override
    @NotNull
    public LiveData<Result<ShareResourcesResponse>> getUserProfileInfo(@NotNull CommonParameters commonParameters,
            int page, int count, @NotNull String profileId, @NotNull String profileType) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<ShareResourcesResponse> _resultReceiver = new LiveResultReceiver<ShareResourcesResponse>() {
            @Override
            protected ShareResourcesResponse getData(Bundle result) {
                result.setClassLoader(ShareResourcesResponse.class.getClassLoader());
                return (ShareResourcesResponse) result.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", _resultReceiver);
        intent.setAction("com.cyviren.compass.shareresource.domain.ACTION_GETUSERPROFILEINFO");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        intent.putExtra("__int__page", page);
        intent.putExtra("__int__count", count);
        intent.putExtra("__java.lang.String__profileId", profileId);
        intent.putExtra("__java.lang.String__profileType", profileType);
        ContextKt.startService(mContext, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());
        return _resultReceiver.asLiveData();
    }

    /**
     * Asks whether a guide should be shown for one share resource and guide type; the answer comes
     * back as a Boolean.
     */
    @Override
    @NotNull
    public LiveData<Result<Boolean>> needShowNetInstableGuide(long shareResId, int guideType) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<Boolean> _resultReceiver = new LiveResultReceiver<Boolean>() {
            @Override
            protected Boolean getData(Bundle result) {
                // An absent result key yields false here as well, the same as an explicit false.
                return result.getBoolean("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", _resultReceiver);
        intent.setAction("com.cyviren.compass.shareresource.domain.ACTION_NEEDSHOWNETINSTABLEGUIDE");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__long__shareResId", shareResId);
        intent.putExtra("__int__guideType", guideType);
        ContextKt.startService(mContext, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());
        return _resultReceiver.asLiveData();
    }

    /**
     * Reports an action type for a resource identified by its short URL, and reads the reply as a
     * generic Response.
     */
    @Override
    @NotNull
    public LiveData<Result<Response>> reportResourceAction(@NotNull CommonParameters commonParameters,
            @NotNull String actionType, @NotNull String shortUrl) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<Response> _resultReceiver = new LiveResultReceiver<Response>() {
            @Override
            protected Response getData(Bundle result) {
                result.setClassLoader(Response.class.getClassLoader());
                return (Response) result.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", _resultReceiver);
        intent.setAction("com.cyviren.compass.shareresource.domain.ACTION_REPORTRESOURCEACTION");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        intent.putExtra("__java.lang.String__actionType", actionType);
        intent.putExtra("__java.lang.String__shortUrl", shortUrl);
        ContextKt.startService(mContext, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());
        return _resultReceiver.asLiveData();
    }

    /**
     * Sends a streaming request for one shared file. The seven identifying values, including sign,
     * timeStamp and adToken, all go as Strings, with the common parameters last.
     */
    @Override
    @NotNull
    public LiveData<Result<Response>> shareStreaming(@NotNull String uk, @NotNull String shareId, @NotNull String fid,
            @NotNull String sign, @NotNull String timeStamp, @NotNull String adToken, @NotNull String path,
            @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<Response> _resultReceiver = new LiveResultReceiver<Response>() {
            @Override
            protected Response getData(Bundle result) {
                result.setClassLoader(Response.class.getClassLoader());
                return (Response) result.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", _resultReceiver);
        intent.setAction("com.cyviren.compass.shareresource.domain.ACTION_SHARESTREAMING");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__java.lang.String__uk", uk);
        intent.putExtra("__java.lang.String__shareId", shareId);
        intent.putExtra("__java.lang.String__fid", fid);
        intent.putExtra("__java.lang.String__sign", sign);
        // timeStamp is typed String, so it is stored as text under a key with java.lang.String in
        // its type part, exactly as the caller formatted it.
        intent.putExtra("__java.lang.String__timeStamp", timeStamp);
        intent.putExtra("__java.lang.String__adToken", adToken);
        intent.putExtra("__java.lang.String__path", path);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(mContext, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());
        return _resultReceiver.asLiveData();
    }

    /**
     * Requests one page of resources filtered by type, area data, sort, year and category,
     * together with a Pair of cache flags.
     */
    @Override
    @NotNull
    public LiveData<Result<ShareResourcesResponse>> getShareResourcesPageRemote(int type, int count, int page,
            int needAreaData, int needSort, @NotNull String year, @NotNull String resourceCategory,
            @NotNull Pair<Boolean, Boolean> clearCache, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<ShareResourcesResponse> _resultReceiver = new LiveResultReceiver<ShareResourcesResponse>() {
            @Override
            protected ShareResourcesResponse getData(Bundle result) {
                result.setClassLoader(ShareResourcesResponse.class.getClassLoader());
                return (ShareResourcesResponse) result.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", _resultReceiver);
        intent.setAction("com.cyviren.compass.shareresource.domain.ACTION_GETSHARERESOURCESPAGEREMOTE");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__int__type", type);
        intent.putExtra("__int__count", count);
        intent.putExtra("__int__page", page);
        intent.putExtra("__int__needAreaData", needAreaData);
        intent.putExtra("__int__needSort", needSort);
        intent.putExtra("__java.lang.String__year", year);
        intent.putExtra("__java.lang.String__resourceCategory", resourceCategory);
        // kotlin.Pair is Serializable, so the Serializable overload of putExtra carries it. The
        // key spells out both type arguments, including the space after the comma, and a reader
        // must use that exact string.
        intent.putExtra("__kotlin.Pair<java.lang.Boolean, java.lang.Boolean>__clearCache", clearCache);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(mContext, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());
        return _resultReceiver.asLiveData();
    }

    /**
     * Copies the file identified by fsId to toPath and reads back a TorrentCopyResponse.
     */
    @Override
    @NotNull
    public LiveData<Result<TorrentCopyResponse>> torrentCopy(@NotNull String fsId, @NotNull String toPath,
            @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<TorrentCopyResponse> _resultReceiver = new LiveResultReceiver<TorrentCopyResponse>() {
            @Override
            protected TorrentCopyResponse getData(Bundle result) {
                result.setClassLoader(TorrentCopyResponse.class.getClassLoader());
                return (TorrentCopyResponse) result.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", _resultReceiver);
        intent.setAction("com.cyviren.compass.shareresource.domain.ACTION_TORRENTCOPY");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__java.lang.String__fsId", fsId);
        intent.putExtra("__java.lang.String__toPath", toPath);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(mContext, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());
        return _resultReceiver.asLiveData();
    }

    /**
     * Loads one page of the follow list for the given listType; page and count go as ints and
     * listType as a String.
     */
    @Override
    @NotNull
    public LiveData<Result<FollowListResponse>> getFollowList(@NotNull CommonParameters commonParameters, int page,
            int count, @NotNull String listType) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<FollowListResponse> _resultReceiver = new LiveResultReceiver<FollowListResponse>() {
            @Override
            protected FollowListResponse getData(Bundle result) {
                result.setClassLoader(FollowListResponse.class.getClassLoader());
                return (FollowListResponse) result.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", _resultReceiver);
        intent.setAction("com.cyviren.compass.shareresource.domain.ACTION_GETFOLLOWLIST");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        intent.putExtra("__int__page", page);
        intent.putExtra("__int__count", count);
        intent.putExtra("__java.lang.String__listType", listType);
        ContextKt.startService(mContext, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());
        return _resultReceiver.asLiveData();
    }

    /**
     * Runs an aggregated search for content with the given input type and reads back a
     * SearchAggregationResponse.
     */
    @Override
    @NotNull
    public LiveData<Result<SearchAggregationResponse>> searchAggregation(@NotNull String content,
            @NotNull String inputType, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<SearchAggregationResponse> _resultReceiver = new LiveResultReceiver<SearchAggregationResponse>() {
            @Override
            protected SearchAggregationResponse getData(Bundle result) {
                result.setClassLoader(SearchAggregationResponse.class.getClassLoader());
                return (SearchAggregationResponse) result.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", _resultReceiver);
        intent.setAction("com.cyviren.compass.shareresource.domain.ACTION_SEARCHAGGREGATION");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__java.lang.String__content", content);
        intent.putExtra("__java.lang.String__inputType", inputType);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(mContext, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());
        return _resultReceiver.asLiveData();
    }

    /**
     * Paged variant of the aggregated search: it adds limit, page and resFroms, drops inputType,
     * and reads back SearchAggregationResponseV2 under its own action.
     */
    @Override
    @NotNull
    public LiveData<Result<SearchAggregationResponseV2>> searchAggregationV2(@NotNull String content, int limit,
            int page, @NotNull String resFroms, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<SearchAggregationResponseV2> _resultReceiver = new LiveResultReceiver<SearchAggregationResponseV2>() {
            @Override
            protected SearchAggregationResponseV2 getData(Bundle result) {
                result.setClassLoader(SearchAggregationResponseV2.class.getClassLoader());
                return (SearchAggregationResponseV2) result.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", _resultReceiver);
        intent.setAction("com.cyviren.compass.shareresource.domain.ACTION_SEARCHAGGREGATIONV2");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__java.lang.String__content", content);
        intent.putExtra("__int__limit", limit);
        intent.putExtra("__int__page", page);
        // resFroms is sent as one String extra, exactly as given.
        intent.putExtra("__java.lang.String__resFroms", resFroms);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(mContext, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());
        return _resultReceiver.asLiveData();
    }

    /**
     * Fetches the feed list for a resource detail; it is the only method here whose reply is a
     * list rather than a single object.
     */
    @Override
    @NotNull
    public LiveData<Result<List<ShareResourceDataItem>>> detailFeedList(@NotNull String resId,
            @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<List<ShareResourceDataItem>> _resultReceiver = new LiveResultReceiver<List<ShareResourceDataItem>>() {
            @Override
            protected List<ShareResourceDataItem> getData(Bundle result) {
                // Setting the element class loader lets each ShareResourceDataItem inside the list
                // be unparceled.
                result.setClassLoader(ShareResourceDataItem.class.getClassLoader());
                // getParcelableArrayList returns an ArrayList, which fits the List return type
                // without a cast; it is null when the result key is absent.
                return result.getParcelableArrayList("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", _resultReceiver);
        intent.setAction("com.cyviren.compass.shareresource.domain.ACTION_DETAILFEEDLIST");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__java.lang.String__resId", resId);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(mContext, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());
        return _resultReceiver.asLiveData();
    }

    /**
     * Fetches a resource detail by message id and reads back a ShareResourcesDetailResponse.
     */
    @Override
    @NotNull
    public LiveData<Result<ShareResourcesDetailResponse>> getResourceDetail(@NotNull String messageId,
            @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<ShareResourcesDetailResponse> _resultReceiver = new LiveResultReceiver<ShareResourcesDetailResponse>() {
            @Override
            protected ShareResourcesDetailResponse getData(Bundle result) {
                result.setClassLoader(ShareResourcesDetailResponse.class.getClassLoader());
                return (ShareResourcesDetailResponse) result.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", _resultReceiver);
        intent.setAction("com.cyviren.compass.shareresource.domain.ACTION_GETRESOURCEDETAIL");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__java.lang.String__messageId", messageId);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(mContext, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());
        return _resultReceiver.asLiveData();
    }

    /**
     * Shares its reply type with getResourceDetail but sends resourcesId under its own action and
     * key, so the two lookups stay separate on the receiving side.
     */
    @Override
    @NotNull
    public LiveData<Result<ShareResourcesDetailResponse>> getResourceDetailByResourceId(@NotNull String resourcesId,
            @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<ShareResourcesDetailResponse> _resultReceiver = new LiveResultReceiver<ShareResourcesDetailResponse>() {
            @Override
            protected ShareResourcesDetailResponse getData(Bundle result) {
                result.setClassLoader(ShareResourcesDetailResponse.class.getClassLoader());
                return (ShareResourcesDetailResponse) result.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", _resultReceiver);
        intent.setAction("com.cyviren.compass.shareresource.domain.ACTION_GETRESOURCEDETAILBYRESOURCEID");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__java.lang.String__resourcesId", resourcesId);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(mContext, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());
        return _resultReceiver.asLiveData();
    }

    /**
     * Fetches the home-page following resources with only the common parameters, replying with a
     * ShareResourcesResponse.
     */
    @Override
    @NotNull
    public LiveData<Result<ShareResourcesResponse>> getHomeFollowingResources(@NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<ShareResourcesResponse> _resultReceiver = new LiveResultReceiver<ShareResourcesResponse>() {
            @Override
            protected ShareResourcesResponse getData(Bundle result) {
                result.setClassLoader(ShareResourcesResponse.class.getClassLoader());
                return (ShareResourcesResponse) result.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", _resultReceiver);
        intent.setAction("com.cyviren.compass.shareresource.domain.ACTION_GETHOMEFOLLOWINGRESOURCES");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(mContext, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());
        return _resultReceiver.asLiveData();
    }

    /**
     * Runs a paged search over share resources with content, input type, page and count, and reads
     * back a ShareResourcesSearchResponse.
     */
    @Override
    @NotNull
    public LiveData<Result<ShareResourcesSearchResponse>> searchShareResources(@NotNull String content,
            @NotNull String inputType, int page, int count, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<ShareResourcesSearchResponse> _resultReceiver = new LiveResultReceiver<ShareResourcesSearchResponse>() {
            @Override
            protected ShareResourcesSearchResponse getData(Bundle result) {
                result.setClassLoader(ShareResourcesSearchResponse.class.getClassLoader());
                return (ShareResourcesSearchResponse) result.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", _resultReceiver);
        intent.setAction("com.cyviren.compass.shareresource.domain.ACTION_SEARCHSHARERESOURCES");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__java.lang.String__content", content);
        intent.putExtra("__java.lang.String__inputType", inputType);
        intent.putExtra("__int__page", page);
        intent.putExtra("__int__count", count);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(mContext, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());
        return _resultReceiver.asLiveData();
    }

    /**
     * Runs a paged search for recommended site videos; content goes as a String, limit and page as
     * ints.
     */
    @Override
    @NotNull
    public LiveData<Result<SearchRecommendSiteVideosResponse>> searchRecommendSiteVideos(@NotNull String content,
            int limit, int page, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<SearchRecommendSiteVideosResponse> _resultReceiver = new LiveResultReceiver<SearchRecommendSiteVideosResponse>() {
            @Override
            protected SearchRecommendSiteVideosResponse getData(Bundle result) {
                result.setClassLoader(SearchRecommendSiteVideosResponse.class.getClassLoader());
                return (SearchRecommendSiteVideosResponse) result.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", _resultReceiver);
        intent.setAction("com.cyviren.compass.shareresource.domain.ACTION_SEARCHRECOMMENDSITEVIDEOS");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__java.lang.String__content", content);
        intent.putExtra("__int__limit", limit);
        intent.putExtra("__int__page", page);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(mContext, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());
        return _resultReceiver.asLiveData();
    }

    /**
     * Variant of getShareResourcesPageRemote without type, area data and cache flags. It sends
     * count, page, needSort, year and resourceCategory under its own action.
     */
    @Override
    @NotNull
    public LiveData<Result<ShareResourcesResponse>> getShareResourcesPageRemote3(int count, int page, int needSort,
            @NotNull String year, @NotNull String resourceCategory, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<ShareResourcesResponse> _resultReceiver = new LiveResultReceiver<ShareResourcesResponse>() {
            @Override
            protected ShareResourcesResponse getData(Bundle result) {
                result.setClassLoader(ShareResourcesResponse.class.getClassLoader());
                return (ShareResourcesResponse) result.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", _resultReceiver);
        intent.setAction("com.cyviren.compass.shareresource.domain.ACTION_GETSHARERESOURCESPAGEREMOTE3");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__int__count", count);
        intent.putExtra("__int__page", page);
        intent.putExtra("__int__needSort", needSort);
        intent.putExtra("__java.lang.String__year", year);
        intent.putExtra("__java.lang.String__resourceCategory", resourceCategory);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(mContext, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());
        return _resultReceiver.asLiveData();
    }
}
