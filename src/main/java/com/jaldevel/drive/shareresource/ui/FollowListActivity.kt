/*
 * Full-screen activity that shows one `FollowListFragment` chosen by the "page_type" extra.
 * `start` packs the page type, dark-mode flag and source into the intent. Lazy properties read
 * those extras back on first use. `onCreate` colours the container according to dark mode and logs
 * a show event for the recommend page. `initView` adds the fragment. Throwables from the lifecycle
 * overrides are passed to `GaeaExceptionCatcher` instead of propagating.
 */
package com.jaldevel.drive.shareresource.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.shareresource.model.FollowListType
import com.jaldevel.drive.statistics.StatisticsLogger
import java.io.Serializable

class FollowListActivity : BaseActivity() {

    /**
     * Built lazily on first access in `initView`. When the page type is missing, `finish()` is
     * requested but a bare `FollowListFragment` is still returned, so the add transaction has a
     * fragment.
     */
    private val followListFragment: FollowListFragment by lazy {
        pageType?.let { pageType ->
            FollowListFragment.newInstance(pageType, isDarkMode, source)
        } ?: run {
            // Without a page type there is nothing to show: close the screen
            finish()
            FollowListFragment()
        }
    }

    private val pageType: FollowListType? by lazy {
        // A missing extra, a null intent or a value of another type all give null here.
        intent?.getSerializableExtra("page_type") as? FollowListType
    }
    private val isDarkMode: Boolean by lazy {
        // Dark mode is the default both when the extra is absent and when there is no intent.
        intent?.getBooleanExtra("is_dark_mode", true) ?: true
    }
    private val source: String? by lazy {
        intent?.getStringExtra("source")
    }

    override fun getLayoutId(): Int {
        return R.layout.follow_list_activity
    }

    override fun isImmersive(): Boolean {
        return true
    }

    override fun needSetStatusBar(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Any Throwable, including one from `super.onCreate`, is handed to `GaeaExceptionCatcher`,
        // and the activity keeps running.
        try {
            super.onCreate(savedInstanceState)
            if (isDarkMode) {
                window.navigationBarColor = ContextCompat.getColor(this, R.color.ui_91_other_bar_tonal_button_bg)
                val followListFrame = findViewById<FrameLayout>(R.id.follow_list_fragment)
                followListFrame?.setBackgroundResource(R.color.ui_91_other_bar_tonal_button_bg)
            } else {
                val followListFrame = findViewById<FrameLayout>(R.id.follow_list_fragment)
                followListFrame?.setBackgroundColor(Color.TRANSPARENT)
            }
            // The show event is logged only when a source was passed and the page is `FollowRec`.
            // The source becomes the event's `msg`.
            source?.let {
                when (pageType) {
                    FollowListType.FollowRec -> {
                        StatisticsLogger.logEvent(
                            eventKey = "recommend_follow_page_show",
                            content = "null",
                            msg = it
                        )
                    }

                    FollowListType.Following -> {
                        // ignore
                    }

                    else -> Unit
                }
            }
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun initView() {
        val fragmentTransaction = this.supportFragmentManager
            .beginTransaction()
        fragmentTransaction.add(R.id.follow_list_fragment, followListFragment)
        // Allows the commit after state has been saved instead of throwing, at the cost of the add
        // possibly being lost on restore.
        fragmentTransaction.commitAllowingStateLoss()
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

    companion object {

        /**
         * `source` may be null and is then stored as a null extra, which `getStringExtra` reads
         * back as null.
         */
        fun start(
            activity: Activity,
            pageType: FollowListType,
            source: String? = null,
            isDarkMode: Boolean = true,
        ) {
            val intent = Intent(activity, FollowListActivity::class.java)
            // The explicit `Serializable` cast selects the `putExtra(String, Serializable)`
            // overload that `getSerializableExtra` later reads.
            intent.putExtra(
                "page_type",
                pageType as Serializable
            )
            intent.putExtra(
                "is_dark_mode",
                isDarkMode
            )
            intent.putExtra(
                "source",
                source
            )
            activity.startActivity(intent)
        }
    }

}
