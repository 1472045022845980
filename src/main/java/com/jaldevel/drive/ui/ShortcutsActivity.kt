/*
 * Acts as a headless entry point for launcher shortcuts. On each launch it logs the tap, picks a
 * target screen from the intent data string, starts it and finishes itself, all within onCreate.
 * parseIntentData maps the known data strings to either a main-tab switch or a search route. Every
 * lifecycle override wraps its work so that any Throwable goes to GaeaExceptionCatcher.handler
 * instead of propagating.
 */
package com.jaldevel.drive.ui

import android.content.Intent
import android.os.Bundle
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.R
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.base.BaseTracker
import com.jaldevel.drive.component.ComponentNavigator
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.router.RouteBuilder
import com.jaldevel.drive.router.Router
import com.jaldevel.drive.statistics.StatisticsLogger

class ShortcutsActivity : BaseActivity() {

    /**
     * Supplies 0 instead of a layout resource; the activity finishes inside onCreate without
     * drawing a screen of its own.
     */
    override fun getLayoutId(): Int {
        return 0
    }

    override fun initView() {}

    /**
     * Handles a launcher shortcut: opens the action named by the intent data when logged in,
     * otherwise starts [Navigate].
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            // dataString can be null, in which case the events below log "no-data".
            val action = intent.dataString
            StatisticsLogger.logEvent("shortcuts_click_event", action ?: "no-data")
            BaseTracker.trackEvent("shortcuts_click_event")
            // Both checks must pass: a logged-out user, or a null or empty action, goes to
            // Navigate whatever the shortcut was.
            if (AccountManager.instance.isLoggedIn() && !action.isNullOrEmpty()) {
                parseIntentData(action)
            } else {
                startActivity(Intent(this, Navigate::class.java))
            }
            // finish runs on both branches, so the shortcut activity does not remain behind the
            // screen it opened.
            finish()
            // 去掉动画
            overridePendingTransition(R.anim.empty_anim, R.anim.empty_anim)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * The parameter is the data string, not an Intent. A value matching no branch opens nothing;
     * for example "settings" falls through, and onCreate still finishes.
     */
    private fun parseIntentData(intent: String) {
        when(intent) {
            "picture" -> {ComponentNavigator.switchMainAction(this, "TAB_FILE", "capture/upload")}
            "explore" -> {ComponentNavigator.switchMainAction(this, "TAB_VIDEO", "")}
            "search" -> {
                val params = mapOf(
                    "param_jump_from" to "extra_from_shortcut",
                    "darkmode" to "false"
                )
                Router(this).navigate(RouteBuilder.build("resources/search", params), true)
            }
            "upload" -> {ComponentNavigator.switchMainAction(this, "TAB_FILE", "action/upload")}
        }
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
