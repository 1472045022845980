/*
 * Turns incoming Android intents into background jobs for resource groups, posts, search records
 * and hot-resource lists, and exposes the same requests as plain method calls. onHandle reads the
 * intent action, prepares the extras for unparcelling, stores the caller's ResultReceiver in a
 * field, and then calls the matching request method with arguments read from typed extras. Each
 * request method builds one job from the context, its arguments and that stored receiver, hands
 * the job to the scheduler's submitHigh, and then clears the field. The receiver set by onHandle
 * is therefore used by the very next request call and no other. Results can reach a caller only
 * through the receiver inside the job, because every request method returns null instead of a
 * LiveData.
 */
package com.jaldevel.drive.resource.group.base.domain;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.network.base.CommonParameters;
import com.jaldevel.drive.network.base.Response;
import com.jaldevel.drive.resource.group.base.domain.job.ComplainPostJob;
import com.jaldevel.drive.resource.group.base.domain.job.DeleteSearchRecordJob;
import com.jaldevel.drive.resource.group.base.domain.job.EnterSearchRecordDetailJob;
import com.jaldevel.drive.resource.group.base.domain.job.FetchDiscoverGroupsJob;
import com.jaldevel.drive.resource.group.base.domain.job.FetchGroupHotTopicsJob;
import com.jaldevel.drive.resource.group.base.domain.job.FetchJoinedGroupsJob;
import com.jaldevel.drive.resource.group.base.domain.job.FetchRecommendGroupsJob;
import com.jaldevel.drive.resource.group.base.domain.job.GetCategoryListJob;
import com.jaldevel.drive.resource.group.base.domain.job.GetGroupFeedListJob;
import com.jaldevel.drive.resource.group.base.domain.job.GetGroupHasUpdateJob;
import com.jaldevel.drive.resource.group.base.domain.job.GetGroupInfoJob;
import com.jaldevel.drive.resource.group.base.domain.job.GetGroupPostListJob;
import com.jaldevel.drive.resource.group.base.domain.job.GetGroupTopicListJob;
import com.jaldevel.drive.resource.group.base.domain.job.GetResourceHotCategoryListJob;
import com.jaldevel.drive.resource.group.base.domain.job.GetResourceHotListJob;
import com.jaldevel.drive.resource.group.base.domain.job.GetSearchRecordListJob;
import com.jaldevel.drive.resource.group.base.domain.job.JoinOrExitGroupJob;
import com.jaldevel.drive.resource.group.base.domain.job.LikeOrUnlikePostJob;
import com.jaldevel.drive.resource.group.base.domain.job.ReportGroupTopicRedPotJob;
import com.jaldevel.drive.resource.group.base.domain.job.ReportPostViewsJob;
import com.jaldevel.drive.resource.group.base.domain.job.SearchResourceJob;
import com.jaldevel.drive.resource.group.base.domain.job.SubmitCreateGroupJob;
import com.jaldevel.drive.resource.group.base.domain.job.server.request.ComplainPostRequest;
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupCategory;
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupFeedResponse;
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupInfoResponse;
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupPostResponse;
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupTopic;
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupTopicItem;
import com.jaldevel.drive.resource.group.base.domain.job.server.response.HasUnreadResponse;
import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceGroupInfo;
import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceHotCategoryListResponse;
import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceHotListResponse;
import com.jaldevel.drive.resource.group.base.domain.job.server.response.SearchResourceRecordData;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.Result;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 资源群组任务服务
 */
public final class ResourceGroupService implements IResourceGroup, IHandlable<IResourceGroup> {
    /**
     * Scheduler that every request method uses, always through submitHigh, so all jobs built here
     * go onto the same high-priority path.
     */
    @NotNull
    private final TaskSchedulerImpl scheduler;
    /**
     * Context handed unchanged as the first argument to every job constructor.
     */
    @NotNull
    private final Context context;

    /**
     * One-shot slot shared by onHandle and the request methods: onHandle writes the receiver from
     * the intent, and the request method it calls copies the reference into the job and resets the
     * slot. It starts null and every request method clears it, so between calls it holds null and
     * a direct call that does not come through onHandle passes null to its job.
     */
    @Nullable
    private ResultReceiver resultReceiver;

