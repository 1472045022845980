/*
 * Holds one channel's subscription state as two variants.
 */
package com.torsavio.united.international.webplayer.account.subscribe.state

sealed class ChannelSubscription(
    val channelId: String,
    val subscribed: Boolean
) {
    class Subscribed(channelId: String, subscribed: Boolean) :
        ChannelSubscription(channelId, subscribed)

    class Unsubscribed(channelId: String) : ChannelSubscription(channelId, subscribed = false)

    val isSubscribed: Boolean
        get() = subscribed

    /**
     * Tests the variant, not the flag: Subscribed(id, false) gives true here but false from
     * isSubscribed.
     */
    val isSubscribedState: Boolean
        get() = this is Subscribed
}
