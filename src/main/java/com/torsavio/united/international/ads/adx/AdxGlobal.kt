/*
 * Process-wide holder for ad settings, a scale value and client metadata, which is computed once
 * on first access.
 */
package com.torsavio.united.international.ads.adx

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context

@SuppressLint("StaticFieldLeak")
internal object AdxGlobal {

    val clientMetadata: ClientMetadata by lazy { getAdxClientMetadata() }

    private var appContext: Context? = null

    fun getAppContext(): Context {
        return appContext ?: Application()
    }

    /**
     * Stays at -1.0 until setScale is called.
     */
    private var scale: Double = -1.0

    fun ignoreScale(value: Double) {}
    fun setScale(value: Double) {
        scale = value
    }
    fun getScale() = scale

    private val settings = AdxSettings()
    fun getSettings() = settings
}
