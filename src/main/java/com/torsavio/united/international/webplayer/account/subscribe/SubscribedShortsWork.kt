package com.torsavio.united.international.webplayer.account.subscribe

import com.torsavio.united.international.webplayer.common.WebPlayerUtils
import kotlinx.coroutines.CoroutineScope

/**
 * Pages of the shorts of the signed-in account's subscriptions: the same paging as
 * [SubscribedVideosWork], on the shorts feed, whose items are reel items.
 */
class SubscribedShortsWork(lifecycleScope: CoroutineScope = WebPlayerUtils.getScope()) :
    SubscribedVideosWork(lifecycleScope) {
    override val feedUrl = "https://m.youtube.com/feed/subscriptions/shorts"

    override val itemRenderer = "reelItemRenderer"
}
