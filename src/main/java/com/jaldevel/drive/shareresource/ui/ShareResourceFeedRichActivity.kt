/*
 * Opens a page that shows a titled feed of shared resources and picks one of two feed fragments
 * from its launch arguments. createIntent packs the title, ext id, resource type and hot order
 * type as extras, and the lazy properties read them back under the same keys. initView sets up the
 * header, adds the fragment under a fixed tag, and logs a page-show event. Activity results are
 * passed on to the fragment found by that tag. Several lifecycle overrides wrap their super calls
 * so that any throwable is handed to the exception catcher instead of being rethrown.
 */
package com.jaldevel.drive.shareresource.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.R
import com.jaldevel.drive.base.utils.ActivityUtils
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.server.HotOrderType
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.util.DisplayUtils
import com.torsavio.kotlin.extension.Intent
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.os.findFragment

@Tag("ShareResourceFeedRichActivity")
class ShareResourceFeedRichActivity : BaseActivity() {

    companion object {
        private const val KEY_PAGE_TITLE = "rich_feed_page_title"
        private const val KEY_PAGE_EXT_ID = "rich_feed_page_ext_id"
        private const val KEY_RES_TYPE = "param_res_type"
        private const val KEY_HOT_ORDER_TYPE = "param_hot_order_type"
        private const val RICH_FEED_FRAGMENT_TAG = "share_feed_rich_fragment"

        /**
         * Builds the intent that opens the rich feed page.
         */
        fun createIntent(
            context: Context,
            title: String,
            extId: Int,
            resType: Int,
            hotOrderType: String,
            flags: Int? = null
        ): Intent = Intent {
            // Each key here must match the one its lazy property reads, with the same value type,
            // or the property falls back to its default.
            KEY_PAGE_TITLE - title
            KEY_PAGE_EXT_ID - extId
            KEY_RES_TYPE - resType
            KEY_HOT_ORDER_TYPE - hotOrderType
        }.setClass(context, ShareResourceFeedRichActivity::class.java).apply {
            // The flags are applied only when non-null; a null value leaves the intent's flags
            // untouched.
            flags?.let { setFlags(it) }
        }
    }

    private val pageTitle: String? by lazy {
        intent.getStringExtra(KEY_PAGE_TITLE)
    }

    /**
     * This is -1 when the extra is absent, and addFragment then takes the rich-fragment branch,
     * because only 1 selects the other one.
     */
    private val extId: Int by lazy { intent.getIntExtra(KEY_PAGE_EXT_ID, -1) }

    private val resType: Int by lazy { intent.getIntExtra(KEY_RES_TYPE, -1) }

    private val hotOrderType: String by lazy {
        // A missing hot order type falls back to PLAYS_PV.
        intent.getStringExtra(KEY_HOT_ORDER_TYPE) ?: HotOrderType.PLAYS_PV.hotOrderType
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // prepareBeforeCreate must run before super.onCreate. A throwable from either call is
        // swallowed after being reported.
        try {
            ActivityUtils.prepareBeforeCreate(this)
            super.onCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_share_resource_feed_rich

    override fun initView() {
        initTitle()
        addFragment()
        StatisticsLogger.reportEvent("share_resource_feed_page_show")
    }

    private fun initTitle() {
        findViewById<TextView>(R.id.title).text = pageTitle
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        ActivityUtils.applyImmersiveStyle(this)
        // Push the header below the status bar, since this page draws under it
        findViewById<ConstraintLayout>(R.id.upload_wrapper).layoutParams?.run {
            // The margin is set only when the parameters are ConstraintLayout ones. Assigning them
            // back makes the view take the new margin.
            if (this is ConstraintLayout.LayoutParams) {
                topMargin = DisplayUtils.getStatusBarHeight(this@ShareResourceFeedRichActivity)
                findViewById<ConstraintLayout>(R.id.upload_wrapper).layoutParams = this
            }
        }
    }

    private fun addFragment() {
        // commitAllowingStateLoss lets the add go through even after the state has been saved, but
        // the transaction may then be lost on restore.
        supportFragmentManager.beginTransaction()
            .add(
                R.id.fragment_container,
                (if (extId == 1) {
                    ShareResourceFeedFragment.newInstance(true, extId)
                } else {
                    ShareResourceFeedFragmentRich.newInstance(resType, hotOrderType, extId = extId).apply {
                        startLoad()
                    }
                }) ?: return,
                RICH_FEED_FRAGMENT_TAG
            )
            .commitAllowingStateLoss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // Results reach only the fragment added under RICH_FEED_FRAGMENT_TAG; if none is
            // found, nothing more happens.
            this.findFragment(RICH_FEED_FRAGMENT_TAG)?.onActivityResult(requestCode, resultCode, data)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun needSetStatusBar() = false

    override fun onPostCreate(bundle: Bundle?) {
        // As in onCreate, a throwable from the super call is reported, not propagated.
        try {
            super.onPostCreate(bundle)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostResume() {
        try {
            // This uses the same guard, so a failure in super.onPostResume does not end the
            // activity.
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }
}
