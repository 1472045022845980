/*
 * Keeps search record lists keyed by an int page value, a search result count, a navigation target
 * and up to two feed questions as LiveData. Each public loader builds a use case with the login's
 * common parameters, or defaults when there are none. It observes the use case's result with the
 * given owner and hands that result to a private handler that updates the state. After every list
 * load or delete, question square entrances are stripped and reinserted so that their positions
 * match the current record count.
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
import com.jaldevel.drive.resource.group.base.domain.job.server.response.BaseSearchResourceRecordData
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupFeedQuestionInfo
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupFeedResponse
import com.jaldevel.drive.resource.group.base.domain.job.server.response.SearchResourceRecordData
import com.jaldevel.drive.resource.group.base.domain.job.server.response.SearchResourceRecordItem
import com.jaldevel.drive.resource.group.base.domain.usecase.DeleteSearchRecordUseCase
import com.jaldevel.drive.resource.group.base.domain.usecase.EnterSearchRecordDetailUseCase
import com.jaldevel.drive.resource.group.base.domain.usecase.GetGroupFeedListUseCase
import com.jaldevel.drive.resource.group.base.domain.usecase.GetSearchRecordListUseCase
import com.jaldevel.drive.resource.group.base.domain.usecase.SearchResourceUseCase
import com.google.gson.Gson
import com.torsavio.united.core.os.livedata.observeValue
import com.cyviren.compass.R
import com.cyviren.compass.resource.group.ResourceGroupConfig
import com.cyviren.compass.resource.group.navigation.GroupSearchParams
import com.cyviren.compass.resource.group.navigation.ResourceGroupState
import com.cyviren.compass.resource.group.ui.request.data.QuestionSquareFooterEntrance
import com.cyviren.compass.resource.group.ui.request.data.QuestionSquareInlineEntrance
import com.cyviren.compass.resource.group.ui.request.data.RecordPage
import com.cyviren.compass.viewmodel.BaseViewModel
import rubik.generate.context.jaldevel_com_jaldevel_drive_login.LoginContext
import java.util.LinkedList

class RequestResourceViewModel(application: Application) : BaseViewModel(application) {
    private val toFragmentData = MutableLiveData<String>()
    val toFragmentLive: LiveData<String> = toFragmentData
    /**
     * One LiveData per page key. getRecordList or onSearchRecordListLoaded creates it, whichever
     * runs first, so observers and loaders share the same instance.
     */
    private val recordLists = mutableMapOf<Int, MutableLiveData<RecordPage>>()

    private val resultCount = MutableLiveData<Int?>()
    val resultCountLive: LiveData<Int?> = resultCount
    private val deleteResult = MutableLiveData<Boolean?>()
    private val questionList = MutableLiveData<List<GroupFeedQuestionInfo>?>()
    val questionListLive: LiveData<List<GroupFeedQuestionInfo>?> = questionList
    /**
     * Last requested index per page key. A missing key counts as 1.
     */
    private val pageIndexes = mutableMapOf<Int, Int>()

    private fun updateResultCount(count: Int?) {
        resultCount.value = count
    }

    /**
     * A null or false result counts as failure and leaves the lists untouched. On success, every
     * cached list is rebuilt around the deleted searchId.
     */
    private fun onDeleteSearchRecord(searchId: String, b1: Boolean?) {
        deleteResult.value = b1
        ToastUtils.showToast(
            if (b1 == true) {
                R.string.resource_group_delete_record_success
            } else {
                R.string.resource_group_delete_record_fail
            }
        )
        if (b1 == true) {
            recordLists.forEach { (_, listLiveData) ->
                listLiveData.value?.let {
                    val list = it.records
                    // Entrances are removed along with the deleted record, because their indexes
                    // depend on the list size and would be stale or duplicated if kept.
                    list.removeAll { it ->
                        it !is SearchResourceRecordItem || it.searchId == searchId
                    }
                    insertQuestionSquareEntrances(list)
                    // Assigning the same RecordPage again is what notifies observers of the
                    // in-place change.
                    listLiveData.value = it
                }
            }
        }
    }

    /**
     * hasMore is the caller's flag. When it is false this is a fresh first page, so the old list
     * is cleared. When it is true the new records are appended after the entrances are stripped.
     * The stored hasMore is then replaced by the server's flag, or false if it is missing.
     * Example: 10 records plus an inline entrance at index 4 become 10 records after stripping, 20
     * after appending, and 21 once the single entrance returns at index 4.
     */
    private fun onSearchRecordListLoaded(page: Int, hasMore: Boolean, data: SearchResourceRecordData?) {
        val listLiveData = recordLists[page] ?: MutableLiveData<RecordPage>().also {
            recordLists[page] = it
        }
        listLiveData.value?.let {
            val list = it.records
            if (!hasMore) list.clear() else list.removeAll(NonSearchRecordItem)
            list.addAll(data?.list.orEmpty())
            insertQuestionSquareEntrances(list)
            it.records = list
            it.hasMore = data?.hasMore ?: false
            listLiveData.value = it
        } ?: let {
            val list = LinkedList<BaseSearchResourceRecordData>(data?.list.orEmpty())
            val page = RecordPage(list, data?.hasMore ?: false)
            insertQuestionSquareEntrances(page.records)
            listLiveData.value = page
        }
    }

    private fun onGroupFeedLoaded(response: GroupFeedResponse?) {
        // Keeps at most the first two questions. The value is null when the response or its list
        // is missing.
        questionList.value = response?.data?.list?.let {
            it.take(2)
        }
        // Gson writes the trimmed list, or "null" when it is null, so the cached entry always
        // mirrors questionListLive.
        ConfigManager3.getInstance().putString("resource_group_discover_question_data", Gson().toJson(questionList.value))

    }

    /**
     * Empty list or switch off: nothing is inserted. Up to 7 records: one footer entrance at the end.
     * Otherwise one inline entrance at index 4, then one after every further 30 records. The +i skips
     * entrances already inserted. Example: 40 records give count 1, so inserts land at 4 and 35.
     * An index never passes the list end, since 30*count+4 <= size.
     */
    private fun insertQuestionSquareEntrances(list: LinkedList<BaseSearchResourceRecordData>) {
        // With the switch off, lists are left without any entrance.
        if (ResourceGroupConfig.instance.questionFeedSwitch.not()) return

        // An empty list gets no footer entrance either.
        if (list.isEmpty()) return

        val size = list.size
        if (size <= 7) {
            list.add(QuestionSquareFooterEntrance())
        } else {
            val count = (size - 4) / 30
            for (i in 0..count) {
                val index = i * 30 + 4 + i
                list.add(index, QuestionSquareInlineEntrance())
            }
        }
    }

    fun searchResource(
        context: Context,
        owner: LifecycleOwner,
        groupId: String,
        keyWord: String
    ) {
        val searchResourceUseCase = SearchResourceUseCase(
            context,
            owner,
            groupId,
            keyWord,
            LoginContext.getCommonParameters(context) ?: CommonParameters.createDefault()
        )
        // The count is forwarded as is, including null.
        searchResourceUseCase.action.invoke().observe(owner) { resourceData: Int? ->
            updateResultCount(resourceData)
        }
    }

    fun navigateTo(toFragment: String) {
        toFragmentData.value = toFragment
    }

    fun deleteSearchRecord(
        context: Context, owner: LifecycleOwner, groupId: String, searchId: String
    ) {
        val deleteSearchRecordUseCase = DeleteSearchRecordUseCase(
            context,
            owner,
            groupId,
            searchId,
            LoginContext.getCommonParameters(context) ?: CommonParameters.createDefault()
        )
        deleteSearchRecordUseCase.action.invoke().observe(owner) { b1: Boolean? ->
            onDeleteSearchRecord(searchId, b1)
        }
    }

    /**
     * Once the use case emits, the chosen group and search are published to the shared
     * ResourceGroupState. hasSearched is then cleared on matching records in the lists under keys
     * 0 and 2.
     */
    fun enterSearchRecordDetail(
        context: Context, owner: LifecycleOwner, groupId: String, searchId: String
    ) {
        val enterUseCase = EnterSearchRecordDetailUseCase(
            context,
            owner,
            groupId,
            searchId,
            LoginContext.getCommonParameters(context) ?: CommonParameters.createDefault()
        )
        enterUseCase.action.invoke().observeValue { _ ->
            ResourceGroupState.instance.state.value = GroupSearchParams(groupId = groupId, searchId = searchId)
            // Only keys 0 and 2 are updated. Lists under other keys keep their hasSearched value.
            val records = recordLists.filter { it.key == 0 || it.key == 2 }
            records.forEach {
                it.value.value?.records?.forEach {
                    if(it is SearchResourceRecordItem && it.searchId == searchId){
                        it.hasSearched = false
                    }
                }
                // Reassigning the current value makes observers redraw the changed flags. A null
                // value stays null.
                it.value.value = it.value.value

            }
        }
    }

    /**
     * The page index restarts at 1 whenever hasMore is false and otherwise advances by one, and
     * each request asks for 10 records. Example: calls with false, true and true send indexes 1, 2
     * and 3. A first call with true sends 2.
     */
    fun getSearchRecordList(
        context: Context, owner: LifecycleOwner, groupId: String, page: Int, hasMore: Boolean
    ) {
        val oldIndex = pageIndexes[page] ?: 1
        val newIndex = if (hasMore.not()) 1 else oldIndex + 1
        pageIndexes[page] = newIndex
        val useCase = GetSearchRecordListUseCase(
            context,
            owner,
            groupId,
            page,
            newIndex,
            10,
            LoginContext.getCommonParameters(context) ?: CommonParameters.createDefault()
        )
        useCase.action.invoke().observe(owner) { searchResourceRecordData: SearchResourceRecordData? ->
            onSearchRecordListLoaded(page, hasMore, searchResourceRecordData)
        }
    }

    /**
     * Returns the same LiveData that onSearchRecordListLoaded fills, so a screen can observe it
     * before any load has finished.
     */
    fun getRecordList(page: Int): LiveData<RecordPage> {
        return recordLists[page] ?: MutableLiveData<RecordPage>().also {
            recordLists[page] = it
        }
    }

    fun loadGroupFeed(context: Context, owner: LifecycleOwner) {
        val useCase = GetGroupFeedListUseCase(
            context,
            owner,
            LoginContext.getCommonParameters(context) ?: CommonParameters.createDefault(),
            "0",
            2
        )
        // onGroupFeedLoaded trims the response to two questions and stores them in the config as
        // well.
        useCase.action.invoke().observe(owner) { response: GroupFeedResponse? ->
            onGroupFeedLoaded(response)
        }
    }
}
