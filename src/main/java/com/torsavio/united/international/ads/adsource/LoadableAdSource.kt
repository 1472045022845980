package com.torsavio.united.international.ads.adsource

import androidx.lifecycle.MutableLiveData

/**
 * price defaults to 0.0 when not supplied.
 */
abstract class LoadableAdSource(val price: Double = 0.0) {

    /**
     * These flags are plain unsynchronized fields. Only subclasses change them, through the
     * protected setters.
     */
    private var isReady = false
    private var isLoading = false
    private var timestamp = 0L
    private var isShown = false

    private var unitId: String = ""
    protected fun getUnitId() = unitId

    /**
     * Starts as PENDING. Only a subclass moves it to SUCCESS or FAILED.
     */
    private val stateLiveData = MutableLiveData(AdLoadState.PENDING)

    open fun getStateLiveData() = stateLiveData

    protected fun isLoading() = isLoading

    protected fun isReady() = isReady

    protected fun isShown() = isShown

    protected fun getTimestamp() = timestamp

    protected fun setUnitId(unitId: String) {
        this.unitId = unitId

    }

    protected fun setReady(isReady: Boolean) {
        this.isReady = isReady
    }

    protected fun setTimestamp(timestamp: Long) {
        this.timestamp = timestamp
    }

    protected fun setShown(isShown: Boolean) {
        this.isShown = isShown
    }

    protected fun setLoading(isLoading: Boolean) {
        this.isLoading = isLoading
    }

    abstract fun show(
        unitId: String,
        startCallback: (() -> Unit)?,
        closeCallback: (() -> Unit)?
    ): Boolean

    abstract fun getEcpm(): Double

    abstract fun destroy()

    abstract fun isExpired(): Boolean

    abstract fun isAvailable(): Boolean

}
