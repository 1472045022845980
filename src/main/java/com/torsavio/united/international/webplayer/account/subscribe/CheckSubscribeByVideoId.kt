/*
 * Works out whether the viewer is subscribed to a video's channel. It starts a video info fetch,
 * and all further work happens in that fetch's callback. When logged in, the check goes to
 * SubscribeWork using the owner profile URL. Otherwise the callback gets Unsubscribed on the main
 * dispatcher. The result reaches the caller only through callback.
 */
package com.torsavio.united.international.webplayer.account.subscribe

import com.torsavio.united.international.webplayer.account.login.LoginWork
import com.torsavio.united.international.webplayer.account.subscribe.state.ChannelSubscription
import com.torsavio.united.international.webplayer.parser.work.FetchVideoInfoWork
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun checkSubscribeByVideoId(
    videoId: String,
    work: SubscribeWork,
    scope: CoroutineScope,
    callback: (ChannelSubscription) -> Unit
) {
    FetchVideoInfoWork(videoId = videoId, callback = { _, info ->
        val channelId = info?.detailInfo?.channelId ?: ""
        val loginState = LoginWork().getLoginState()
        if (loginState.isLoggedIn) {
            // A missing owner profile URL is passed on as an empty string.
            val subChannel = info?.ownerProfileUrl ?: ""
            work.checkSubscribeByOwnerProfileUrl(subChannel, scope, false, callback)
        } else {
            // Without a login the channel is reported as not subscribed
            withContext(Dispatchers.Main.immediate) {
                callback.invoke(ChannelSubscription.Unsubscribed(channelId))
            }
        }
    }).start()
}
