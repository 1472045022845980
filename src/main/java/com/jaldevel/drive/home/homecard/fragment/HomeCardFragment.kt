/*
 * Runs the home tab: a RecyclerView of cards with a header of avatar, transfer button, search bar,
 * operation entries and a gift-box ad animation. onViewCreated calls initView to build the list,
 * pull-to-refresh and search, then initListener to subscribe to view-model and global LiveData.
 * The card list from HomeCardViewModel fills the adapter and replaces the loading state with
 * content or an empty view. Showing and hiding the tab pushes ON_RESUME or ON_PAUSE into the
 * fragment lifecycle and drives duration statistics. The gift-box click handler and
 * AdAnimationListener share one BooleanRef that blocks repeated clicks while an insert ad loads.
 */
package com.jaldevel.drive.home.homecard.fragment

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.AppStatusManager
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.account.OnLoginCallBack
import com.jaldevel.drive.ads.AdManager
import com.jaldevel.drive.backup.phoenix.transfer.TransferViewModel
import com.jaldevel.drive.base.imageloader.ImageLoader
import com.jaldevel.drive.base.imageloader.GlideImageLoader
import com.jaldevel.drive.business.ICheckViewShow
import com.jaldevel.drive.business.widget.MainScrollStateListener
import com.jaldevel.drive.business.widget.dialog.DialogFragmentBuilder
import com.jaldevel.drive.business.widget.dialog.DialogFragmentBuilder.CustomDialogFragment
import com.jaldevel.drive.business.widget.webview.CommonWebViewActivity
import com.jaldevel.drive.cloudfile.service.CloudFileService
import com.jaldevel.drive.home.homecard.adapter.HomeCardAdapter
import com.jaldevel.drive.home.homecard.model.HomeCard
import com.jaldevel.drive.home.homecard.model.ItemCard
import com.jaldevel.drive.home.homecard.model.LocalAggregateCard
import com.jaldevel.drive.home.homecard.model.OperationConfigRepository
import com.jaldevel.drive.home.homecard.model.SearchViewExtension
import com.jaldevel.drive.home.homecard.view.NoFocusChildRecyclerView
import com.jaldevel.drive.home.homecard.viewmodel.HomeCardViewModel
import com.jaldevel.drive.home.view.HomeCardItemDecoration
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.kernel.architecture.debug.DebugLog
import com.jaldevel.drive.monitor.performance.DevicePerformanceUtils
import com.jaldevel.drive.operation.OperationConfig
import com.jaldevel.drive.remoteconfig.FirebaseConfigHolder
import com.jaldevel.drive.statistics.DurationStatistics
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.RedRemindButton
import com.jaldevel.drive.ui.lottie.DynamicHostLottieView
import com.jaldevel.drive.ui.widget.BaseFragment
import com.jaldevel.drive.ui.widget.EmptyView
import com.jaldevel.drive.ui.widget.titlebar.VipAvatarIconView
import com.jaldevel.drive.util.DisplayUtils
import com.jaldevel.drive.util.PixelUtils
import com.jaldevel.drive.util.FeatureSwitch
import com.jaldevel.drive.util.SessionConfig
import com.jaldevel.drive.versionupdate.VersionUpdateManager
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.vip.VipManager
import com.jaldevel.drive.vip.ui.VipWebActivity
import com.google.android.material.tabs.TabLayout
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.torsavio.united.clientmonitor.core.ViewPageMonitor
import com.torsavio.united.core.util.MainThreadHandler
import com.torsavio.united.record.ui.activity.VideoRecentlyWatchedActivity
import com.torsavio.united.record.ui.adapter.RecordAdapterUtils
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.setVisible
import com.torsavio.united.widget.show
import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout
import com.torsavio.united.widget.smartrefresh.impl.RefreshHeaderWrapper
import com.torsavio.united.widget.smartrefresh.listener.OnRefreshListener
import kotlin.jvm.internal.Ref.BooleanRef
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext
import kotlin.math.roundToInt

@Tag("HomeCardFragment")
class HomeCardFragment : BaseFragment(), ICheckViewShow {

    /**
     * Times the page from onCreateView, where start is called, to the first card-list emission,
     * where insertShortcutCard calls end. It is lazy because requireContext only works once the
     * fragment is attached.
     */
    private val viewPageMonitor: ViewPageMonitor by lazy {
        val context = requireContext()
        ViewPageMonitor(
            context.applicationContext,
            "view_page_duration_monitor",
            this::class.java.simpleName,
            timeout = 10000L,
        )
    }

    /**
     * Holds the LocalAggregateCard from the latest card list so pull-to-refresh and
     * refreshLocalAggregateCard can reach it. It is null when the list has no such card or when
     * the session is in a non-active period.
     */
    private var shareResourceCard: HomeCard? = null

