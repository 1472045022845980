/*
 * Handles a launcher shortcut without showing any layout. onCreate reports the shortcut name from
 * the intent data, routes to the matching screen and finishes with no transition animation.
 * Without a valid session or a name it opens Navigate instead. Otherwise parseIntentData maps the
 * name to a search deep link or a main tab action.
 */
package com.cyviren.compass.ui

import android.content.Intent
import android.os.Bundle
import com.valnetec.drive.R
import com.jaldevel.drive.component.switchMainAction
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.account.Account
import com.cyviren.compass.base.EventTracker
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.deeplink.DeepLinkRouter
import com.cyviren.compass.deeplink.RouteTable
import com.cyviren.compass.statistics.StatisticsReporter

class ShortcutsActivity : BaseActivity() {
    override fun getLayoutId() = 0
    override fun initView() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            val shortCutName = intent.dataString
            // Only a null name becomes no-data; an empty string is reported as is and then sent to
            // Navigate.
            StatisticsReporter.reportValueEvent("shortcuts_click_event", shortCutName ?: "no-data")
            EventTracker.track("shortcuts_click_event")
            if (!Account.hasValidSession() || shortCutName.isNullOrEmpty()) {
                startActivity(Intent(this, Navigate::class.java))
            } else {
                parseIntentData(shortCutName)
            }
            // finish runs after either route, so the activity does not remain on screen.
            finish()
            overridePendingTransition(R.anim.activity_no_anim, R.anim.activity_no_anim)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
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

    /**
     * Here intent is the shortcut name string, not the activity's Intent, and an unknown name
     * routes nowhere so the activity simply finishes.
     */
    private fun parseIntentData(intent: String) {
        when (intent) {
            "search" -> {
                val map = mapOf(
                    "param_jump_from" to "extra_from_shortcut",
                    "darkmode" to "false"
                )
                DeepLinkRouter(this).route(
                    RouteTable.buildUri("resources/search", map),
                    true
                )
                return
            }

            "explore" -> {
                switchMainAction(this, "TAB_VIDEO", "")
                return
            }
            "picture" -> {
                // picture and upload both open the file tab and differ only in the action string
                // passed along.
                switchMainAction(this, "TAB_FILE", "capture/upload")
                return
            }
            "upload"        -> {
                switchMainAction(this, "TAB_FILE", "action/upload")
                return
            }
            else            -> {
            }
        }
    }
}
