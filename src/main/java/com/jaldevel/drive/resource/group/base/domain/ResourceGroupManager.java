/*
 * Turns each IResourceGroup call into a one-shot request to a service component in another package
 * and hands back an observable result. The only state kept between calls is the Context given at
 * construction. Each call builds its own Intent and its own receiver, so two calls in flight never
 * share a result channel. Arguments travel as Intent extras under keys of the form __type__name.
 * Each reply is decoded by an anonymous getData override that reads the single result key with the
 * Bundle getter matching the declared result type.
 */
package com.jaldevel.drive.resource.group.base.domain;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.network.base.CommonParameters;
import com.jaldevel.drive.network.base.Response;
import com.jaldevel.drive.resource.group.base.domain.job.server.request.ComplainPostRequest;
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupCategory;
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupFeedResponse;
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupInfoResponse;
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupPostResponse;
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupTopic;
import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceGroupInfo;
import com.jaldevel.drive.resource.group.base.domain.job.server.response.SearchResourceRecordData;
import com.torsavio.kotlin.service.LiveResultReceiver;
import com.torsavio.kotlin.service.Result;
import com.torsavio.kotlin.service.extension.ContextKt;

import scheduler.jobs.AccountServiceUtils.DefaultJobExecutor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Client side of the resource-group service. Every method follows one shape: an explicit Intent
 * for the service component in package "com.valnetec.drive", a fresh LiveResultReceiver attached as an
 * extra, an action in the "ResourceGroupService" category, and the arguments as extras. The
 * receiver's LiveData is returned at once and gets the Result when the reply Bundle comes back; no
 * method here performs the request itself.
 */
public final class ResourceGroupManager implements IResourceGroup {
    /**
     * The caller's Context is used only to launch requests and is held for the manager's lifetime,
     * so passing an Activity keeps that Activity reachable for as long as the manager is.
     */
    @NotNull
    private final Context context;

    public ResourceGroupManager(@NotNull Context context) {
        this.context = context;
    }

    /**
     * Sends nothing but the common parameters, under ACTION_GETGROUPTOPICLIST, and expects a
     * Parcelable list in reply.
     */
    @Override
    @NotNull
    public LiveData<Result<List<GroupTopic>>> getGroupTopics(@NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        // An explicit component fixes the target whatever the action and category are, so those
        // two travel as data with the request rather than serving to find the service.
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        // One receiver per call, so each LiveData gets only the reply to its own Intent; getData
        // is where the typed value is pulled out of the reply Bundle.
        LiveResultReceiver<List<GroupTopic>> liveResultReceiver = new LiveResultReceiver<List<GroupTopic>>() {
            @Override
            protected List<GroupTopic> getData(Bundle bundle) {
                // getParcelableArrayList returns null when the result key is absent, so an empty
                // reply surfaces as null, not as an empty list.
                return bundle.getParcelableArrayList("com.torsavio.RESULT");
            }
        };
        // The receiver must be in the extras before startService hands the Intent off, because it
        // rides inside the Intent and is how the reply finds its way back.
        intent.putExtra("android.os.ResultReceiverresultReceiver", liveResultReceiver);
        intent.setAction("com.jaldevel.drive.resource.group.base.domain.ACTION_GETGROUPTOPICLIST");
        // The category is added to the request alongside the action that names the operation.
        intent.addCategory("ResourceGroupService");
        // Extra keys are two underscores, the fully qualified type, two underscores and a field
        // name; for example, a long named classId becomes __long__classId. Each method here sends
        // the common parameters under this one key.
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        // Launches through the ContextKt helper with the target package, a JobService class name
        // in that package and the shared DefaultJobExecutor singleton; each method passes these
        // same arguments.
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
        return liveResultReceiver.asLiveData();
    }

