/*
 * Hosts the home tab's card list. It inflates one of two layouts, depending on whether the new
 * home UI is enabled, then wires the search boxes, title-bar icons, pull-to-refresh and a
 * RecyclerView backed by HomeCardAdapter. Card lists arrive from HomeCardViewModel's live data,
 * are filtered for the share-resource card and handed to the adapter, and then the empty view is
 * shown or hidden. Pull-to-refresh runs callRefresh, which starts several reloads and ends the
 * header animation when ShareResourceHomeCard reports new data or after a five-second timeout,
 * whichever comes first. Scroll offsets, title-bar states and back events pass between the list,
 * the app bar, the host activity's MainScrollStateListener and the shared MainTabViewModel.
 */
package com.cyviren.compass.home.homecard.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.clientmonitor.core.PageDurationMonitor
import com.torsavio.united.core.util.MainHandlerHolder
import com.torsavio.united.record.ui.activity.VideoRecentlyWatchedActivity
import com.torsavio.united.record.ui.adapter.RecentMediaUtil
import com.torsavio.united.widget.ViewUtils
import com.torsavio.united.widget.smartrefresh.constant.RefreshState
import com.torsavio.united.widget.smartrefresh.impl.RefreshHeaderWrapper
import com.torsavio.united.widget.smartrefresh.listener.OnRefreshListener
import com.cyviren.compass.AppStatusManager
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.account.Account
import com.cyviren.compass.account.OnLoginCallBack
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.backup.phoenix.transfer.TransferNumMonitor
import com.cyviren.compass.base.imageloader.ImageLoader
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.business.ICheckViewShow
import com.cyviren.compass.business.widget.MainScrollStateListener
import com.cyviren.compass.business.widget.webview.CommonWebViewActivity
import com.cyviren.compass.config.OperationConfig
import com.cyviren.compass.home.homecard.adapter.HomeCardAdapter
import com.cyviren.compass.home.homecard.model.AdHomeCard
import com.cyviren.compass.home.homecard.model.FeaturedContentTagCard
import com.cyviren.compass.home.homecard.model.HomeCard
import com.cyviren.compass.home.homecard.model.HomeCardUtils
import com.cyviren.compass.home.homecard.model.SearchViewExtension
import com.cyviren.compass.home.homecard.model.ShareResourceHomeCard
import com.cyviren.compass.home.homecard.model.SpeedDialHomeCard
import com.cyviren.compass.home.homecard.view.NoFocusChildRecyclerView
import com.cyviren.compass.home.homecard.viewmodel.HomeCardViewModel
import com.cyviren.compass.home.view.HomeItemDecoration
import com.cyviren.compass.home.view.HomeItemDecorationForOldInteractive
import com.cyviren.compass.home.widget.CustomSmartRefreshLayout
import com.cyviren.compass.statistics.PageDurationTracker
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.RedRemindButton
import com.cyviren.compass.ui.lottie.DynamicHostLottieView
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.ui.widget.EmptyView
import com.cyviren.compass.ui.widget.titlebar.VipAvatarIconView
import com.cyviren.compass.util.ChannelManager
import com.cyviren.compass.util.DensityUtils
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.util.StatusBarUtils
import com.cyviren.compass.versionupdate.UpgradeStateHolder
import com.cyviren.compass.viewmodel.AppViewModelFactory
import com.cyviren.compass.viewmodel.MainTabViewModel
import com.cyviren.compass.vip.VipInfoManager
import com.cyviren.compass.vip.ui.VipWebActivity
import kotlin.math.abs
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

@Tag("HomeCardFragment")
internal class HomeCardFragment : BaseFragment(), ICheckViewShow {

    /**
     * Measures the time from onCreateView, which records the start, to the first card list
     * delivered in insertShortcutCard, which records the show time; the monitor is given a 10000
     * ms timeout.
     */
    private val viewPageMonitor by lazy {
        PageDurationMonitor(
            requireContext().applicationContext,
            "view_page_duration_monitor",
            this@HomeCardFragment::class.java.simpleName,
            timeout = 10000L
        )
    }

    /**
     * Shared with the host activity, so back events sent from other tabs reach this fragment
     * through sharedEventFlow.
     */
    private val mainTabViewModel: MainTabViewModel by activityViewModels()

    private val homeADRelation by lazy { HomeADRelation(activity) }

    private var searchViewExtension: SearchViewExtension? = null
    private var bigSearchViewExtension: SearchViewExtension? = null
    /**
     * Created on first use and kept for the fragment's lifetime, so the adapter survives view
     * recreation while the RecyclerView is rebuilt.
     */
    internal val homeCardAdapter: HomeCardAdapter by lazy {
        HomeCardAdapter(this@HomeCardFragment)
    }

