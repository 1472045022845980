/*
 * Extends AdActivity to allow rotation. It also wraps onPostCreate and onPostResume so that any
 * Throwable from the parent goes to GaeaExceptionCatcher.handler instead of propagating.
 */
package com.vungle.ads.internal.ui

import android.os.Bundle
import androidx.annotation.VisibleForTesting
import com.cyviren.compass.crash.GaeaExceptionCatcher

class VungleActivity : AdActivity() {
    /**
     * otherwise = 4 is VisibleForTesting.PROTECTED.
     */
    @VisibleForTesting(otherwise = 4)
    override fun canRotate(): Boolean {
        return true
    }

    override fun onPostCreate(bundle: Bundle?) {
        try {
            super.onPostCreate(bundle)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }
}
