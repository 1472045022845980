/*
 * Reports broadcast send and receive actions through reportStat under two fixed event names; the
 * remaining functions are aliases of those two.
 */
package com.cyviren.compass.statistics

object BroadcastStat {
    @JvmStatic
    @JvmOverloads
    fun reportSend(actionName: String) {
        reportStat("send_broadcast", actionName)
    }

    @JvmStatic
    @JvmOverloads
    fun reportReceive(actionName: String?) {
        // A null action is reported as the text "null".
        reportStat("receive_broadcast", actionName ?: "null")
    }

    @JvmStatic
    fun reportSent(actionName: String) = reportSend(actionName)

    @JvmStatic
    fun reportReceived(actionName: String?) = reportReceive(actionName)

    @JvmStatic
    fun logBroadcast(actionName: String) = reportSend(actionName)
}
