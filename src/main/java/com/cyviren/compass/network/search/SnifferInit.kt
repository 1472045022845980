package com.cyviren.compass.network.search

import android.content.Context
import com.jaldevel.drive.sniffer.SnifferManager

/**
 * Loads the sniffer's detect scripts when a sniffing screen opens, in case the app's delayed
 * start has not loaded them yet (a load already running starts no second one).
 */
fun Context.initSniffer() {
    SnifferManager.initialize(this)
}
