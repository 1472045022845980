/*
 * A screen with no layout that records the launch with the Audio label and passes the incoming
 * intent to IntentHelper. It then adds the open-local extra to that same Intent object and starts
 * it again. The result is OK after a successful start and CANCELED if anything throws.
 */
package com.jaldevel.drive.ui

import android.os.Bundle
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.base.BaseTracker
import com.jaldevel.drive.kernel.architecture.debug.DebugLog
import com.jaldevel.drive.statistics.StatisticsLogger

/**
 * 中转Activity，处理打开本地Audio的 Intent 后转发启动
 */
class EnterPlayAudioActivity : BaseActivity() {
    companion object {
        const val TAG = "EnterPlayAudio"
    }

    override fun needSetPortrait(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return 0
    }

    override fun initView() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            StatisticsLogger.logEvent("launch_from_open_local_file","Audio")
            BaseTracker.trackEvent("launch_from_open_local_file")
            IntentHelper.handleIntent(intent, this)
            // Added after handleIntent, so the forwarded intent carries it.
            intent.putExtra("com.jaldevel.drive.extra.EXTRA_IS_OPEN_LOCAL", true)
            DebugLog.d(TAG, "intent:$intent")
            startActivity(intent)
            this.setResult(RESULT_OK)
        } catch (e: Exception) {
            this.setResult(RESULT_CANCELED)
            DebugLog.d(TAG, "EnterShareFileActivity启动失败，失败原因 : $e")
        } finally {
            // Finishing in finally closes this screen on both the success path and the failure
            // path.
            finish()
        }
    }
}
