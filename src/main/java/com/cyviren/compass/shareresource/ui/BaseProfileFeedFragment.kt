/*
 * Hosts a paged profile feed of shared resources on top of the lazy-load base class. When onLoad
 * fires, it sets up the refresh layout, then the state observer, then the loading placeholder.
 * Paging starts from either the load-more listener or the empty view's retry button and goes
 * through fetchRemoteShareResources into the fragment-scoped view model. The view model's
 * Unselected state closes the spinners and passes control to the subclass's
 * showNetUnavailableViewIfNeed. One empty_view serves the loading, empty and no-network states,
 * and subclasses choose its look with initEmptyView or initNetworkUnavailableView.
 */
package com.cyviren.compass.shareresource.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.international.webplayer.account.model.SubscribeInfoItem
import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout
import com.torsavio.united.widget.smartrefresh.impl.RefreshFooterWrapper
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.shareresource.viewmodel.SelectionState
import com.cyviren.compass.shareresource.viewmodel.UserProfileFeedViewModel
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.lottie.DynamicHostLottieView
import com.cyviren.compass.ui.widget.EmptyView
import com.cyviren.compass.ui.widget.LoadingDialog
import com.cyviren.compass.util.DensityUtils
import com.cyviren.compass.viewmodel.AppViewModelFactory
import androidx.lifecycle.ViewModelProvider
import kotlin.math.roundToInt

@Tag("BaseProfileFeedFragment")
abstract class BaseProfileFeedFragment : BaseRichFragment() {

    /**
     * Falls back to an empty string when the arguments or the key are missing; youtubeChannelId
     * decides from this value where the channel id comes from.
     */
    protected val paramShareInfoUk: String by lazy {
        arguments?.getString(
            "share_info_uk"
        ) ?: ""
    }
    /**
     * Null when the argument is absent, in which case a digits-only uk gives an empty channel id.
     */
    private val youtubeSubscribeInfo: SubscribeInfoItem? by lazy {
        arguments?.getParcelable("param_youtube_subscribe_info")
    }

