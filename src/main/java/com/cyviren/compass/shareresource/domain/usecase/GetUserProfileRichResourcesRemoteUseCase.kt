package com.cyviren.compass.shareresource.domain.usecase

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.craft.UseCase
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.shareresource.domain.IShareResource
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesResponse
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.os.livedata.observeOnce
import com.torsavio.united.international.webplayer.common.CommonWork
import com.torsavio.united.international.webplayer.parser.json.JsonWrapper
import kotlinx.coroutines.CoroutineScope

@Tag("GetUserProfileRichResourcesRemoteUseCase")
class GetUserProfileRichResourcesRemoteUseCase(
    /** The scope of the view model the feed belongs to. */
    val scope: CoroutineScope,
) : UseCase<LiveData<ShareResourcesResponse>, () -> LiveData<ShareResourcesResponse>> {
    private var page: Int = 1
    private val count: Int = REMOTE_COUNT_ONE_FETCH
    private var profileId: String = ""
    private var profileType: String = ""

    /** The channel of a YouTube profile; kept with the request parameters. */
    var youtubeChannelId: String = ""
        private set

    /** Posts the request's YouTube channel each time a page of it has been posted. */
    val notifyResult = MutableLiveData<String>()

    /** Where the current request's page is posted. */
    internal var result = MutableLiveData<ShareResourcesResponse>()
        private set

    /** Picks the page and profile of the next [action]. */
    fun setParams(
        page: Int,
        profileId: String,
        profileType: String,
        youtubeChannelId: String = "",
    ): GetUserProfileRichResourcesRemoteUseCase {
        this.page = page
        this.profileId = profileId
        this.profileType = profileType
        this.youtubeChannelId = youtubeChannelId
        return this
    }

    /**
     * Every invocation answers in a LiveData of its own, which stays empty when the service cannot
     * be resolved or the request fails. The parameters are fetched per invocation. The count
     * defaults to 12 per page.
     */
    override val action: () -> LiveData<ShareResourcesResponse> = {
        val context = BaseShellApplication.getContext()
        val current = MutableLiveData<ShareResourcesResponse>()
        result = current
        val shareResource = ComponentManager.getInstance().getBaseActivityCallback()
            ?.getService(IShareResource::class.java.name) as IShareResource?
        shareResource?.getUserProfileInfo(
            Account.instance.buildCommonParameters(context),
            page,
            count,
            profileId, profileType
        )?.observeOnce(action = ProfileResourcesResultPoster(this))
        current
    }

    /** The channel page's initial data with the channel it was read for. */
    private var ytbInitialData: Pair<String, JsonWrapper>? = null

    /**
     * The initial data (`ytInitialData`) of the request's YouTube channel page, read once per
     * channel; an empty wrapper when the page can't be read. Blocking: call it off the main thread.
     */
    internal fun checkYtbInitialData(): JsonWrapper {
        ytbInitialData?.takeIf { it.first == youtubeChannelId }?.let { return it.second }
        val data = CommonWork().fetchInitialData("https://m.youtube.com/channel/$youtubeChannelId")
            ?: return InitialDataJsonWrapper()
        ytbInitialData = youtubeChannelId to data
        return data
    }
}
