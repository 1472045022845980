/*
 * Hosts a share-resource feed screen: a title bar with a back button, a rotating search hint, and
 * a feed fragment placed into feed_layout during onCreate. ShareResourceFeedViewModel drives the
 * search hint. The hotWords list starts or stops a ViewFlipper, the start of each flip's
 * in-animation calls cycleIndex, and the value of pageIndexObservable picks which hot word both
 * hint TextViews show. Tapping the fake search bar opens NewSearchActivity with the hint currently
 * shown. Page duration is tracked from onCreate to onDestroy, and two native ad slots are enabled
 * on creation.
 */
package com.cyviren.compass.shareresource.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.valnetec.drive.R
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.kotlin.extension.Intent
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.viewmodel.ShareResourceFeedViewModel
import com.cyviren.compass.statistics.PageDurationTracker
import com.cyviren.compass.statistics.reportError
import com.cyviren.compass.statistics.reportEvent
import com.cyviren.compass.ui.guide.TelegramGroupJoinGuideHelper
import com.cyviren.compass.base.utils.StatusBarUtils
import com.torsavio.united.core.os.ScreenUtils
import com.cyviren.compass.viewmodel.AppViewModelFactory

@Tag("ShareResourceFeedCategoriesActivity")
class ShareResourceFeedCategoriesActivity : BaseActivity() {
    companion object {
        /**
         * Builds the VIDEO-type intent with no extra flag and starts it from the given context;
         * isNewTask is not read.
         */
        fun startVideo(context: Context, isNewTask: Boolean = true) {
            context.startActivity(getIntent(context, ShareResourceDataItem.ShareResourceType.VIDEO))
        }

        /**
         * The resource type is attached under "param_share_resource_type" inside the Intent
         * builder block. When extraFlag is given, setFlags replaces any flags already on the
         * intent rather than adding to them.
         */
        fun getIntent(
            context: Context,
            shareResourceType: ShareResourceDataItem.ShareResourceType,
            extraFlag: Int? = null
        ): Intent {
            return Intent {
                "param_share_resource_type".minus(shareResourceType)
            }.setClass(context, ShareResourceFeedCategoriesActivity::class.java).apply {
                if (extraFlag != null) {
                    setFlags(extraFlag)
                }
            }
        }
    }

    /**
     * Resolved on first access, which happens in initFakeSearchBar. It uses the application-scoped
     * factory, so it throws IllegalStateException when the application is not a BaseApplication.
     */
    private val videoResourcesViewModel: ShareResourceFeedViewModel by lazy {
        val application = this.application

        if (application !is BaseApplication) {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
        // 应用级别注入
        ViewModelProvider(
            this@ShareResourceFeedCategoriesActivity,
            AppViewModelFactory.getInstance(application)
        )[ShareResourceFeedViewModel::class.java]
    }

    override fun initView() {
        initTitle()
        initData()
        initFakeSearchBar()
        // The page-show event is reported on each initView call, after the title and the search
        // bar are wired.
        reportEvent("share_resource_feed_page_show")
    }

    private fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.share_resource_feed_categories_activity
    }

    /**
     * initTitle does its own status bar setup and pads cs_title by the status bar height instead.
     */
    override fun needSetStatusBar(): Boolean = false

    private fun initTitle() {
        StatusBarUtils.initStatusBar(this)
        // The top padding equals the status bar height, so the title content sits below the
        // transparent status bar set in onCreate.
        findViewById<ConstraintLayout>(R.id.cs_title).setPadding(
            0,
            ScreenUtils.getStatusBarHeight(this),
            0,
            0
        )
        findViewById<TextView>(R.id.middle_title_text).text =
            getString(R.string.share_resource_feed_pull_down_categories_title)
        findViewById<ImageView>(R.id.left_button).setOnClickListener {
            finish()
        }
    }

    private fun initFakeSearchBar() {
        this.findViewById<View>(R.id.search_fake_bar_fake).setOnClickListener {
            // The hint passed along is whatever the foreground TextView shows at tap time, which
            // is the last hot word applied by the index observer.
            NewSearchActivity.startSearch(
                this,
                searchVideo = true,
                fromShareResource = true,
                from = "extra_from_share_resource",
                searchHint = findViewById<TextView>(R.id.search_text_foreground).text.toString()
            )
        }
        // getOrNull leaves both texts unchanged when hotWords is null or the index is out of
        // range. For example, with two hot words, index 2 changes nothing.
        videoResourcesViewModel.pageIndexObservable.observe(this) {
            videoResourcesViewModel.hotWords.value?.getOrNull(it)?.let {
                findViewById<TextView>(R.id.search_text_foreground).text = it
                findViewById<TextView>(R.id.search_text_background).text = it
            }
        }
        // A null list counts as size 0, so flipping stops; any non-empty list starts it.
        videoResourcesViewModel.hotWords.observe(this) { newHotWords ->
            if ((newHotWords?.size ?: 0) > 0) {
                findViewById<ViewFlipper>(R.id.viewflipper)?.startFlipping()
            } else {
                findViewById<ViewFlipper>(R.id.viewflipper)?.stopFlipping()
            }
        }
        // If the flipper or its in-animation is missing, no listener is attached and cycleIndex is
        // never called from here.
        findViewById<ViewFlipper>(R.id.viewflipper)?.inAnimation?.setAnimationListener(object :
            Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                videoResourcesViewModel.cycleIndex()
            }

            override fun onAnimationEnd(animation: Animation?) {
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    override fun onPostResume() {
        super.onPostResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 1 shows the join guide whatever the resultCode or data.
        if (requestCode == 1) {
            telegramGroupJoinGuideHelper.showJoinGuide(supportFragmentManager)
        }
    }

    private val telegramGroupJoinGuideHelper by lazy {
        TelegramGroupJoinGuideHelper(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtils.setTransparentStatusBar(this)
        // Both the base onCreate and the fragment transaction run inside runCatching, so a failure
        // in either lands in the isFailure branch. commitAllowingStateLoss lets the replace go
        // through even after state has been saved.
        val result = runCatching {
            super.onCreate(savedInstanceState)
            val fragment = ShareResourceFeedFragment.newInstance()
            supportFragmentManager.beginTransaction()
                .replace(R.id.feed_layout, fragment)
                .commitAllowingStateLoss()
        }

        // finish() does not return from onCreate, so the tracker still starts and the ads are
        // still enabled. The end() call in onDestroy keeps the tracker paired either way.
        if (result.isFailure) {
            ToastUtils.showToast(R.string.video_resources_feeds_params_exception_tips)
            reportError("share_resource_categories_layout_res_error")
            finish()
        }

        durationStatistics.start()
// open ad
        AdManager.instance.horizontalVideoPauseNativeAd.setEnabled(true)
        AdManager.instance.videoBondingNativeAd.setEnabled(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        durationStatistics.end()
    }

    /**
     * Built lazily with the page tag and the start and end event names, so start() in onCreate and
     * end() in onDestroy share one instance.
     */
    private val durationStatistics by lazy {
        PageDurationTracker(
            "share_resource_page_tag_feed",
            "share_resource_duration_start",
            "share_resource_duration_end"
        )
    }
}
