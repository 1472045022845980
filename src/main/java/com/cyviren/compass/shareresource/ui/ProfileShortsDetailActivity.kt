/*
 * Hosts a ProfileShortsFeedFragmentRich full screen beneath a back button that finishes the
 * activity. getIntent builds the launch intent with the data item, an optional progress and
 * whether the caller's window has a navigation bar. initView draws edge to edge, pads the
 * container for that bar, then hands every intent extra to the fragment. Exceptions from
 * onPostCreate and onPostResume are passed to GaeaExceptionCatcher.
 */
package com.cyviren.compass.shareresource.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Intent
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.util.NavigationBarHelper

class ProfileShortsDetailActivity : BaseActivity() {

    /**
     * Read from the intent on each access, and false when the launcher did not set it.
     */
    private val isBarVisible: Boolean
        get() = intent.getBooleanExtra("KEY_IS_BAR_VISIBLE", false)

    // Keeps the content above the navigation bar when the bar is shown
    private fun initBottomPadding() {
        if (isBarVisible) {
           // Sets only the bottom padding, to the height from NavigationBarHelper, and resets the
           // left, top and right padding to 0.
           findViewById<FrameLayout>(R.id.fl_short_video_container)
               .setPadding(0,0,0,  NavigationBarHelper.getNavigationBarHeight())
        }
    }

    private fun initSystemUI() {
        // Lays content out behind the status bar, which is made transparent, so the feed fills the
        // screen.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        supportActionBar?.hide()
        initBottomPadding()
    }

    override fun initView() {
        initSystemUI()
        val fragment = ProfileShortsFeedFragmentRich.newInstance(intent.extras)
        // startLoad is called before the fragment is added to the container.
        fragment.startLoad()
        supportFragmentManager.beginTransaction()
            .add(R.id.fl_short_video_container, fragment)
            .commitAllowingStateLoss()
        findViewById<ImageView>(R.id.iv_shorts_detail_back).setOnClickListener {
            finish()
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_profile_shorts_detail

    override fun needSetStatusBar(): Boolean = false

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    companion object {
        fun getIntent(
            context: Context,
            dataItem: ShareResourceDataItem,
            position: Long? = null
        ): Intent = Intent {
            "" - dataItem
            // Progress is put only when a position was given.
            if (position != null) "KEY_PROGRESS" - position
            // An Activity context has its window checked, and other contexts give false, so no
            // bottom padding is applied later.
            val hasBar = when (val host: Any = context) {
                is Activity -> NavigationBarHelper.hasNavigationBar(host.window)
                is Fragment -> host.activity?.window
                    ?.let { NavigationBarHelper.hasNavigationBar(it) }
                    ?: false
                else -> false
            }
            "KEY_IS_BAR_VISIBLE" - hasBar
        }.setClass(context, ProfileShortsDetailActivity::class.java)
    }
}
