/*
 * Holds one sniff result's time, file name and duration, printed by toString as SnifferPlayData.
 */
package com.cyviren.compass.network.search.ui.result

data class SniffRecord(
    val snifferTime: Long = 0,
    val fileName: String = "",
    val duration: Long = 0
) {
    override fun toString(): String {
        return "SnifferPlayData(snifferTime=$snifferTime, fileName=$fileName, duration=$duration)"
    }
}
