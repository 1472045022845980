package com.torsavio.united.international.ads.adx

import android.annotation.SuppressLint
import android.content.Context
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Process-wide state of the in-house ad exchange: the application context given at init, the
 * executor that runs ad requests, reports and video preparation off the main thread, and the
 * latest highest bid price, which the mediated sources report as their own eCPM.
 */
@SuppressLint("StaticFieldLeak")
object AdxManager {

    lateinit var appContext: Context
        private set

    /** Highest eCPM of the last ad answer; 0 until one arrives. */
    @Volatile
    var price: Double = 0.0

    val requestExecutor: ExecutorService by lazy { Executors.newCachedThreadPool() }

    fun initialize(context: Context) {
        appContext = context.applicationContext ?: context
    }

    /** Takes the highest price of a native answer as the current price. */
    fun setPriceOffset(ecpm: Double) {
        price = ecpm
    }
}
