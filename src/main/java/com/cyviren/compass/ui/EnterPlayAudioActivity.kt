/*
 * Pass-through activity with no layout: on creation it reports a local-file launch tagged "Audio",
 * hands its incoming intent to ShareIntentHelper, flags it as opened locally, starts it and
 * finishes. Throwables in onCreate, onPostCreate and onPostResume go to
 * GaeaExceptionCatcher.handler rather than crashing.
 */
package com.cyviren.compass.ui

import android.app.Activity
import android.os.Bundle
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.base.EventTracker
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.statistics.StatisticsReporter

class EnterPlayAudioActivity : BaseActivity() {
    companion object {
        const val TAG = "EnterPlayAudio"
    }

    override fun initView() {
    }

    override fun needSetPortrait(): Boolean {
        return true
    }

    override fun getLayoutId(): Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            try {
                StatisticsReporter.reportEventWithValue("launch_from_open_local_file", "Audio")
                EventTracker.trackEvent("launch_from_open_local_file")
                ShareIntentHelper.prepareShareIntent(intent, this)
                intent.putExtra("com.jaldevel.drive.extra.EXTRA_IS_OPEN_LOCAL", true)
                // Starts the same intent object this activity received, so RESULT_OK is set only
                // if this call returns without throwing.
                startActivity(intent)
                setResult(Activity.RESULT_OK)
            } catch (e: Exception) {
                setResult(Activity.RESULT_CANCELED)
            } finally {
                // Runs whether or not the relaunch threw, so the activity never stays open after
                // this block.
                finish()
            }
        } catch (e: Throwable) {
            // Also reached when super.onCreate throws, which the inner try does not cover.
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
}
