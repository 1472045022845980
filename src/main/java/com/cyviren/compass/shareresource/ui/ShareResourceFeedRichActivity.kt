/*
 * Hosts a share-resource feed screen that picks its content fragment from intent extras and places
 * its title bar below the status bar. The companion's getIntent writes four extras, and the lazy
 * properties read them back under the same keys the first time they are used. initView fills the
 * title bar and then adds the fragment under a fixed tag, and onActivityResult uses that tag to
 * forward results to the fragment. The lifecycle overrides wrap their super calls so that any
 * Throwable goes to GaeaExceptionCatcher.handler instead of propagating.
 */
package com.cyviren.compass.shareresource.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Intent
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.os.FragmentUtils
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.base.utils.StatusBarUtils
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.server.HotOrderType
import com.cyviren.compass.statistics.StatisticsReporter
import com.jaldevel.drive.kernel.android.util.deviceinfo.DisplayUtils

@Tag("ShareResourceFeedRichActivity")
class ShareResourceFeedRichActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.share_resource_rich_feed_activity

    override fun needSetStatusBar(): Boolean = false
    
    private val title by lazy { intent.getStringExtra("rich_feed_page_title") }
    /**
     * Defaults to -1 when the extra is absent, and any value other than 1, including -1, selects
     * the rich fragment.
     */
    private val extId by lazy { intent.getIntExtra("rich_feed_page_ext_id", -1) }
    private val resType by lazy { intent.getIntExtra("param_res_type", -1) }
    private val hotOrderType by lazy {
        // A missing or null extra falls back to the hotOrderType string of HotOrderType.PLAYS_PV.
        intent.getStringExtra("param_hot_order_type") ?: HotOrderType.PLAYS_PV.hotOrderType
    }

    override fun initView() {
        initTitle()
        addFragment()

        StatisticsReporter.reportEvent("share_resource_feed_page_show")
    }

    private fun addFragment() {
        // For example, extId 1 gives ShareResourceFeedFragment.newInstance(true, 1), while extId 5
        // gives the rich fragment built from resType and hotOrderType, with startLoad called
        // before the fragment is attached.
        val fragment: AbsShareResourceFeedFragment? = when (extId) {
            1 -> {
                ShareResourceFeedFragment.newInstance(true, extId)
            }
            else -> {
                ShareResourceFeedFragmentRich.newInstance(resType, hotOrderType, extId = extId)
                    .apply { startLoad() }
            }
        }

        if (fragment == null) return
        // The tag must stay equal to the one looked up in onActivityResult, or results stop
        // reaching the fragment. commitAllowingStateLoss commits even after state is saved, but
        // the transaction may be lost on restore.
        supportFragmentManager
            .beginTransaction()
            .add(R.id.content_layout, fragment, "share_feed_rich_fragment")
            .commitAllowingStateLoss()
    }

    private fun initTitle() {
        findViewById<TextView>(R.id.middle_title_text).text = title
        findViewById<ImageView>(R.id.left_button).setOnClickListener {
            finish()
        }
        StatusBarUtils.setStatusBarStyle(this)
        // The top margin becomes the status bar height, and only when the params are
        // ConstraintLayout.LayoutParams. Assigning layoutParams again makes the view apply the
        // changed margin.
        findViewById<ConstraintLayout>(R.id.cs_title).layoutParams.also {
            if (it is ConstraintLayout.LayoutParams) {
                it.topMargin = DisplayUtils.getStatusBarHeight(this)
                findViewById<ConstraintLayout>(R.id.cs_title).layoutParams = it
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // Forwarding happens only if a fragment with the tag exists, so nothing is forwarded
            // when none was added.
            val fragment = FragmentUtils.findFragmentByTag(this, "share_feed_rich_fragment")
            fragment?.onActivityResult(requestCode, resultCode, data)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            // onPreCreate must run before super.onCreate. An exception from either is handled,
            // which leaves the activity's creation incomplete.
            StatusBarUtils.onPreCreate(this)
            super.onCreate(savedInstanceState)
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

    companion object {
        fun getIntent(
            context: Context,
            title: String,
            extId: Int,
            resType: Int,
            hotOrderType: String,
            flags: Int? = null
        ): Intent {
            // The keys written here must match those read by the lazy properties above.
            val intent = Intent {
                "rich_feed_page_title" - title
                "rich_feed_page_ext_id" - extId
                "param_res_type" - resType
                "param_hot_order_type" - hotOrderType
            }.setClass(context, ShareResourceFeedRichActivity::class.java)
            // A null flags argument leaves the intent's flags untouched, and a non-null value
            // replaces them entirely.
            flags?.let {
                intent.flags = it
            }
            return intent
        }
    }
}
