/*
 * Hosts a full-screen detail feed by embedding `ProfileShortsFeedFragmentRich` and building that
 * fragment from the intent's extras. `newIntent` packs the clicked item, plus an optional playback
 * progress, into those extras. `initView` makes the system bars transparent and then adds the
 * fragment. Bottom padding sized to the navigation bar is applied at setup and again each time the
 * window regains focus. Several lifecycle callbacks run inside `runCatching` and pass any
 * exception to `GaeaExceptionCatcher`.
 */
package com.jaldevel.drive.shareresource.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.util.NavigationBarUtils
import com.torsavio.kotlin.extension.Intent

class ProfileShortsDetailActivity : BaseActivity() {

    companion object IntentFactory{
        /**
         * The data item is always added, while `KEY_PROGRESS` is added only when `progress` is
         * non-null, so omitting it leaves that key absent.
         */
        fun newIntent(
            context: Context,
            dataItem: ShareResourceDataItem,
            progress: Long? = null
        ) =  Intent {
            "" minus dataItem
            progress?.let { "KEY_PROGRESS" minus it }
        }.setClass(context,ProfileShortsDetailActivity::class.java)
    }

    override fun getLayoutId(): Int = R.layout.profile_shorts_detail_activity

    /**
     * System UI is configured before the fragment is attached, so the container's padding is
     * already set when the fragment's views first lay out.
     */
    override fun initView() {
        initSystemUI()
        // The fragment receives the activity's extras unchanged and is told to start loading
        // before it is added.
        val fragment = ProfileShortsFeedFragmentRich.create(intent.extras)
        fragment.startLoad()
        supportFragmentManager.beginTransaction().apply {
            add(R.id.fragment_container, fragment)
            // Committing with state loss allowed means the add still goes through after the state
            // has been saved, rather than throwing.
            commitAllowingStateLoss()
        }
        findViewById<ImageView>(R.id.go_back).setOnClickListener {
            finish()
        }
    }

    /**
     * 全面屏模式
     * 沉浸式(全屏)模式
     */
    private fun initSystemUI() {
        var decorView: View = window.decorView
        // lay the content out behind the transparent status bar
        val option: Int = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        decorView.systemUiVisibility = option
        window.statusBarColor = Color.TRANSPARENT
        // The action bar is hidden so the content can use the full screen height under the
        // transparent status bar.
        supportActionBar?.hide()
        initBottomPadding()
    }

    /**
     * The navigation bar can appear or disappear while the activity runs, so padding is
     * recalculated on each focus gain; the trailing `let` makes the override return `Unit`.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) = kotlin.runCatching {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            initBottomPadding()
        }
    }.onFailure(GaeaExceptionCatcher::handler).let { }


    /**
     * With the fullscreen layout flags the content extends under the navigation bar, so padding
     * equal to its height keeps the feed above it. When there is no bar, the bottom padding is
     * cleared.
     */
    private fun initBottomPadding() {
        val bottom = if (NavigationBarUtils.hasNavigationBar(this)) NavigationBarUtils.getNavigationBarHeight() else 0
        findViewById<FrameLayout>(R.id.fragment_container).setPadding(0, 0, 0, bottom)
    }

    override fun needSetStatusBar(): Boolean {
        return false
    }

    /**
     * Any exception from the superclass call goes to the crash handler instead of propagating.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) = kotlin.runCatching {
        super.onPostCreate(savedInstanceState)
    }.onFailure(GaeaExceptionCatcher::handler).let { }

    override fun onPostResume() = kotlin.runCatching {
        super.onPostResume()
    }.onFailure(GaeaExceptionCatcher::handler).let { }
}
