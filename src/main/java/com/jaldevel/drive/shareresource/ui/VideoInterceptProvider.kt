/*
 * Exposes FeatureSwitch's video intercept time as a function; the result may be null.
 */
package com.jaldevel.drive.shareresource.ui

import com.jaldevel.drive.util.FeatureSwitch

object VideoInterceptProvider : () -> Long? {
    override fun invoke(): Long? {
        return getVideoInterceptTime()
    }

    fun getVideoInterceptTime(): Long? {
        return FeatureSwitch.getVideoInterceptTime()
    }
}
