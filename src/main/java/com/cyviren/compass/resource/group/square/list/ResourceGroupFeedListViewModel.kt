/*
 * Loads pages of group feed questions through GetGroupFeedListUseCase and flattens them into one
 * list of grid items for the UI. Each loadGroupFeed call publishes a loading state and requests
 * ten questions after lastQuestionId, or from "0" for the first page. On success it rebuilds or
 * extends the shared feedItems list, then publishes summary, state, list and hasMore. Each
 * question becomes a QuestionItem followed by at most one AnswerItem.
 */
package com.cyviren.compass.resource.group.square.list

import android.app.Application
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupFeedQuestionInfo
import com.jaldevel.drive.resource.group.base.domain.usecase.GetGroupFeedListUseCase
import com.torsavio.united.core.os.livedata.LiveDataUtils
import com.cyviren.compass.common.request.state.RequestState
import com.cyviren.compass.resource.group.square.list.grid.AnswerItem
import com.cyviren.compass.resource.group.square.list.grid.EmptyGridItem
import com.cyviren.compass.resource.group.square.list.grid.FeedItem
import com.cyviren.compass.resource.group.square.list.grid.GridPosition
import com.cyviren.compass.resource.group.square.list.grid.QuestionItem
import com.cyviren.compass.viewmodel.BaseViewModel
import rubik.generate.context.jaldevel_com_jaldevel_drive_login.LoginContext
import java.util.LinkedList

class ResourceGroupFeedListViewModel(application: Application) : BaseViewModel(application) {
    private val _summary = MutableLiveData<GridPosition>()
    val summary: LiveData<GridPosition> get() = _summary

    private val _feedList = MutableLiveData<List<FeedItem>>()
    val feedList: LiveData<List<FeedItem>> get() = _feedList

    private val _hasMore = MutableLiveData(true)
    val hasMore: LiveData<Boolean> get() = _hasMore

    private val _loadState = MutableLiveData<RequestState>()
    val loadState: LiveData<RequestState> get() = _loadState

    /**
     * The same LinkedList instance is published to feedList after every successful load, so
     * observers get the accumulated mutable list, not a copy.
     */
    private val feedItems = LinkedList<FeedItem>()
    /**
     * Paging cursor, taken from the last question of the latest server page; "0" asks for the
     * first page.
     */
    private var lastQuestionId = "0"

    /**
     * Appends in order; the AnswerItem uses only the first reply and that reply's first content
     * entry, and a question without replies gets no answer item.
     */
    private fun buildFeedItems(list: List<GroupFeedQuestionInfo>) {
        list.forEach {
            feedItems += QuestionItem(
                questionID = it.questionId,
                question = it.questionTitle,
                resourceNum = it.resourceNum,
                replyNum = it.replyNum,
                isHot = it.isHot
            )
            it.replyList?.getOrNull(0)?.let { answer ->
                feedItems += AnswerItem(
                    questionID = it.questionId,
                    respondentAvatar = answer.respondentAvatar,
                    respondentName = answer.respondentName,
                    replyTime = answer.replyTime,
                    replyContent = answer.contentList?.getOrNull(0)
                )
            }
        }
    }

    /**
     * Passes true to the loading and success states for a first-page load; questionInfo is merged
     * only into a first page and then appears ahead of the server results.
     */
    fun loadGroupFeed(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        isNextPage: Boolean,
        questionInfo: GroupFeedQuestionInfo? = null
    ) {
        _loadState.value = RequestState.RequestStateLoading(isNextPage.not())
        val application = BaseShellApplication.getContext()
        LiveDataUtils.observeValue(
            GetGroupFeedListUseCase(
                context = context,
                lifecycleOwner = lifecycleOwner,
                parameters = LoginContext.getCommonParameters(application) ?: CommonParameters.createDefault(),
                questionId = if (isNextPage) lastQuestionId else "0",
                10
            ).action.invoke(), result = {
                if (it?.isSuccess == true) {
                    val questionTotal = it.data?.questionTotal ?: 0
                    val resourceTotal = it.data?.resourceTotal ?: 0
                    _summary.value = GridPosition(
                        questionTotal,
                        resourceTotal
                    )
                    // A first-page load discards everything accumulated, so the empty cell below
                    // always leads the list again.
                    if (!isNextPage) {
                        feedItems.clear()
                    }
                    if (feedItems.isEmpty()) {
                        val emptyCell = EmptyGridItem()
                        feedItems.add(0, emptyCell)
                    }
                    // 当且仅当加载列表、且有questionInfo，要放进FeedList
                    val mergeQuestionInfo = LinkedList(it.data.list.orEmpty())
                    // Example: server page [A, B] plus questionInfo B' with B's id gives [B', A,
                    // B]; the set keeps first occurrences, so [B', A] is built and the caller's
                    // copy replaces the server's.
                    if (!isNextPage && questionInfo != null) {
                        mergeQuestionInfo.add(0, questionInfo)
                        // de-duplicate
                        buildFeedItems(
                            HashSet<String>().run {
                                val list = mutableListOf<GroupFeedQuestionInfo>()
                                mergeQuestionInfo.forEach { question ->
                                    if (add(question.questionId)) {
                                        list += question
                                    }
                                }
                                list
                            }
                        )
                    } else {
                        buildFeedItems(it.data.list.orEmpty())
                    }
                    // Read from the server page, not the merged list, and left unchanged when the
                    // page is empty, so the next request reuses the same cursor.
                    lastQuestionId = it.data.list?.lastOrNull()?.questionId ?: lastQuestionId
                    _loadState.value = RequestState.RequestStateSuccess(isNextPage.not())
                    _feedList.value = feedItems
                    _hasMore.value = it.data.hasMore
                } else {
                    // On failure only a toast is shown; the list, summary and hasMore keep their
                    // previous values.
                    ToastUtils.showToast(R.string.connection_error_message)
                }
            }
        )
    }
}
