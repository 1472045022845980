/*
 * Base for ad sources priced at construction that show with start and close callbacks. Subclasses
 * supply eCPM, expiry and availability, and report progress through stateLiveData, which starts at
 * PENDING.
 */
package com.torsavio.united.international.ads.adsource

import androidx.lifecycle.MutableLiveData

abstract class LoadableAdSource(val price: Double = 0.0) {

    /**
     * These flags are plain unsynchronized fields. Only subclasses change them.
     */
    protected var isReady = false
    protected var isLoading = false
    protected var timestamp = 0L
    protected var isShown = false

    protected var unitId: String = ""

    val stateLiveData = MutableLiveData(AdLoadState.PENDING)

    abstract fun show(
        unitId: String,
        startCallback: (() -> Unit)?,
        closeCallback: (() -> Unit)?
    ): Boolean

    abstract val ecpm: Double

    abstract fun destroy()

    abstract val isExpired: Boolean

    abstract fun isAvailable(): Boolean

}
