/*
 * Backs a resource-group home screen by running use cases for hot topics, top questions,
 * recommended, discover and joined groups, categories, join/exit and topic red-pot reports, and
 * exposing what comes back as LiveData. Each load observes the use case's LiveData, either with
 * the caller's LifecycleOwner or through LiveDataUtils.observeValue, and passes the result to a
 * private handler that trims, marks or caches it before setting a private MutableLiveData. Hot
 * topics and top questions are also saved as JSON in ConfigManager3, and the lazy stores read that
 * JSON back, so a new instance starts from the last saved values. Join changes are pushed into the
 * recommend list and the per-class lists by changing matching group objects in place and setting
 * the same list again.
 */
package com.cyviren.compass.resource.group.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.resource.group.base.domain.ResourceGroupRepository
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupCategory
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupFeedList
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupFeedResponse
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupTopic
import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceGroupInfo
import com.jaldevel.drive.resource.group.base.domain.usecase.FetchDiscoverGroupsUseCase
import com.jaldevel.drive.resource.group.base.domain.usecase.FetchJoinedGroupsUseCase
import com.jaldevel.drive.resource.group.base.domain.usecase.FetchRecommendGroupsUseCase
import com.jaldevel.drive.resource.group.base.domain.usecase.GetCategoryListUseCase
import com.jaldevel.drive.resource.group.base.domain.usecase.GetGroupFeedListUseCase
import com.jaldevel.drive.resource.group.base.domain.usecase.GetGroupTopicListUseCase
import com.jaldevel.drive.resource.group.base.domain.usecase.JoinOrExitGroupUseCase
import com.jaldevel.drive.resource.group.base.domain.usecase.ReportGroupTopicRedPotUseCase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.os.livedata.LiveDataUtils
import com.cyviren.compass.R
import com.cyviren.compass.remoteconfig.RemoteConfigHolder
import com.cyviren.compass.viewmodel.BaseViewModel
import rubik.generate.context.jaldevel_com_jaldevel_drive_login.LoginContext

class ResourceGroupHomeViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Built on first use; only queryGroups reaches the repository.
     */
    private val repositoryLazy = lazy {
        ResourceGroupRepository(application, LoginContext.getAccountUid().orEmpty())
    }

    // Starts with the hot topics cached in the config, if any
    private val hotTopicsLazy = lazy {
        MutableLiveData<List<GroupTopic>>().also { liveData ->
            runCatching {
                // runCatching swallows a failed read or parse, so the store then holds no value
                // until loadHotTopics sets one.
                val json = ConfigManager3.getInstance().getString("resource_group_discover_hot_topic_data")
                // The TypeToken subclass keeps the generic List<GroupTopic> type, so Gson builds
                // GroupTopic elements.
                liveData.value = Gson().fromJson<List<GroupTopic>>(json, HotTopicsTypeToken().type)
            }
        }
    }

    // Starts with the questions cached in the config, if any
    private val topTwoQuestionLazy = lazy {
        MutableLiveData<GroupFeedList>().also { liveData ->
            runCatching {
                // As with hot topics, any read or parse failure leaves the store unset until
                // onGroupFeedLoaded fills it.
                val json = ConfigManager3.getInstance().getString("resource_group_discover_question_data")
                liveData.value = Gson().fromJson<GroupFeedList>(json, TopTwoQuestionTypeToken().type)
            }
        }
    }

    /**
     * Read once per ViewModel, then passed to the discover, recommend and category use cases.
     */
    private val canShowAdultLazy = lazy {
        RemoteConfigHolder.ConfigStore.getBoolean("adult_group_switch")
    }

    private fun isAdultGroupEnabled(): Boolean = canShowAdultLazy.value

    /**
     * Filled only by queryGroups, through postValue.
     */
    private val queriedGroups = MutableLiveData<List<ResourceGroupInfo>>()
    val queriedGroupsLiveData: LiveData<List<ResourceGroupInfo>>
        get() = queriedGroups

    private val recommendGroups = MutableLiveData<List<ResourceGroupInfo>>()
    val recommendGroupsLiveData: LiveData<List<ResourceGroupInfo>>
        get() = recommendGroups

    private val categories = MutableLiveData<List<GroupCategory>>()
    val categoriesLiveData: LiveData<List<GroupCategory>>
        get() = categories

    private fun getCategories(): MutableLiveData<List<GroupCategory>> =
        categories

    private val repository: ResourceGroupRepository
        get() = repositoryLazy.value

    /**
     * Each call adds a new observer bound to lifecycleOwner, so results stop arriving once that
     * owner is destroyed.
     */
    fun loadTopTwoQuestions(context: Context, lifecycleOwner: LifecycleOwner) {
        GetGroupFeedListUseCase(
            context,
            lifecycleOwner,
            LoginContext.getCommonParameters(context) ?: CommonParameters.createDefault(),
            "0",
            2
        ).action.invoke().observe(lifecycleOwner) { feedResponse ->
            onGroupFeedLoaded(feedResponse)
        }
    }

    private fun onGroupFeedLoaded(feedResponse: GroupFeedResponse?) {
        d("GetGroupFeedListUseCase 回来了", "")
        // A null response or null data returns early, so the stored questions, the cache and the
        // icon list keep their previous values.
        if (feedResponse == null) return
        val feedList: GroupFeedList = feedResponse.data ?: return
        // Keeps at most two entries: a feed of 5 is cut to its first 2, and a feed of 1 stays as
        // it is.
        feedList.list = feedList.list.take(2)
        topTwoQuestionStore.value = feedList
        // Saves the trimmed list, so topTwoQuestionLazy starts from these two questions on the
        // next instance.
        ConfigManager3.getInstance()
            .putString("resource_group_discover_question_data", Gson().toJson(feedList))
        val iconUrls = mutableListOf<String>()
        // Walks feed, reply, content and link, skipping null lists and blank icon URLs. For
        // example, two feeds with one link each, one of them blank, give one URL.
        feedList.list.forEach { feed ->
            feed.replyList?.forEach { replyInfo ->
                replyInfo.contentList?.forEach { contentInfo ->
                    contentInfo.urlList?.forEach { external ->
                        val iconUrl = external.iconLinkUrl
                        if (!iconUrl.isNullOrEmpty()) {
                            iconUrls.add(iconUrl)
                        }
                    }
                }
            }
        }
        // Set even when nothing was found, so observers then get an empty list.
        this.iconUrls.value = iconUrls
    }

    fun joinOrExitGroup(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        groupInfo: ResourceGroupInfo,
        join: Boolean,
        callback: ((Boolean) -> Unit)?
    ) {
        // The use case emits a Boolean success, which picks the toast and is forwarded to the
        // callback.
        JoinOrExitGroupUseCase(
            context,
            lifecycleOwner,
            LoginContext.getCommonParameters(context) ?: CommonParameters.createDefault(),
            groupInfo,
            join
        ).action.invoke().observe(lifecycleOwner) { success ->
            onJoinStatusChanged(join, callback, success)
        }
    }

    private fun onJoinStatusChanged(
        join: Boolean,
        callback: ((Boolean) -> Unit)?,
        success: Boolean
    ) {
        // The join flag and the result together choose one of four messages; a failed exit falls
        // into the else branch.
        val messageRes = when {
            join && success -> R.string.resource_group_join_success
            join && !success -> R.string.resource_group_join_fail
            !join && success -> R.string.resource_group_quit_success
            else -> R.string.resource_group_quit_fail
        }
        ToastUtils.showToast(messageRes)
        // Runs after the toast; a null callback is skipped.
        callback?.invoke(success)
    }

    fun reportTopicRedPot(context: Context, lifecycleOwner: LifecycleOwner, topicId: String) {
        // The returned LiveData is not observed, so the result of the report is not acted on here.
        ReportGroupTopicRedPotUseCase(
            context,
            lifecycleOwner,
            LoginContext.getCommonParameters(context) ?: CommonParameters.createDefault(),
            topicId
        ).action.invoke()
    }

    fun updateJoinStatusInRecommend(
        groupInfo: ResourceGroupInfo,
        isJoin: Boolean
    ) {
        // Group objects are changed in place and the same list is set again, so observers are
        // notified; 1 marks joined and 0 not joined.
        val list = recommendGroupsLiveData.value
        list?.forEach { recommend ->
            if (groupInfo.groupId == recommend.groupId) {
                recommend.joinStatus = if (isJoin) 1 else 0
            }
        }
        recommendGroups.value = list
    }

    private val hotTopicsStore: MutableLiveData<List<GroupTopic>>
        get() = hotTopicsLazy.value

    /**
     * Assigned at construction, which reads hotTopicsStore and so forces the cached-topic read as
     * soon as the ViewModel is created.
     */
    val hotTopics: LiveData<List<GroupTopic>> = hotTopicsStore

    private fun getHotTopicsFor(): MutableLiveData<List<GroupTopic>> = hotTopicsStore

    private val hasMoreHotTopics = MutableLiveData<Boolean>()
    val hasMoreHotTopicsLiveData: LiveData<Boolean>
        get() = hasMoreHotTopics

    private fun getHasMoreHotTopicsFor(): MutableLiveData<Boolean> = hasMoreHotTopics

    /**
     * Unlike the other loaders, the result is taken through LiveDataUtils.observeValue rather than
     * observed on lifecycleOwner.
     */
    fun loadHotTopics(context: Context, lifecycleOwner: LifecycleOwner) {
        val useCase = GetGroupTopicListUseCase(
            context,
            lifecycleOwner,
            LoginContext.getCommonParameters(context) ?: CommonParameters.createDefault()
        )
        LiveDataUtils.observeValue(
            useCase.action.invoke()
        ) { topicsList ->
            d("getHotTopicsList 回来了", "")
            val topicsFor = getHotTopicsFor()
            // Keeps only the first topic of type 1 and the first of type 2
            val filtered = mutableListOf<GroupTopic>()
            // Keeps the first type-1 topic and then the first type-2 topic. For types [2, 1, 1, 3]
            // the result is [the first 1, the 2].
            topicsList?.firstOrNull { it.type == 1 }?.let(filtered::add)
            topicsList?.firstOrNull { it.type == 2 }?.let(filtered::add)
            ConfigManager3.getInstance()
                .putString("resource_group_discover_hot_topic_data", Gson().toJson(filtered))
            topicsFor.value = filtered
            // True when more topics arrived than were kept: 4 topics with 2 kept gives true, and a
            // null list gives 0 > 0, which is false.
            getHasMoreHotTopicsFor().value = (topicsList?.size ?: 0) > filtered.size
        }
    }

    /**
     * Like hotTopics, this forces the cached-question read when the ViewModel is built.
     */
    val topTwoQuestions: LiveData<GroupFeedList> = topTwoQuestionStore

    /**
     * groupsByClassId is keyed by the grade given to loadDiscoverGroups, so each classIdList entry
     * is looked up against those keys.
     */
    fun updateJoinStatusInGroups(
        groupInfo: ResourceGroupInfo,
        isJoin: Boolean
    ) {
        val classIdList = groupInfo.classIdList ?: return
        for (classId in classIdList) {
            // Only classes that already have a LiveData holding a list are touched; a null
            // classIdList returns at once.
            val groupLiveData = groupsByClassId[classId] ?: continue
            val currentList = groupLiveData.value ?: continue
            var hasJoinStatusChanged = false
            currentList.forEach { group ->
                if (groupInfo.groupId == group.groupId) {
                    group.joinStatus = if (isJoin) 1 else 0
                    hasJoinStatusChanged = true
                }
            }
            // The list is set again only when a group matched, so unrelated classes do not notify
            // their observers.
            if (hasJoinStatusChanged) {
                groupsByClassId[classId]?.let { liveData ->
                    LiveDataUtils.updateValue(liveData, currentList)
                }
            }
        }
    }

    fun queryGroups(queryUid: String, lifecycleOwner: LifecycleOwner) {
        // Each call registers another observer on the repository's LiveData.
        repository.getUserJoinedGroups(queryUid).observe(lifecycleOwner) { groups ->
            postQueriedGroups(groups)
        }
    }

    private fun postQueriedGroups(groups: List<ResourceGroupInfo>?) {
        queriedGroups.postValue(groups)
    }

    fun clearRecommendGroups() {
        // Sets an empty list rather than null, so observers see a list with no entries.
        recommendGroups.value = emptyList()
    }

    fun loadDiscoverGroups(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        grade: Long
    ) {
        FetchDiscoverGroupsUseCase(
            context,
            lifecycleOwner,
            LoginContext.getCommonParameters(context) ?: CommonParameters.createDefault(),
            isAdultGroupEnabled(),
            grade
        ).action.invoke().observe(lifecycleOwner) { groups ->
            postGroupsForClass(grade, groups)
        }
    }

    fun loadJoinedGroups(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        excludedGroups: List<String>? = null
    ): LiveData<Int> {
        // Returns the use case's LiveData for the caller to observe; with the default
        // excludedGroups of null, no groups are passed for exclusion.
        return FetchJoinedGroupsUseCase(
            context,
            lifecycleOwner,
            LoginContext.getCommonParameters(context) ?: CommonParameters.createDefault(),
            excludedGroups
        ).action.invoke()
    }

    /**
     * Fetches the joined groups again; the job stores them, and queryGroups hands the stored list
     * on.
     */
    fun refreshJoinedGroups(context: Context, lifecycleOwner: LifecycleOwner) {
        loadJoinedGroups(context, lifecycleOwner)
    }

    fun loadRecommendGroups(
        context: Context,
        lifecycleOwner: LifecycleOwner
    ) {
        FetchRecommendGroupsUseCase(
            context,
            lifecycleOwner,
            LoginContext.getCommonParameters(context) ?: CommonParameters.createDefault(),
            isAdultGroupEnabled()
        ).action.invoke().observe(lifecycleOwner) { groups ->
            markRecommendAndPost(groups)
        }
    }

    private val groupsByClassId = mutableMapOf<Long, MutableLiveData<List<ResourceGroupInfo>>>()

    fun getGroupsForClass(classId: Long): LiveData<List<ResourceGroupInfo>> {
        // Creates and registers the LiveData when it is missing, so the screen can observe a class
        // before any groups are posted to it.
        return groupsByClassId[classId] ?: MutableLiveData<List<ResourceGroupInfo>>().also {
            groupsByClassId[classId] = it
        }
    }

    private fun postGroupsForClass(classId: Long, groups: List<ResourceGroupInfo>?) {
        // Uses the same get-or-create step as getGroupsForClass, so groups posted before anyone
        // observes are kept for later observers.
        val liveData = groupsByClassId[classId] ?: MutableLiveData<List<ResourceGroupInfo>>().also {
            groupsByClassId[classId] = it
        }
        // A failed load posts null, which the observers take as "no list".
        @Suppress("UNCHECKED_CAST")
        LiveDataUtils.updateValue(liveData as MutableLiveData<List<ResourceGroupInfo>?>, groups)
    }

    fun loadCategories(
        context: Context
    ) {
        // No LifecycleOwner is passed to this use case, and its result goes through
        // LiveDataUtils.observeValue.
        val useCase = GetCategoryListUseCase(
            context,
            LoginContext.getCommonParameters(context) ?: CommonParameters.createDefault(),
            isAdultGroupEnabled()
        )
        LiveDataUtils.observeValue(
            useCase.action.invoke()
        ) { categoriesList ->
            d("getCategoryList回来了", "")
            val categoriesFor = getCategories()
            categoriesFor.value = categoriesList
        }
    }

    private fun markRecommendAndPost(groups: List<ResourceGroupInfo>?) {
        // Every returned group is flagged as recommended before posting; a null result is posted
        // as null.
        groups?.forEach { group ->
            group.recommend = true
        }
        recommendGroups.postValue(groups)
    }

    private val topTwoQuestionStore: MutableLiveData<GroupFeedList>
        get() = topTwoQuestionLazy.value

    private val iconUrls = MutableLiveData<List<String>>()
    val iconUrlsLiveData: LiveData<List<String>>
        get() = iconUrls

    /**
     * Named subclasses capture the generic types that Gson needs to parse the cached JSON.
     */
    private class HotTopicsTypeToken : TypeToken<List<GroupTopic>>()

    private class TopTwoQuestionTypeToken : TypeToken<GroupFeedList>()
}
