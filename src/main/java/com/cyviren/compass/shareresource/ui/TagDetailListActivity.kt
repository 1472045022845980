/*
 * Shows the resources for one tag. The intent's tag, resource id and adult flag go to
 * TagDetailListViewModel, which is asked for a forced refresh, and each total count it publishes
 * is shown on screen. The layout holds a title bar placed below the status bar, a CDN background
 * image and a TagDetailListFragment in the container. onCreate and onNewIntent both go through
 * initParams, so a new intent reloads the same screen. Lifecycle calls are wrapped so that
 * failures go to GaeaExceptionCatcher.
 */
package com.cyviren.compass.shareresource.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import com.valnetec.drive.R
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.base.imageloader.ImageViewLoader
import com.cyviren.compass.base.utils.StatusBarUtils
import com.cyviren.compass.business.paths.AppConfig
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.shareresource.viewmodel.TagDetailListViewModel
import com.cyviren.compass.ui.widget.titlebar.CommonTitleBar
import com.torsavio.united.core.os.ScreenUtils
import kotlin.LazyThreadSafetyMode

class TagDetailListActivity : BaseActivity() {

    private val viewModel: TagDetailListViewModel by viewModels()

    companion object IntentFactory {

        // Built once with the companion; if reading the CDN domain throws, the error is reported
        // and the URL falls back to an empty string.
        private val BACKGROUND_URL: String =
            runCatching {
                "${AppConfig.getCdnDomain()}/SyneTor_cdn_resource/tag_detail_background.webp"
            }.onFailure { GaeaExceptionCatcher.handler(it) }
                .getOrDefault("")

        private const val EXTRA_TAG = "extra_tag"
        private const val EXTRA_RES_ID = "extra_res_id"
        private const val EXTRA_ADULT = "extra_adult"

        // Stores the three values under the same keys that initParams reads back.
        fun createIntent(context: Context, tag: String, resId: Long, adult: Int): Intent {
            val intent = Intent(context, TagDetailListActivity::class.java)
            intent.putExtra(EXTRA_TAG, tag)
            intent.putExtra(EXTRA_RES_ID, resId)
            intent.putExtra(EXTRA_ADULT, adult)
            return intent
        }

    }

    /**
     * Resolved on first use without synchronization, so it must be read only after the layout is
     * set and from a single thread.
     */
    private val resourceCountTv by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.resource_count_tv)
    }

    private val tagNameTv by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.tag_name_tv)
    }

    @SuppressLint("SetTextI18n")
    private fun initParams(intent: Intent?) {
        // Missing extras fall back to an empty tag, 0 and 0; a null intent, for example, shows "#"
        // and still starts the fetch.
        val tag = intent?.getStringExtra(EXTRA_TAG).orEmpty()
        val resId = intent?.getLongExtra(EXTRA_RES_ID, 0) ?: 0L
        val adult = intent?.getIntExtra(EXTRA_ADULT, 0) ?: 0
        tagNameTv.text = "#$tag"
        viewModel.setTagParams(tag, resId, adult)
        // Every call, including the one from onNewIntent, requests the profile with both refresh
        // and force set.
        viewModel.fetchTagProfile(isRefresh = true, isForce = true)
    }

    override fun initEvent() {
        super.initEvent()
        // Each emitted count is passed as text into the resource_count string; 12, for example, is
        // passed as "12".
        viewModel.totalCount.observe(this) {
            resourceCountTv.text = getString(R.string.resource_count, "$it")
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        findViewById<CommonTitleBar>(R.id.title_bar).let { titleBar ->
            titleBar.setLeftClickListener {
                finish()
            }
            // Push the title bar below the status bar
            titleBar.layoutParams = (titleBar.layoutParams as? ViewGroup.MarginLayoutParams)?.also { params ->
                params.topMargin = ScreenUtils.getStatusBarHeight(this@TagDetailListActivity)
                titleBar.layoutParams = params
            }
        }
        findViewById<ImageView>(R.id.background_iv).let { backgroundIV ->
            ImageViewLoader.loadImage(backgroundIV, BACKGROUND_URL)
        }
        // commitAllowingStateLoss lets the swap proceed even after state has been saved, but the
        // change can then be lost on restore.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container_fl, TagDetailListFragment.create())
            .commitAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // setupStatusBar runs before super.onCreate and restoreStatusBar runs last; a throw at any
        // step is reported and skips the steps after it.
        runCatching {
            StatusBarUtils.setupStatusBar(this)
            super.onCreate(savedInstanceState)
            initParams(intent)
            StatusBarUtils.restoreStatusBar(this)
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        runCatching {
            super.onNewIntent(intent)
            initParams(intent)
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_tag_detail_list
    }

    /**
     * Returns false because status bar setup is already done directly in onCreate.
     */
    override fun needSetStatusBar(): Boolean {
        return false
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        runCatching {
            super.onPostCreate(savedInstanceState)
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    override fun onPostResume() {
        runCatching {
            super.onPostResume()
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }
}
