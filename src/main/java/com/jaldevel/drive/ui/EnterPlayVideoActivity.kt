/*
 * Acts as a pass-through launcher for a local video. On creation it logs a launch event, hands the
 * incoming intent to IntentHelper, marks it with the open-local extra and starts that same intent,
 * then finishes whether or not those steps succeeded. Throwables from onCreate and the post-create
 * and post-resume callbacks go to GaeaExceptionCatcher.handler instead of propagating.
 */
package com.jaldevel.drive.ui

import android.os.Bundle
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.statistics.StatisticsLogger
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e

/**
 * Forwards the incoming local video intent and closes itself.
 */
@Tag("EnterPlayAudio")
public class EnterPlayVideoActivity : BaseActivity() {
    override fun initView() {
        // intentional noop
    }

    override fun getLayoutId(): Int {
        // 0 is not a valid resource id; together with the no-op initView, this screen has no
        // content of its own.
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
    try {
        super.onCreate(savedInstanceState)
        try {
            StatisticsLogger.logLaunch("launch_from_open_local_file",
                "Video")
            IntentHelper.handleIntent(getIntent(), this)
            // The extra is added after handleIntent has run, so that call sees the intent without
            // it; startActivity then receives the same Intent object, now carrying the flag.
            getIntent().putExtra(
                    "com.jaldevel.drive.extra.EXTRA_IS_OPEN_LOCAL", true)
            d("intent:${getIntent()}")
            startActivity(getIntent())
            this.setResult(RESULT_OK)
        } catch (exception: Exception) {
            this.setResult(RESULT_CANCELED)
            e("EnterPlayVideoActivity启动失败，失败原因 : $exception")
        } finally {
            // finish runs on success and failure alike, so the activity always closes here; the
            // result is RESULT_OK only when every step before it completed.
            finish()
        }
    } catch (e: Throwable) {
        com.jaldevel.drive.crash.GaeaExceptionCatcher.handler(e)
    }
}

    override fun needSetPortrait(): Boolean {
        return true
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
    try {
        super.onPostCreate(savedInstanceState)
    } catch (e: Throwable) {
        com.jaldevel.drive.crash.GaeaExceptionCatcher.handler(e)
    }
}

    override fun onPostResume() {
    try {
        super.onPostResume()
    } catch (e: Throwable) {
        com.jaldevel.drive.crash.GaeaExceptionCatcher.handler(e)
    }
}
}
