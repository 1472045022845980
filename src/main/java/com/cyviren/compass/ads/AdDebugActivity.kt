/*
 * Gives debug builds a screen with one button that opens AppLovin's mediation debugger, and
 * finishes right after setting its layout in other builds. Each lifecycle override wraps its super
 * call in runCatching and hands any exception to GaeaExceptionCatcher.handler.
 */
package com.cyviren.compass.ads

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.applovin.sdk.AppLovinSdk
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.config.debug.DebugConfig
import com.cyviren.compass.crash.GaeaExceptionCatcher

class AdDebugActivity : FragmentActivity() {

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        runCatching {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.ads_ad_debug_activity)
            // Only available in debug builds
            if (!DebugConfig.isDebug()) {
                finish()
                // runCatching is inline, so this return exits onCreate itself and the button
                // listener is never set.
                return
            }
            findViewById<Button>(R.id.test_max_ad).setOnClickListener {
                // This activity is the context passed to AppLovinSdk.getInstance on each click.
                AppLovinSdk.getInstance(this).showMediationDebugger()
            }
        }.getOrElse { GaeaExceptionCatcher.handler(it) }
    }

    @SuppressLint("MissingSuperCall")
    override fun onPostCreate(savedInstanceState: Bundle?) {
        runCatching { super.onPostCreate(savedInstanceState) }.getOrElse { GaeaExceptionCatcher.handler(it) }
    }

    @SuppressLint("MissingSuperCall")
    override fun onPostResume() {
        runCatching { super.onPostResume() }.getOrElse { GaeaExceptionCatcher.handler(it) }
    }
}