    /**
     * Built on first use from the activity at that moment, which is the first transfer-count
     * callback into showIndicator.
     */
    private val homeADRelation by lazy { HomeAdRelation(activity) }

    /**
     * Set from outside; each pull refresh forwards to it after the fragment's own refresh calls.
     */
    var onPullListener: OnRefreshListener? = null

    private val homeCardAdapter by lazy { HomeCardAdapter(this) }

    /**
     * The factory needs a BaseApplication, so a missing activity or a different Application type
     * throws IllegalStateException on first access. First access must therefore happen while the
     * fragment is attached.
     */
    private val homeCardViewModel by lazy {
        val curApplication = activity?.application
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        ViewModelProvider(this, ViewModelFactories.getInstance(curApplication))[HomeCardViewModel::class.java]
    }

    /**
     * Created in initView only when the searchLayout exists and an activity is present. It is
     * released in onDestroyView.
     */
    var searchViewExtension: SearchViewExtension? = null

    /**
     * Started when the tab becomes visible and ended when it is hidden, both in onHiddenChanged.
     */
    private val durationStatistics: DurationStatistics by lazy {
        DurationStatistics(
            "TAB_HOME_CARD",
            "main_tab_show_on_start",
            "main_tab_show_on_end",
        )
    }

    /**
     * Null when the host activity does not implement MainScrollStateListener, in which case scroll
     * offsets go nowhere.
     */
    private val scrollStateListener by lazy {
        activity as? MainScrollStateListener
    }

    /**
     * These lazy lookups search the fragment view the first time they are read and keep that
     * result from then on.
     */
    private val searchLayout by lazy {
        view?.findViewById<FrameLayout>(R.id.searchLayout)
    }

    private val homeTabLayout by lazy {
        view?.findViewById<TabLayout>(R.id.homeTabLayout)
    }

    private val rvHome by lazy {
        view?.findViewById<NoFocusChildRecyclerView>(R.id.rvHome)
    }

    /**
     * Read once per fragment instance, so later repository changes do not update the icons set up
     * in initGameActivityIcon.
     */
    private val gameConfig: OperationConfig? by lazy {
        OperationConfigRepository.getGameConfig()
    }

    private val activityConfig: OperationConfig? by lazy {
        OperationConfigRepository.getActivityConfig()
    }

    /**
     * A single stored instance, so refreshAd can remove the exact observer it added. On each true
     * value it reports the event and increments a persisted show count that starts from a default
     * of -1, so the first show stores 0 and the second stores 1. It then records the show time
     * and, if the tip view exists, posts a hide after 5000 ms.
     */
    private val noAdTipObserver: Observer<Boolean> by lazy {
        Observer<Boolean> { showNoAdTip ->
            setNoAdTipShow(showNoAdTip)
            if (showNoAdTip) {
                StatisticsLogger.reportEvent("home_AD_bubble_view_show")
                val key = "key_no_ad_tip_show_count"
                val showCount = AppConfig.getInstance().getInt(key, -1)
                AppConfig.getInstance().putInt(key, showCount + 1)
                AppConfig.getInstance().putLong(
                    "key_no_ad_tip_last_show_time",
                    System.currentTimeMillis()
                )
                requireView().findViewById<TextView?>(R.id.ivNoAdTip)
                    ?.postDelayed({ setNoAdTipShow(false) }, 5000)
            }
        }
    }