    /**
     * Only stores the two dependencies; no job is scheduled until a request method or onHandle
     * runs.
     */
    public ResourceGroupService(
            @NotNull TaskSchedulerImpl scheduler,
            @NotNull Context context
    ) {
        this.scheduler = scheduler;
        this.context = context;
    }

    /**
     * Submits GetGroupTopicListJob with the shared request parameters and the pending receiver.
     * onHandle reaches it through ACTION_GETGROUPTOPICLIST. The job carries the result back
     * through the receiver, since the method itself returns null.
     */
    @NotNull
    @Override
    public LiveData<Result<List<GroupTopic>>> getGroupTopics(
            @NotNull CommonParameters commonParameters) {
        scheduler.submitHigh(new GetGroupTopicListJob(context, commonParameters, resultReceiver));
        // The job already holds its own reference to the receiver, so clearing the slot here only
        // keeps this caller's receiver away from whichever request runs next.
        resultReceiver = null;
        return null;
    }

    /**
     * Submits EnterSearchRecordDetailJob with groupId and searchId. onHandle routes
     * ACTION_ENTERSEARCHRECORDDETAIL here, and string extras missing from that intent arrive as
     * null.
     */
    @NotNull
    @Override
    public LiveData<Result<Boolean>> joinGroup(
            @NotNull String groupId,
            @NotNull String searchId,
            @NotNull CommonParameters commonParameters) {
        scheduler.submitHigh(new EnterSearchRecordDetailJob(
                context,
                groupId,
                searchId,
                commonParameters,
                resultReceiver
        ));
        resultReceiver = null;
        return null;
    }

