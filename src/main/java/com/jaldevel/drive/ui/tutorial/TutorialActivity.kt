/*
 * Hosts the beginner tutorial in one fragment container and tags it with the source that opened
 * it. start launches it with that source in the from extra. onCreate observes the tutorial video
 * data from TutorialViewModel before the base setup runs, and initView adds a TutorialListFragment
 * that carries the same source.
 */
package com.jaldevel.drive.ui.tutorial

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.tutorial.viewmodel.TutorialViewModel
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.i

/**
 * 新手教程：Activity
 */
@Tag("TutorialActivity")
class TutorialActivity : BaseActivity() {

    /**
     * Read lazily from the from extra, defaulting to king_kong when absent; used both for the show
     * event and for the fragment argument.
     */
    private val from by lazy {
        intent.getStringExtra(KEY_FROM) ?: "king_kong"
    }

    companion object {
        const val KEY_FROM = "from"

        /**
         * 启动
         */
        fun start(context: Context, from: String) {
            val intent = Intent(context, TutorialActivity::class.java).putExtra(KEY_FROM, from)
            // A non-Activity context has no task to join, so FLAG_ACTIVITY_NEW_TASK is added;
            // runCatching drops any exception from the launch.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            runCatching {
                context.startActivity(intent)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_tutorial
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            // Any throw in this block, including the error raised when the application is not a
            // BaseApplication, goes to GaeaExceptionCatcher.handler, and the steps after it are
            // skipped.
            val application = application as? BaseApplication ?: error("curApplication($application) is not BaseApplication")
            // The observer only writes a log line when a non-null file is emitted.
            ViewModelProvider(
                this, ViewModelFactories.createFactory(application)
            ).get(
                TutorialViewModel::class.java
            ).videoFileData().observe(this) { file ->
                if (file != null) {
                    "tutorial video load".i()
                }
            }

            super.onCreate(savedInstanceState)

            // Posting to the decor view delays the show event until the main message queue runs
            // it, after the current creation pass.
            window.decorView.post {
                StatisticsLogger.logEventWithParams("user_guide_page_show", from)
            }
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun initView() {
        // After recreation the restored fragment is already in the container, so returning here
        // avoids adding a second one.
        if (supportFragmentManager.findFragmentById(R.id.container) != null) return
        // commitNowAllowingStateLoss commits synchronously and does not throw if the state is
        // already saved.
        supportFragmentManager.beginTransaction()
            .add(R.id.container, TutorialListFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_FROM, from)
                }
            }, "")
            .commitNowAllowingStateLoss()
    }
    /**
     * Exceptions from the superclass callbacks here and in onPostResume go to
     * GaeaExceptionCatcher.handler.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (th: Throwable) {
            GaeaExceptionCatcher.handler(th)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (th: Throwable) {
            GaeaExceptionCatcher.handler(th)
        }
    }
}
