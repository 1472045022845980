/*
 * Pass-through entry for documents: it reports the local-file launch with the value "Document" to
 * StatisticsReporter and also to EventTracker, prepares its incoming intent through
 * ShareIntentHelper, adds the open-local extra, restarts that intent and finishes. Throwables from
 * the lifecycle overrides go to GaeaExceptionCatcher.handler instead of propagating.
 */
package com.cyviren.compass.ui

import android.app.Activity
import android.os.Bundle
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.base.EventTracker
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.statistics.StatisticsReporter

class EnterPlayDocumentActivity : BaseActivity() {
    companion object {
        const val TAG = "EnterPlayDocumentActivity"
    }

    override fun initView() {
    }

    override fun getLayoutId(): Int = 0

    override fun needSetPortrait(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            try {
                StatisticsReporter.reportEventWithValue("launch_from_open_local_file", "Document")
                EventTracker.trackEvent("launch_from_open_local_file")
                ShareIntentHelper.prepareShareIntent(intent, this)
                // Added after prepareShareIntent has run, so the flag is on the intent that gets
                // started.
                intent.putExtra("com.jaldevel.drive.extra.EXTRA_IS_OPEN_LOCAL", true)
                startActivity(intent)
                setResult(Activity.RESULT_OK)
            } catch (e: Exception) {
                // Any Exception from reporting, preparing or starting lands here, and finish() in
                // the finally block still follows.
                setResult(Activity.RESULT_CANCELED)
            } finally {
                finish()
            }
        } catch (e: Throwable) {
            // Catches what the inner block lets through, including Errors and failures from
            // super.onCreate.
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
