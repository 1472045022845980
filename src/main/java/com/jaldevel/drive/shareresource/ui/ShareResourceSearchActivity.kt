/*
 * Hosts the share-resource search fragment in a full-window layout and reads the resource type
 * from the launching intent. It records a page duration, starting it in onCreate and ending it in
 * onDestroy. The Launcher companion either reuses a caller's intent or builds one for the VIDEO
 * type, and then starts this activity with it.
 */
package com.jaldevel.drive.shareresource.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.base.utils.ActivityUtils
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.statistics.DurationStatistics
import com.jaldevel.drive.util.DisplayUtils
import com.torsavio.kotlin.extension.Intent

class ShareResourceSearchActivity : BaseActivity() {
    /**
     * Falls back to VIDEO when the extra is missing or is not a ShareResourceType.
     */
    private val type: ShareResourceDataItem.ShareResourceType by lazy {
        intent.getSerializableExtra("param_share_resource_type") as? ShareResourceDataItem.ShareResourceType
            ?: ShareResourceDataItem.ShareResourceType.VIDEO
    }

    private val searchFragment: ShareResourceSearchFragment by lazy {
        // Passes all the intent extras to the fragment along with the resolved type.
        ShareResourceSearchFragment.createFragment(type, intent.extras)
    }

    private val durationStatistics: DurationStatistics by lazy {
        DurationStatistics(
            "share_resource_page_tag_search",
            "share_resource_duration_start",
            "share_resource_duration_end"
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityUtils.setupBeforeCreate(this)
        super.onCreate(savedInstanceState)
        durationStatistics.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        durationStatistics.end()
    }

    override fun initView() {
        ActivityUtils.setupWindow(this)
        // Pads the container's top by the status bar height so that content starts below the bar.
        findViewById<FrameLayout>(R.id.main_container).setPadding(0, DisplayUtils.getStatusBarHeight(this), 0, 0)
        // After recreation the fragment manager restores the fragment by itself. Adding only when
        // the container is empty keeps two search fragments from stacking.
        if (supportFragmentManager.findFragmentById(R.id.main_container) == null) addFragment()
    }

    private fun addFragment() {
        // commitAllowingStateLoss does not throw if state was already saved, but the add can then
        // be lost on restore.
        supportFragmentManager.beginTransaction()
            .add(R.id.main_container, searchFragment)
            .commitAllowingStateLoss()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_share_resource_search_layout
    }

    override fun needSetStatusBar(): Boolean {
        return false
    }

    companion object Launcher {
        /**
         * With a given intent, its extras are kept and only its target class is changed. setClass
         * changes that intent object itself.
         */
        fun start(context: Context, intent: Intent? = null) {
            context.startActivity(
                intent?.setClass(context, ShareResourceSearchActivity::class.java)
                    ?: buildIntent(context, ShareResourceDataItem.ShareResourceType.VIDEO)
            )
        }

        private fun buildIntent(
            context: Context,
            type: ShareResourceDataItem.ShareResourceType
        ): Intent {
            return Intent {
                minus("param_share_resource_type", type)
            }.setClass(context, ShareResourceSearchActivity::class.java)
        }
    }
}
