/*
 * Turns each share-resource request into an explicit Intent for a service in another package and
 * returns the reply as LiveData. Every method follows the same sequence. It builds an Intent aimed
 * at a fixed component and creates a LiveResultReceiver whose getData decodes the reply Bundle
 * under the key "com.torsavio.RESULT". It attaches that receiver, sets an action string unique to
 * the method plus a category shared by all methods, and puts each argument under a key of the form
 * "__<type>__<name>". It then starts the service through ContextKt.startService and returns the
 * receiver's LiveData. The only shared state is the Context given to the constructor, and each
 * call builds its own Intent and receiver, so requests do not depend on each other's order.
 */
package com.jaldevel.drive.shareresource.domain;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.network.base.CommonParameters;
import com.jaldevel.drive.network.base.Response;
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
import com.torsavio.autoservice.ContentAuthority;
import com.torsavio.kotlin.service.LiveResultReceiver;
import com.torsavio.kotlin.service.Result;
import com.torsavio.kotlin.service.extension.ContextKt;

import java.util.List;

import kotlin.Pair;

/**
 * 分享资源相关接口集合
 */
public final class ShareResourceManager implements IShareResource {
    /**
     * Context used for every ContextKt.startService call. It is the only field, and no method
     * reassigns it, so the instance holds no per-request state.
     */
    private final Context mContext;

    /**
     * Stores the context exactly as given; a null context is not rejected here.
     */
    public ShareResourceManager(Context context) {
        mContext = context;
    }

    /**
     * 获取分享资源列表
     */
    @Override
    public LiveData<Result<ShareResourcesResponse>> getShareResourcesPageRemote(
            int type,
            int count,
            int page,
            int needAreaData,
            int needSort,
            String year,
            String resourceCategory,
            Pair<Boolean, Boolean> clearCache,
            CommonParameters commonParameters
    ) {
        // A fresh Intent per call, so two overlapping requests never share extras, actions or
        // receivers.
        Intent intent = new Intent();
        // An explicit component names the target directly. The same package string is passed again
        // to ContextKt.startService further down, and every method in this class uses this
        // identical component.
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.synetor.drive.service.JaldevelService"));

        // The receiver is how the answer gets back. It travels inside the intent, and this
        // anonymous subclass decides how the reply Bundle is decoded into the typed result.
        LiveResultReceiver<ShareResourcesResponse> resultReceiver = new LiveResultReceiver<ShareResourcesResponse>() {
            @Override
            protected ShareResourcesResponse getData(Bundle b) {
                // The class loader must be set before getParcelable so the Bundle can unmarshal an
                // app-defined Parcelable class arriving from another process. Without it, reading
                // a custom Parcelable can fail with a class-not-found error.
                b.setClassLoader(ShareResourcesResponse.class.getClassLoader());
                // getParcelable returns null when the reply Bundle has no entry under this key, so
                // observers can receive a null response object.
                return b.getParcelable("com.torsavio.RESULT");
            }
        };
        // The receiver is attached before the service is started, so the remote side finds it in
        // the extras when it handles the intent. The key string is matched by the receiving side,
        // so it cannot change here alone.
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);

        // The action is what tells the service which operation to run. Each method in this class
        // uses a different action string, while the category added next is the same for all of
        // them.
        intent.setAction("com.jaldevel.drive.shareresource.domain.ACTION_GETSHARERESOURCESPAGEREMOTE");
        intent.addCategory("ShareResourceService");
        // Extra keys are "__" + declared Java type + "__" + parameter name, so type becomes
        // "__int__type". Renaming a parameter or changing its declared type changes the key the
        // service must look up.
        intent.putExtra("__int__type", type);
        intent.putExtra("__int__count", count);
        intent.putExtra("__int__page", page);
        intent.putExtra("__int__needAreaData", needAreaData);
        intent.putExtra("__int__needSort", needSort);
        intent.putExtra("__java.lang.String__year", year);
        intent.putExtra("__java.lang.String__resourceCategory", resourceCategory);
        // kotlin.Pair implements Serializable, so this resolves to putExtra(String, Serializable).
        // The key spells out the full generic type, including the space after the comma, and has
        // to be matched character for character.
        intent.putExtra("__kotlin.Pair<java.lang.Boolean, java.lang.Boolean>__clearCache", clearCache);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        // Hands the intent to the helper that starts the work, together with the package, a second
        // service class name and the ContentAuthority.useJobService() value. The same five
        // arguments are used by every method here.
        ContextKt.startService(
                mContext,
                intent,
                "com.valnetec.drive",
                "com.synetor.drive.service.TeraBoxJobService",
                ContentAuthority.useJobService());

