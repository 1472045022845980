/*
 * Builds one follow list from up to two sources: the IShareResource server list for the given
 * page, count and listType, and a subscription list fetched through SubscribeWork when listType is
 * REQUEST_TYPE_FOLLOWING_LIST and DeviceUtil.isSubscribeEnabled() is true. The action starts both
 * requests and returns the shared liveData at once. Each callback stores its list, sets its flag
 * and calls checkResult. checkResult posts the merged list once both flags are set.
 */
package com.cyviren.compass.shareresource.domain.usecase

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.united.core.os.livedata.observeData
import com.torsavio.united.international.webplayer.account.subscribe.SubscribeWork
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.shareresource.domain.IShareResource
import com.cyviren.compass.shareresource.model.FollowInfoItem
import com.cyviren.compass.shareresource.model.FollowListData
import com.cyviren.compass.shareresource.model.FollowListResponse
import com.cyviren.compass.util.DeviceUtil

/**
 * Only this listType value lets the subscription list be merged in; REQUEST_TYPE_FOLLOW_REC_LIST
 * and any other value use the server list alone.
 */
const val REQUEST_TYPE_FOLLOWING_LIST = "default"
const val REQUEST_TYPE_FOLLOW_REC_LIST = "recommend"

class GetFollowListUseCase(page: Int, count: Int, listType: String) :
    UseCase<LiveData<FollowListResponse>, () -> LiveData<FollowListResponse>> {

    private val liveData = MutableLiveData<FollowListResponse>()

    /**
     * Stays empty when the server response has no list, so the merge still goes ahead.
     */
    private var serverResult = emptyList<FollowInfoItem>()
    private var youtubeResult = emptyList<FollowInfoItem>()
    /**
     * checkResult posts only after both flags are true; neither flag is ever reset.
     */
    private var serverResponse = false
    private var youtubeResponse = false
    /**
     * Blocks later server or subscription callbacks, or a second run of action on the same
     * instance, from posting again.
     */
    private var resultValuePosted = false

    override val action: () -> LiveData<FollowListResponse> = {
        val context = BaseShellApplication.getInstance()

        ComponentManager.getInstance().getBaseActivityCallback()?.getService(IShareResource::class.java.name)?.let {
            val followList =
                (it as IShareResource).getFollowList(Account.buildCommonParameters(context), page, count, listType)
            followList?.observeData {
                serverResult = it?.data?.data?.list ?: emptyList()
                serverResponse = true
                checkResult()
            }
        }

        if (listType == REQUEST_TYPE_FOLLOWING_LIST && DeviceUtil.isSubscribeEnabled()) {
            SubscribeWork().fetchSubscribeList { response ->
                val list = ArrayList<FollowInfoItem>()
                response.getSubscribedList().forEach { item ->
                    val avatarUrl = item.getAvatarUrl()
                    val title = item.getTitle()
                    // Each subscription becomes a FollowInfoItem with its title and avatar URL, 0L
                    // as the first and fifth arguments, 1 as the fourth, and the source item kept
                    // as the last.
                    list.add(FollowInfoItem(0L, title, avatarUrl, 1, 0L, item))
                }
                youtubeResult = list
                youtubeResponse = true
                checkResult()
            }
        } else {
            // With no subscription source, this side is marked done at once, so the server result
            // alone can be posted.
            youtubeResponse = true
            checkResult()
        }

        liveData
    }

    // Posts the merged list once, after both the server and the subscription results have arrived.
    private fun checkResult() {
        // For example, 3 server items and 2 subscription items give a single post of 5, with the
        // server items first.
        if (!resultValuePosted && serverResponse && youtubeResponse) {
            val list = ArrayList<FollowInfoItem>()
            list.addAll(serverResult)
            list.addAll(youtubeResult)
            val data = FollowListData(list)
            liveData.postValue(FollowListResponse(data))
            resultValuePosted = true
        }
    }

}