    /**
     * Submits FetchRecommendGroupsJob, whose only request data is the shared parameters. onHandle
     * reaches it through ACTION_FETCHRECOMMENDGROUPS.
     */
    @NotNull
    @Override
    public LiveData<Result<List<ResourceGroupInfo>>> getResourceGroups(
            @NotNull CommonParameters commonParameters) {
        scheduler.submitHigh(new FetchRecommendGroupsJob(context, commonParameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    /**
     * Submits FetchDiscoverGroupsJob with a long classId. When it is called through
     * ACTION_FETCHDISCOVERGROUPS and the intent has no "__long__classId" extra, classId is -1.
     */
    @NotNull
    @Override
    public LiveData<Result<List<ResourceGroupInfo>>> getResourceGroupsPage(
            @NotNull CommonParameters commonParameters, long classId) {
        scheduler.submitHigh(new FetchDiscoverGroupsJob(context, commonParameters, classId, resultReceiver));
        resultReceiver = null;
        return null;
    }

    /**
     * Submits JoinOrExitGroupJob with the whole ResourceGroupInfo object and the isJoinGroup flag,
     * leaving the choice between joining and exiting to the job. onHandle reads the flag as false
     * when the intent lacks "__boolean__isJoinGroup".
     */
    @NotNull
    @Override
    public LiveData<Result<Boolean>> setGroupSubscribed(
            @NotNull ResourceGroupInfo groupInfo,
            boolean isJoinGroup,
            @NotNull CommonParameters commonParameters) {
        scheduler.submitHigh(new JoinOrExitGroupJob(
                context,
                groupInfo,
                isJoinGroup,
                commonParameters,
                resultReceiver
        ));
        resultReceiver = null;
        return null;
    }

    /**
     * Submits GetGroupPostListJob paged by lastPostTime and pageSize. Through
     * ACTION_GETGROUPPOSTLIST, an intent carrying only groupId yields lastPostTime -1 and pageSize
     * -1.
     */
    @NotNull
    @Override
    public LiveData<Result<GroupPostResponse>> getGroupPosts(
            @NotNull String groupId,
            long lastPostTime,
            int pageSize,
            @NotNull CommonParameters commonParameters) {
        scheduler.submitHigh(new GetGroupPostListJob(
                context, groupId, lastPostTime, pageSize, commonParameters, resultReceiver
        ));
        resultReceiver = null;
        return null;
    }

    /**
     * Submits DeleteSearchRecordJob with groupId and searchId. onHandle reaches this method
     * through ACTION_DELETESEARCHRECORD, so the action name, not the method name, matches the job.
     */
    @NotNull
    @Override
    public LiveData<Result<Boolean>> likePost(
            @NotNull String groupId,
            @NotNull String searchId,
            @NotNull CommonParameters commonParameters) {
        scheduler.submitHigh(new DeleteSearchRecordJob(
                context,
                groupId,
                searchId,
                commonParameters,
                resultReceiver
        ));
        resultReceiver = null;
        return null;
    }

    /**
     * Submits SearchResourceJob with groupId and keyWord, and onHandle routes
     * ACTION_SEARCHRESOURCE here. The job, not this method, decides what is sent back through the
     * receiver.
     */
    @NotNull
    @Override
    public LiveData<Result<Integer>> getPostLikeCount(
            @NotNull String groupId,
            @NotNull String keyWord,
            @NotNull CommonParameters commonParameters) {
        scheduler.submitHigh(new SearchResourceJob(
                context,
                groupId,
                keyWord,
                commonParameters,
                resultReceiver
        ));
        resultReceiver = null;
        return null;
    }

    /**
     * Submits SubmitCreateGroupJob with groupName, tags, email and desc in that order. onHandle
     * reads each of the four strings from its own extra through ACTION_SUBMITCREATEGROUP, so any
     * one of them can be null while the others are set.
     */
    @NotNull
    @Override
    public LiveData<Result<Response>> createPost(
            @NotNull String groupName, @NotNull String tags, @NotNull String email, @NotNull String desc, @NotNull CommonParameters commonParameters) {
        // Argument order must match the SubmitCreateGroupJob constructor, because all four strings
        // share one type and a swap would not be caught at compile time.
        scheduler.submitHigh(new SubmitCreateGroupJob(context, groupName, tags, email, desc, commonParameters,
                resultReceiver));
        resultReceiver = null;
        return null;
    }

    /**
     * Submits LikeOrUnlikePostJob with groupId, postId and isLike. Through ACTION_LIKEORUNLIKEPOST
     * a missing "__boolean__isLike" extra becomes false.
     */
    @NotNull
    @Override
    public LiveData<Result<Boolean>> setLikeState(@NotNull String groupId, @NotNull String postId, boolean isLike, @NotNull CommonParameters commonParameters) {
        scheduler.submitHigh(new LikeOrUnlikePostJob(context, groupId, postId, isLike, commonParameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    /**
     * Submits GetGroupInfoJob for one groupId, and onHandle reaches it through
     * ACTION_GETGROUPINFO.
     */
    @NotNull
    @Override
    public LiveData<Result<GroupInfoResponse>> getGroupInfo(
            @NotNull String groupId, @NotNull CommonParameters commonParameters) {
        scheduler.submitHigh(new GetGroupInfoJob(context, groupId, commonParameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    /**
     * Submits GetGroupFeedListJob paged by the lastQuestionId cursor and pageSize. Through
     * ACTION_GETGROUPFEEDLIST a missing pageSize extra becomes -1 and a missing cursor becomes
     * null.
     */
    @NotNull
    @Override
    public LiveData<Result<GroupFeedResponse>> getGroupFeed(
            @NotNull String lastQuestionId, int pageSize, @NotNull CommonParameters commonParameters) {
        scheduler.submitHigh(new GetGroupFeedListJob(context, lastQuestionId, pageSize, commonParameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    /**
     * Submits ReportPostViewsJob with groupId, postId, surl and the integer saveAll. onHandle
     * reaches it through ACTION_REPORTPOSTVIEWS and reads saveAll as -1 when the extra is absent.
     */
    @NotNull
    @Override
    public LiveData<Result<Boolean>> updatePostStatus(@NotNull String groupId, @NotNull String postId, @NotNull String surl, int saveAll, @NotNull CommonParameters commonParameters) {
        scheduler.submitHigh(new ReportPostViewsJob(context, groupId, postId, surl, saveAll, commonParameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    /**
     * Submits FetchJoinedGroupsJob with groupIds passed as one String rather than a list, so any
     * joining of several ids happens before this call. onHandle reaches it through
     * ACTION_FETCHJOINEDGROUPS.
     */
    @NotNull
    @Override
    public LiveData<Result<Integer>> getUnreadCount(@NotNull String groupIds, @NotNull CommonParameters commonParameters) {
        scheduler.submitHigh(new FetchJoinedGroupsJob(context, groupIds, commonParameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    /**
     * Submits ComplainPostJob with groupId, searchId and a ComplainPostRequest object. That object
     * arrives in ACTION_COMPLAINPOST as a Parcelable extra, which is why that case also loads
     * ComplainPostRequest through the extras class loader.
     */
    @NotNull
    @Override
    public LiveData<Result<Response>> complainPost(@NotNull String groupId, @NotNull String searchId, @NotNull ComplainPostRequest info, @NotNull CommonParameters commonParameters) {
        scheduler.submitHigh(new ComplainPostJob(context, groupId, searchId, info, commonParameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    /**
     * Submits GetCategoryListJob with only the shared parameters, and onHandle reaches it through
     * ACTION_GETCATEGORYLIST.
     */
    @NotNull
    @Override
    public LiveData<Result<List<GroupCategory>>> getGroupCategories(@NotNull CommonParameters commonParameters) {
        scheduler.submitHigh(new GetCategoryListJob(context, commonParameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    /**
     * Submits GetSearchRecordListJob filtered by status and paged by page and pageSize. Through
     * ACTION_GETSEARCHRECORDLIST, each of these three integers is -1 when its extra is missing.
     */
    @NotNull
    @Override
    public LiveData<Result<SearchResourceRecordData>> searchRecords(@NotNull String groupId, int status, int page, int pageSize, @NotNull CommonParameters commonParameters) {
        scheduler.submitHigh(new GetSearchRecordListJob(context, groupId, status, page, pageSize, commonParameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    /**
     * Submits ReportGroupTopicRedPotJob with a single topicId. onHandle reaches it through
     * ACTION_REPORTGROUPTOPICREDPOT.
     */
    @NotNull
    @Override
    public LiveData<Result<Boolean>> quitGroup(@NotNull String topicId, @NotNull CommonParameters commonParameters) {
        scheduler.submitHigh(new ReportGroupTopicRedPotJob(context, topicId, commonParameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    /**
     * Submits FetchGroupHotTopicsJob with only the shared parameters, and onHandle reaches it
     * through ACTION_FETCHGROUPHOTTOPICS. It follows the same submit, clear and return-null steps
     * as the overriding methods.
     */
    @NotNull
    public LiveData<Result<List<GroupTopicItem>>> fetchGroupHotTopics(@NotNull CommonParameters commonParameters) {
        scheduler.submitHigh(new FetchGroupHotTopicsJob(context, commonParameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    /**
     * Submits GetGroupHasUpdateJob with only the shared parameters, and onHandle reaches it
     * through ACTION_GETGROUPHASUPDATE.
     */
    @NotNull
    public LiveData<Result<HasUnreadResponse>> getGroupHasUpdate(@NotNull CommonParameters commonParameters) {
        scheduler.submitHigh(new GetGroupHasUpdateJob(context, commonParameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    /**
     * Submits GetResourceHotCategoryListJob with only the shared parameters, and onHandle reaches
     * it through ACTION_GETRESOURCEHOTCATEGORYLIST.
     */
    @NotNull
    public LiveData<Result<ResourceHotCategoryListResponse>> getResourceHotCategoryList(@NotNull CommonParameters commonParameters) {
        scheduler.submitHigh(new GetResourceHotCategoryListJob(context, commonParameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    /**
     * Submits GetResourceHotListJob with an int classId, unlike the long classId of
     * getResourceGroupsPage, plus page and pageSize. onHandle reaches it through
     * ACTION_GETRESOURCEHOTLIST.
     */
    @NotNull
    public LiveData<Result<ResourceHotListResponse>> getResourceHotList(int classId, int page, int pageSize, @NotNull CommonParameters commonParameters) {
        scheduler.submitHigh(new GetResourceHotListJob(context, classId, page, pageSize, commonParameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    /**
     * Routes an intent to one request method by its action string, with exactly one case for each
     * of the 22 request methods. Each action is this package name plus "ACTION_" plus the job
     * class name in capitals without "Job", so it names the job rather than the method. Argument
     * extras are keyed as "__", the parameter's type name, "__", then the parameter name, for
     * example "__int__pageSize", and the receiver key is "android.os.ResultReceiver" joined
     * directly to "resultReceiver".
     */
    @Override
    public void onHandle(@NotNull Intent intent) {
        String action = intent.getAction();
        // A null action ends handling before any extras are read, so no job is scheduled and the
        // receiver slot keeps its null value.
        if (action == null) {
            return;
        }
        // An action that matches no case falls through the switch without effect, since there is
        // no default branch.
        switch (action) {
            case "com.jaldevel.drive.resource.group.base.domain.ACTION_FETCHDISCOVERGROUPS":
                // The extras bundle needs a class loader that can find this module's Parcelable
                // types before getParcelableExtra can rebuild them. The bundle's own loader is
                // replaced with this class's loader only when it has none. Any Throwable is
                // swallowed, including the NullPointerException thrown when the intent has no
                // extras bundle; the case then continues and the reads below return their
                // defaults.
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    // The loaded classes are discarded; these calls only make each Parcelable type
                    // used by this case resolve through the chosen loader, and a failure is
                    // ignored.
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable th){}

                // The receiver must be stored before the request call, because the request method
                // reads the field rather than a parameter. Swapping the two lines would give the
                // job null instead of this intent's receiver.
                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // An absent classId extra becomes -1L; the missing-extra defaults are passed to
                // the job unchanged, with no check in this class.
                getResourceGroupsPage(intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"),intent.getLongExtra("__long__classId", -1L));
                break;
            case "com.jaldevel.drive.resource.group.base.domain.ACTION_LIKEORUNLIKEPOST":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable th){}

                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // isLike defaults to false here, so an intent without that extra is submitted with
                // the same flag as an explicit false.
                setLikeState(intent.getStringExtra("__java.lang.String__groupId"),intent.getStringExtra("__java.lang.String__postId"),intent.getBooleanExtra("__boolean__isLike", false),intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.jaldevel.drive.resource.group.base.domain.ACTION_GETRESOURCEHOTLIST":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable th){}

                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // Missing ints become -1 one by one; an intent carrying only page 2 is submitted
                // with classId -1, page 2 and pageSize -1.
                getResourceHotList(intent.getIntExtra("__int__classId", -1),intent.getIntExtra("__int__page", -1),intent.getIntExtra("__int__pageSize", -1),intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.jaldevel.drive.resource.group.base.domain.ACTION_GETGROUPHASUPDATE":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable th){}

                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                getGroupHasUpdate(intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.jaldevel.drive.resource.group.base.domain.ACTION_JOINOREXITGROUP":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    // This case also unparcels a ResourceGroupInfo, so that type is loaded along
                    // with the two shared ones.
                    classLoader.loadClass(ResourceGroupInfo.class.getName());
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable th){}

                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // The group object and the parameters are both Parcelable extras, so either one is
                // null if the intent lacks it or it failed to unparcel.
                setGroupSubscribed(intent.getParcelableExtra("__com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceGroupInfo__groupInfo"),intent.getBooleanExtra("__boolean__isJoinGroup", false),intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.jaldevel.drive.resource.group.base.domain.ACTION_FETCHGROUPHOTTOPICS":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable th){}

                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // Only the parameters extra is read; no other argument is needed for this job.
                fetchGroupHotTopics(intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.jaldevel.drive.resource.group.base.domain.ACTION_FETCHRECOMMENDGROUPS":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable th){}

                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                getResourceGroups(intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.jaldevel.drive.resource.group.base.domain.ACTION_FETCHJOINEDGROUPS":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable th){}

                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // The joined-groups action reaches getUnreadCount, with the whole id string read
                // from a single extra.
                getUnreadCount(intent.getStringExtra("__java.lang.String__groupIds"),intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.jaldevel.drive.resource.group.base.domain.ACTION_GETGROUPINFO":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable th){}

                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                getGroupInfo(intent.getStringExtra("__java.lang.String__groupId"),intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.jaldevel.drive.resource.group.base.domain.ACTION_GETGROUPPOSTLIST":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable th){}

                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // lastPostTime uses a long default of -1L, while pageSize uses an int default of
                // -1, matching the two extra types.
                getGroupPosts(intent.getStringExtra("__java.lang.String__groupId"),intent.getLongExtra("__long__lastPostTime", -1L),intent.getIntExtra("__int__pageSize", -1),intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.jaldevel.drive.resource.group.base.domain.ACTION_ENTERSEARCHRECORDDETAIL":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable th){}

                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // The enter-search-record-detail action reaches joinGroup, whose job class matches
                // the action name.
                joinGroup(intent.getStringExtra("__java.lang.String__groupId"),intent.getStringExtra("__java.lang.String__searchId"),intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.jaldevel.drive.resource.group.base.domain.ACTION_GETSEARCHRECORDLIST":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable th){}

                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // The four arguments are read in the order searchRecords declares them: groupId,
                // status, page, pageSize.
                searchRecords(intent.getStringExtra("__java.lang.String__groupId"),intent.getIntExtra("__int__status", -1),intent.getIntExtra("__int__page", -1),intent.getIntExtra("__int__pageSize", -1),intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.jaldevel.drive.resource.group.base.domain.ACTION_SUBMITCREATEGROUP":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable th){}

                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // The create-group action reaches createPost, and the four strings are read in the
                // same order SubmitCreateGroupJob receives them.
                createPost(intent.getStringExtra("__java.lang.String__groupName"),intent.getStringExtra("__java.lang.String__tags"),intent.getStringExtra("__java.lang.String__email"),intent.getStringExtra("__java.lang.String__desc"),intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.jaldevel.drive.resource.group.base.domain.ACTION_SEARCHRESOURCE":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable th){}

                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // The search-resource action reaches getPostLikeCount, which submits
                // SearchResourceJob.
                getPostLikeCount(intent.getStringExtra("__java.lang.String__groupId"),intent.getStringExtra("__java.lang.String__keyWord"),intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.jaldevel.drive.resource.group.base.domain.ACTION_GETGROUPFEEDLIST":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable th){}

                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // The feed cursor is a String extra, so a first-page request without it passes
                // null as lastQuestionId.
                getGroupFeed(intent.getStringExtra("__java.lang.String__lastQuestionId"),intent.getIntExtra("__int__pageSize", -1),intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.jaldevel.drive.resource.group.base.domain.ACTION_GETGROUPTOPICLIST":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable th){}

                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                getGroupTopics(intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.jaldevel.drive.resource.group.base.domain.ACTION_COMPLAINPOST":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    // ComplainPostRequest is loaded in addition to the shared types because the
                    // info argument arrives as a Parcelable.
                    classLoader.loadClass(ComplainPostRequest.class.getName());
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable th){}

                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // Both Parcelable reads, info and commonParameters, depend on the class loader
                // prepared in the try block above.
                complainPost(intent.getStringExtra("__java.lang.String__groupId"),intent.getStringExtra("__java.lang.String__searchId"),intent.getParcelableExtra("__com.jaldevel.drive.resource.group.base.domain.job.server.request.ComplainPostRequest__info"),intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.jaldevel.drive.resource.group.base.domain.ACTION_REPORTGROUPTOPICREDPOT":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable th){}

                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // The red-pot report action reaches quitGroup, and only topicId and the parameters
                // are read.
                quitGroup(intent.getStringExtra("__java.lang.String__topicId"),intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.jaldevel.drive.resource.group.base.domain.ACTION_DELETESEARCHRECORD":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable th){}

                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // The delete-search-record action reaches likePost, which submits
                // DeleteSearchRecordJob.
                likePost(intent.getStringExtra("__java.lang.String__groupId"),intent.getStringExtra("__java.lang.String__searchId"),intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.jaldevel.drive.resource.group.base.domain.ACTION_GETRESOURCEHOTCATEGORYLIST":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable th){}

                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // Only the shared parameters are read for the hot-category list.
                getResourceHotCategoryList(intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.jaldevel.drive.resource.group.base.domain.ACTION_REPORTPOSTVIEWS":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable th){}

                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // saveAll is an int extra defaulting to -1, while surl is a String extra and is
                // null when absent.
                updatePostStatus(intent.getStringExtra("__java.lang.String__groupId"),intent.getStringExtra("__java.lang.String__postId"),intent.getStringExtra("__java.lang.String__surl"),intent.getIntExtra("__int__saveAll", -1),intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.jaldevel.drive.resource.group.base.domain.ACTION_GETCATEGORYLIST":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable th){}

                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // The category-list action reaches getGroupCategories, the last case; the switch
                // then ends and the method returns without further work.
                getGroupCategories(intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
        }
    }
}