    /**
     * Subscribes to transfer task counts with this fragment as lifecycle owner, and feeds every
     * update into showIndicator. It applies the same BaseApplication check as homeCardViewModel.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val curApplication = activity?.application
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        ViewModelProvider(this, ViewModelFactories.getInstance(curApplication))[TransferViewModel::class.java]
            .observeTaskCount(this, this::showIndicator, 15)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        e("onCreateView....")
        // The monitor clock starts before inflation, so the measured time includes layout
        // inflation.
        viewPageMonitor.start(System.currentTimeMillis())
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        e("onViewCreated....")
        // initView must run first: it attaches the adapter and creates the views that the
        // observers registered in initListener write into.
        initView()
        initListener()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with addListener in initListener, so foreground events stop reaching this fragment
        // once its view is gone.
        searchViewExtension?.release()
        AppStatusManager.getInstance().removeListener(appStatusListener)
    }

    private fun initView() {
        view?.findViewById<View>(R.id.recentlyWatchedVideoLayout)?.setOnClickListener {
            it.context.startActivity(
                VideoRecentlyWatchedActivity.getIntent(
                    it.context
                )
            )
        }
        initGameActivityIcon()
        // Pushes the avatar below the status bar by setting its top margin to the status-bar
        // height plus 6 dp. The cast is a safe cast, so a parent that is not a ConstraintLayout
        // leaves the margin unchanged.
        if (requireView().findViewById<VipAvatarIconView?>(R.id.avatarContainer) != null) {
            requireView().findViewById<VipAvatarIconView?>(R.id.avatarContainer).also {
                val layoutParams = it?.layoutParams as? ConstraintLayout.LayoutParams
                layoutParams?.topMargin = DisplayUtils.getStatusBarHeight(
                    context
                ) + PixelUtils.dp2px(6f)
                it?.layoutParams = layoutParams
            }
        }
        // The logo spacer uses the same rule with a 54 dp offset, which keeps the logo row below
        // the avatar row.
        requireView().findViewById<Space?>(R.id.logoSpaceView)?.also {
            val layoutParams = it.layoutParams as? ConstraintLayout.LayoutParams
            layoutParams?.topMargin = DisplayUtils.getStatusBarHeight(context) + PixelUtils.dp2px(54f)
            it.layoutParams = layoutParams
        }

        // Marks the page as hidden from the user as soon as it is built. onPause and
        // onHiddenChanged write the same flag.
        saveHideToUserTag()

        requireView().findViewById<DynamicHostLottieView>(R.id.adAnimation).setSafeMode(true)
        val layoutManager = LinearLayoutManager(context)
        rvHome?.layoutManager = layoutManager
        rvHome?.adapter = homeCardAdapter

        rvHome?.apply {
            addItemDecoration(
                HomeCardItemDecoration(
                    marginTopDp = PixelUtils.dp2px(10f),
                    divideHeightDp = PixelUtils.dp2px(6f)
                ) {
                    // The decoration asks this lambda whether any ItemCard is present. If reading
                    // the adapter data throws, runCatching turns that into false.
                    runCatching {
                        homeCardAdapter.data.filterIsInstance<ItemCard>()
                            .isNotEmpty()
                    }.getOrDefault(false)
                }
            )
        }

        rvHome?.addOnScrollListener(ScrollVisibilityListener(layoutManager, this))
        initPullRefreshView()
        // The empty view stays in its loading state until insertShortcutCard receives a list and
        // calls showContent.
        showLoading()
        // Without an activity, the rest of initView is skipped: the search extension, the discount
        // icon click, the no-ad tip reset and the search visibility.
        val safeActivity = activity ?: return
        searchLayout?.let {
            searchViewExtension = SearchViewExtension(it, safeActivity, viewLifecycleOwner, from = "home")
            searchViewExtension?.init()
        }
        // Counted on every initView, so each view recreation reports one more discount-icon show.
        StatisticsLogger.reportCount("home_card_discount_icon_show")
        requireView().findViewById<ImageView>(R.id.ivPremiumDiscount)
            .setOnClickListener {
                startActivity(
                    VipWebActivity.getIntent(
                        safeActivity,
                        17
                    )
                )
                StatisticsLogger.reportCount("home_card_discount_icon_click")
                // Refreshes the ad config after the VIP page opens, so ad state can change when
                // the user returns.
                homeCardViewModel.refreshAdConfig()
            }

        setNoAdTipShow(false)
        initSearchViewVisible()
    }

    /**
     * With the scroll-show switch on, the search bar starts hidden and ScrollVisibilityListener
     * reveals it once the list scrolls past the first item; otherwise it is always shown. Each
     * pull refresh calls this again, so a changed switch value takes effect then.
     */
    private fun initSearchViewVisible() {
        if (FeatureSwitch.isSearchScrollShowEnabled()) {
            view?.findViewById<View>(R.id.searchLayout)?.let { it.hide() }
        } else {
            view?.findViewById<View>(R.id.searchLayout)?.let { it.show() }
        }
    }

