/*
 * A debug-only screen with one button that opens the AppLovin mediation debugger. Each lifecycle
 * override wraps its work so that any Throwable goes to GaeaExceptionCatcher.handler instead of
 * propagating.
 */
package com.jaldevel.drive.ads

import android.os.Bundle
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.applovin.sdk.AppLovinSdk
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.kernel.architecture.debug.DebugLog

/**
 * 广告调试页面
 */
class AdDebugActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            // The layout is set before the debug check, so outside debug mode the activity
            // inflates it and then finishes at once.
            setContentView(R.layout.activity_ad_debug)
            if (!DebugLog.isDebug()) {
                finish()
                return
            }
            // The listener is attached only when DebugLog.isDebug() is true, because the early
            // return skips this line otherwise.
            findViewById<Button>(R.id.btnAppLovinDebug).setOnClickListener { AppLovinSdk.getInstance(this).showMediationDebugger() }
        } catch (tr: Throwable) {
            GaeaExceptionCatcher.handler(tr)
        }
    }

    /**
     * This override and onPostResume add nothing except routing a Throwable from the super call to
     * the catcher.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (tr: Throwable) {
            GaeaExceptionCatcher.handler(tr)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (tr: Throwable) {
            GaeaExceptionCatcher.handler(tr)
        }
    }
}