    /**
     * Scoped to this fragment through the app-wide factory. The first access needs an attached
     * activity whose application is a BaseApplication; otherwise it throws IllegalStateException.
     */
    private val homeCardViewModel: HomeCardViewModel by lazy {
        val curApplication = activity?.application
        if (curApplication is BaseApplication) {
            ViewModelProvider(this@HomeCardFragment, AppViewModelFactory.getInstance(curApplication))[HomeCardViewModel::class.java]
        } else {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
    }

    private val durationStatistics: PageDurationTracker by lazy {
        PageDurationTracker("TAB_HOME_CARD", "main_tab_show_on_start", "main_tab_show_on_end", "")
    }
    /**
     * Null when the host activity does not implement MainScrollStateListener; every call through
     * it is then skipped.
     */
    private val scrollStateListener by lazy { activity as? MainScrollStateListener }

    /**
     * Each view lookup below runs once, on first access, and its result stays cached; read before
     * the view exists, it caches null for good.
     */
    private val smallSearchLayout: FrameLayout? by lazy { view?.findViewById(R.id.home_small_search_layout) }
    private val homeTabLayout: TabLayout? by lazy { view?.findViewById(R.id.home_card_shortcut_tab) }
    private val tvNoAdTip: TextView? by lazy { view?.findViewById(R.id.tvNoAdTip) }
    internal val ptrHome: CustomSmartRefreshLayout? by lazy { view?.findViewById(R.id.ptr_home) }
    private val civPhoto: VipAvatarIconView? by lazy { view?.findViewById(R.id.civ_photo) }
    private val topSpace: Space? by lazy { view?.findViewById(R.id.top_space) }
    private val adAnimation: DynamicHostLottieView? by lazy { view?.findViewById(R.id.adAnimation) }
    private val ivPremiumDiscount: ImageView? by lazy { view?.findViewById(R.id.ivPremiumDiscount) }
    internal val rvHome: NoFocusChildRecyclerView? by lazy { view?.findViewById(R.id.rv_home) }

    // 新UI用到的View
    private val flBigLogo: FrameLayout? by lazy { view?.findViewById(R.id.fl_big_logo) }
    private val llBigSearch: LinearLayout? by lazy { view?.findViewById(R.id.ll_big_search) }
    internal val appBarLayoutHome: AppBarLayout? by lazy { view?.findViewById<AppBarLayout>(R.id.app_bar_layout_home) }
    internal val layoutTitleBarSearchLayoutBig: View? by lazy { view?.findViewById(R.id.layout_titlebar_search_layout_big) }
    /**
     * 下面几个view都是大搜索框里面用到的数据
     */
    internal val homeBigSearchBgLayout: View? by lazy { layoutTitleBarSearchLayoutBig?.findViewById(R.id.search_background_id) }
    internal val homeBigSearchViewFlipper: View? by lazy { layoutTitleBarSearchLayoutBig?.findViewById(R.id.viewflipper) }
    internal val homeBigSearchButton: View? by lazy { layoutTitleBarSearchLayoutBig?.findViewById(R.id.search_button) }

    /**
     * 下面几个view都是 小搜索框里面用到的数据
     */
    internal val homeSmallSearchLayout: View? by lazy { view?.findViewById(R.id.home_small_search_layout) }
    internal val homeSmallSearchBgLayout: View? by lazy { homeSmallSearchLayout?.findViewById(R.id.search_background_id) }
    internal val homeSmallSearchViewFlipper: View? by lazy { homeSmallSearchLayout?.findViewById(R.id.viewflipper) }
    internal val homeSmallSearchButton: View? by lazy { homeSmallSearchLayout?.findViewById(R.id.search_button) }

    internal val ivBigLogo: ImageView? by lazy { view?.findViewById<ImageView>(R.id.iv_big_logo) }

    private val rbTransBtn: RedRemindButton? by lazy { view?.findViewById(R.id.rb_trans_btn) }
    private val emptyView: EmptyView? by lazy { view?.findViewById(R.id.empty_view) }
    private val photoDecorate: ImageView? by lazy { view?.findViewById(R.id.photoDecorate) }
    private val sceneView: View? by lazy { view?.findViewById(R.id.sceneView) }

    /**
     * Both configs are read once. initGameActivityIcon shows an entry only when the matching
     * config has a url.
     */
    private val gameConfig: OperationConfig? by lazy { HomeCardUtils.findMatchingCard() }
    private val activityConfig: OperationConfig? by lazy { HomeCardUtils.findMatchingCardAlt() }


    private val noAdTipObserver: Observer<Boolean> by lazy {
        Observer<Boolean> {
            setNoAdTipShow(it)
            if (it) {
                StatisticsReporter.reportEvent("home_AD_bubble_view_show")
                val count = ConfigManager3.getInstance().getInt("key_no_ad_tip_show_count", -1)
                ConfigManager3.getInstance().putInt("key_no_ad_tip_show_count", count + 1)
                ConfigManager3.getInstance().putLong("key_no_ad_tip_last_show_time", System.currentTimeMillis())
                tvNoAdTip?.postDelayed({ setNoAdTipShow(false) }, 5000)
            }
        }
    }

    /**
     * Registered in initListener and removed in onDestroyView. On return to the foreground it
     * forces a home ad refresh, but only while the fragment is at least CREATED and still
     * attached.
     */
    private val appStatusListener = object : AppStatusManager.AppStatusListener {
        override fun onForeground(activity: Activity?) {
            if (lifecycle.currentState >= Lifecycle.State.CREATED && this@HomeCardFragment.activity != null) {
                AdManager.getHomeCardAd().refreshAd(true)
            }
        }

        override fun onBackground(activity: Activity?) {}
    }

    /**
     * Posted by scrollToTop so the refresh starts after the scroll-to-top has had a moment to
     * begin.
     */
    private val pullToRefreshRunnable = Runnable {
        ptrHome?.autoRefresh()
    }

    /**
     * Holds the share-resource card from the latest list, or null when the channel is enabled or
     * the list has no such card; callRefresh and refreshLocalAggregateCard use it.
     */
    private var shareResourceCard: HomeCard? = null

    /**
     * The ShareResourceHomeCard listener registered by the latest callRefresh, kept so the next
     * refresh or the timeout can unregister it.
     */
    private var updateListenerWrapper: (() -> Unit)? = null

    /**
     * The pending five-second timeout from the latest callRefresh, kept so a new refresh can
     * cancel it first.
     */
    private var delayCancelRefresh: Runnable? = null

    /**
     * Set from outside; callRefresh forwards each pull-to-refresh to it along with the refresh
     * layout.
     */
    var onPullListener: OnRefreshListener? = null

    // 用户上下滑动过RV时置为true
    internal var dyChange = false

    /**
     * The int values are what gets passed to
     * MainScrollStateListener.onQuarkModeTitleBarStateChanged.
     */
    internal enum class TitleBarState(val value: Int) {
        EXPANDED(1),
        COLLAPSED(2),
        IDLE(3),
        ScrollingUp(4),
        ScrollingDown(5)
    }
    /**
     * Starts as IDLE; scrollToTop and isCollapsedState decide their behaviour from it.
     */
    internal var mCurrentTitleBarState = TitleBarState.IDLE

    /**
     * The view must exist before initView and initListener run, because both rely on the lazy view
     * lookups and viewLifecycleOwner.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
    }

    private fun addOnOffsetChangedListener() {
        appBarLayoutHome?.addOnOffsetChangedListener(
            HomeAppBarOnOffsetChangedListener(
                this@HomeCardFragment
            ).apply {
                // Maps each app-bar state change to its int value and reports it to the host
                // activity, if the activity implements the listener.
                setTitleBarStateListener { abl, state ->
                    scrollStateListener?.onQuarkModeTitleBarStateChanged(abl, state.value)
                }
            }
        )
    }

    // 主动刷新首页
    private fun callRefresh() {
        // Returns before any work when the fragment is detached, since every reload below needs a
        // context.
        val context = context ?: return

        // The header's lottie animation is started by hand here and stopped in stopRefreshAnim.
        val frientLotti = ptrHome?.refreshHeader?.getView()?.findViewById<DynamicHostLottieView>(R.id.loading_lottie)
        frientLotti?.playAnimation()

        CloudFileTaskLauncher.startDiffNoFrequencyCtrl(context, null)
        RecentMediaUtil.refreshRecord(context)
        homeCardViewModel.notifyTipsChanged(context)
        AdManager.getHomeCardAd().refreshAd(true)
        StatisticsReporter.countEvent("home_card_refresh_num")

        // Passes the refresh on to the outside listener, then asks the share-resource card, if one
        // is held, to reload.
        ptrHome?.let { onPullListener?.onRefresh(it) }
        (shareResourceCard as? ShareResourceHomeCard)?.refresh()

        // 关闭上一次的超时处理
        delayCancelRefresh?.let { MainHandlerHolder.MainThreadHelper.getMainHandler().removeCallbacks(it) }
        // Drops the previous refresh's data listener so that only one listener is registered at a
        // time.
        updateListenerWrapper?.let { ShareResourceHomeCard.removeListener(it) }

        // 超时停止下拉刷新
        val runnable = Runnable {
            updateListenerWrapper?.let { ShareResourceHomeCard.removeListener(it) }
            stopRefreshAnim()
        }
        // If no new data arrives within 5000 ms, the runnable unregisters the listener and stops
        // the refresh animation.
        MainHandlerHolder.MainThreadHelper.getMainHandler()
            .postDelayed(runnable, 5000)
        delayCancelRefresh = runnable
        // Whichever happens first, new data or the timeout, stops the animation. Example: data
        // after 2 s cancels the timeout; with no data, the header stops at 5 s.
        updateListenerWrapper = ShareResourceHomeCard.addListener {
            // New data ends the refresh at once, so the timeout is dropped.
            MainHandlerHolder.MainThreadHelper.getMainHandler().removeCallbacks(runnable)
            stopRefreshAnim()
        }

        // Reapplies the small-search visibility flag, in case the refresh changed the
        // configuration.
        initSearchViewVisible()
    }

    private fun initBigSearchLayout() {
        layoutTitleBarSearchLayoutBig?.let {
            // A single height, read once from resources, is applied to the container and to four
            // of its children so that they line up.
            val updateHeightFunction: (ViewGroup.LayoutParams) -> Unit = createUpdateHeightFunction()
            it.updateLayoutParams<ViewGroup.LayoutParams>(updateHeightFunction)
            it.findViewById<View>(R.id.search_background_id).updateLayoutParams<ViewGroup.LayoutParams>(updateHeightFunction)
            it.findViewById<View>(R.id.viewflipper).updateLayoutParams<ViewGroup.LayoutParams>(updateHeightFunction)
            it.findViewById<View>(R.id.search_text_foreground).updateLayoutParams<ViewGroup.LayoutParams>(updateHeightFunction)
            it.findViewById<View>(R.id.search_text_background).updateLayoutParams<ViewGroup.LayoutParams>(updateHeightFunction)

            // The extension is tied to viewLifecycleOwner and released in onDestroyView; with no
            // activity, no big search extension is created.
            activity?.let { actx ->
                bigSearchViewExtension = SearchViewExtension(
                    it,
                    actx,
                    viewLifecycleOwner,
                    statPage = "home"
                )
                bigSearchViewExtension?.bindViews()
            }
        }
    }

    /**
     * For each entry, an icon url only loads the image. The entry is made visible and clickable
     * only when its config has a url; otherwise its visibility is left as the layout sets it.
     */
    private fun initGameActivityIcon() {
        view?.findViewById<ImageView>(R.id.rb_game_btn)?.let {
            gameConfig?.iconUrl?.let { url -> GlideImageLoader.getInstance().loadImageWithOption(url, it, true) }
            gameConfig?.url?.let { url ->
                ViewUtils.show(it)
                it.setOnClickListener { _ ->
                    it.context.startActivity(
                        CommonWebViewActivity.getStartIntent(it.context, url)
                    )
                }
            }
        }

        view?.findViewById<RelativeLayout>(R.id.activity_center_rl_container)?.let {
            // The close button hides only the activity container; the separate activity image
            // below is left as it is.
            it.findViewById<ImageView>(R.id.activity_center_rl_close)?.setOnClickListener { _ ->
                ViewUtils.hide(it)
            }
            activityConfig?.url?.let { url ->
                ViewUtils.show(it)
                it.setOnClickListener { _ ->
                    it.context.startActivity(
                        CommonWebViewActivity.getStartIntent(it.context, url)
                    )
                }
            }
        }

        view?.findViewById<ImageView>(R.id.activity_center_rl_image)?.let {
            activityConfig?.iconUrl?.let { url -> GlideImageLoader.getInstance().loadImageWithOption(url, it, true) }
            activityConfig?.url?.let { url ->
                ViewUtils.show(it)
                it.setOnClickListener { _ ->
                    it.context.startActivity(
                        CommonWebViewActivity.getStartIntent(it.context, url)
                    )
                }
            }
        }
    }

    private fun initListener() {
        // Collected within the view lifecycle, so collection stops when the view is destroyed and
        // restarts with the next view.
        mainTabViewModel.sharedEventFlow.onEach {
            if (it is MainTabViewModel.TabEvent.BackEvent) {
                onFirstBack(it.fragment)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        observeLiveData()
        // Updates the avatar's VIP badge when VIP info is present, and applies the disabled flag
        // on every emission, null included.
        VipInfoManager.getVipInfoLiveData().observe(viewLifecycleOwner) { vipInfo ->
            vipInfo?.let { civPhoto?.changeVipState(it.isVip) }
            civPhoto?.showVipState(VipInfoManager.isVipDisabled())
        }
        UpgradeStateHolder.upgradeAvailable.getUpgradeAvailable().observe(viewLifecycleOwner) {
            civPhoto?.showNotice(it)
        }

        homeCardViewModel.observeAdState()
        photoDecorate?.let {
            DriveContext.displayAvatarDecoration(activity, viewLifecycleOwner, it)
        }
        // Capacity data is not passed to the adapter here; any change just redraws every card.
        homeCardViewModel.capacityLiveData.observe(viewLifecycleOwner) {
            homeCardAdapter.notifyDataSetChanged()
        }
        // Passes each scroll's absolute vertical offset and delta to the host activity. A negative
        // offset, possible during overscroll, is clamped to 0 and not reported.
        rvHome?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var scrollOffset: Int = 0
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                scrollOffset = recyclerView.computeVerticalScrollOffset()

                if (scrollOffset < 0) {
                    scrollOffset = 0
                    return
                }
                scrollStateListener?.onHomeTabScrolled(scrollOffset, dy)
            }
        })

        AppStatusManager.getInstance().addListener(appStatusListener)
        // Registers a new callback object on every call; no matching removal appears in this
        // class.
        Account.addLoginCallBack(homeCardLoginCallBack())
    }

