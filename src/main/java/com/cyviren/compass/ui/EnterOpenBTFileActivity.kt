/*
 * Passes a local torrent-open intent onward. onCreate records the launch with both trackers, lets
 * ShareIntentHelper prepare the received intent and marks it as a local open. It then starts an
 * activity with that same intent and finishes.
 */
package com.cyviren.compass.ui

import android.os.Bundle
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.base.EventTracker
import com.cyviren.compass.statistics.StatisticsReporter

/**
 * 打开本地torrent资源的迂回跳转类
 */
class EnterOpenBTFileActivity : BaseActivity() {

    companion object {
        const val TAG = "EnterOpenBTFileActivity"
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
            StatisticsReporter.reportEvent(
                "launch_from_open_local_file",
                "Torrent",
            )
            EventTracker.track("launch_from_open_local_file")

            ShareIntentHelper.prepareShareIntent(intent, this)

            // 标记为本地打开
            intent.putExtra(
                "com.jaldevel.drive.extra.EXTRA_IS_OPEN_LOCAL",
                true
            )

            startActivity(intent)
            setResult(RESULT_OK)
        } catch (e: Exception) {
            setResult(RESULT_CANCELED)
        } finally {
            finish()
        }
    }
}