    /**
     * Sends groupId under the groupId key and keyWord under __java.lang.String__searchId, with
     * action ACTION_ENTERSEARCHRECORDDETAIL; no extra named keyWord is sent.
     */
    @Override
    @NotNull
    public LiveData<Result<Boolean>> joinGroup(@NotNull String groupId, @NotNull String keyWord, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<Boolean> liveResultReceiver = new LiveResultReceiver<Boolean>() {
            @Override
            protected Boolean getData(Bundle bundle) {
                // getBoolean returns false when the result key is absent, so a missing result and
                // a false reply look the same. Each Boolean receiver in this class reads the reply
                // this way.
                return bundle.getBoolean("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", liveResultReceiver);
        intent.setAction("com.jaldevel.drive.resource.group.base.domain.ACTION_ENTERSEARCHRECORDDETAIL");
        intent.addCategory("ResourceGroupService");
        intent.putExtra("__java.lang.String__groupId", groupId);
        intent.putExtra("__java.lang.String__searchId", keyWord);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
        return liveResultReceiver.asLiveData();
    }

    /**
     * Same shape as getGroupTopics but under ACTION_FETCHRECOMMENDGROUPS and returning
     * ResourceGroupInfo items; here too, a reply lacking the result key decodes to null.
     */
    @Override
    @NotNull
    public LiveData<Result<List<ResourceGroupInfo>>> getResourceGroups(@NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<List<ResourceGroupInfo>> liveResultReceiver = new LiveResultReceiver<List<ResourceGroupInfo>>() {
            @Override
            protected List<ResourceGroupInfo> getData(Bundle bundle) {
                return bundle.getParcelableArrayList("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", liveResultReceiver);
        intent.setAction("com.jaldevel.drive.resource.group.base.domain.ACTION_FETCHRECOMMENDGROUPS");
        intent.addCategory("ResourceGroupService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
        return liveResultReceiver.asLiveData();
    }

    /**
     * Adds categoryId as a long under __long__classId with action ACTION_FETCHDISCOVERGROUPS. No
     * range check is made, so 0 or a negative id is sent as given; for example, categoryId 7 goes
     * out as classId 7L.
     */
    @Override
    @NotNull
    public LiveData<Result<List<ResourceGroupInfo>>> getResourceGroupsPage(@NotNull CommonParameters commonParameters, long categoryId) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<List<ResourceGroupInfo>> liveResultReceiver = new LiveResultReceiver<List<ResourceGroupInfo>>() {
            @Override
            protected List<ResourceGroupInfo> getData(Bundle bundle) {
                return bundle.getParcelableArrayList("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", liveResultReceiver);
        intent.setAction("com.jaldevel.drive.resource.group.base.domain.ACTION_FETCHDISCOVERGROUPS");
        intent.addCategory("ResourceGroupService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        // putExtra(String, long) is picked here, so the stored value's type matches the long
        // segment in its key.
        intent.putExtra("__long__classId", categoryId);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
        return liveResultReceiver.asLiveData();
    }

    /**
     * Sends the group object plus the flag as __boolean__isJoinGroup under the single action
     * ACTION_JOINOREXITGROUP, so a join request and an exit request differ only in that flag's
     * value.
     */
    @Override
    @NotNull
    public LiveData<Result<Boolean>> setGroupSubscribed(@NotNull ResourceGroupInfo groupInfo, boolean isJoinGroup, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<Boolean> liveResultReceiver = new LiveResultReceiver<Boolean>() {
            @Override
            protected Boolean getData(Bundle bundle) {
                return bundle.getBoolean("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", liveResultReceiver);
        intent.setAction("com.jaldevel.drive.resource.group.base.domain.ACTION_JOINOREXITGROUP");
        intent.addCategory("ResourceGroupService");
        // This putExtra overload is chosen from ResourceGroupInfo's static type, so that type must
        // be one an Intent can carry, such as Parcelable or Serializable, or the call does not
        // compile; the same holds for ComplainPostRequest in complainPost.
        intent.putExtra("__com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceGroupInfo__groupInfo", groupInfo);
        intent.putExtra("__boolean__isJoinGroup", isJoinGroup);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
        return liveResultReceiver.asLiveData();
    }

    /**
     * Paged fetch: cursor is sent as __long__lastPostTime and limit as __int__pageSize. For
     * example, cursor 0 and limit 20 send lastPostTime 0 and pageSize 20; neither value is checked
     * here.
     */
    @Override
    @NotNull
    public LiveData<Result<GroupPostResponse>> getGroupPosts(@NotNull String groupId, long cursor, int limit, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<GroupPostResponse> liveResultReceiver = new LiveResultReceiver<GroupPostResponse>() {
            @Override
            protected GroupPostResponse getData(Bundle bundle) {
                // The loader must be set before getParcelable. Otherwise a Bundle that arrived
                // over IPC unparcels with a loader that cannot see app classes such as
                // GroupPostResponse, and the read fails. Each single-object read in this class
                // takes this step first.
                bundle.setClassLoader(GroupPostResponse.class.getClassLoader());
                // If the stored object is of another type, this cast throws ClassCastException
                // instead of yielding a value.
                return (GroupPostResponse) bundle.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", liveResultReceiver);
        intent.setAction("com.jaldevel.drive.resource.group.base.domain.ACTION_GETGROUPPOSTLIST");
        intent.addCategory("ResourceGroupService");
        intent.putExtra("__java.lang.String__groupId", groupId);
        intent.putExtra("__long__lastPostTime", cursor);
        intent.putExtra("__int__pageSize", limit);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
        return liveResultReceiver.asLiveData();
    }

    /**
     * Sends postId under the groupId key and groupId under the searchId key, with action
     * ACTION_DELETESEARCHRECORD; swapping the two arguments at a call site changes which value
     * lands under which key.
     */
    @Override
    @NotNull
    public LiveData<Result<Boolean>> likePost(@NotNull String postId, @NotNull String groupId, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<Boolean> liveResultReceiver = new LiveResultReceiver<Boolean>() {
            @Override
            protected Boolean getData(Bundle bundle) {
                return bundle.getBoolean("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", liveResultReceiver);
        intent.setAction("com.jaldevel.drive.resource.group.base.domain.ACTION_DELETESEARCHRECORD");
        intent.addCategory("ResourceGroupService");
        intent.putExtra("__java.lang.String__groupId", postId);
        intent.putExtra("__java.lang.String__searchId", groupId);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
        return liveResultReceiver.asLiveData();
    }

    /**
     * groupId goes under the groupId key and postId under __java.lang.String__keyWord, with action
     * ACTION_SEARCHRESOURCE.
     */
    @Override
    @NotNull
    public LiveData<Result<Integer>> getPostLikeCount(@NotNull String groupId, @NotNull String postId, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<Integer> liveResultReceiver = new LiveResultReceiver<Integer>() {
            @Override
            protected Integer getData(Bundle bundle) {
                // getInt returns 0 when the result key is absent, so a missing reply reads the
                // same as a count of zero; getUnreadCount decodes the same way.
                return bundle.getInt("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", liveResultReceiver);
        intent.setAction("com.jaldevel.drive.resource.group.base.domain.ACTION_SEARCHRESOURCE");
        intent.addCategory("ResourceGroupService");
        intent.putExtra("__java.lang.String__groupId", groupId);
        intent.putExtra("__java.lang.String__keyWord", postId);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
        return liveResultReceiver.asLiveData();
    }

    /**
     * Maps the four strings onto differently named keys: title goes out as groupName, description
     * as tags, logo as email and contact as desc, under ACTION_SUBMITCREATEGROUP. The reply is the
     * general network Response.
     */
    @Override
    @NotNull
    public LiveData<Result<Response>> createPost(@NotNull String title, @NotNull String description, @NotNull String logo, @NotNull String contact, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<Response> liveResultReceiver = new LiveResultReceiver<Response>() {
            @Override
            protected Response getData(Bundle bundle) {
                bundle.setClassLoader(Response.class.getClassLoader());
                return (Response) bundle.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", liveResultReceiver);
        intent.setAction("com.jaldevel.drive.resource.group.base.domain.ACTION_SUBMITCREATEGROUP");
        intent.addCategory("ResourceGroupService");
        intent.putExtra("__java.lang.String__groupName", title);
        intent.putExtra("__java.lang.String__tags", description);
        intent.putExtra("__java.lang.String__email", logo);
        intent.putExtra("__java.lang.String__desc", contact);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
        return liveResultReceiver.asLiveData();
    }

    /**
     * postId is sent under the groupId key, groupId under the postId key and isLiked as
     * __boolean__isLike, with ACTION_LIKEORUNLIKEPOST, so liking and unliking share one action and
     * differ only in the flag.
     */
    @Override
    @NotNull
    public LiveData<Result<Boolean>> setLikeState(@NotNull String postId, @NotNull String groupId, boolean isLiked, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<Boolean> liveResultReceiver = new LiveResultReceiver<Boolean>() {
            @Override
            protected Boolean getData(Bundle bundle) {
                return bundle.getBoolean("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", liveResultReceiver);
        intent.setAction("com.jaldevel.drive.resource.group.base.domain.ACTION_LIKEORUNLIKEPOST");
        intent.addCategory("ResourceGroupService");
        intent.putExtra("__java.lang.String__groupId", postId);
        intent.putExtra("__java.lang.String__postId", groupId);
        intent.putExtra("__boolean__isLike", isLiked);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
        return liveResultReceiver.asLiveData();
    }

    /**
     * Sends one id under the groupId key with ACTION_GETGROUPINFO and decodes a single
     * GroupInfoResponse, which is null when the reply lacks the result key.
     */
    @Override
    @NotNull
    public LiveData<Result<GroupInfoResponse>> getGroupInfo(@NotNull String groupId, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<GroupInfoResponse> liveResultReceiver = new LiveResultReceiver<GroupInfoResponse>() {
            @Override
            protected GroupInfoResponse getData(Bundle bundle) {
                bundle.setClassLoader(GroupInfoResponse.class.getClassLoader());
                return (GroupInfoResponse) bundle.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", liveResultReceiver);
        intent.setAction("com.jaldevel.drive.resource.group.base.domain.ACTION_GETGROUPINFO");
        intent.addCategory("ResourceGroupService");
        intent.putExtra("__java.lang.String__groupId", groupId);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
        return liveResultReceiver.asLiveData();
    }

    /**
     * tagLabel is sent as __java.lang.String__lastQuestionId and num as __int__pageSize under
     * ACTION_GETGROUPFEEDLIST. pageSize is the same key getGroupPosts and searchRecords use, and
     * each request carries its own action.
     */
    @Override
    @NotNull
    public LiveData<Result<GroupFeedResponse>> getGroupFeed(@NotNull String tagLabel, int num, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<GroupFeedResponse> liveResultReceiver = new LiveResultReceiver<GroupFeedResponse>() {
            @Override
            protected GroupFeedResponse getData(Bundle bundle) {
                bundle.setClassLoader(GroupFeedResponse.class.getClassLoader());
                return (GroupFeedResponse) bundle.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", liveResultReceiver);
        intent.setAction("com.jaldevel.drive.resource.group.base.domain.ACTION_GETGROUPFEEDLIST");
        intent.addCategory("ResourceGroupService");
        intent.putExtra("__java.lang.String__lastQuestionId", tagLabel);
        intent.putExtra("__int__pageSize", num);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
        return liveResultReceiver.asLiveData();
    }

    /**
     * Sends toastContent as groupId, groupId as postId, buttonId as surl and total as
     * __int__saveAll, all under ACTION_REPORTPOSTVIEWS; the boolean reply is false when the key is
     * absent.
     */
    @Override
    @NotNull
    public LiveData<Result<Boolean>> updatePostStatus(@NotNull String toastContent, @NotNull String groupId, @NotNull String buttonId, int total, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<Boolean> liveResultReceiver = new LiveResultReceiver<Boolean>() {
            @Override
            protected Boolean getData(Bundle bundle) {
                return bundle.getBoolean("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", liveResultReceiver);
        intent.setAction("com.jaldevel.drive.resource.group.base.domain.ACTION_REPORTPOSTVIEWS");
        intent.addCategory("ResourceGroupService");
        intent.putExtra("__java.lang.String__groupId", toastContent);
        intent.putExtra("__java.lang.String__postId", groupId);
        intent.putExtra("__java.lang.String__surl", buttonId);
        intent.putExtra("__int__saveAll",  total);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
        return liveResultReceiver.asLiveData();
    }

    /**
     * Sends a single string under the plural key __java.lang.String__groupIds with action
     * ACTION_FETCHJOINEDGROUPS, and reads the reply as a single int with getInt.
     */
    @Override
    @NotNull
    public LiveData<Result<Integer>> getUnreadCount(@NotNull String groupId, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<Integer> liveResultReceiver = new LiveResultReceiver<Integer>() {
            @Override
            protected Integer getData(Bundle bundle) {
                return bundle.getInt("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", liveResultReceiver);
        intent.setAction("com.jaldevel.drive.resource.group.base.domain.ACTION_FETCHJOINEDGROUPS");
        intent.addCategory("ResourceGroupService");
        intent.putExtra("__java.lang.String__groupIds", groupId);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
        return liveResultReceiver.asLiveData();
    }

    /**
     * As in likePost, postId is sent under the groupId key and groupId under the searchId key.
     * complainInfo goes under a key ending in ComplainPostRequest__info, with action
     * ACTION_COMPLAINPOST.
     */
    @Override
    @NotNull
    public LiveData<Result<Response>> complainPost(@NotNull String postId, @NotNull String groupId, @NotNull ComplainPostRequest complainInfo, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<Response> liveResultReceiver = new LiveResultReceiver<Response>() {
            @Override
            protected Response getData(Bundle bundle) {
                bundle.setClassLoader(Response.class.getClassLoader());
                return (Response) bundle.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", liveResultReceiver);
        intent.setAction("com.jaldevel.drive.resource.group.base.domain.ACTION_COMPLAINPOST");
        intent.addCategory("ResourceGroupService");
        intent.putExtra("__java.lang.String__groupId", postId);
        intent.putExtra("__java.lang.String__searchId", groupId);
        intent.putExtra("__com.jaldevel.drive.resource.group.base.domain.job.server.request.ComplainPostRequest__info", complainInfo);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
        return liveResultReceiver.asLiveData();
    }

    /**
     * Sends only the common parameters, under ACTION_GETCATEGORYLIST; the GroupCategory list reply
     * is null, not empty, when the result key is missing.
     */
    @Override
    @NotNull
    public LiveData<Result<List<GroupCategory>>> getGroupCategories(@NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<List<GroupCategory>> liveResultReceiver = new LiveResultReceiver<List<GroupCategory>>() {
            @Override
            protected List<GroupCategory> getData(Bundle bundle) {
                return bundle.getParcelableArrayList("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", liveResultReceiver);
        intent.setAction("com.jaldevel.drive.resource.group.base.domain.ACTION_GETCATEGORYLIST");
        intent.addCategory("ResourceGroupService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
        return liveResultReceiver.asLiveData();
    }

    /**
     * Argument names and keys are offset by one: page goes out as __int__status, size as
     * __int__page and offset as __int__pageSize. So searchRecords(id, 1, 2, 20, params) sends
     * status 1, page 2 and pageSize 20 under ACTION_GETSEARCHRECORDLIST.
     */
    @Override
    @NotNull
    public LiveData<Result<SearchResourceRecordData>> searchRecords(@NotNull String groupId, int page, int size, int offset, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<SearchResourceRecordData> liveResultReceiver = new LiveResultReceiver<SearchResourceRecordData>() {
            @Override
            protected SearchResourceRecordData getData(Bundle bundle) {
                bundle.setClassLoader(SearchResourceRecordData.class.getClassLoader());
                return (SearchResourceRecordData) bundle.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", liveResultReceiver);
        intent.setAction("com.jaldevel.drive.resource.group.base.domain.ACTION_GETSEARCHRECORDLIST");
        intent.addCategory("ResourceGroupService");
        intent.putExtra("__java.lang.String__groupId", groupId);
        intent.putExtra("__int__status", page);
        intent.putExtra("__int__page", size);
        intent.putExtra("__int__pageSize", offset);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
        return liveResultReceiver.asLiveData();
    }

    /**
     * groupId is sent under __java.lang.String__topicId with action ACTION_REPORTGROUPTOPICREDPOT;
     * a missing boolean result reads as false.
     */
    @Override
    @NotNull
    public LiveData<Result<Boolean>> quitGroup(@NotNull String groupId, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<Boolean> liveResultReceiver = new LiveResultReceiver<Boolean>() {
            @Override
            protected Boolean getData(Bundle bundle) {
                return bundle.getBoolean("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", liveResultReceiver);
        intent.setAction("com.jaldevel.drive.resource.group.base.domain.ACTION_REPORTGROUPTOPICREDPOT");
        intent.addCategory("ResourceGroupService");
        intent.putExtra("__java.lang.String__topicId", groupId);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
        return liveResultReceiver.asLiveData();
    }
}