    private fun initNewUi() {
        addOnOffsetChangedListener()
        // Sets the same lazily created manager that initRvList has already attached, so the list
        // keeps one layout manager.
        rvHome?.layoutManager = linearLayoutManager
        homeCardAdapter.setOnSelectedContentButtonClick(::onSelectedContentButtonClick)
        homeCardAdapter.setAdActionListener(::onHomeBannerAdShow)

        // 顶部大搜索框区域的高度设为屏幕高度的0.38
        flBigLogo?.let { v ->
            val params = v.layoutParams as CoordinatorLayout.LayoutParams
            // Example: on a 2400 px screen the area is (2400 × 0.38).toInt() = 912 px. The cast
            // needs the view's parent to be a CoordinatorLayout in the inflated layout, or it
            // throws.
            params.height = (DeviceInfoUtils.getScreenHeight() * 0.38).toInt()
            v.layoutParams = params
        }
        llBigSearch?.let { v ->
            val params = v.layoutParams as CollapsingToolbarLayout.LayoutParams
            // Same 0.38 height as the logo area; this cast needs the parent to be a
            // CollapsingToolbarLayout.
            params.height = (DeviceInfoUtils.getScreenHeight() * 0.38).toInt()
            v.layoutParams = params
        }

        if (DeviceUtil.isNewHomeUiEnabled()) {
            rvHome?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Any vertical movement of the list turns off nested scrolling, so from then
                    // on the app bar no longer moves with the list, and dyChange records that the
                    // user has scrolled.
                    if (abs(dy) > 0) {
                        // 用户上下滑动RV时，解除RV和AppBarLayout的嵌套滚动开关
                        dyChange = true
                        controlRvLinkageToAppBarLayout(false)
                    }
                }
            })
        }
    }

    private fun initOldInteractiveSearchLayout() {
        // Runs only for the old layout; the new UI handles the search area through the app bar
        // instead.
        if (DeviceUtil.isNewHomeUiEnabled()) return
        rvHome?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Applies only when the small search box starts hidden. It appears once the first
                // card scrolls out of view (first visible position > 0) and is hidden again back
                // at the top.
                if (!DeviceUtil.isSmallSearchHidden()) return
                if (linearLayoutManager.findFirstVisibleItemPosition() > 0) {
                    smallSearchLayout?.let { ViewUtils.show(it) }
                } else {
                    smallSearchLayout?.let { ViewUtils.hide(it) }
                }
            }
        })
    }

    private fun initPullRefreshView() {
        // Inflated without attaching, then wrapped as the refresh header so that its lottie view
        // can be found later by R.id.loading_lottie.
        val headerView = LayoutInflater.from(context)
            .inflate(R.layout.loading_lottie, ptrHome, false)
        headerView.findViewById<TextView>(R.id.refresh_tip).also {
            it.setText(getText(2132279624))
            ViewUtils.show(it)
        }
        ptrHome?.setRefreshHeader(RefreshHeaderWrapper(headerView))
        // Every pull gesture goes through callRefresh, which also ends the animation.
        ptrHome?.setOnRefreshListener { callRefresh() }
    }

    private fun initRvList() {
        rvHome?.layoutManager = linearLayoutManager
        rvHome?.adapter = homeCardAdapter
        // The old-interactive spacing is used only when the small search box is shown, the search
        // bar is enabled and at least one search bar type is configured; otherwise
        // HomeItemDecoration is used.
        val useOldInteractive = !DeviceUtil.isSmallSearchHidden() && !DeviceUtil.isSearchBarDisabled() &&
            DeviceUtil.getSearchBarTypes().isNotEmpty()

        rvHome?.addItemDecoration(
            if (useOldInteractive) {
                HomeItemDecorationForOldInteractive(
                    topSpace = DensityUtils.dp2px(10f),
                    bottomSpace = DensityUtils.dp2px(6f),
                    isBannerItem = {
                        try {
                            // An index outside the adapter's list throws inside the lambda, and
                            // the catch turns that into false (not a banner).
                            homeCardAdapter.getCards()[it] is AdHomeCard
                        } catch (t: Throwable) {
                            false
                        }
                    }
                )
            } else {
                HomeItemDecoration(
                    topSpace = DensityUtils.dp2px(10f),
                    bottomSpace = DensityUtils.dp2px(6f),
                    hasSpeedDialItem = {
                        try {
                            // True if any card in the current list is a speed-dial card; an error
                            // reading the list counts as false.
                            homeCardAdapter.getCards().any { item -> item is SpeedDialHomeCard }
                        } catch (t: Throwable) {
                            false
                        }
                    },
                    isSelectedContentItemBlock = {
                        try {
                            // Same rule as above: an out-of-range index or a read error counts as
                            // not a featured-content block.
                            homeCardAdapter.getCards()[it] is FeaturedContentTagCard
                        } catch (t: Throwable) {
                            false
                        }
                    }
                )
            }
        )
    }

    private fun initSearchViewVisible() {
        if (DeviceUtil.isSmallSearchHidden()) {
            smallSearchLayout?.let { ViewUtils.hide(it) }
        } else {
            smallSearchLayout?.let { ViewUtils.show(it) }
        }
    }

    private fun initView() {
        // The history button opens the recently-watched screen; nothing happens if the layout has
        // no such button.
        view?.findViewById<View>(R.id.rb_history_btn)?.let {
            it.setOnClickListener { _ ->
                it.context.startActivity(
                    VideoRecentlyWatchedActivity.createIntent(it.context)
                )
            }
        }
        initBigSearchLayout()
        initGameActivityIcon()

        // Pushes the avatar below the status bar plus 6 dp. The assignment is skipped when the
        // params are not ConstraintLayout params, and the view is then left unchanged.
        civPhoto?.layoutParams = (civPhoto?.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            topMargin = StatusBarUtils.getStatusBarHeight(context) +
                DensityUtils.dp2px(6f)
        }
        // The top spacer sits below the status bar plus 54 dp; the same ConstraintLayout condition
        // applies.
        topSpace?.layoutParams = (topSpace?.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            topMargin = StatusBarUtils.getStatusBarHeight(context) +
                DensityUtils.dp2px(54f)
        }
        saveHideToUserTag()
        adAnimation?.setSafeMode(true)
        // initRvList must run before initOldInteractiveSearchLayout, because the scroll listener
        // reads the layout manager that initRvList attaches.
        initRvList()
        initOldInteractiveSearchLayout()

        initPullRefreshView()
        // The empty view shows loading until the first card list arrives and showContent replaces
        // it.
        showLoading()

        // Without an activity, the rest is skipped: the small search extension, the discount icon
        // click and initNewUi.
        val actx = activity ?: return
        smallSearchLayout?.let { ls ->
            searchViewExtension = SearchViewExtension(
                ls,
                actx,
                viewLifecycleOwner,
                statPage = "home"
            )
            searchViewExtension?.bindViews()
        }

        StatisticsReporter.countEvent("home_card_discount_icon_show")
        ivPremiumDiscount?.setOnClickListener {
            // Opens the VIP web page with entry value 17, then rechecks the no-ad tip through the
            // view model.
            startActivity(VipWebActivity.createIntent(actx, 17))
            StatisticsReporter.countEvent("home_card_discount_icon_click")

            homeCardViewModel.checkNoAdTip()
        }
        setNoAdTipShow(false)
        initSearchViewVisible()
        // Runs last, after the adapter and search views are in place, because it adds listeners to
        // the same RecyclerView and app bar.
        initNewUi()
    }

    private fun insertShortcutCard() {
        homeCardViewModel.homeCardList?.observe(viewLifecycleOwner) { list ->
            list?.let {
                // Copies the list so that removing a card does not change the list held by the
                // LiveData.
                val finalList = list.toMutableList()
                var shareCard: HomeCard? = null
                // With the channel disabled, the share-resource card stays in the list and is also
                // kept for refresh calls; with it enabled, the card is removed and shareCard stays
                // null.
                if (!ChannelManager.getInstance().isChannelEnabled()) {
                    shareCard = finalList.find { item -> item is ShareResourceHomeCard }
                } else kotlin.runCatching {
                    // 启用时从列表中移除分享资源卡片
                    val card = finalList.find { item -> item is ShareResourceHomeCard }
                    // remove on a null card, when the list has none, changes nothing; runCatching
                    // absorbs any exception from the cast or the removal.
                    @Suppress("UNCHECKED_CAST")
                    (finalList as MutableCollection<HomeCard?>).remove(card)
                }
                shareResourceCard = shareCard

                // setData receives the filtered copy, so the adapter never shows the
                // share-resource card while the channel is enabled.
                homeCardAdapter.setData(finalList)
            }
            // Runs on every emission, including a null list, and then showContent picks between
            // the list and the empty state.
            viewPageMonitor.recordShowTime(System.currentTimeMillis())
            showContent()
        }
    }

    private fun observeLiveData() {
        // Starts observing the card list before clearState and getSpeedDial, so that results from
        // those calls reach the observer.
        insertShortcutCard()

        adAnimation?.also { ViewUtils.hide(it) }
        rbTransBtn?.setOnClickListener {
            activity?.let {
                // The transfer list opens with tab argument -1, and the click is counted only when
                // an activity is present.
                DriveContext.openTransferListTabActivity(it, -1)
                StatisticsReporter.countEvent("home_card_trans_btn_click")
            }
        }
        civPhoto?.let {
            it.setOnClickListener {
                DriveContext.openHomeDrawer(this)
                StatisticsReporter.countEvent("enter_user_center_by_avator_action")
            }
        }

        tvNoAdTip?.setOnClickListener {
            context?.let { ctx ->
                ctx.startActivity(VipWebActivity.createIntent(ctx, 22))
                StatisticsReporter.reportEvent("home_AD_bubble_click_action")

                homeCardViewModel.checkNoAdTip()
            }
        }
        emptyView?.setUploadListener {
            activity?.let { DriveContext.openUploadDialog(it, false, null) }
        }

        // Speed-dial data is only logged here; the cards come from homeCardList.
        homeCardViewModel.speedDialData.observe(viewLifecycleOwner) {
            it.toString().d()
        }
        homeCardViewModel.clearState()
        homeCardViewModel.getSpeedDial()
    }

    private fun onFirstBack(currentFragment: BaseFragment?) {
        // Back events from other tabs are ignored. For this tab, the first back jumps to the top
        // and starts a refresh.
        if (currentFragment != this) return
        rvHome?.scrollToPosition(0)
        ptrHome?.autoRefresh()
    }

    /**
     * 广告展示出来了
     */
    private fun onHomeBannerAdShow() {
        "广告展示出来了".d("")
        // Once a banner ad is shown, the adapter highlights the featured-content tag.
        homeCardAdapter.highlightFeaturedContentTag()
    }

    private fun onSelectedContentButtonClick() {
        // Collapses the app bar with animation and stops it moving with the list, so the selected
        // content stays in view.
        appBarLayoutHome?.setExpanded(false, true)
        controlRvLinkageToAppBarLayout(false)
    }

    private fun saveHideToUserTag() {
        // Written on view creation, on pause and when hidden; nothing in this class writes false.
        ConfigManager3.getInstance().putBoolean("home_fragment_hide_to_user", true)
    }

    private fun showContent() {
        // The empty view is hidden when the adapter has at least one card. With zero cards it
        // shows the no-data message with an upload button, and each outcome is counted.
        if (homeCardAdapter.getItemCount() > 0) {
            emptyView?.also {
                ViewUtils.hide(it)
            }

            StatisticsReporter.countEvent("home_card_card_show")
        } else {
            emptyView?.setLoadNoData(getString(2132280525), R.drawable.empty_folder)
            emptyView?.setUploadVisibility(View.VISIBLE)
            emptyView?.also {
                ViewUtils.show(it)
            }

            StatisticsReporter.countEvent("home_card_no_card_show")
        }
    }

    private fun showIndicator(
        uploadNum: Int,
        downloadNum: Int,
        backupNum: Int,
        offlineNum: Int
    ) {
        // The backup count is passed on its own; the other three are summed as Long. Example: 3
        // uploads, 2 downloads, 1 offline give 6.
        rbTransBtn?.showIndicator(backupNum, downloadNum.toLong() + uploadNum + offlineNum)

        homeADRelation.onScrolled(uploadNum, downloadNum, backupNum, offlineNum)
    }

    private fun showLoading() {
        emptyView?.setLoading(2132280841)
    }

    internal fun stopRefreshAnim() {
        val frientLotti =
            ptrHome?.refreshHeader?.getView()?.findViewById<DynamicHostLottieView>(R.id.loading_lottie)
        if (ptrHome?.state == RefreshState.Refreshing) {
            ptrHome?.finishRefresh()
        }
        if (frientLotti?.isAnimating == true) {
            frientLotti.cancelAnimation()
        }
    }

    private fun setNoAdTipShow(show: Boolean) {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val curApplication = activity?.application
        if (curApplication is BaseApplication) {
            // Subscribes to transfer counts with the last argument 15, and each update goes to
            // showIndicator. As with homeCardViewModel, it throws unless the application is a
            // BaseApplication.
            ViewModelProvider(
                this,
                AppViewModelFactory.getInstance(curApplication)
            ).get(TransferNumMonitor::class.java).observeTransferNum(this, { uploadNum, downloadNum, backupNum, offlineNum ->
                showIndicator(
                    uploadNum,
                    downloadNum,
                    backupNum,
                    offlineNum
                )
            }, 15)
        } else {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewPageMonitor.recordStartTime(System.currentTimeMillis())
        // The new-UI flag picks the layout, and the rest of the fragment looks up views by ids
        // found in either layout.
        return  inflater.inflate(
            if (DeviceUtil.isNewHomeUiEnabled()) {
                R.layout.home_card_new_fragment
            } else {
                R.layout.home_card_fragment
            }, container, false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both search extensions are bound to the destroyed view and are released here; the
        // app-status listener is removed so it no longer refreshes ads for this view.
        searchViewExtension?.release()
        bigSearchViewExtension?.release()
        AppStatusManager.getInstance().removeListener(appStatusListener)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            // When the tab is shown, the list gets a deadline one second ahead, passed to
            // limitFocusableTimeStep.
            rvHome?.limitFocusableTimeStep(System.currentTimeMillis() + 1000L)
        }
        super.onHiddenChanged(hidden)
        var event = Lifecycle.Event.ON_RESUME
        // Hiding ends duration tracking and marks the fragment hidden; showing restarts tracking,
        // reports a page view and reloads cloud and recent-media data.
        if (hidden) {
            durationStatistics.end()
            event = Lifecycle.Event.ON_PAUSE

            saveHideToUserTag()
        } else {
            durationStatistics.start()
            StatisticsReporter.reportEvent("home_card_tab_pv")
            CloudFileTaskLauncher.startDiffNoFrequencyCtrl(context ?: return, null)
            RecentMediaUtil.refreshRecord(context ?: return)

            homeCardViewModel.checkNoAdTip()
        }
        (lifecycle as? LifecycleRegistry)?.handleLifecycleEvent(event)
    }

    /**
     * A single instance shared by initRvList, initNewUi and initOldInteractiveSearchLayout.
     */
    private val linearLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(context)
    }

    override fun onPause() {
        super.onPause()
        saveHideToUserTag()
    }

    override fun onResume() {
        super.onResume()

        refreshAvatar()
        // A hidden tab can still be resumed with its activity, so the page view is reported only
        // when it is visible.
        if (!isHidden) {
            StatisticsReporter.reportEvent("home_card_tab_pv")
        }
        homeCardViewModel.clearState()
        homeCardViewModel.checkNoAdTip()
    }

    /** After a login the avatar shows the new account. */
    private fun homeCardLoginCallBack() = object : OnLoginCallBack {
        // On login the avatar reloads for the new account; logout changes nothing here.
        override fun onLogin() {
            refreshAvatar()
        }

        override fun onLogout() {
        }
    }

    /** Gives a view the big search box's height. */
    private fun createUpdateHeightFunction(): (ViewGroup.LayoutParams) -> Unit {
        // Read once when the function is created; every view given the returned function receives
        // this same pixel height.
        val height = resources.getDimensionPixelSize(R.dimen.home_big_search_height)
        return { it.height = height }
    }

    fun refreshAvatar() {
        // Loads the avatar for the current account email, with the default head icon as
        // placeholder; nothing is drawn if the avatar view is absent.
        ImageLoader.getInstance().displayAvatar(
            Account.email,
            R.drawable.default_user_head_icon,
            civPhoto?.avatarView
        )
    }

    // 向上滚动到Top
    fun scrollToTop() {
        if (DeviceUtil.isNewHomeUiEnabled()) {
            // In the new UI, scrollToTop does nothing while a refresh is in progress or about to
            // start, so it cannot interrupt the pull gesture.
            if (ptrHome?.state == RefreshState.Refreshing || ptrHome?.state == RefreshState.ReleaseToRefresh || ptrHome?.state == RefreshState.RefreshReleased) {
                "正在刷新,不scrollToTop".d("")
                return
            }

            // Only a collapsed app bar triggers a jump: it expands with animation and the list
            // jumps to the first card; other states are left alone.
            if (mCurrentTitleBarState == TitleBarState.COLLAPSED) {
                appBarLayoutHome?.setExpanded(true, true)
                rvHome?.scrollToPosition(0)
            }
        } else {
            rvHome?.smoothScrollToPosition(0)

            // The bottom check runs right after the smooth scroll starts, so it reflects the
            // position at tap time. Example: a tap at the bottom scrolls up and starts a refresh
            // 200 ms later; removing the callback first keeps repeated taps from queueing several
            // refreshes.
            if (isHomeListScrollEnd()) {
                MainHandlerHolder.MainThreadHelper.getMainHandler()
                    .removeCallbacks(pullToRefreshRunnable)
                MainHandlerHolder.MainThreadHelper.getMainHandler()
                    .postDelayed(pullToRefreshRunnable, 200L)
            }
        }
    }

    // 向下滚动到Bottom
    fun scrollToBottom() {
        rvHome?.scrollToPosition(homeCardAdapter.getItemCount() - 1)
    }

    internal fun controlRvLinkageToAppBarLayout(linkage: Boolean) {
        // false stops the list's scrolling from moving the app bar; true restores the link.
        rvHome?.let { ViewCompat.setNestedScrollingEnabled(it, linkage) }
    }

    fun isHomeListScrollEnd(): Boolean {
        // Reports false when the list view is absent.
        return rvHome?.isAtBottom ?: false
    }

    fun isCollapsedState(): Boolean {
        return mCurrentTitleBarState == TitleBarState.COLLAPSED
    }

    override fun checkViewShow(isShow: Boolean) {
        // Shows the scene view when isShow is true and hides it otherwise.
        sceneView?.let { ViewUtils.visibleIf(it, isShow) }
    }

    fun refreshLocalAggregateCard() {
        (shareResourceCard as? ShareResourceHomeCard)?.localRefresh()
    }
}
