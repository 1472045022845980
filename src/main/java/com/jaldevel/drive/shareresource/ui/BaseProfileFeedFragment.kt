/*
 * Base screen for a profile feed of shared resources, built on a lazy-load parent that calls
 * onLoad once the view exists and startLoad has been called. onLoad sets up the refresh layout for
 * load-more only, sizes the shared EmptyView to fill the screen, starts observing the view model's
 * load state and shows a loading message. Subclasses implement showNetUnavailableViewIfNeed, which
 * runs after every finished load. They can style the same EmptyView with initEmptyView or
 * initNetworkUnavailableView. Load-more and the retry button both go through
 * fetchRemoteShareResources, which checks the host activity before asking UserProfileFeedViewModel
 * to fetch.
 */
package com.jaldevel.drive.shareresource.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.shareresource.viewmodel.LoadState
import com.jaldevel.drive.shareresource.viewmodel.UserProfileFeedViewModel
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.lottie.DynamicHostLottieView
import com.jaldevel.drive.ui.widget.EmptyView
import com.jaldevel.drive.ui.widget.LoadingDialog
import com.jaldevel.drive.util.PixelUtils
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout
import com.torsavio.united.widget.smartrefresh.impl.RefreshFooterWrapper
import kotlin.math.roundToInt

@Tag("BaseProfileFeedFragment")
abstract class BaseProfileFeedFragment : BaseRichFragment() {
    /**
     * Built on first access and scoped to this fragment. It throws if there is no activity yet
     * (null fails the type check) or if the application is not a BaseApplication.
     */
    protected val userProfileFeedViewModel: UserProfileFeedViewModel by lazy {
        val curApplication = activity?.application
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        ViewModelProvider(
            this, ViewModelFactories.viewModelFactoryProvider.provideFactory(curApplication)
        ).get(UserProfileFeedViewModel::class.java)
    }

    /**
     * Falls back to an empty string when there are no arguments or the key is missing.
     */
    protected val paramShareInfoUk: String by lazy { arguments?.getString("share_info_uk").orEmpty() }
    /**
     * Lazy, so the dialog uses whatever context the fragment has the first time it is read.
     */
    protected val loadingDialog: Dialog by lazy {
        LoadingDialog.build(context, getString(R.string.share_resource_resource_loading))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Kept in mLayoutView as well as returned, so the parent class can reach the same root.
        mLayoutView = inflater.inflate(R.layout.fragment_profile_feed, container, false)
        return mLayoutView
    }

    /**
     * initView runs before initData, so the refresh layout is set up before load-state callbacks
     * try to finish it. showLoading comes last and leaves the empty view in its loading state
     * until a result arrives.
     */
    override fun onLoad() {
        super.onLoad()
        initView()
        initData()
        showLoading()
    }

    /**
     * Inflated without a parent, and the footer animation starts right away so it is already
     * playing when the footer appears.
     */
    private fun getRefreshView(): View {
        val refreshView = LayoutInflater.from(context)
            .inflate(R.layout.layout_share_resource_footer, null)
        val lottieAnimationView =
            refreshView.findViewById<DynamicHostLottieView>(R.id.share_resource_footer_lottie)
        lottieAnimationView?.playAnimation()
        return refreshView
    }

