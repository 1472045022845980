package com.cyviren.compass.shareresource.domain.usecase

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.os.livedata.observeOnce
import com.torsavio.united.international.webplayer.common.CommonWork
import com.torsavio.united.international.webplayer.parser.json.JsonWrapper
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.shareresource.domain.IShareResource
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesResponse
import kotlinx.coroutines.CoroutineScope

/**
 * One page of a user's profile feed (videos or shorts, by profile type) from the share resource
 * service. [setParams] picks the page and profile before each [action]; every action answers in a
 * LiveData of its own. Without a registered share resource service that LiveData stays empty.
 */
@Tag("GetUserProfileRichResourcesRemoteUseCase")
class GetUserProfileRichResourcesRemoteUseCase(
    /** The scope of the view model the feed belongs to. */
    val scope: CoroutineScope,
) : UseCase<LiveData<ShareResourcesResponse>, () -> LiveData<ShareResourcesResponse>> {

    private var page: Int = 1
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

    override val action: () -> LiveData<ShareResourcesResponse> = {
        val context = BaseShellApplication.getContext()
        val current = MutableLiveData<ShareResourcesResponse>()
        result = current
        (ComponentManager.getInstance().activityCallback
            ?.getService(IShareResource::class.java.name) as? IShareResource)
            ?.getUserProfileInfo(
                buildCommonParameters(Account, context), page, PAGE_SIZE, profileId, profileType
            )
            // A failed request posts nothing, so the feed keeps what it shows.
            ?.observeOnce(action = ProfileResourcesResultPoster(this))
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

    private companion object {
        const val PAGE_SIZE = 20
    }
}