    private fun initGameActivityIcon() {
        // The game icon image loads whenever iconUrl is present, but the icon is shown and made
        // clickable only when the config also has a url.
        view?.findViewById<ImageView>(R.id.gameIcon)?.let {
            gameConfig?.let { config ->
                config.iconUrl?.let { iconUrl ->
                    ImageLoader.getInstance().displayImage(
                        iconUrl, it, true
                    )
                }
                config.url?.let { url ->
                    it.show()
                    it.setOnClickListener {
                        it.context.startActivity(
                            CommonWebViewActivity.getStartIntent(
                                it.context, url
                            )
                        )
                    }
                }
            }
        }
        // The activity banner appears only when activityConfig has a url. Its close button is
        // wired even when the banner stays hidden.
        view?.findViewById<RelativeLayout>(R.id.rl_activity_ad)?.let { layout ->
            // 点击关闭按钮隐藏整个活动入口
            layout.findViewById<ImageView>(R.id.iv_activity_ad_close)?.setOnClickListener {
                layout.hide()
            }
            activityConfig?.let { activity ->
                activity.url?.let { url ->
                    layout.show()
                    layout.setOnClickListener {
                        it.context.startActivity(
                            CommonWebViewActivity.getStartIntent(
                                it.context, url
                            )
                        )
                    }
                }
            }
        }
        // The main activity image follows the same url-gated rule. It opens the same page as the
        // banner, so a tap on either one leads there.
        view?.findViewById<ImageView>(R.id.iv_activity_ad_main)?.let {
            activityConfig?.let { activity ->
                activity.iconUrl?.let { iconUrl ->
                    ImageLoader.getInstance().displayImage(
                        iconUrl, it, true
                    )
                }
                activity.url?.let { url ->
                    it.show()
                    it.setOnClickListener {
                        it.context.startActivity(
                            CommonWebViewActivity.getStartIntent(
                                it.context, url
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Builds a custom refresh header with no parent and fixes its text to the done-refresh string.
     * Each refresh plays the header animation and, after 1000 ms, finishes the refresh and stops
     * the animation, whether or not the reloads it started have completed.
     */
    private fun initPullRefreshView() {
        val pullRefreshView = LayoutInflater.from(context)
            .inflate(R.layout.view_pull_refresh_header, null)
        val lottieView = pullRefreshView.findViewById<DynamicHostLottieView>(R.id.lottieView)
        val tvBackup = pullRefreshView.findViewById<TextView>(R.id.tvBackup)
        tvBackup.text = getText(R.string.done_refresh)
        tvBackup.show()
        val headerView = RefreshHeaderWrapper(pullRefreshView)
        requireView().findViewById<SmartRefreshLayout>(R.id.homePullRefreshLayout)
            .setRefreshHeader(headerView)
        requireView().findViewById<SmartRefreshLayout>(R.id.homePullRefreshLayout)
            .setOnRefreshListener {
                lottieView.playAnimation()
                MainThreadHandler.getMainHandler().postDelayed(
                    {
                        // The layout is looked up again through a nullable view, so the delayed
                        // finish does nothing if the view was destroyed within the delay.
                        view?.findViewById<SmartRefreshLayout>(R.id.homePullRefreshLayout)
                            ?.finishRefresh()
                        lottieView?.cancelAnimation()
                    }, 1000L
                )
                // The reload work runs only while a context exists. It syncs cloud files,
                // refreshes records, cards and the home ad, then notifies onPullListener and the
                // aggregate card.
                context?.let { ctx ->
                    CloudFileService.syncFiles(ctx, null)
                    RecordAdapterUtils.refreshRecords(ctx)
                    homeCardViewModel.refreshCards(ctx)
                    AdManager.instance.getHomeAd().loadAd(true)
                    StatisticsLogger.reportCount("home_card_refresh_num")
                    onPullListener?.onRefresh(it)
                    (shareResourceCard as? LocalAggregateCard)?.refresh()
                    initSearchViewVisible()
                }
            }
    }

    /**
     * Does nothing when no LocalAggregateCard is held, for example during a non-active period.
     */
    fun refreshLocalAggregateCard() {
        (shareResourceCard as? LocalAggregateCard)?.refreshLocalData()
    }

    /**
     * 显示vip图标处的礼盒广告动画
     */
    private fun showVipIconInsertAd() {
        // Shows the gift box, but autoplays it only on devices that are not low-end. The
        // BooleanRef is a click gate shared with AdAnimationListener: a click closes it, and the
        // listener reopens it on animation cancel or when the ad-load callback fires.
        val safeActivity = activity ?: return
        requireView().findViewById<DynamicHostLottieView>(R.id.adAnimation).show()

        if (!DevicePerformanceUtils.isLowEndDevice(safeActivity)) {
            requireView().findViewById<DynamicHostLottieView>(R.id.adAnimation).playAnimation()
        }
        val isAdIconCanClick = BooleanRef()
        isAdIconCanClick.element = true
        val adAnimationListener = AdAnimationListener(isAdIconCanClick, this)
        StatisticsLogger.reportEvent("home_vip_icon_ad_gift_box_show")
        requireView().findViewById<DynamicHostLottieView>(R.id.adAnimation).setOnClickListener {
            if (!isAdIconCanClick.element) {
                return@setOnClickListener
            }
            isAdIconCanClick.element = false
            // Starts loading the insert ad and switches to the second gift-box animation. The
            // animation plays once if an ad is already loaded, otherwise it loops, so
            // onAnimationRepeat can check each loop whether the ad has arrived.
            AdManager.instance.getInsertAd().loadAd(true)
            requireView().findViewById<DynamicHostLottieView>(R.id.adAnimation).setAnimationFromUrl(
                it.context.getString(R.string.url_gift_box_two)
            )
            if (AdManager.instance.getInsertAdManager().isAdLoaded()) {
                requireView().findViewById<DynamicHostLottieView>(R.id.adAnimation).repeatCount = 0
            } else {
                requireView().findViewById<DynamicHostLottieView>(R.id.adAnimation).repeatCount =
                    ValueAnimator.INFINITE
            }
            val layoutParams = (
                    requireView().findViewById<DynamicHostLottieView>(R.id.adAnimation)
                        .layoutParams as? ConstraintLayout.LayoutParams
                    )
            // Resizes the animation to 36 dp by hand from the display density. For example,
            // density 2.75 gives 99 px, because 2.75 × 36 rounds to 99.
            layoutParams?.width =
                context?.let { ctx -> (ctx.resources.displayMetrics.density * 36f).roundToInt() }!!
            layoutParams?.height =
                context?.let { ctx -> (ctx.resources.displayMetrics.density * 36f).roundToInt() }!!
            requireView().findViewById<DynamicHostLottieView>(R.id.adAnimation).layoutParams =
                layoutParams
            // The listener is attached on each click, right before playback starts, so its end and
            // repeat callbacks see this run.
            requireView().findViewById<DynamicHostLottieView>(R.id.adAnimation)
                .addAnimatorListener(adAnimationListener)
            requireView().findViewById<DynamicHostLottieView>(R.id.adAnimation).setSafeMode(true)
            requireView().findViewById<DynamicHostLottieView>(R.id.adAnimation).playAnimation()
            StatisticsLogger.reportCount("home_vip_icon_ad_gift_box_click")
        }
    }

    /**
     * The red button takes the backup count separately and the other three counts summed as a
     * Long. For example, 2 uploads, 3 downloads and 1 offline task give 6. The same raw counts
     * also go to homeADRelation.
     */
    private fun showIndicator(uploadNum: Int, downloadNum: Int, backupNum: Int, offlineNum: Int) {
        val redRemindButton: RedRemindButton? =
            requireView().findViewById(R.id.tv_transfer_icon)
        redRemindButton?.showIndicator(backupNum, downloadNum.toLong() + uploadNum + offlineNum)
        homeADRelation.showIndicator(uploadNum, downloadNum, backupNum, offlineNum)
    }

    /**
     * Attaches the card-list observer, hides the gift box and wires the header buttons. Only after
     * that does it ask the view model to prepare cards and refresh the file card.
     */
    private fun observeLiveData() {
        insertShortcutCard()
        requireView().findViewById<DynamicHostLottieView>(R.id.adAnimation).hide()
        requireView().findViewById<RedRemindButton>(R.id.tv_transfer_icon)
            .setOnClickListener {
                activity?.let { context ->
                    DriveContext.openTransferListTabActivity(
                        context, 0
                    )
                    StatisticsLogger.reportCount("home_card_trans_btn_click")
                }
            }
        requireView().findViewById<VipAvatarIconView>(R.id.avatarContainer)
            .setOnClickListener {
                DriveContext.openHomeDrawer(this)
                StatisticsLogger.reportCount("enter_user_center_by_avator_action")
            }
        requireView().findViewById<TextView>(R.id.ivNoAdTip)
            .setOnClickListener {
                context?.let { context ->
                    context.startActivity(
                        VipWebActivity.getIntent(
                            context,
                            22
                        )
                    )
                    StatisticsLogger.reportEvent("home_AD_bubble_click_action")
                    homeCardViewModel.refreshAdConfig()
                }
            }

        requireView().findViewById<EmptyView>(R.id.empty_view).setUploadListener {
            (activity)?.let {
                DriveContext.openUploadDialog(it, false, null)
            }
        }

        // The ready-card list is only logged; the adapter is filled from getCardList in
        // insertShortcutCard.
        homeCardViewModel.getReadyCardList().observe(viewLifecycleOwner) {
            d("$it")
        }

        homeCardViewModel.prepareCards()
        homeCardViewModel.refreshFileCard()
    }

    /**
     * Copies each emitted list so it can drop a card without touching the view model's list. In a
     * non-active period the first LocalAggregateCard is removed: [A, L, B] becomes [A, B] and
     * shareResourceCard becomes null. Otherwise L is kept and remembered.
     */
    private fun insertShortcutCard() {
        homeCardViewModel.getCardList()
            ?.observe(
                viewLifecycleOwner,
                Observer { data ->
                    data?.let {
                        val toMutableList = data.toMutableList()
                        val isNonActivityPeriod =
                            SessionConfig.getInstance().isNonActivityPeriod() //处于非活跃时间段 true
                        if (!isNonActivityPeriod) {
                            shareResourceCard =
                                toMutableList.firstOrNull { card -> card is LocalAggregateCard }
                        } else {
                            kotlin.runCatching {  //非活跃时间内不显示
                                val localAggregateCard =
                                    toMutableList.firstOrNull { card -> card is LocalAggregateCard }
                                // remove with a null element just returns false when no aggregate
                                // card exists; runCatching additionally absorbs any exception from
                                // removal.
                                toMutableList.remove(localAggregateCard)
                            }
                            shareResourceCard = null
                        }

                        homeCardAdapter.setData(toMutableList)
                    }
                    // These two calls are outside the null check, so even a null emission ends the
                    // monitor and replaces the loading state.
                    viewPageMonitor.end(System.currentTimeMillis())
                    showContent()
                }
            )
    }

    /**
     * 刷新广告相关展示
     */
    private fun refreshAd() {
        // VIP users, or any user when the gift-box switch is off, get no gift box. Other users
        // lose the discount icon and get the gift box instead. The no-ad tip observer is attached
        // only for non-VIP users with the gift box off, and is removed in every other case.
        VipManager.getVipInfo().observe(viewLifecycleOwner) { vipInfo ->
            if ((vipInfo?.isVip == true) || !FeatureSwitch.isGiftBoxAdEnabled()) {
                requireView()
                    .findViewById<DynamicHostLottieView>(R.id.adAnimation)
                    .hide()
            } else {
                requireView()
                    .findViewById<ImageView>(R.id.ivPremiumDiscount)
                    .hide()
                showVipIconInsertAd()
            }

            if ((vipInfo?.isVip == true) || FeatureSwitch.isGiftBoxAdEnabled()) {
                // Removing the stored noAdTipObserver instance stops tip updates without affecting
                // other observers of the same LiveData.
                setNoAdTipShow(false)
                homeCardViewModel.getNoAdTipState().removeObserver(noAdTipObserver)
            } else {
                homeCardViewModel.getNoAdTipState().observe(viewLifecycleOwner, noAdTipObserver)
            }
        }
    }

    private fun setNoAdTipShow(showNoAdTip: Boolean) {
    }

    private fun initListener() {
        // Card and button wiring runs first, then the global VIP and version subscriptions, all
        // tied to viewLifecycleOwner.
        observeLiveData()

        //监听vip信息
        VipManager.getVipInfo().observe(viewLifecycleOwner) {
            it?.let {
                requireView()
                    .findViewById<VipAvatarIconView>(R.id.avatarContainer)
                    .changeVipState(it.isVip)
            }
            // The VIP state is shown on every emission, including null, while changeVipState runs
            // only for non-null info.
            requireView()
                .findViewById<VipAvatarIconView>(R.id.avatarContainer)
                .showVipState(VipManager.getVipState())
        }

        //监听版本信息
        VersionUpdateManager.getHasNewVersion()
            .observe(viewLifecycleOwner) {
                requireView()
                    .findViewById<VipAvatarIconView>(R.id.avatarContainer)
                    .showNotice(it)
            }

        homeCardViewModel.loadConfig()

        DriveContext.Companion.displayAvatarDecoration(
            activity,
            viewLifecycleOwner,
            requireView().findViewById(R.id.photoDecorate)
        )

        // The emitted flag is ignored; any emission rebinds the whole list.
        homeCardViewModel.getRefreshEvent()
            .observe(viewLifecycleOwner) { isRefreshList ->
                homeCardAdapter.notifyDataSetChanged()
            }

        rvHome?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var scrollOffset = 0

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Uses the absolute vertical offset rather than the delta. A negative offset is
                // clamped to 0 and is not forwarded.
                scrollOffset = recyclerView.computeVerticalScrollOffset()
                if (scrollOffset < 0) {
                    scrollOffset = 0
                    return
                }
                scrollStateListener?.onHomeTabScrolled(scrollOffset, dy)
            }
        })
        // The app status listener is removed in onDestroyView. The login callback is registered on
        // every initListener call.
        AppStatusManager.getInstance().addListener(appStatusListener)
        AccountManager.registerLoginCallback(LoginCallback())
    }

    private val appStatusListener: AppStatusManager.AppStatusListener =
        object : AppStatusManager.AppStatusListener {
            override fun onAppForeground(activity: Activity?) {
                // Reloads the home ad on app foreground, but only while the fragment is at least
                // CREATED and still attached to an activity.
                if (lifecycle.currentState >= Lifecycle.State.CREATED && this@HomeCardFragment.activity != null) {
                    AdManager.instance.getHomeAd().loadAd(true)
                }
            }

            override fun onAppBackground(activity: Activity?) {

            }
        }

    /**
     * A static nested class with no fragment reference. A failed login marks LocalAggregateCard as
     * logged out, and a successful one changes nothing.
     */
    class LoginCallback : OnLoginCallBack {
        override fun onLoginFailed() {
            LocalAggregateCard.setLoginState(false)
        }

        override fun onLoginSuccess() {}

    }

    private fun showContent() {
        // Decides by adapter item count: a non-empty list hides the empty view; an empty list
        // switches it to a no-data state with an upload button.
        if (homeCardAdapter.itemCount > 0) {
            requireView().findViewById<EmptyView>(R.id.empty_view).hide()
            StatisticsLogger.reportCount("home_card_card_show")
        } else {
            requireView().findViewById<EmptyView>(R.id.empty_view).setLoadNoData(
                getString(R.string.uploads),
                R.drawable.icon_empty
            )
            requireView().findViewById<EmptyView>(R.id.empty_view).setUploadVisibility(View.VISIBLE)
            requireView().findViewById<EmptyView>(R.id.empty_view).show()
            StatisticsLogger.reportCount("home_card_no_card_show")
        }
    }

    private fun showLoading() {
        requireView().findViewById<EmptyView>(R.id.empty_view)
            .setLoading(R.string.loading_cloud_resources)
    }

    /**
     * Page views are reported only when the tab is visible. Cards and ad config are requested
     * again on every resume.
     */
    override fun onResume() {
        super.onResume()
        refreshAvatar()
        if (!isHidden) {
            StatisticsLogger.reportEvent("home_card_tab_pv")
        }
        homeCardViewModel.prepareCards()
        homeCardViewModel.refreshAdConfig()
        Log.e("Firebase Config Test", "home_banner_operation_config:\n" +
                FirebaseConfigHolder.getString("home_banner_operation_config"))
    }

    override fun onPause() {
        super.onPause()
        saveHideToUserTag()
    }

    /**
     * Always writes true; nothing in this class writes false.
     */
    private fun saveHideToUserTag() {
        AppConfig.getInstance().putBoolean("home_fragment_hide_to_user", true)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            // Runs before super: when the tab is shown, it passes the list a timestamp one second
            // ahead.
            rvHome?.limitFocusableTimeStep(System.currentTimeMillis() + 1000)
        }
        super.onHiddenChanged(hidden)
        // Fragment hide and show do not move the lifecycle by themselves, so this pushes ON_PAUSE
        // or ON_RESUME into the LifecycleRegistry. Observers tied to this lifecycle then react to
        // tab switches.
        val event = if (hidden) {
            durationStatistics.end()
            saveHideToUserTag()
            Lifecycle.Event.ON_PAUSE
        } else {
            durationStatistics.start()
            StatisticsLogger.reportEvent("home_card_tab_pv")
            // Returning here when there is no context skips the ON_RESUME event as well as the
            // refresh calls.
            val ctx = context ?: return
            CloudFileService.syncFiles(ctx, null)
            RecordAdapterUtils.refreshRecords(ctx)
            homeCardViewModel.refreshAdConfig()
            Lifecycle.Event.ON_RESUME
        }
        (lifecycle as? LifecycleRegistry)?.handleLifecycleEvent(event)
    }

    override fun onDestroy() {
        super.onDestroy()
        e("onDestroy....")
    }

    private fun refreshAvatar() {
        GlideImageLoader.getInstance().displayAvatar(
            AccountManager.getAvatarUrl(),
            R.drawable.ic_use_center_head,
            requireView().findViewById<VipAvatarIconView>(R.id.avatarContainer).getAvatarView()
        )
    }

    /**
     * Starts a smooth scroll to the top. If the list is at its bottom when checked, it schedules
     * autoRefresh 200 ms later. Removing the pending runnable first means rapid repeated calls
     * trigger only one refresh.
     */
    fun scrollToTop() {
        rvHome?.smoothScrollToPosition(0)
        if (isHomeListScrollEnd()) {
            MainThreadHandler.getMainHandler().removeCallbacks(pullToRefreshRunnable)
            MainThreadHandler.getMainHandler().postDelayed(pullToRefreshRunnable, 200L)
        }
    }

    private val pullToRefreshRunnable = Runnable {
        val homePullRefreshLayout =
            requireView().findViewById<SmartRefreshLayout>(R.id.homePullRefreshLayout)
        homePullRefreshLayout?.autoRefresh()
    }

    fun scrollToBottom() {
        // Jumps without animation to the last adapter position.
        rvHome?.scrollToPosition(homeCardAdapter.itemCount - 1)
    }

    fun isHomeListScrollEnd(): Boolean {
        val homeCardRecyclerView = rvHome
        // Returns false when the list view is not available.
        return homeCardRecyclerView?.isScrollToBottom() ?: false
    }

    /**
     * Active only while the scroll-show switch is on. A first visible position above 0 shows the
     * search bar; position 0 hides it. For example, scrolling so item 3 is first shows it, and
     * returning to the top hides it again.
     */
    class ScrollVisibilityListener(
        private val manager: LinearLayoutManager,
        private val fragment: HomeCardFragment,
    ) : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            if (!FeatureSwitch.isSearchScrollShowEnabled()) {
                return
            }

            // 根据第一个可见 item 的位置来实现 searchView 动态显隐
            if (manager.findFirstVisibleItemPosition() > 0) {
                fragment.view?.findViewById<View>(R.id.searchLayout)
                    ?.let { it.show() }
            } else {
                fragment.view?.findViewById<View>(R.id.searchLayout)
                    ?.let { it.hide() }
            }
        }
    }

    override fun checkViewShow(isShow: Boolean) {
        // Shows or hides the sceneView according to the caller's flag.
        requireView().findViewById<View>(R.id.sceneView)
            .setVisible(isShow)
    }

    companion object {
        /**
         * Reacts to the gift-box animation after a click. A finished run loads the insert ad. In
         * looping mode, each repeat checks whether the ad has loaded, then stops the loop and
         * requests it. A cancel reopens the shared click gate.
         */
        class AdAnimationListener(
            private val isAdIconCanClick: BooleanRef,
            private val fragment: HomeCardFragment,
        ) : Animator.AnimatorListener {
            /**
             * Fills the insert-ad dialog: the close icon dismisses it, and the ad goes into the
             * frame. The show event is reported only when an activity exists, because return@let
             * skips both the ad and the report.
             */
            class AdDialogViewBinder(private val fragment: HomeCardFragment) :
                (View, CustomDialogFragment) -> Unit {
                override fun invoke(view: View, dialog: CustomDialogFragment) {
                    view.findViewById<ImageView>(R.id.closeImageView).setOnClickListener {
                        dialog.dismiss()
                    }
                    (view.findViewById<FrameLayout?>(R.id.insertAdFrameLayout))?.let {
                        AdManager.instance.getInsertAd().showAd(
                            fragment.activity ?: return@let,
                            it
                        )
                        StatisticsLogger.reportEvent("home_dialog_ad_after_gift_box_show")
                    }
                }
            }

            /**
             * Each dismissal preloads the next insert ad.
             */
            private object AdDialogDismissAction : () -> Unit {
                override fun invoke() {
                    AdManager.instance.getInsertAd().loadAd(true)
                }
            }

            /**
             * Runs when the insert-ad load reports back. It reopens the click gate first, then
             * opens the dialog only if the insert ad is both enabled and ready.
             */
            private class AdLoadCallback(
                private val isAdIconCanClick: BooleanRef,
                private val listener: AdAnimationListener,
            ) : () -> Unit {
                override fun invoke() {
                    isAdIconCanClick.element = true
                    if (AdManager.instance.getInsertAd().isEnabled() &&
                        AdManager.instance.getInsertAd().isAdReady()
                    ) {
                        listener.showInsertAdDialog()
                    }
                }
            }

            override fun onAnimationStart(animation: Animator) {
                d("AnimationStart")
            }

            override fun onAnimationEnd(animation: Animator) {
                d("AnimationEnd")
                showVipIconInsertAd()
            }

            override fun onAnimationCancel(animation: Animator) {
                d("AnimationCancel")
                isAdIconCanClick.element = true
            }

            override fun onAnimationRepeat(animation: Animator) {
                d("AnimationRepeat")
                if (AdManager.instance.getInsertAdManager().isAdLoaded()) {
                    fragment.requireView().findViewById<DynamicHostLottieView>(R.id.adAnimation)
                        .cancelAnimation()
                    showVipIconInsertAd()
                }
            }

            /**
             * Its own method, separate from the fragment's method with the same name. It requests
             * the named insert-ad placement and routes the result to AdLoadCallback.
             */
            private fun showVipIconInsertAd() {
                AdManager.instance.getInsertAdManager()
                    .loadAd(
                        "home_vip_icon_insert",
                        AdLoadCallback(isAdIconCanClick, this@AdAnimationListener)
                    )
                StatisticsLogger.reportEvent("home_vip_icon_ad_show")
            }

            /**
             * Outside touches do not close the dialog, but back does. Either way of dismissing
             * runs AdDialogDismissAction.
             */
            private fun showInsertAdDialog() {
                DialogFragmentBuilder(
                    R.layout.dialog_home_insert_ad,
                    DialogFragmentBuilder.Theme.CENTER,
                    AdDialogViewBinder(
                        fragment
                    )
                ).apply {
                    setCanceledOnTouchOutside(false)
                    setCancelable(true)
                    setOnDismiss(AdDialogDismissAction)
                }.show(fragment.requireActivity())
                DebugLog.d("adAnimation end", "homeDialogAd show")
            }
        }
    }
}
