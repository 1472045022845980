/*
 * For a non-null result carrying data, posts the data to the owner's result, then posts the
 * owner's channel id on notifyResult, which ChannelIdObserver waits for.
 */
package com.cyviren.compass.shareresource.domain.usecase

import com.torsavio.kotlin.service.Result
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesResponse

internal class ProfileResourcesResultPoster(
    private val owner: GetUserProfileRichResourcesRemoteUseCase,
) : (Result<ShareResourcesResponse>?) -> Unit {
    override fun invoke(it: Result<ShareResourcesResponse>?) {
        owner.result.apply {
            // A null result or null data posts nothing, so any waiting observer is not released.
            it?.data?.let { res ->
                postValue(res)
                owner.notifyResult.postValue(owner.youtubeChannelId)
            }
        }
    }
}