    /**
     * Scoped to this fragment through ViewModelProvider(this). The first access throws unless an
     * attached activity's application is a BaseApplication, and a null activity also throws.
     */
    protected val userProfileFeedViewModel: UserProfileFeedViewModel by lazy {
        val application = activity?.application
        if (application !is BaseApplication) {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
        ViewModelProvider(
            this, AppViewModelFactory.getInstance(application)
        ).get(UserProfileFeedViewModel::class.java)
    }

    protected open fun initData() {
        // Bound to the view lifecycle owner, so the observer is dropped when the view is
        // destroyed; if no LiveData is returned, nothing is observed.
        userProfileFeedViewModel.getStateLiveData()?.observe(viewLifecycleOwner) {
            when (it) {
                SelectionState.Selected -> {
                }
                // Both spinners are closed so the layout does not stay stuck loading, before the
                // subclass decides whether to show the no-network look.
                SelectionState.Unselected -> {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh)
                        ?.finishLoadMore()
                    requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh)
                        ?.finishRefresh()
                    showNetUnavailableViewIfNeed()
                }
                null -> {}
            }
        }
    }

    protected open fun initView() {
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.apply {
            // Pull-to-refresh is off, so paging only happens through load-more, which fetches
            // without switching the empty view to its loading state.
            setEnableRefresh(false)
            setRefreshFooter(RefreshFooterWrapper(getRefreshView()))

            setOnLoadMoreListener {
                fetchRemoteShareResources(false)
                StatisticsReporter.reportEvent("share_resource_feed_refresh")
            }
        }
        // Posted so the measurement runs after layout, when getLocationOnScreen reports the view's
        // real position.
        requireView().findViewById<EmptyView?>(R.id.empty_view)?.post {
            requireView().findViewById<EmptyView>(R.id.empty_view).let {
                val location = IntArray(2)
                it.getLocationOnScreen(location)
                // Stretch the empty view down to 30dp above the bottom of the screen
                val heightPx = DeviceInfoUtils.getScreenHeight() - location[1] - DensityUtils.dp2px(30F)
                // Example: a screen height of 2400px, a view top at 600px and density 3 (30dp =
                // 90px) give 2400 - 600 - 90 = 1710px. Reassigning layoutParams makes the new
                // height take effect.
                it.layoutParams.apply {
                    height = heightPx
                    "height = $height  ".d()
                    it.layoutParams = this
                }
            }
        }
    }

    /**
     * Sets up the no-results look. The text margin is 4dp converted by hand (density 2.75 gives
     * 11px), the Lottie area is 120dp square (density 3 gives 360px), and the retry button is
     * hidden.
     */
    protected fun initEmptyView() {
        requireView().findViewById<EmptyView>(R.id.empty_view).setEmptyImage(R.drawable.icon_profile_no_result)
        requireView().findViewById<EmptyView>(R.id.empty_view).setEmptyText(R.string.videoplayer_subscribe_empty_feed_hint)
        requireView().findViewById<EmptyView>(R.id.empty_view).setEmptyTextSize(14F)
        requireView().findViewById<EmptyView>(R.id.empty_view).setEmptyTextColor(resources.getColor(R.color.white_50))
        context?.let {
            requireView().findViewById<EmptyView>(R.id.empty_view).setEmptyTextMarginTop((it.resources.displayMetrics.density * 4F).roundToInt())
        }
        (
            requireView()
                .findViewById<EmptyView>(R.id.empty_view)
                .getmLottieAnimationView()
                ?.let {
                    context?.run {
                        it.layoutParams?.let { params ->
                            params.width = (resources.displayMetrics.density * 120F).roundToInt()
                            params.height = (resources.displayMetrics.density * 120F).roundToInt()
                            it.layoutParams = params
                        }
                    }
                }
            )
        requireView().findViewById<EmptyView>(R.id.empty_view).setRefreshVisibility(View.GONE)
    }

    /**
     * Uses the same sizing as initEmptyView and adds a visible retry button with 43dp horizontal
     * and 14dp vertical padding. Tapping it refetches with the loading state shown.
     */
    protected fun initNetworkUnavailableView() {
        requireView().findViewById<EmptyView>(R.id.empty_view).setEmptyImage(R.drawable.icon_profile_network_unavailable)
        requireView().findViewById<EmptyView>(R.id.empty_view).setEmptyText(R.string.no_network_message)
        requireView().findViewById<EmptyView>(R.id.empty_view).setEmptyTextSize(14F)
        requireView().findViewById<EmptyView>(R.id.empty_view).setEmptyTextColor(resources.getColor(R.color.white_50))
        context?.let {
            requireView().findViewById<EmptyView>(R.id.empty_view).setEmptyTextMarginTop((it.resources.displayMetrics.density * 4F).roundToInt())
        }
        (
            requireView()
                .findViewById<EmptyView>(R.id.empty_view)
                .getmLottieAnimationView()
                ?.let {
                    context?.run {
                        it.layoutParams?.let { params ->
                            params.width = (resources.displayMetrics.density * 120F).roundToInt()
                            params.height = (resources.displayMetrics.density * 120F).roundToInt()
                            it.layoutParams = params
                        }
                    }
                }
            )
        requireView().findViewById<EmptyView>(R.id.empty_view).setRefreshVisibility(View.VISIBLE)
        requireView().findViewById<EmptyView>(R.id.empty_view).setRefreshButtonBg(R.drawable.bg_profile_no_net_btn)
        requireView().findViewById<EmptyView>(R.id.empty_view).setRefreshButtonTextColor(resources.getColor(R.color.white))
        val paddingH = DensityUtils.dp2px(43F)
        val paddingV = DensityUtils.dp2px(14F)
        requireView().findViewById<EmptyView>(R.id.empty_view).setRefreshButtonPadding(paddingH, paddingV, paddingH, paddingV)
        requireView().findViewById<EmptyView>(R.id.empty_view).setRefreshListener {
            fetchRemoteShareResources()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mLayoutView = inflater.inflate(R.layout.profile_feed_fragment, container, false)
        return mLayoutView
    }

    /**
     * Runs once per created view, through the base class's lazy-load check. super marks the view
     * as loaded, and initView comes before initData so the footer and listener exist before the
     * first state arrives.
     */
    override fun onLoad() {
        super.onLoad()
        initView()
        initData()
        showLoading()
    }

    protected fun showLoading() {
        requireView().findViewById<EmptyView>(R.id.empty_view).setLoading(R.string.loading)
    }

    /**
     * 拉取节目列表
     */
    protected fun fetchRemoteShareResources(showLoading: Boolean = true) {
        // Stops when the fragment is detached or the activity is finishing; the second check also
        // skips paging for a destroyed activity.
        if (!checkActivityValid()) return
        if (activity != null && activity?.isDestroyed == false && activity?.isFinishing == false) {
            userProfileFeedViewModel.loadNextPage(showLoading)
        }
    }

    /**
     * requireActivity throws when the fragment is not attached; the exception is caught and
     * treated as invalid.
     */
    private fun checkActivityValid(): Boolean {
        val activity = try {
            requireActivity()
        } catch (throwable: Throwable) {
            null
        }
        activity ?: return false
        return !activity.isFinishing
    }

    override fun getModuleName(): String = "profile"

    protected val youtubeChannelId: String
        get() {
            val regex = Regex("\\d+")
            // Regex.matches needs the whole string to be digits. Example: "12345" takes the
            // channel id from the subscribe info, while "UCx9" is returned as it is.
            return if (!regex.matches(paramShareInfoUk)) {
                // Not purely digits: the uk is already the channel id
                paramShareInfoUk
            } else {
                youtubeSubscribeInfo?.channelId ?: ""
            }
        }

    abstract fun showNetUnavailableViewIfNeed()

    /**
     * Inflated without a parent, and its animation starts right away so the footer is already
     * animating whenever it is shown.
     */
    private fun getRefreshView(): View {
        return LayoutInflater.from(context).inflate(R.layout.loading_lottie, null).also {
            it.findViewById<DynamicHostLottieView?>(R.id.loading_lottie)?.playAnimation()
        }
    }

    /**
     * Built once, on first access, with whatever context the fragment has at that moment.
     */
    protected val loadingDialog: Dialog by lazy {
        LoadingDialog.build(
            context,
            getString(
                R.string.xvideoplayer_loading
            )
        )
    }
}
