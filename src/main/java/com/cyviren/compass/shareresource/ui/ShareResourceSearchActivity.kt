/*
 * Hosts the share-resource search screen by placing one search fragment into the content
 * container. The fragment's resource type comes from an intent extra and defaults to VIDEO. A
 * duration tracker is started in onCreate and ended in onDestroy, so it covers the whole activity
 * lifetime. The companion start() either reuses a caller's intent, keeping its extras, or builds a
 * fresh one carrying the VIDEO type.
 */
package com.cyviren.compass.shareresource.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import com.valnetec.drive.R
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.base.utils.PageLifecycleLogger
import com.cyviren.compass.shareresource.model.ShareResourceDataItem.ShareResourceType
import com.cyviren.compass.statistics.PageDurationTracker
import com.cyviren.compass.util.StatusBarUtils

class ShareResourceSearchActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.share_resource_search_activity

    override fun needSetStatusBar() = false

    /**
     * The safe cast yields null when the extra is missing or is not a ShareResourceType, and the
     * fragment factory then falls back to VIDEO.
     */
    private val type by lazy {
        intent.getSerializableExtra("param_share_resource_type") as? ShareResourceType
    }

    private val searchFragment by lazy {
        // The full extras bundle goes along with the type, so any extra data from the caller's
        // intent reaches the fragment.
        ShareResourceSearchFragment.create(type ?: ShareResourceType.VIDEO, intent.extras)
    }

    private val durationStatistics by lazy {
        PageDurationTracker(
            "share_resource_page_tag_search",
            "share_resource_duration_start",
            "share_resource_duration_end"
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs before super.onCreate, so it logs ahead of anything the base class does during
        // creation.
        PageLifecycleLogger.onBeforeCreate(this)
        super.onCreate(savedInstanceState)
        durationStatistics.start()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    override fun onPostResume() {
        super.onPostResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        durationStatistics.end()
    }

    override fun initView() {
        PageLifecycleLogger.onInitView(this)
        findViewById<FrameLayout>(R.id.content_layout).setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0)
        // After recreation the restored fragment already sits in the container, so the check
        // prevents adding a second copy.
        if (supportFragmentManager.findFragmentById(R.id.content_layout) == null) addFragment()
    }

    private fun addFragment() {
        supportFragmentManager.beginTransaction().add(R.id.content_layout, searchFragment).commitAllowingStateLoss()
    }

    companion object {

        /**
         * This writes the same extra key that `type` reads.
         */
        private fun getIntent(context: Context, type: ShareResourceType): Intent {
            return com.torsavio.kotlin.extension.Intent {
                "param_share_resource_type" - type
            }
                .setClass(context, ShareResourceSearchActivity::class.java)
        }

        fun start(context: Context, intent: Intent? = null) {
            // A caller's intent keeps its extras, and only its target class is replaced; with a
            // null intent, a new intent with type VIDEO is built.
            val inn = intent?.setClass(context, ShareResourceSearchActivity::class.java)
                ?: getIntent(context, ShareResourceType.VIDEO)
            context.startActivity(inn)
        }
    }
}
