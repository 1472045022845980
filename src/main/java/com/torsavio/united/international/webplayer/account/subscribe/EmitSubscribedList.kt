/*
 * Hands a subscribed item list to the suspending callback, wrapped in SubscribeResult.Subscribed.
 * An empty list is still sent as Subscribed, not as Empty.
 */
package com.torsavio.united.international.webplayer.account.subscribe

import com.torsavio.united.international.webplayer.account.model.SubscribeInfoItem
import com.torsavio.united.international.webplayer.account.subscribe.state.SubscribeResult

internal suspend fun emitSubscribedList(
    callback: suspend (SubscribeResult) -> Unit,
    list: List<SubscribeInfoItem>
) {
    callback.invoke(SubscribeResult.Subscribed(list))
}
