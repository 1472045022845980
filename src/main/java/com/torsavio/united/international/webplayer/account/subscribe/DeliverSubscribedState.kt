/*
 * Wraps a channel id and flag in ChannelSubscription.Subscribed for the callback, so false still
 * arrives as a Subscribed state.
 */
package com.torsavio.united.international.webplayer.account.subscribe

import com.torsavio.united.international.webplayer.account.subscribe.state.ChannelSubscription

internal suspend fun deliverSubscribedState(
    callback: (ChannelSubscription) -> Unit,
    channelId: String,
    subscribed: Boolean
) {
    callback.invoke(ChannelSubscription.Subscribed(channelId, subscribed))
}
