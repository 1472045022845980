package com.torsavio.united.international.webplayer.account.subscribe

import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.united.international.webplayer.R
import com.torsavio.united.international.webplayer.account.repo.AccountRepo
import com.torsavio.united.international.webplayer.account.subscribe.state.ChannelSubscription

/**
 * report the subscribe state of the channel after an unsubscribe to [action]
 * @param unsubscribed whether the channel was unsubscribed
 * @param channelId channelId
 */
suspend fun setSubscribedChannel(
    unsubscribed: Boolean,
    channelId: String,
    action:suspend (ChannelSubscription)->Unit) {
    // The unsubscribe toast wins; the login toast shows only when not unsubscribed.
    if (unsubscribed) {
        ToastUtils.showToast(R.string.unsubscribe_toast)
    } else if (AccountRepo.isLogin()) {
        ToastUtils.showToast(R.string.unsubscribe_login_toast)
    }
    // The flag is the inverse: unsubscribed=true reports false, after any toast.
    action(ChannelSubscription.Subscribed(channelId, !unsubscribed))
}
