/*
 * Hosts the new-user tutorial by placing a TutorialListFragment in its container and passing on
 * the source the screen was opened from. The companion launch method starts the screen with that
 * source string. onCreate sets up the tutorial video view model and schedules a page-show report
 * around the base-class creation. Any failure in that step is sent to GaeaExceptionCatcher.
 */
package com.cyviren.compass.ui.tutorial

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.i
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.viewmodel.AppViewModelFactory
import com.cyviren.compass.ui.tutorial.viewmodel.TutorialViewModel

@com.torsavio.kotlin.extension.Tag("TutorialActivity")
class TutorialActivity : BaseActivity() {

    companion object {

        const val KEY_FROM = "from"

        /**
         * Outside an activity, FLAG_ACTIVITY_NEW_TASK is added because starting an activity from a
         * non-activity context requires it; runCatching swallows any failure to start.
         */
        fun launch(context: Context, from: String) {
            val intent = Intent(context, TutorialActivity::class.java).putExtra(KEY_FROM, from)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            kotlin.runCatching {
                context.startActivity(intent)
            }
        }
    }

    /**
     * Read once from the intent on first use; a missing extra falls back to "king_kong".
     */
    private val from: String by lazy { intent.getStringExtra(KEY_FROM) ?: "king_kong" }

    override fun getLayoutId(): Int = R.layout.new_user_tutorial

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            val app = application
            if (app !is BaseApplication) {
                throw IllegalStateException("curApplication($app) is not BaseApplication")
            }
            // The view model comes from the app-wide factory and is observed before
            // super.onCreate; only a non-null thirdVideo value logs a line.
            val viewModel = ViewModelProvider(
                this,
                AppViewModelFactory.getInstance(app)
            )[TutorialViewModel::class.java]
            viewModel.thirdVideo.observe(this) {
                if (it != null) {
                    "tutorial video load".i()
                }
            }
            super.onCreate(savedInstanceState)

            // Posting defers the report to the decor view's message queue, so it runs after
            // onCreate has returned.
            window.decorView.post {
                StatisticsReporter.reportStatus("user_guide_page_show", from)
            }
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun initView() {
        // After recreation the container already holds the restored fragment, so a second one is
        // not added.
        if (supportFragmentManager.findFragmentById(R.id.container) != null) return
        // The fragment receives the same source string. commitNowAllowingStateLoss runs the
        // transaction synchronously and does not throw if the state has already been saved.
        supportFragmentManager.beginTransaction().add(
            R.id.container, TutorialListFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_FROM, from)
                }
            }, ""
        ).commitNowAllowingStateLoss()
    }

    /**
     * Exceptions from the base class here and in onPostResume go to GaeaExceptionCatcher.
     */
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
