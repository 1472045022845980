package com.torsavio.united.international.webplayer.account.subscribe

import com.torsavio.united.international.webplayer.account.repo.AccountRepo
import com.torsavio.united.international.webplayer.account.subscribe.state.ChannelSubscription
import com.torsavio.united.international.webplayer.account.subscribe.state.SubscribeResult
import com.torsavio.united.international.webplayer.common.WebPlayerUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The subscription jobs of the web player account: follow and unfollow a channel, check a
 * channel's or a video's channel state, list the subscribed channels. The account pages that
 * hold the subscriptions are not in the tree (stand-in part): the list is answered empty and a
 * channel checked by its profile url reads as not subscribed.
 */
class SubscribeWork {

    fun changeSubscribeState(
        channelId: String,
        subscribe: Boolean,
        scope: CoroutineScope,
        callback: (ChannelSubscription) -> Unit
    ) {
        scope.launch {
            if (subscribe) subscribeChannel(channelId) { callback(it) } else unsubscribeChannel(channelId) { callback(it) }
        }
    }

    fun checkSubscribeByOwnerProfileUrl(
        ownerProfileUrl: String,
        scope: CoroutineScope,
        notify: Boolean = false,
        callback: ChannelSubscription.() -> Unit
    ) {
        scope.launch { deliverSubscribedState({ callback(it) }, ownerProfileUrl.substringAfterLast('/'), false) }
    }

    fun checkSubscribeByVideoId(videoId: String, scope: CoroutineScope, callback: ChannelSubscription.() -> Unit) {
        scope.launch { checkSubscribeByVideoId(videoId, this@SubscribeWork, scope) { callback(it) } }
    }

    fun fetchSubscribeList(callback: (SubscribeResult) -> Unit) {
        WebPlayerUtils.getScope().launch {
            if (AccountRepo.isLoggedIn()) emitSubscribedList({ callback(it) }, emptyList()) else emitEmptySubscribed { callback(it) }
        }
    }
}
