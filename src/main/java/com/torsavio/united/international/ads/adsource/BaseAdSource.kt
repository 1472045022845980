/*
 * Base for ad sources that load with an eCPM value and an optional callback, then expose a view to
 * show and destroy.
 */
package com.torsavio.united.international.ads.adsource

import android.content.Context
import android.view.View

abstract class BaseAdSource {

    /**
     * Private, so subclasses read and write it only through the protected accessors below.
     */
    private var unitId: String = ""

    protected fun getUnitId() = unitId

    protected fun setUnitId(unitId: String) {
        this.unitId = unitId
    }

    abstract fun loadAd(context: Context, ecpm: Int, loadCallback: (() -> Unit)?)

    abstract fun getAdView(): View?

    abstract fun show()

    abstract fun destroy()

}
