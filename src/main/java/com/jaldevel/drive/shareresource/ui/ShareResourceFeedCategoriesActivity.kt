/*
 * Shows the share-resource feed screen: a title bar with a back button, a fake search bar that
 * opens the search screen, and a container filled with ShareResourceFeedFragment. The
 * activity-scoped VideoResourcesViewModel drives it. Its categories list decides whether the
 * ViewFlipper cycles, and its current index picks the title shown in the search bar. Each flip's
 * in-animation start calls back into the view model. onCreate starts duration statistics and
 * activates two ad scenes, and onDestroy ends the statistics.
 */
package com.jaldevel.drive.shareresource.ui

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
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.ads.AdManager
import com.jaldevel.drive.base.utils.ActivityUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.viewmodel.VideoResourcesViewModel
import com.jaldevel.drive.statistics.DurationStatistics
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.guide.TelegramGroupJoinGuideHelper
import com.jaldevel.drive.util.DisplayUtils
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.torsavio.kotlin.extension.Intent
import com.torsavio.kotlin.extension.Tag

/**
 * Hosts [ShareResourceFeedFragment] below a title bar and a fake search bar.
 */
@Tag("ShareResourceFeedCategoriesActivity")
class ShareResourceFeedCategoriesActivity : BaseActivity() {

    companion object {
        /**
         * Always launches with the VIDEO resource type and leaves the intent's flags as they are.
         */
        fun start(
            context: Context,
            ignore: Boolean = true,
        ) {
            val intent = createIntent(
                context = context,
                type = ShareResourceDataItem.ShareResourceType.VIDEO
            )
            context.startActivity(intent)
        }

        fun createIntent(
            context: Context,
            type: ShareResourceDataItem.ShareResourceType,
            flags: Int? = null
        ): Intent {
            // The type goes into the extras under "param_share_resource_type". Flags are applied
            // only when non-null, and setFlags replaces any flags already on the intent.
            return Intent {
                "param_share_resource_type" - type
            }.setClass(context, ShareResourceFeedCategoriesActivity::class.java).apply {
                flags?.let { setFlags(it) }
            }
        }
    }

    /**
     * Built on first access and scoped to this activity. It throws IllegalStateException unless
     * the application is a BaseApplication, because the factory is created from it.
     */
    private val videoResourcesViewModel: VideoResourcesViewModel by lazy {
        val curApplication = application
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        ViewModelProvider(
            this,
            ViewModelFactories.viewModelFactoryProvider.createFactory(curApplication)
        ).get(VideoResourcesViewModel::class.java)
    }

    /**
     * Started in onCreate and ended in onDestroy, so it spans the activity's lifetime.
     */
    private val durationStatistics: DurationStatistics by lazy {
        DurationStatistics(
            "share_resource_page_tag_feed",
            "share_resource_duration_start",
            "share_resource_duration_end"
        )
    }

    private val telegramGroupJoinGuideHelper: TelegramGroupJoinGuideHelper by lazy {
        TelegramGroupJoinGuideHelper(this)
    }

    override fun getLayoutId(): Int = R.layout.activity_shareresource_feed_content

    override fun needSetStatusBar(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window setup runs before super.onCreate, outside the failure handling.
        ActivityUtils.setupWindow(this)
        // Layout inflation may fail on broken resources; report and close instead of crashing
        kotlin.runCatching {
            super.onCreate(savedInstanceState)
            // replace leaves a single fragment in the container. commitAllowingStateLoss does not
            // throw if the state was already saved.
            val fragment = ShareResourceFeedFragment.newInstance()
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment).commitAllowingStateLoss()
        }.onFailure {
            // After finish(), the statistics start and ad activation below still run, because they
            // sit outside runCatching.
            ToastUtils.showToast(R.string.something_went)
            StatisticsLogger.logEvent("share_resource_categories_layout_res_error")
            finish()
        }
        durationStatistics.start()
        AdManager.instance.firstAdScene().setActive(true)
        AdManager.instance.secondAdScene().setActive(true)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        durationStatistics.end()
    }

    override fun onPostResume() {
        super.onPostResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 shows the group-join guide whatever the resultCode is.
        if (requestCode == 1) {
            telegramGroupJoinGuideHelper.show(supportFragmentManager)
        }
    }

    override fun initView() {
        // Order matters: initTitle sets the status bar and padding first, and the search-bar
        // observers are registered last.
        initTitle()
        initData()
        initFakeSearchBar()
        StatisticsLogger.logPage("share_resource_feed_page_show")
    }

    private fun initFakeSearchBar() {
        findViewById<View>(R.id.fl_search_fake).setOnClickListener {
            NewSearchActivity.startNewSearchActivity(
                activity = this,
                isStartTask = true,
                forbidAutoStartTask = true,
                fromWhere = "extra_from_share_resource",
                hintText = findViewById<TextView>(R.id.tv_hint).text.toString()
            )
        }
        // getOrNull leaves both texts unchanged when categories is null or the index is out of
        // range. For example, with categories [A, B] an index of 2 does nothing, and an index of 1
        // shows B.
        videoResourcesViewModel.currentIndex.observe(this) {
            videoResourcesViewModel.categories.value?.getOrNull(it)?.let { title ->
                findViewById<TextView>(R.id.tv_hint).text = title
                findViewById<TextView>(R.id.tv_search_bar_top).text = title
            }
        }
        videoResourcesViewModel.categories.observe(this) {
            // Elvis binds tighter than the comparison, so this is (size or 0) > 0. A null or empty
            // list stops flipping, while a list of three starts it.
            if (it?.size ?: 0 > 0) {
                findViewById<ViewFlipper>(R.id.vf_share_resource_list)?.startFlipping()
            } else {
                findViewById<ViewFlipper>(R.id.vf_share_resource_list)?.stopFlipping()
            }
        }
        findViewById<ViewFlipper>(R.id.vf_share_resource_list)?.apply {
            // Only the in-animation gets a listener, so onFlipStart fires once at the start of
            // each flip. Without an inAnimation, no callback fires.
            inAnimation?.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    videoResourcesViewModel.onFlipStart()
                }

                override fun onAnimationEnd(animation: Animation?) = Unit

                override fun onAnimationRepeat(animation: Animation?) = Unit

            })
        }
    }

    private fun initTitle() {
        ActivityUtils.setupStatusBar(this)

        // The top padding equals the status bar height, so the content sits below the status bar.
        findViewById<ConstraintLayout>(R.id.root_share_resource).setPadding(
            0,
            DisplayUtils.getStatusBarHeight(this),
            0,
            0
        )
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.resources_title_top_search)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    private fun initData() {
    }
}
