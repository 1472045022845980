/*
 * Pass-through entry for video files: it reports a local-file launch tagged "Video", prepares its
 * incoming intent with ShareIntentHelper, adds the open-local extra, restarts that intent and
 * finishes. Unlike the audio and document entries it makes no EventTracker call, and it logs both
 * the intent being started and any launch failure. Lifecycle Throwables go to
 * GaeaExceptionCatcher.handler.
 */
package com.cyviren.compass.ui

import android.app.Activity
import android.os.Bundle
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.statistics.StatisticsReporter

@Tag("EnterPlayAudio")
class EnterPlayVideoActivity : BaseActivity() {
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
                StatisticsReporter.reportEventWithValue("launch_from_open_local_file", "Video")
                ShareIntentHelper.prepareShareIntent(intent, this)
                intent.putExtra("com.jaldevel.drive.extra.EXTRA_IS_OPEN_LOCAL", true)
                // Logged after the extra is added, so the output shows the intent exactly as it is
                // started.
                d("intent:$intent")
                startActivity(intent)
                setResult(Activity.RESULT_OK)
            } catch (exception: Exception) {
                setResult(Activity.RESULT_CANCELED)
                // The failure reason goes to the log after the cancelled result is set, and
                // finish() in the finally block still closes the activity.
                e("EnterPlayVideoActivity启动失败，失败原因 : $exception")
            } finally {
                finish()
            }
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
}