    /**
     * Pull-down refresh is turned off, so paging happens only through load-more at the bottom.
     * Load-more fetches without the loading indicator and logs a statistics event.
     */
    protected open fun initView() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_list_layout)?.apply {
            setEnableRefresh(false)
            setRefreshFooter(RefreshFooterWrapper(getRefreshView()))
            setOnLoadMoreListener {
                fetchRemoteShareResources(false)
                StatisticsLogger.logEvent("share_resource_feed_refresh")
            }
        }
        // Stretch the empty view down to 30dp above the bottom of the screen
        requireView().findViewById<EmptyView>(R.id.share_resource_empty_view)?.post {
            val emptyView = requireView().findViewById<EmptyView>(R.id.share_resource_empty_view)
            val location: IntArray = IntArray(2)
            emptyView.getLocationOnScreen(location)

            val layoutParams = emptyView.layoutParams

            val screenHeight = DeviceInfoUtils.getScreenHeight()
            // Worked example: a 2400px screen, the view's top at 600px and 30dp at density 3
            // (90px) give 2400 - 600 - 90 = 1710px.
            layoutParams.height = screenHeight - location[1] - PixelUtils.dp2px(30f)

            "height = ${layoutParams.height}  ".d()
            emptyView.layoutParams = layoutParams
        }
    }

    protected open fun initData() {
        // Tied to viewLifecycleOwner, so the observer stops when the view is destroyed and the
        // requireView calls below only run while a view exists.
        userProfileFeedViewModel.loadState.observe(viewLifecycleOwner) {
            when (it) {
                LoadState.Idle -> {}
                // Stops both the load-more and refresh spinners, then lets the subclass decide
                // whether to show the no-network state.
                LoadState.Done -> {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_list_layout)?.finishLoadMore()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_list_layout)?.finishRefresh()
                    showNetUnavailableViewIfNeed()
                }
            }
        }
    }

    /**
     * Called after every Done state, whether or not the fetch returned data.
     */
    abstract fun showNetUnavailableViewIfNeed()

    protected fun showLoading() {
        requireView().findViewById<EmptyView>(R.id.share_resource_empty_view).setLoading(R.string.loading)
    }

    /**
     * Load-more passes false and the retry button passes true. The request is dropped silently
     * when the activity is missing, finishing or destroyed.
     */
    protected fun fetchRemoteShareResources(showLoading: Boolean = true) {
        if (!checkActivityValid()) {
            return
        }
        if (activity == null || activity?.isDestroyed == true || activity?.isFinishing == true) {
            return
        }
        userProfileFeedViewModel.fetchRemoteShareResources(showLoading)
    }

    private fun checkActivityValid(): Boolean {
        // runCatching turns requireActivity's exception on a detached fragment into a false result
        // instead of a crash.
        val activity = runCatching { requireActivity() }.getOrNull() ?: return false
        return !activity.isFinishing
    }

    /**
     * Empty-result styling. At density 2, the 4dp text margin becomes 8px and the 120dp animation
     * becomes 240x240px. The refresh button is hidden in this state.
     */
    protected fun initEmptyView() {
        requireView().findViewById<EmptyView>(R.id.share_resource_empty_view)
            .apply {
                setEmptyImage(R.drawable.image_share_resource_empty)
                setEmptyText(R.string.share_resource_feed_empty_common)
                setEmptyTextSize(14f)
                setEmptyTextColor(this@BaseProfileFeedFragment.resources.getColor(R.color.color_585a5e))
                this@BaseProfileFeedFragment.context?.let { setEmptyTextMarginTop((4f * it.resources.displayMetrics.density).roundToInt()) }
                getmLottieAnimationView()?.let { lottieAnimator ->
                    this@BaseProfileFeedFragment.context?.let { context ->
                        lottieAnimator.layoutParams?.apply {
                            width = (120f * context.resources.displayMetrics.density).roundToInt()
                            height = (120f * context.resources.displayMetrics.density).roundToInt()
                            lottieAnimator.layoutParams = this
                        }
                    }
                }
                setRefreshVisibility(View.GONE)
            }
    }

    /**
     * Same image, text and animation sizing as initEmptyView, but with a visible retry button
     * padded 43dp horizontally and 14dp vertically. Tapping it fetches again with the loading
     * indicator.
     */
    protected fun initNetworkUnavailableView() {
        requireView().findViewById<EmptyView>(R.id.share_resource_empty_view)
            .apply {
                setEmptyImage(R.drawable.image_share_resource_no_connection)
                setEmptyText(R.string.share_resource_feed_empty_network)
                setEmptyTextSize(14f)
                setEmptyTextColor(this@BaseProfileFeedFragment.resources.getColor(R.color.color_585a5e))
                this@BaseProfileFeedFragment.context?.let { setEmptyTextMarginTop((4f * it.resources.displayMetrics.density).roundToInt()) }
                getmLottieAnimationView()?.let { lottieAnimator ->
                    this@BaseProfileFeedFragment.context?.let { context ->
                        lottieAnimator.layoutParams?.apply {
                            width = (120f * context.resources.displayMetrics.density).roundToInt()
                            height = (120f * context.resources.displayMetrics.density).roundToInt()
                            lottieAnimator.layoutParams = this
                        }
                    }
                }
                setRefreshVisibility(View.VISIBLE)
                setRefreshButtonBg(R.drawable.share_resource_button_inviter_bg)
                setRefreshButtonTextColor(this@BaseProfileFeedFragment.resources.getColor(R.color.color_007aff))

                val paddingX = PixelUtils.dp2px(43f)
                val paddingY = PixelUtils.dp2px(14f)
                setRefreshButtonPadding(paddingX, paddingY, paddingX, paddingY)
                setRefreshListener { fetchRemoteShareResources(true) }
            }
    }
}
