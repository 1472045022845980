/*
 * Shows a follow list whose kind is chosen by the page type in the launch intent. start writes the
 * page type, dark-mode flag and source as extras, and lazy properties read them back. initView
 * then adds a FollowListFragment built from those values to flRoot. onCreate paints the root and
 * navigation bar to match the theme and logs a show event for the recommend page. Exceptions from
 * onCreate, onPostCreate and onPostResume are passed to GaeaExceptionCatcher instead of
 * propagating.
 */
package com.cyviren.compass.shareresource.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.valnetec.drive.R
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.shareresource.model.FollowListType
import com.cyviren.compass.statistics.EventTraceReporter

class FollowListActivity : BaseActivity() {

    private val pageType: FollowListType? by lazy {
        (intent?.getSerializableExtra("page_type") as? FollowListType)
    }
    private val isDarkMode: Boolean by lazy {
        // Defaults to dark when the extra or the intent is absent.
        intent?.getBooleanExtra("is_dark_mode", true) ?: true
    }
    private val source: String? by lazy {
        intent?.getStringExtra("source")
    }
    private val followListFragment: FollowListFragment by lazy {
        val type = pageType
        // Without a page type the activity finishes, but a bare fragment is still returned so
        // initView has something to add.
        if (type == null) {
            finish()
            return@lazy FollowListFragment()
        }
        FollowListFragment.newInstance(type, isDarkMode, source)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun initView() {
        supportFragmentManager.beginTransaction()
            .add(R.id.flRoot, followListFragment)
            .commitAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            if (isDarkMode) {
                window.navigationBarColor = ContextCompat.getColor(this, R.color.black)
                // The safe call leaves the background untouched if flRoot is not found in the view
                // tree.
                findViewById<FrameLayout>(R.id.flRoot)?.setBackgroundResource(R.color.black)
            } else {
                findViewById<FrameLayout>(R.id.flRoot)?.setBackgroundColor(Color.TRANSPARENT)
            }
            // The show event needs both values, so a launch without a source logs nothing.
            val source = source ?: return
            val pageType = pageType ?: return
            when (pageType) {
                FollowListType.FollowRec.followRecInstance -> {
                    EventTraceReporter.viewEventTrace("recommend_follow_page_show", "", source = source)
                }
                FollowListType.Following.followingInstance -> {
                    // 当前暂未有对应埋点
                }
                else -> {}
            }
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_follow_list

    override fun isImmersive(): Boolean = true

    override fun needSetStatusBar(): Boolean = false

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    companion object {
        /**
         * The extras use the same keys the lazy properties read, and leaving source at its null
         * default suppresses the show event.
         */
        fun start(activity: Activity, pageType: FollowListType, source: String? = null, isDarkMode: Boolean = true) {
            val intent = Intent(activity, FollowListActivity::class.java)
            intent.putExtra("page_type", pageType)
            intent.putExtra("is_dark_mode", isDarkMode)
            intent.putExtra("source", source)
            activity.startActivity(intent)
        }
    }
}
