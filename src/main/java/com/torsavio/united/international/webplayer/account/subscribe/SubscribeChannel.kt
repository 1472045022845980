package com.torsavio.united.international.webplayer.account.subscribe

import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.united.international.webplayer.R
import com.torsavio.united.international.webplayer.account.repo.AccountRepo
import com.torsavio.united.international.webplayer.account.subscribe.state.ChannelSubscription

/**
 * report the subscribe result of the channel to [action], with a toast when logged in
 * @param channelId channelId
 */
suspend fun subscribeChannel(
    channelId: String,
    action:suspend (ChannelSubscription)->Unit) {
    // Toast only for logged-in users; the result below is reported regardless.
    if (AccountRepo.isLogin()) {
        ToastUtils.showToast(R.string.subscribe_login_toast)
    }
    // Reported after any toast, whatever the login state.
    action(ChannelSubscription.Unsubscribed(channelId))
}
