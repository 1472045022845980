/*
 * Reports an empty subscription result by passing a new SubscribeResult.Empty to the suspending
 * callback.
 */
package com.torsavio.united.international.webplayer.account.subscribe

import com.torsavio.united.international.webplayer.account.subscribe.state.SubscribeResult

internal suspend fun emitEmptySubscribed(callback: suspend (SubscribeResult) -> Unit) {
    callback.invoke(SubscribeResult.Empty())
}
