package com.cyviren.compass.statistics

@JvmOverloads
fun reportSend(actionName: String) {
    reportStat("send_broadcast", actionName)
}

@JvmOverloads
fun reportReceive(actionName: String?) {
    // A null action is reported as the literal string "null".
    reportStat("receive_broadcast", actionName ?: "null")
}