        // The LiveData comes from the same receiver instance placed in the intent, so whatever the
        // service sends back through it shows up here.
        return resultReceiver.asLiveData();
    }

    /**
     * Narrower variant of the paged list request. It sends no type, needAreaData or clearCache
     * extras, only count, page, needSort, year, resourceCategory and the common parameters.
     */
    @Override
    public LiveData<Result<ShareResourcesResponse>> getShareResourcesPageRemote3(
            int count,
            int page,
            int needSort,
            String year,
            String resourceCategory,
            CommonParameters commonParameters
    ) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.synetor.drive.service.JaldevelService"));

        LiveResultReceiver<ShareResourcesResponse> resultReceiver = new LiveResultReceiver<ShareResourcesResponse>() {
            @Override
            protected ShareResourcesResponse getData(Bundle b) {
                b.setClassLoader(ShareResourcesResponse.class.getClassLoader());
                return b.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);

        // A separate action from getShareResourcesPageRemote lets the service tell the two
        // variants apart, even though both reply with ShareResourcesResponse.
        intent.setAction("com.jaldevel.drive.shareresource.domain.ACTION_GETSHARERESOURCESPAGEREMOTE3");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__int__count", count);
        intent.putExtra("__int__page", page);
        intent.putExtra("__int__needSort", needSort);
        // year and resourceCategory go through putExtra(String, String), which stores null values
        // as well, so a null filter reaches the service as a present-but-null extra.
        intent.putExtra("__java.lang.String__year", year);
        intent.putExtra("__java.lang.String__resourceCategory", resourceCategory);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(
                mContext,
                intent,
                "com.valnetec.drive",
                "com.synetor.drive.service.TeraBoxJobService",
                ContentAuthority.useJobService());

        return resultReceiver.asLiveData();
    }

    /**
     * Paged request for the rich list. hotOrderType travels as a String and extId as an int, each
     * under its own typed key.
     */
    @Override
    public LiveData<Result<ShareResourcesResponse>> getRichShareResourcesPageRemote(
            int resType,
            int count,
            int page,
            String hotOrderType,
            int extId,
            CommonParameters commonParameters
    ) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.synetor.drive.service.JaldevelService"));

        LiveResultReceiver<ShareResourcesResponse> resultReceiver = new LiveResultReceiver<ShareResourcesResponse>() {
            @Override
            protected ShareResourcesResponse getData(Bundle b) {
                b.setClassLoader(ShareResourcesResponse.class.getClassLoader());
                return b.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);

        // Its own action, but the reply decodes into the same ShareResourcesResponse as the other
        // page requests, so observers can share handling code.
        intent.setAction("com.jaldevel.drive.shareresource.domain.ACTION_GETRICHSHARERESOURCESPAGEREMOTE");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__int__resType", resType);
        intent.putExtra("__int__count", count);
        intent.putExtra("__int__page", page);
        intent.putExtra("__java.lang.String__hotOrderType", hotOrderType);
        // The order of putExtra calls has no effect because Bundle extras are looked up by key,
        // not by position.
        intent.putExtra("__int__extId", extId);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(
                mContext,
                intent,
                "com.valnetec.drive",
                "com.synetor.drive.service.TeraBoxJobService",
                ContentAuthority.useJobService());

        return resultReceiver.asLiveData();
    }

    /**
     * Deprecated but still fully wired: it builds and sends the request the same way as the other
     * methods, so callers still get a working result.
     */
    @Override
    @Deprecated
    public LiveData<Result<ShareResourcesResponse>> getCategoryShareResourcesPageRemote(
            int count,
            long categoryId,
            int page,
            int needSort,
            boolean clearCache,
            CommonParameters commonParameters
    ) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.synetor.drive.service.JaldevelService"));

        LiveResultReceiver<ShareResourcesResponse> resultReceiver = new LiveResultReceiver<ShareResourcesResponse>() {
            @Override
            protected ShareResourcesResponse getData(Bundle b) {
                b.setClassLoader(ShareResourcesResponse.class.getClassLoader());
                return b.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);

        intent.setAction("com.jaldevel.drive.shareresource.domain.ACTION_GETCATEGORYSHARERESOURCESPAGEREMOTE");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__int__count", count);
        // categoryId is a long, so it resolves to putExtra(String, long) under
        // "__long__categoryId". An int argument is widened and still stored as a long.
        intent.putExtra("__long__categoryId", categoryId);
        intent.putExtra("__int__page", page);
        intent.putExtra("__int__needSort", needSort);
        // Unlike getShareResourcesPageRemote, clearCache here is a plain boolean under
        // "__boolean__clearCache" rather than a Pair, so the two requests carry the flag under
        // different keys and types.
        intent.putExtra("__boolean__clearCache", clearCache);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(
                mContext,
                intent,
                "com.valnetec.drive",
                "com.synetor.drive.service.TeraBoxJobService",
                ContentAuthority.useJobService());

        return resultReceiver.asLiveData();
    }

    /**
     * 点赞
     */
    @Override
    public LiveData<Result<Boolean>> likeShareResource(long id, int type, int linkedCount) {
        // One of three methods with a Boolean result, and these three are also the only ones that
        // send no CommonParameters. Only id, type and linkedCount reach the service.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.synetor.drive.service.JaldevelService"));

        LiveResultReceiver<Boolean> resultReceiver = new LiveResultReceiver<Boolean>() {
            @Override
            protected Boolean getData(Bundle b) {
                // getBoolean returns false when the key is absent, and the boxed result is never
                // null. A reply without a result therefore looks the same as an explicit false. No
                // class loader is needed for a primitive.
                return b.getBoolean("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);

        intent.setAction("com.jaldevel.drive.shareresource.domain.ACTION_LIKESHARERESOURCE");
        intent.addCategory("ShareResourceService");
        // id is a long under "__long__id", the same key and type that changeFollowState and
        // checkFollowState use, although under different actions.
        intent.putExtra("__long__id", id);
        intent.putExtra("__int__type", type);
        intent.putExtra("__int__linkedCount", linkedCount);
        ContextKt.startService(
                mContext,
                intent,
                "com.valnetec.drive",
                "com.synetor.drive.service.TeraBoxJobService",
                ContentAuthority.useJobService());

        return resultReceiver.asLiveData();
    }

    /**
     * 搜索分享资源
     */
    @Override
    public LiveData<Result<ShareResourcesSearchResponse>> searchShareResources(
            String content,
            String inputType,
            int page,
            int count,
            CommonParameters commonParameters
    ) {
        // Free-text search. content and inputType go as Strings, page and count as ints, and the
        // reply decodes into ShareResourcesSearchResponse.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.synetor.drive.service.JaldevelService"));

        LiveResultReceiver<ShareResourcesSearchResponse> resultReceiver = new LiveResultReceiver<ShareResourcesSearchResponse>() {
            @Override
            protected ShareResourcesSearchResponse getData(Bundle b) {
                b.setClassLoader(ShareResourcesSearchResponse.class.getClassLoader());
                return b.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);

        // The action here is ACTION_SEARCHSHARERESOURCES. It is distinct from the two aggregation
        // searches, which take the same content text but answer with other response types.
        intent.setAction("com.jaldevel.drive.shareresource.domain.ACTION_SEARCHSHARERESOURCES");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__java.lang.String__content", content);
        intent.putExtra("__java.lang.String__inputType", inputType);
        intent.putExtra("__int__page", page);
        intent.putExtra("__int__count", count);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(
                mContext,
                intent,
                "com.valnetec.drive",
                "com.synetor.drive.service.TeraBoxJobService",
                ContentAuthority.useJobService());

        return resultReceiver.asLiveData();
    }

    /**
     * 详情流
     */
    @Override
    public LiveData<Result<List<ShareResourceDataItem>>> detailFeedList(String resId, CommonParameters commonParameters) {
        // The only method here whose result is a list. The receiver is typed
        // List<ShareResourceDataItem> rather than a single response object.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.synetor.drive.service.JaldevelService"));

        LiveResultReceiver<List<ShareResourceDataItem>> resultReceiver = new LiveResultReceiver<List<ShareResourceDataItem>>() {
            @Override
            protected List<ShareResourceDataItem> getData(Bundle b) {
                // The class loader is set before this read, as for the single-object replies.
                b.setClassLoader(ShareResourceDataItem.class.getClassLoader());
                // getParcelableArrayList returns null when the key is absent, so callers can get a
                // null list rather than an empty one.
                return b.getParcelableArrayList("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);

        intent.setAction("com.jaldevel.drive.shareresource.domain.ACTION_DETAILFEEDLIST");
        intent.addCategory("ShareResourceService");
        // Only resId and the common parameters are sent. The contents and length of the list
        // depend entirely on the reply.
        intent.putExtra("__java.lang.String__resId", resId);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(
                mContext,
                intent,
                "com.valnetec.drive",
                "com.synetor.drive.service.TeraBoxJobService",
                ContentAuthority.useJobService());

        return resultReceiver.asLiveData();
    }

    /**
     * 搜索聚合
     */
    @Override
    public LiveData<Result<SearchAggregationResponse>> searchAggregation(
            String content,
            String inputType,
            CommonParameters commonParameters
    ) {
        // Aggregated search with the same content and inputType keys as searchShareResources but
        // no paging extras, answered as SearchAggregationResponse.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.synetor.drive.service.JaldevelService"));

        LiveResultReceiver<SearchAggregationResponse> resultReceiver = new LiveResultReceiver<SearchAggregationResponse>() {
            @Override
            protected SearchAggregationResponse getData(Bundle b) {
                b.setClassLoader(SearchAggregationResponse.class.getClassLoader());
                return b.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);

        // Shares the content and inputType key strings with searchShareResources, so both requests
        // name these values identically under different actions.
        intent.setAction("com.jaldevel.drive.shareresource.domain.ACTION_SEARCHAGGREGATION");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__java.lang.String__content", content);
        intent.putExtra("__java.lang.String__inputType", inputType);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(
                mContext,
                intent,
                "com.valnetec.drive",
                "com.synetor.drive.service.TeraBoxJobService",
                ContentAuthority.useJobService());

        return resultReceiver.asLiveData();
    }

    /**
     * 搜索聚合 v2
     */
    @Override
    public LiveData<Result<SearchAggregationResponseV2>> searchAggregationV2(
            String content,
            int limit,
            int page,
            String resFroms,
            CommonParameters commonParameters
    ) {
        // The v2 variant drops inputType and adds limit, page and resFroms. Its action and
        // response type differ from searchAggregation, so switching between them also changes the
        // observer's type.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.synetor.drive.service.JaldevelService"));

        LiveResultReceiver<SearchAggregationResponseV2> resultReceiver = new LiveResultReceiver<SearchAggregationResponseV2>() {
            @Override
            protected SearchAggregationResponseV2 getData(Bundle b) {
                b.setClassLoader(SearchAggregationResponseV2.class.getClassLoader());
                return b.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);

        intent.setAction("com.jaldevel.drive.shareresource.domain.ACTION_SEARCHAGGREGATIONV2");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__java.lang.String__content", content);
        // Page size here is sent as limit, not count, so it sits under "__int__limit". Code
        // reading "__int__count" would not see it.
        intent.putExtra("__int__limit", limit);
        intent.putExtra("__int__page", page);
        // resFroms is passed as one String, so any list of sources must already be joined into
        // that string by the caller; nothing here splits or checks it.
        intent.putExtra("__java.lang.String__resFroms", resFroms);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(
                mContext,
                intent,
                "com.valnetec.drive",
                "com.synetor.drive.service.TeraBoxJobService",
                ContentAuthority.useJobService());

        return resultReceiver.asLiveData();
    }

    /**
     * Same content, limit and page keys as searchAggregationV2 but no resFroms, with a separate
     * action and the SearchRecommendSiteVideosResponse result.
     */
    @Override
    public LiveData<Result<SearchRecommendSiteVideosResponse>> searchRecommendSiteVideos(
            String content,
            int limit,
            int page,
            CommonParameters commonParameters
    ) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.synetor.drive.service.JaldevelService"));

        LiveResultReceiver<SearchRecommendSiteVideosResponse> resultReceiver = new LiveResultReceiver<SearchRecommendSiteVideosResponse>() {
            @Override
            protected SearchRecommendSiteVideosResponse getData(Bundle b) {
                b.setClassLoader(SearchRecommendSiteVideosResponse.class.getClassLoader());
                return b.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);

        // A distinct action keeps this request apart from searchAggregationV2 even though most of
        // its extras share the same keys.
        intent.setAction("com.jaldevel.drive.shareresource.domain.ACTION_SEARCHRECOMMENDSITEVIDEOS");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__java.lang.String__content", content);
        intent.putExtra("__int__limit", limit);
        intent.putExtra("__int__page", page);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(
                mContext,
                intent,
                "com.valnetec.drive",
                "com.synetor.drive.service.TeraBoxJobService",
                ContentAuthority.useJobService());

        return resultReceiver.asLiveData();
    }

    /**
     * Sends seven String values plus the common parameters and answers with the generic Response
     * type. Each value is passed through unchanged, so the caller formats timeStamp, sign and the
     * rest before calling.
     */
    @Override
    public LiveData<Result<Response>> shareStreaming(
            String uk,
            String shareId,
            String fid,
            String sign,
            String timeStamp,
            String adToken,
            String path,
            CommonParameters commonParameters
    ) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.synetor.drive.service.JaldevelService"));
        LiveResultReceiver<Response> resultReceiver = new LiveResultReceiver<Response>() {
            @Override
            protected Response getData(Bundle b) {
                // Response is a Parcelable class from the network package, so its own class loader
                // is set before the read, as for the other object replies.
                b.setClassLoader(Response.class.getClassLoader());
                return b.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);
        intent.setAction("com.jaldevel.drive.shareresource.domain.ACTION_SHARESTREAMING");
        intent.addCategory("ShareResourceService");
        // uk and shareId are Strings here under "__java.lang.String__uk" and
        // "__java.lang.String__shareId", while getSerialList sends its uk and shareId as longs
        // under "__long__" keys. The same names therefore do not share keys across methods.
        intent.putExtra("__java.lang.String__uk", uk);
        intent.putExtra("__java.lang.String__shareId", shareId);
        intent.putExtra("__java.lang.String__fid", fid);
        intent.putExtra("__java.lang.String__sign", sign);
        intent.putExtra("__java.lang.String__timeStamp", timeStamp);
        intent.putExtra("__java.lang.String__adToken", adToken);
        intent.putExtra("__java.lang.String__path", path);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(
                mContext,
                intent,
                "com.valnetec.drive",
                "com.synetor.drive.service.TeraBoxJobService",
                ContentAuthority.useJobService());

        return resultReceiver.asLiveData();
    }

    /**
     * 转存种子文件
     *
     * @param fsId   文件id
     * @param toPath 目标路径
     */
    @Override
    public LiveData<Result<TorrentCopyResponse>> torrentCopy(
            String fsId,
            String toPath,
            CommonParameters commonParameters
    ) {
        // Sends fsId and toPath as Strings with the common parameters, answered as
        // TorrentCopyResponse.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.synetor.drive.service.JaldevelService"));

        LiveResultReceiver<TorrentCopyResponse> resultReceiver = new LiveResultReceiver<TorrentCopyResponse>() {
            @Override
            protected TorrentCopyResponse getData(Bundle b) {
                b.setClassLoader(TorrentCopyResponse.class.getClassLoader());
                return b.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);

        intent.setAction("com.jaldevel.drive.shareresource.domain.ACTION_TORRENTCOPY");
        intent.addCategory("ShareResourceService");
        // The key carries the declared type, so this fsId is "__java.lang.String__fsId".
        // getVideoPlayDirectLink uses the same key for its fsId.
        intent.putExtra("__java.lang.String__fsId", fsId);
        intent.putExtra("__java.lang.String__toPath", toPath);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(
                mContext,
                intent,
                "com.valnetec.drive",
                "com.synetor.drive.service.TeraBoxJobService",
                ContentAuthority.useJobService());

        return resultReceiver.asLiveData();
    }

    @Override
    public LiveData<Result<Boolean>> feedBackShareResource(String content, String origin) {
        // Boolean-result request with only two String extras, content and origin, and no common
        // parameters.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.synetor.drive.service.JaldevelService"));

        LiveResultReceiver<Boolean> resultReceiver = new LiveResultReceiver<Boolean>() {
            @Override
            protected Boolean getData(Bundle b) {
                // As in likeShareResource, a missing result key reads as false, so a failed or
                // empty reply cannot be told apart from a real false through this value alone.
                return b.getBoolean("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);

        intent.setAction("com.jaldevel.drive.shareresource.domain.ACTION_FEEDBACKSHARERESOURCE");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__java.lang.String__content", content);
        intent.putExtra("__java.lang.String__origin", origin);
        ContextKt.startService(
                mContext,
                intent,
                "com.valnetec.drive",
                "com.synetor.drive.service.TeraBoxJobService",
                ContentAuthority.useJobService());

        return resultReceiver.asLiveData();
    }

    /**
     * Asks the service for a yes/no answer keyed by shareResId (long) and guideType (int).
     */
    @Override
    public LiveData<Result<Boolean>> needShowNetInstableGuide(
            long shareResId,
            int guideType
    ) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.synetor.drive.service.JaldevelService"));

        LiveResultReceiver<Boolean> resultReceiver = new LiveResultReceiver<Boolean>() {
            @Override
            protected Boolean getData(Bundle b) {
                // getBoolean defaults to false, so when the reply lacks a result the observer sees
                // false.
                return b.getBoolean("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);

        intent.setAction("com.jaldevel.drive.shareresource.domain.ACTION_NEEDSHOWNETINSTABLEGUIDE");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__long__shareResId", shareResId);
        intent.putExtra("__int__guideType", guideType);
        ContextKt.startService(
                mContext,
                intent,
                "com.valnetec.drive",
                "com.synetor.drive.service.TeraBoxJobService",
                ContentAuthority.useJobService());

        return resultReceiver.asLiveData();
    }

    /**
     * 获得资源详情
     */
    @Override
    public LiveData<Result<ShareResourcesDetailResponse>> getResourceDetail(
            String messageId,
            CommonParameters commonParameters
    ) {
        // Looks a resource up by messageId. getResourceDetailByResourceId sends resourcesId
        // instead, under another action and key, but decodes the same
        // ShareResourcesDetailResponse.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.synetor.drive.service.JaldevelService"));

        LiveResultReceiver<ShareResourcesDetailResponse> resultReceiver = new LiveResultReceiver<ShareResourcesDetailResponse>() {
            @Override
            protected ShareResourcesDetailResponse getData(Bundle b) {
                b.setClassLoader(ShareResourcesDetailResponse.class.getClassLoader());
                return b.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);

        intent.setAction("com.jaldevel.drive.shareresource.domain.ACTION_GETRESOURCEDETAIL");
        intent.addCategory("ShareResourceService");
        // messageId is a String; an empty or null value is passed through as is, since nothing
        // here checks it.
        intent.putExtra("__java.lang.String__messageId", messageId);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(
                mContext,
                intent,
                "com.valnetec.drive",
                "com.synetor.drive.service.TeraBoxJobService",
                ContentAuthority.useJobService());

        return resultReceiver.asLiveData();
    }

    /**
     * 根据资源id获得资源详情
     */
    @Override
    public LiveData<Result<ShareResourcesDetailResponse>> getResourceDetailByResourceId(
            String resourcesId,
            CommonParameters commonParameters
    ) {
        // Detail lookup by resource id. Apart from the action and the single id key, this request
        // is built the same way as getResourceDetail.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.synetor.drive.service.JaldevelService"));

        LiveResultReceiver<ShareResourcesDetailResponse> resultReceiver = new LiveResultReceiver<ShareResourcesDetailResponse>() {
            @Override
            protected ShareResourcesDetailResponse getData(Bundle b) {
                b.setClassLoader(ShareResourcesDetailResponse.class.getClassLoader());
                return b.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);

        intent.setAction("com.jaldevel.drive.shareresource.domain.ACTION_GETRESOURCEDETAILBYRESOURCEID");
        intent.addCategory("ShareResourceService");
        // The key is "__java.lang.String__resourcesId", with the plural spelling of the parameter
        // name, so the service must look for exactly that key.
        intent.putExtra("__java.lang.String__resourcesId", resourcesId);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(
                mContext,
                intent,
                "com.valnetec.drive",
                "com.synetor.drive.service.TeraBoxJobService",
                ContentAuthority.useJobService());

        return resultReceiver.asLiveData();
    }

    /**
     * 获得热词
     */
    @Override
    public LiveData<Result<ShareResourcesHotWordsResponse>> getHotWords(CommonParameters commonParameters) {
        // Takes only the common parameters, so besides action and category the intent carries just
        // the receiver and one argument extra.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.synetor.drive.service.JaldevelService"));

        LiveResultReceiver<ShareResourcesHotWordsResponse> resultReceiver = new LiveResultReceiver<ShareResourcesHotWordsResponse>() {
            @Override
            protected ShareResourcesHotWordsResponse getData(Bundle b) {
                b.setClassLoader(ShareResourcesHotWordsResponse.class.getClassLoader());
                return b.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);

        // Kept apart from getHotSearchWords by its action; the two also decode into different
        // response classes.
        intent.setAction("com.jaldevel.drive.shareresource.domain.ACTION_GETHOTWORDS");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(
                mContext,
                intent,
                "com.valnetec.drive",
                "com.synetor.drive.service.TeraBoxJobService",
                ContentAuthority.useJobService());

        return resultReceiver.asLiveData();
    }

    /**
     * 获取分类
     */
    @Override
    @Deprecated
    public LiveData<Result<ShareResourcesCategoryResponse>> getCategories(CommonParameters commonParameters) {
        // Deprecated but still active: it still starts the service and returns a live result built
        // from ShareResourcesCategoryResponse.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.synetor.drive.service.JaldevelService"));

        LiveResultReceiver<ShareResourcesCategoryResponse> resultReceiver = new LiveResultReceiver<ShareResourcesCategoryResponse>() {
            @Override
            protected ShareResourcesCategoryResponse getData(Bundle b) {
                b.setClassLoader(ShareResourcesCategoryResponse.class.getClassLoader());
                return b.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);

        intent.setAction("com.jaldevel.drive.shareresource.domain.ACTION_GETCATEGORIES");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(
                mContext,
                intent,
                "com.valnetec.drive",
                "com.synetor.drive.service.TeraBoxJobService",
                ContentAuthority.useJobService());

        return resultReceiver.asLiveData();
    }

    /**
     * Common parameters come first in this signature, but extras are keyed, so argument order has
     * no bearing on what the service reads.
     */
    @Override
    public LiveData<Result<ShareResourceTag>> getResCycleTags(
            CommonParameters commonParameters,
            String country
    ) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.synetor.drive.service.JaldevelService"));

        LiveResultReceiver<ShareResourceTag> resultReceiver = new LiveResultReceiver<ShareResourceTag>() {
            @Override
            protected ShareResourceTag getData(Bundle b) {
                b.setClassLoader(ShareResourceTag.class.getClassLoader());
                return b.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);

        intent.setAction("com.jaldevel.drive.shareresource.domain.ACTION_GETRESCYCLETAGS");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        // country is a String and may be null; putExtra stores it either way.
        intent.putExtra("__java.lang.String__country", country);
        ContextKt.startService(
                mContext,
                intent,
                "com.valnetec.drive",
                "com.synetor.drive.service.TeraBoxJobService",
                ContentAuthority.useJobService());

        return resultReceiver.asLiveData();
    }

    /**
     * Takes the same inputs as getResCycleTags but uses a different action and answers with
     * NewResTagsAggregation instead of ShareResourceTag.
     */
    @Override
    public LiveData<Result<NewResTagsAggregation>> getRichResCycleTags(
            CommonParameters commonParameters,
            String country
    ) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.synetor.drive.service.JaldevelService"));

        LiveResultReceiver<NewResTagsAggregation> resultReceiver = new LiveResultReceiver<NewResTagsAggregation>() {
            @Override
            protected NewResTagsAggregation getData(Bundle b) {
                b.setClassLoader(NewResTagsAggregation.class.getClassLoader());
                return b.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);

        intent.setAction("com.jaldevel.drive.shareresource.domain.ACTION_GETRICHRESCYCLETAGS");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        // Uses the same "__java.lang.String__country" key as getResCycleTags, so both requests
        // name the country identically.
        intent.putExtra("__java.lang.String__country", country);
        ContextKt.startService(
                mContext,
                intent,
                "com.valnetec.drive",
                "com.synetor.drive.service.TeraBoxJobService",
                ContentAuthority.useJobService());

        return resultReceiver.asLiveData();
    }

    /**
     * Shares the NewResTagsAggregation result type with getRichResCycleTags but sends no country,
     * only the common parameters.
     */
    @Override
    public LiveData<Result<NewResTagsAggregation>> getTags(CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.synetor.drive.service.JaldevelService"));

        LiveResultReceiver<NewResTagsAggregation> resultReceiver = new LiveResultReceiver<NewResTagsAggregation>() {
            @Override
            protected NewResTagsAggregation getData(Bundle b) {
                b.setClassLoader(NewResTagsAggregation.class.getClassLoader());
                return b.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);

        // The action is ACTION_GETTAGS, distinct from ACTION_GETRICHRESCYCLETAGS despite the
        // shared result type.
        intent.setAction("com.jaldevel.drive.shareresource.domain.ACTION_GETTAGS");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(
                mContext,
                intent,
                "com.valnetec.drive",
                "com.synetor.drive.service.TeraBoxJobService",
                ContentAuthority.useJobService());

        return resultReceiver.asLiveData();
    }

    /**
     * Mixes numeric and text identifiers: shareId and uk are longs, maxCount is a nullable Integer
     * and path is a String.
     */
    @Override
    public LiveData<Result<SerialResponse>> getSerialList(
            CommonParameters commonParameters,
            long shareId,
            Integer maxCount,
            long uk,
            String path
    ) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.synetor.drive.service.JaldevelService"));

        LiveResultReceiver<SerialResponse> resultReceiver = new LiveResultReceiver<SerialResponse>() {
            @Override
            protected SerialResponse getData(Bundle b) {
                b.setClassLoader(SerialResponse.class.getClassLoader());
                return b.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);

        intent.setAction("com.jaldevel.drive.shareresource.domain.ACTION_GETSERIALLIST");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        intent.putExtra("__long__shareId", shareId);
        // Integer is Serializable, so this resolves to putExtra(String, Serializable) without
        // unboxing. A null maxCount is stored as a null extra instead of throwing, and the value
        // is kept as an Integer object, not an int.
        intent.putExtra("__java.lang.Integer__maxCount", maxCount);
        // uk is a long here under "__long__uk", while shareStreaming and getVideoPlayDirectLink
        // send a String under "__java.lang.String__uk".
        intent.putExtra("__long__uk", uk);
        intent.putExtra("__java.lang.String__path", path);
        ContextKt.startService(
                mContext,
                intent,
                "com.valnetec.drive",
                "com.synetor.drive.service.TeraBoxJobService",
                ContentAuthority.useJobService());

        return resultReceiver.asLiveData();
    }

    /**
     * Paged aggregation request with page, count and channel as ints.
     */
    @Override
    public LiveData<Result<ResAggregationResponse>> getResAggregation(
            CommonParameters commonParameters,
            int page,
            int count,
            int channel
    ) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.synetor.drive.service.JaldevelService"));

        LiveResultReceiver<ResAggregationResponse> resultReceiver = new LiveResultReceiver<ResAggregationResponse>() {
            @Override
            protected ResAggregationResponse getData(Bundle b) {
                b.setClassLoader(ResAggregationResponse.class.getClassLoader());
                return b.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);

        intent.setAction("com.jaldevel.drive.shareresource.domain.ACTION_GETRESAGGREGATION");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        intent.putExtra("__int__page", page);
        intent.putExtra("__int__count", count);
        // channel is put last, but with keyed extras the order of these calls has no effect.
        intent.putExtra("__int__channel", channel);
        ContextKt.startService(
                mContext,
                intent,
                "com.valnetec.drive",
                "com.synetor.drive.service.TeraBoxJobService",
                ContentAuthority.useJobService());

        return resultReceiver.asLiveData();
    }

    /**
     * 获取首页关注的资源
     */
    @Override
    public LiveData<Result<ShareResourcesResponse>> getHomeFollowingResources(CommonParameters commonParameters) {
        // Needs only the common parameters and replies with the same ShareResourcesResponse type
        // as the page requests.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.synetor.drive.service.JaldevelService"));

        LiveResultReceiver<ShareResourcesResponse> resultReceiver = new LiveResultReceiver<ShareResourcesResponse>() {
            @Override
            protected ShareResourcesResponse getData(Bundle b) {
                b.setClassLoader(ShareResourcesResponse.class.getClassLoader());
                return b.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);

        // Its own action separates this request from the other requests that also decode
        // ShareResourcesResponse.
        intent.setAction("com.jaldevel.drive.shareresource.domain.ACTION_GETHOMEFOLLOWINGRESOURCES");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(
                mContext,
                intent,
                "com.valnetec.drive",
                "com.synetor.drive.service.TeraBoxJobService",
                ContentAuthority.useJobService());

        return resultReceiver.asLiveData();
    }

    /**
     * 获取关注列表
     */
    @Override
    public LiveData<Result<FollowListResponse>> getFollowList(
            CommonParameters commonParameters,
            int page,
            int count,
            String listType
    ) {
        // Paged follow list: page and count as ints, listType as a String, answered as
        // FollowListResponse.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.synetor.drive.service.JaldevelService"));

        LiveResultReceiver<FollowListResponse> resultReceiver = new LiveResultReceiver<FollowListResponse>() {
            @Override
            protected FollowListResponse getData(Bundle b) {
                b.setClassLoader(FollowListResponse.class.getClassLoader());
                return b.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);

        intent.setAction("com.jaldevel.drive.shareresource.domain.ACTION_GETFOLLOWLIST");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        intent.putExtra("__int__page", page);
        intent.putExtra("__int__count", count);
        // listType is forwarded unchecked, so any value the caller passes, including null, reaches
        // the service.
        intent.putExtra("__java.lang.String__listType", listType);
        ContextKt.startService(
                mContext,
                intent,
                "com.valnetec.drive",
                "com.synetor.drive.service.TeraBoxJobService",
                ContentAuthority.useJobService());

        return resultReceiver.asLiveData();
    }

    /**
     * 改变用户关注态
     */
    @Override
    public LiveData<Result<Response>> changeFollowState(
            CommonParameters commonParameters,
            long id, boolean isFollow
    ) {
        // Answers with the generic Response type, like shareStreaming and reportResourceAction.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.synetor.drive.service.JaldevelService"));

        LiveResultReceiver<Response> resultReceiver = new LiveResultReceiver<Response>() {
            @Override
            protected Response getData(Bundle b) {
                b.setClassLoader(Response.class.getClassLoader());
                return b.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);

        intent.setAction("com.jaldevel.drive.shareresource.domain.ACTION_CHANGEFOLLOWSTATE");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        intent.putExtra("__long__id", id);
        // The isFollow flag is the only extra that differs between following and unfollowing; id,
        // action and every other extra are the same for both values.
        intent.putExtra("__boolean__isFollow", isFollow);
        ContextKt.startService(
                mContext,
                intent,
                "com.valnetec.drive",
                "com.synetor.drive.service.TeraBoxJobService",
                ContentAuthority.useJobService());

        return resultReceiver.asLiveData();
    }

    /**
     * 查看用户关注态
     */
    @Override
    public LiveData<Result<FollowStateDataResponse>> checkFollowState(
            CommonParameters commonParameters,
            long id
    ) {
        // Reads the state for one id; the result is decoded as FollowStateDataResponse.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.synetor.drive.service.JaldevelService"));

        LiveResultReceiver<FollowStateDataResponse> resultReceiver = new LiveResultReceiver<FollowStateDataResponse>() {
            @Override
            protected FollowStateDataResponse getData(Bundle b) {
                b.setClassLoader(FollowStateDataResponse.class.getClassLoader());
                return b.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);

        intent.setAction("com.jaldevel.drive.shareresource.domain.ACTION_CHECKFOLLOWSTATE");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        // Same "__long__id" key as changeFollowState, so the two requests identify the target the
        // same way.
        intent.putExtra("__long__id", id);
        ContextKt.startService(
                mContext,
                intent,
                "com.valnetec.drive",
                "com.synetor.drive.service.TeraBoxJobService",
                ContentAuthority.useJobService());

        return resultReceiver.asLiveData();
    }

    @Override
    public LiveData<Result<ShareResourcesResponse>> getUserProfileInfo(
            CommonParameters commonParameters,
            int page,
            int count,
            String profileId,
            String profileType
    ) {
        // Paged profile request that replies with ShareResourcesResponse, with profileId and
        // profileType sent as Strings.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.synetor.drive.service.JaldevelService"));

        LiveResultReceiver<ShareResourcesResponse> resultReceiver = new LiveResultReceiver<ShareResourcesResponse>() {
            @Override
            protected ShareResourcesResponse getData(Bundle b) {
                b.setClassLoader(ShareResourcesResponse.class.getClassLoader());
                return b.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);

        intent.setAction("com.jaldevel.drive.shareresource.domain.ACTION_GETUSERPROFILEINFO");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        intent.putExtra("__int__page", page);
        intent.putExtra("__int__count", count);
        // profileId is a String here, so it is keyed "__java.lang.String__profileId" even if the
        // value looks numeric.
        intent.putExtra("__java.lang.String__profileId", profileId);
        intent.putExtra("__java.lang.String__profileType", profileType);
        ContextKt.startService(
                mContext,
                intent,
                "com.valnetec.drive",
                "com.synetor.drive.service.TeraBoxJobService",
                ContentAuthority.useJobService());

        return resultReceiver.asLiveData();
    }

    @Override
    public LiveData<Result<Response>> reportResourceAction(
            CommonParameters commonParameters,
            String actionType,
            String shortUrl
    ) {
        // Sends actionType and shortUrl as Strings with the common parameters and answers with the
        // generic Response type.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.synetor.drive.service.JaldevelService"));

        LiveResultReceiver<Response> resultReceiver = new LiveResultReceiver<Response>() {
            @Override
            protected Response getData(Bundle b) {
                b.setClassLoader(Response.class.getClassLoader());
                return b.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);

        intent.setAction("com.jaldevel.drive.shareresource.domain.ACTION_REPORTRESOURCEACTION");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        // Both values are forwarded exactly as given; nothing here checks actionType against a
        // fixed set.
        intent.putExtra("__java.lang.String__actionType", actionType);
        intent.putExtra("__java.lang.String__shortUrl", shortUrl);
        ContextKt.startService(
                mContext,
                intent,
                "com.valnetec.drive",
                "com.synetor.drive.service.TeraBoxJobService",
                ContentAuthority.useJobService());

        return resultReceiver.asLiveData();
    }

    /**
     * 获取热门搜索词
     */
    @Override
    public LiveData<Result<HotSearchWordResponse>> getHotSearchWords(CommonParameters commonParameters) {
        // Distinct from getHotWords: it has a different action and the result is decoded into
        // HotSearchWordResponse.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.synetor.drive.service.JaldevelService"));

        LiveResultReceiver<HotSearchWordResponse> resultReceiver = new LiveResultReceiver<HotSearchWordResponse>() {
            @Override
            protected HotSearchWordResponse getData(Bundle b) {
                b.setClassLoader(HotSearchWordResponse.class.getClassLoader());
                return b.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);

        // ACTION_GETHOTSEARCHWORDS differs from ACTION_GETHOTWORDS, so the service can treat the
        // two requests separately.
        intent.setAction("com.jaldevel.drive.shareresource.domain.ACTION_GETHOTSEARCHWORDS");
        intent.addCategory("ShareResourceService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(
                mContext,
                intent,
                "com.valnetec.drive",
                "com.synetor.drive.service.TeraBoxJobService",
                ContentAuthority.useJobService());

        return resultReceiver.asLiveData();
    }

    /**
     * 获取视频直链
     */
    @Override
    public LiveData<Result<String>> getVideoPlayDirectLink(
            String path,
            String uk,
            String shareId,
            String fsId,
            CommonParameters commonParameters
    ) {
        // The only method with a String result. The link comes back as plain text rather than
        // inside a response object.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.synetor.drive.service.JaldevelService"));

        LiveResultReceiver<String> resultReceiver = new LiveResultReceiver<String>() {
            @Override
            protected String getData(Bundle b) {
                // getString returns null when the key is absent, so a missing link arrives as null
                // rather than an empty string. A String needs no custom class loader.
                return b.getString("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);

        intent.setAction("com.jaldevel.drive.shareresource.domain.ACTION_GETVIDEOPLAYDIRECTLINK");
        intent.addCategory("ShareResourceService");
        // Compared with shareStreaming, the parameters come in a different order and the id is
        // sent as fsId rather than fid. The keys decide what the service reads, not the positions.
        intent.putExtra("__java.lang.String__path", path);
        intent.putExtra("__java.lang.String__uk", uk);
        intent.putExtra("__java.lang.String__shareId", shareId);
        intent.putExtra("__java.lang.String__fsId", fsId);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(
                mContext,
                intent,
                "com.valnetec.drive",
                "com.synetor.drive.service.TeraBoxJobService",
                ContentAuthority.useJobService());

        return resultReceiver.asLiveData();
    }
}
