/*
 * Wraps a subscription lookup's outcome: Empty always yields an empty list, while Subscribed
 * yields the list it was built with.
 */
package com.torsavio.united.international.webplayer.account.subscribe.state

import com.torsavio.united.international.webplayer.account.model.SubscribeInfoItem

sealed class SubscribeResult(
    private val subscribedList: List<SubscribeInfoItem> = emptyList(),
) {
    fun getSubscribedList(): List<SubscribeInfoItem> = subscribedList

    class Empty : SubscribeResult()

    class Subscribed(subscribedList: List<SubscribeInfoItem>) : SubscribeResult(subscribedList)
}
