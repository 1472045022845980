/*
 * Shows a toast for a subscribe or unsubscribe outcome, then always forwards that outcome to the
 * callback.
 */
package com.torsavio.united.international.webplayer.account.subscribe

import com.jaldevel.drive.kernel.util.ToastUtils
import com.valnetec.drive.R
import com.torsavio.united.international.webplayer.account.repo.AccountRepo
import com.torsavio.united.international.webplayer.account.subscribe.state.ChannelSubscription

internal suspend fun notifySubscribeResult(
    subscribed: Boolean,
    callback: suspend (ChannelSubscription) -> Unit,
    channelId: String
) {
    if (subscribed) {
        ToastUtils.show(R.string.web_player_subscribed_success)
    } else if (AccountRepo.isLoggedIn()) {
        ToastUtils.show(R.string.web_player_unsubscribed_success)
    }
    // For example, subscribed=false gives Subscribed(channelId, false).
    callback.invoke(ChannelSubscription.Subscribed(channelId, subscribed))
}
