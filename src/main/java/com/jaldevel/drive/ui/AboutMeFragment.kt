/*
 * Builds and drives an account page shown in a drawer. It inflates two view stubs once (a top
 * account header and a list of entry items), wires each entry to open a screen and then close the
 * drawer after a delay, and keeps the header, VIP card, version row and reward counter in step
 * with LiveData sources tied to the view lifecycle. The host calls onDrawerOpened and
 * onDrawerClosed, which refresh account data, start or stop banner ad auto-refresh and bracket a
 * duration statistic. The bottom slot shows either an activity banner carousel or, when no banners
 * arrive, an ad banner, and either can be dismissed for the rest of the day through a stored date
 * string.
 */
package com.jaldevel.drive.ui

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.jaldevel.drive.R
import com.jaldevel.drive.backup.ui.CommonBackupSettingActivity
import com.jaldevel.drive.base.imageloader.ImageLoader
import com.jaldevel.drive.base.imageloader.ImageLoaderHelper
import com.jaldevel.drive.base.imageloader.ImageViewLoader
import com.jaldevel.drive.base.utils.SizeUtils
import com.jaldevel.drive.business.core.config.model.ContentAuthority
import com.jaldevel.drive.business.widget.webview.CommonWebViewActivity
import com.jaldevel.drive.common.component.ComponentHolder
import com.jaldevel.drive.files.ui.cloudfile.RecycleBinActivity
import com.jaldevel.drive.home.IHome
import com.jaldevel.drive.home.capacity.CapacityBarPresenter
import com.jaldevel.drive.home.capacity.ICapacityBarView
import com.jaldevel.drive.home.homecard.domain.OperationEntry
import com.jaldevel.drive.home.response.ReceivedRecordResponse
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.architecture.AppConstants
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.kernel.architecture.debug.DebugConfig
import com.jaldevel.drive.kernel.architecture.debug.DebugLog
import com.jaldevel.drive.kernel.util.TimeFormatter
import com.jaldevel.drive.safebox.SafeBoxErrorHandler
import com.jaldevel.drive.ui.widget.BaseFragment
import com.jaldevel.drive.ui.widget.CircleImageView
import com.jaldevel.drive.version.activity.NewVersionInfoActivity
import com.jaldevel.drive.versionupdate.VersionUpdateManager
import com.jaldevel.drive.vip.model.VipInfo
import com.jaldevel.drive.vip.ui.VipWebActivity
import com.torsavio.united.record.ui.activity.VideoRecentlyWatchedActivity
import com.torsavio.united.widget.HorizontalScrollPage
import com.torsavio.united.widget.ViewVisibilityUtils
import com.jaldevel.drive.statistics.DurationStatistics
import com.jaldevel.drive.statistics.EventTracker
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.statistics.EventTraceLogger
import com.jaldevel.drive.cloudimage.ui.CleanerLauncher
import com.jaldevel.drive.sharelink.ui.ShareLinkListActivity
import com.jaldevel.drive.shareresource.ui.UserProfileActivity
import com.jaldevel.drive.util.FeatureSwitch
import com.jaldevel.drive.vip.VipManager
import com.jaldevel.drive.vip.util.ViewTextBinder
import com.jaldevel.drive.ads.AdManager
import com.jaldevel.drive.account.AccountSession
import com.jaldevel.drive.remoteconfig.FirebaseConfigHolder
import com.jaldevel.drive.base.WelfareUrl
import com.jaldevel.drive.vip.ui.VipInfoFormatter
import com.jaldevel.drive.home.homecard.usecase.HomeCardUseCase
import com.torsavio.united.international.webplayer.account.repo.AccountRepository
import com.jaldevel.drive.business.core.config.domain.BannerRepository
import kotlin.math.roundToInt

class AboutMeFragment : BaseFragment(), ICapacityBarView {
    /**
     * Set once initView has inflated both stubs, so a second call (from onDrawerOpened) does not
     * try to inflate them again.
     */
    private var isViewInflated = false
    /**
     * Read by the ad load callback in showAdBannerView to decide whether auto-refresh should run
     * once the ad has loaded.
     */
    private var isDrawerOpen = false
    private var itemLayoutView: View? = null
    private var topInfoView: View? = null
    /**
     * Computed on first use and then kept for the life of this fragment instance. It is compared
     * with the stored close date of each banner, so a dismissal hides that banner for as long as
     * the strings match.
     */
    private val currentDay by lazy { TimeFormatter.formatDay(System.currentTimeMillis()) }
    /**
     * The presenter receives this fragment as its ICapacityBarView, so its results come back
     * through showTotalStorageText and hideTotalStorage below. Its progressDrawable is the image
     * shown in the header capacity bar.
     */
    private val capacityBarPresenter = CapacityBarPresenter(this)

    private var bannerViewPager: HorizontalScrollPage? = null
    /**
     * Set before the banner request is issued, so onDrawerOpened repeats the request only when the
     * first attempt returned early for lack of an activity.
     */
    private var isBannerInit = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mLayoutView = inflater.inflate(R.layout.fragment_about_me_2, container, false)
        return mLayoutView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are registered before initView, but vipInfoObserver relies on header and item
        // views. It works only because initView runs synchronously in this method before any of
        // those views are read.
        initObserver()
        initView()
        initVipAreaView()
        initActivityBannerView()
    }

    private fun initObserver() {
        // The button label follows the login state: the logout string when logged in, otherwise
        // the login prompt. The view is looked up with a safe call, so an emission without a view
        // changes nothing.
        AccountRepository.getLoginState().observe(viewLifecycleOwner) {
            view?.findViewById<TextView>(R.id.tv_login_text)?.apply {
                text = if (it.isLoggedIn()) {
                    context.getString(R.string.logout)
                } else {
                    context.getString(R.string.login_immediately)
                }
            }
        }
    }

    private fun initVipAreaView() {
        DebugLog.d(TAG, "initVipAreaView init")
        // The same observer instance is used here and for every emission, and it also resets the
        // renew hint and the safe box entry each time.
        VipManager.vipInfoLiveData().observe(viewLifecycleOwner, vipInfoObserver)
    }

    private fun updateVipInfoView(vipInfo: VipInfo?) {
        val drawable = resources.getDrawable(R.drawable.btn_arrow_mine_bg)
        val textColor: Int

        // A null VipInfo is treated the same as a non-VIP user. The branch picks one text color
        // and one set of header and progress colors for each state.
        if (vipInfo?.isVip() == true) {
            textColor = resources.getColor(R.color.dark_background_color)
            // The VIP header gets a drawable background, while the non-VIP header is made
            // transparent instead.
            topInfoView?.background = context?.getDrawable(R.drawable.bg_personal_info)
            premium?.setImageResource(R.drawable.vip_icon_mine)
            tvDesc?.setTextColor(resources.getColor(R.color.mine_top_desc_vip))
            capacityBarPresenter.progressDrawable.setBackgroundColor(resources.getColor(R.color.mine_usage_vip))
        } else {
            textColor = resources.getColor(R.color.mine_color)
            topInfoView?.setBackgroundColor(Color.TRANSPARENT)
            premium?.setImageResource(R.drawable.non_vip_icon_mine)
            tvDesc?.setTextColor(resources.getColor(R.color.mine_top_desc_non_vip))
            capacityBarPresenter.progressDrawable.setBackgroundColor(resources.getColor(R.color.mine_usage_non_vip))
        }
        // The nickname and total storage text share the color chosen above.
        nickName?.setTextColor(textColor)
        drawable.setTintList(ColorStateList.valueOf(textColor))
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        totalStorage?.setTextColor(textColor)
    }

    private fun initView() {
        if (isViewInflated) {
            return
        }
        // The flag is set before inflating, so a failure part-way through does not lead to a
        // second inflate attempt of the same stubs.
        isViewInflated = true
        topInfoInit()
        itemLayoutInit()
        // The VIP card is the one entry whose screen is started for a result, which comes back in
        // onActivityResult.
        requireView().findViewById<ConstraintLayout>(R.id.vip_info_container_layout).setOnClickListener {
            startVipActivity(requireActivity())
            closeDrawerDelay(it)
        }
    }

    private fun topInfoInit() {
        val topInfoViewStub = requireView().findViewById<ViewStub>(R.id.top_info_view_stub)
        // After a successful inflate the stub leaves the hierarchy. That is why the lookup result
        // is used through a safe call and why this runs only once.
        topInfoView = topInfoViewStub?.inflate()
        topInfoView?.let {
            // The top padding is 47dp converted to pixels and rounded. For example, at density
            // 2.75 it gives 129.25, which rounds to 129 px.
            it.setPadding(0, (it.context.resources.displayMetrics.density * 47).roundToInt(), 0, 0)
            // Reading avatar, nickName and the other lazy header views here is their first access,
            // so topInfoView must already be assigned. Otherwise the lazy value would keep a null
            // for good.
            avatar?.setOnClickListener {
                startPersonalInfoActivity(requireActivity())
                closeDrawerDelay(it)
            }
            nickName?.setOnClickListener {
                startPersonalInfoActivity(requireActivity())
                closeDrawerDelay(it)
            }
            // The header bar displays the presenter's own drawable, which updateVipInfoView
            // recolors by VIP state.
            capacityProgress?.setImageDrawable(capacityBarPresenter.progressDrawable)
            viewMineInfoRightArrow?.setOnClickListener {
                // The profile screen gets the current avatar URL, display name and uk read from
                // AccountSession at the moment of the click.
                startActivity(
                    UserProfileActivity.newIntent(
                        requireActivity(),
                        AccountSession.getAvatarUrl(),
                        AccountSession.getDisplayName(),
                        uk = AccountSession.getUk().toString()
                    )
                )
                closeDrawerDelay(it)
            }
        }
    }

    private fun itemLayoutInit() {
        val itemViewStub = requireView().findViewById<ViewStub>(R.id.item_layout_view_stub)
        itemLayoutView = itemViewStub?.inflate()
        // Without the item layout, none of the entries below are wired, including the reward
        // counter and version row.
        val itemView = itemLayoutView ?: return
        itemView.findViewById<View>(R.id.setting_item).setOnClickListener {
            startSettingActivity(requireActivity())
            closeDrawerDelay(it)
        }

        val llLinkToYtb = itemView.findViewById<View>(R.id.setting_ll_ytb_link_layout)
        llLinkToYtb.setOnClickListener {
            // The event name depends on whether the user is logged in at the time of the click.
            // The same link screen opens in both cases.
            if (AccountRepository.isLogin()) {
                EventTraceLogger.clickEventTrace(
                    "unlink_youtube_bt_click",
                    "drawer"
                ) { }
            } else {
                EventTraceLogger.clickEventTrace(
                    "link_youtube_bt_click",
                    "drawer"
                ) { }
            }
            startLinkYoutubeActivity(requireActivity())
            closeDrawerDelay(it)
        }
        // Visibility is fixed once at inflation from the feature switch and is not re-evaluated
        // when the drawer opens.
        if (FeatureSwitch.isYoutubeLinkEnabled()) {
            visible(llLinkToYtb)
        } else {
            gone(llLinkToYtb)
        }


        val watchRecordView = itemView.findViewById<View>(R.id.watch_history_view)
        watchRecordView.setOnClickListener {
            // Started from the row's own context rather than the activity. Like the other entries,
            // it then closes the drawer after the default delay.
            watchRecordView.context.startActivity(
                VideoRecentlyWatchedActivity.getIntent(
                    watchRecordView.context
                )
            )
            closeDrawerDelay(it)
        }

        itemView.findViewById<View>(R.id.share_space_view).setOnClickListener {
            startShareLinkListActivity(requireActivity())
            closeDrawerDelay(it)
        }
        itemView.findViewById<View>(R.id.feedback_view).setOnClickListener {
            startFeedbackActivity(requireActivity())
            closeDrawerDelay(it)
        }
        itemView.findViewById<View>(R.id.auto_backup).setOnClickListener {
            CommonBackupSettingActivity.startActivity(requireActivity(), "from_other")
            closeDrawerDelay(it)
        }

        // The reward counter is requested here and again on every onDrawerOpened through
        // refreshUserData.
        refreshRecord()
        // Only a non-empty list reaches initWelfareCenter, so an empty result leaves the welfare
        // row's logo and discount as inflated.
        HomeCardUseCase.instance.load(itemView.context, 5)
            .observe(viewLifecycleOwner) { entry ->
                if (entry.isNotEmpty()) {
                    initWelfareCenter(entry)
                }
            }
        itemView.findViewById<View>(R.id.desktop_mode_view).setOnClickListener {
            startDesktopActivity(requireActivity())
            closeDrawerDelay(it)
        }
        itemView.findViewById<View>(R.id.recycle_bin_view).setOnClickListener {
            startRecycleBinActivity(requireActivity())
            closeDrawerDelay(it)
        }

        itemView.findViewById<View>(R.id.update_view).setOnClickListener {
            openVersionInfoPage()
            // A delay of 0 still posts the close, so it runs after the click has returned rather
            // than inside it.
            closeDrawerDelay(it, 0)
        }

        initVersion()
        // Sets the initial visibility of the safe box entry. vipInfoObserver later shows it on
        // each VIP emission regardless of this value.
        showOrHideSafeBoxItem(VipManager.isSafeBoxEnabled())
        safeBox?.setOnClickListener {
            startSafeBox(requireActivity())
            closeDrawerDelay(it)
        }

        val updateStorage = itemView.findViewById<View>(R.id.analyze_storage_view)
        updateStorage.setOnClickListener {
            startStorageAnalyzerActivity(requireActivity())
            closeDrawerDelay(it, 0)
        }
        val debugActivityView = itemView.findViewById<View>(R.id.go_debug_activity_view)
        // The debug entry is visible only when DebugLog reports a debug build, though its click
        // handler is wired in every build.
        ViewVisibilityUtils.setVisible(debugActivityView, DebugLog.isDebug())
        debugActivityView.setOnClickListener {
            startDebugActivity()
            closeDrawerDelay(it, 0)
        }
    }

    /**
     * Guards the reward show event so it is reported once per fragment instance, even across
     * repeated refreshRecord calls.
     */
    private var logEvent = false
    private fun refreshRecord() {
        // A remote config switch turns the whole reward counter off. When it is false, no query is
        // made and the counter keeps its layout default.
        if (!FirebaseConfigHolder.RemoteConfigHolder.getBoolean("gold_center_switch")) {
            return
        }
        val context = context ?: return
        // The home module is looked up by interface name through the component holder. If no
        // service is registered, the safe calls skip the query.
        val home = ComponentHolder.instance().callback?.getService(IHome::class.java.name) as IHome?
        home?.queryReceivedRecords()?.observe(
            viewLifecycleOwner
        ) { result ->
            val response = result.data as ReceivedRecordResponse?
            val data = response?.data ?: return@observe
            // An absent response or data ends the observer early, before the text or the show
            // event is touched.
            val count = data.rewardCount

            val textView = itemLayoutView?.findViewById<TextView>(R.id.rewards_count)
            textView?.let {
                // Shown only for a positive count. For example, a count of 3 produces "+3"
                // followed by the localized reward string, while 0 hides the view.
                ViewVisibilityUtils.setVisible(textView, count > 0)
                textView.text = "+" + count + resources.getString(R.string.reward)
            }
            // the show event is reported only once per fragment instance
            if (!logEvent) {
                logEvent = true
                StatisticsLogger.showEvent(
                    "reward_coin_user_center_show",
                    count.toString(),
                )
            }
        }
    }

    /**
     * These lazy lookups search topInfoView or itemLayoutView on first access and cache the
     * result, including a null. For that reason they are first read only after initView has
     * inflated both stubs.
     */
    private val avatar by lazy {
        findViewFromTopInfo<CircleImageView>(R.id.user_avatar)
    }
    private val premium by lazy {
        findViewFromTopInfo<ImageView>(R.id.vip_image)
    }
    private val nickName by lazy {
        findViewFromTopInfo<TextView>(R.id.nick_name)
    }
    private val totalStorage by lazy {
        findViewFromTopInfo<TextView>(R.id.total_storage_info)
    }
    private val capacityProgress by lazy {
        findViewFromTopInfo<ImageView>(R.id.capacity_progress)
    }
    private val tvDesc by lazy {
        findViewFromTopInfo<TextView>(R.id.tv_desc)
    }
    private val settingRedPoint by lazy {
        findViewFromItem<ImageView>(R.id.setting_redpoint)
    }
    private val tvAppVersion by lazy {
        findViewFromItem<TextView>(R.id.tv_app_version)
    }
    private val safeBox by lazy {
        findViewFromItem<TextView>(R.id.safe_box)
    }
    private val viewMineInfoRightArrow by lazy {
        findViewFromTopInfo<View>(R.id.view_mine_info_right_arrow)
    }
    private val vipInfoObserver = Observer<VipInfo?> {
        updateVipInfoView(it)
        // When renewal is required, the subtitle and formatter output are replaced by a renew
        // button label and the unpaid hint.
        if (VipManager.isRenewRequired()) {
            gone(requireView().findViewById(R.id.tv_vip_guide_sub_title))
            ViewTextBinder.bind(
                requireView().findViewById(R.id.tv_buy_now),
                getString(R.string.renew_now)
            )
            visible(requireView().findViewById(R.id.tvNotPayHint))
        } else {
            // The formatter returns a pair: the first part becomes the subtitle and the second the
            // buy button text. Both are set from the same VipInfo that updateVipInfoView used.
            val (top, bottom) = VipInfoFormatter.format(it)
            requireView().findViewById<TextView>(R.id.tv_vip_guide_sub_title).text = top
            visible(requireView().findViewById(R.id.tv_vip_guide_sub_title))
            gone(requireView().findViewById(R.id.tvNotPayHint))
            ViewTextBinder.bind(requireView().findViewById(R.id.tv_buy_now), bottom)
        }
        // Runs after updateVipInfoView has set the VIP or non-VIP icon, and hides that image view
        // on every emission.
        this.premium?.let {
            gone(it)
        }
        // 安全箱
        showOrHideSafeBoxItem(true)
    }

    private fun initVersion() {
        tvAppVersion?.text = initVersionString()
        // The update icon follows each emission: true puts the update drawable on the left of the
        // version text with 6dp padding, and false passes 0 to remove it.
        VersionUpdateManager.instance.hasUpdate().observe(viewLifecycleOwner) {
            if (it) {
                // The red point event is reported on every true emission, not once per fragment.
                StatisticsLogger.reportEvent("update_red_point_show")
            }
            tvAppVersion?.compoundDrawablePadding = DeviceInfoUtils.dip2px(context, 6f)
            tvAppVersion?.setCompoundDrawablesWithIntrinsicBounds(
                if (it) R.drawable.inapp_update_icon else 0,
                0,
                0,
                0
            )
        }
    }

    private fun initVersionString(): Spanned {
        // The base text is the version string resource filled with VERSION_DEFINED. The debug
        // flags below only add text before or after it.
        var createVersionMessage = getString(R.string.app_version_no_update, AppConstants.VERSION_DEFINED)
        if (DebugConfig.enabled) {
            createVersionMessage =
                this.getString(R.string.abtest_id_version_message) + createVersionMessage
        }

        if (DebugLog.isDebug()) {
            createVersionMessage += this.getString(R.string.apk_debug)
        }
        // The message is parsed as HTML, so markup inside these string resources is rendered
        // rather than shown literally.
        return Html.fromHtml(createVersionMessage)
    }

    private fun <T : View> findViewFromTopInfo(viewResId: Int): T? {
        return topInfoView?.findViewById(viewResId)
    }

    private fun <T : View> findViewFromItem(viewResId: Int): T? {
        return itemLayoutView?.findViewById(viewResId)
    }

    private fun showOrHideSafeBoxItem(isShow: Boolean) {
        // The call does nothing if the item layout was not inflated, because safeBox is then null.
        safeBox?.let {
            ViewVisibilityUtils.setVisible(it, isShow)
        }
    }

    /**
     * A single instance per fragment, so each start in onDrawerOpened is paired with the end in
     * onDrawerClosed.
     */
    private val durationStatistics by lazy {
        DurationStatistics("about_me_fragment",
            "duration_about_me_fragment_start",
            "duration_about_me_fragment_end")
    }

    fun onDrawerOpened() {
        // Guards the case where the drawer opens before onViewCreated has run initView.
        if (!isViewInflated) {
            initView()
        }
        isDrawerOpen = true
        refreshUserData()
        // If the banner request was never issued, it is issued now. Otherwise the ad banner's
        // auto-refresh restarts, matching the stop in onDrawerClosed.
        if (!isBannerInit) {
            initActivityBannerView()
        } else {
            AdManager.instance.adsCore().startAutoRefresh()
        }
        durationStatistics.start()
    }

    fun onDrawerClosed() {
        isDrawerOpen = false
        // Auto-refresh is stopped only once a banner request has been issued, the same condition
        // under which onDrawerOpened restarts it.
        if (isBannerInit) {
            AdManager.instance.adsCore().stopAutoRefresh()
        }
        durationStatistics.end()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val activity = activity ?: return
        // Any result other than RESULT_OK is ignored, and so is any request code other than the
        // VIP upgrade code.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            UPGRADE_VIP_REQUEST_CODE -> {
                VipManager.startVipPage(activity)
            }
        }
    }

    private fun refreshUserData() {
        // The top info view is null only before initView, in which case there are no header views
        // to fill.
        if (isDestroying || topInfoView == null) {
            return
        }
        val account = AccountSession.getAvatarUrl()
        // A null avatar URL leaves the current image in place instead of loading the default.
        account?.let {
            setAvatar(it)
        }
        nickName?.text = AccountSession.getDisplayName()
        // The presenter recomputes storage and reports back through showTotalStorageText or
        // hideTotalStorage.
        capacityBarPresenter.onStorageClick()
        refreshRecord()
    }

    private fun setAvatar(avatarUrl: String) {
        avatar?.let {
            // The round default avatar acts as a placeholder while the URL loads.
            ImageLoader.instance().load(avatarUrl, R.mipmap.default_avatar_round, it)
        }
    }

    private fun initActivityBannerView() {
        DebugLog.d(TAG, "initActivityBannerView init")
        val ac = activity ?: return
        // Marked as initialized even before the observer delivers, so onDrawerOpened will not
        // issue a second request while this one is pending.
        isBannerInit = true
        BannerRepository()
                .getBanners(ac, this)
                .observe(viewLifecycleOwner, bannersObserver)
    }

    /**
     * 初始化广告轮播View
     */
    private fun initPagerView(ac: Activity) {
        // The pager is created once per fragment, and bannersObserver reuses it for later
        // emissions.
        bannerViewPager = HorizontalScrollPage(ac)
        bannerViewPager?.apply {
            // A width of -1 is MATCH_PARENT, and the height is fixed at 86dp. The pager also
            // follows the view lifecycle through the registered owner.
            isNestedScrollEnabled = true
            layoutParams = LinearLayout.LayoutParams(-1, SizeUtils.dp2px(86f))
            registerLifecycleObserver(viewLifecycleOwner)
        }
    }

    /**
     * 初始化活动栏广告
     */
    private fun initBannerView(view: View, banner: ContentAuthority) {
        val bannerImage = view.findViewById<ImageView>(R.id.banner_image)

        // 广告关闭
        view.findViewById<ImageView>(R.id.banner_close_btn).setOnClickListener {
            // Dismissing hides the whole banner slot and stores today's day string, so the next
            // banner emission with the same day keeps it hidden.
            gone(requireView().findViewById(R.id.fl_bottom_banner))
            AppConfig.prefs().putString(CONFIG_ACTIVITY_BANNER_KEY, currentDay)
            StatisticsLogger.reportEvent("close_user_center_activity_banner")
        }
        // 点击banner
        view.setOnClickListener {
            // Each page opens its own banner's jump URL in the common web view. A missing id is
            // logged as an empty string.
            CommonWebViewActivity.startActivity(requireActivity(), banner.jumpUrl)
            closeDrawerDelay(it)
            StatisticsLogger.clickEvent(
                    "click_user_center_activity_banner",
                    banner.id ?: ""
            )
        }
        // 广告内容获取
        val imageUrl = banner.imageUrl
        // Without an image URL the page keeps whatever the layout shows by default.
        if (imageUrl != null) {
            ImageViewLoader.display(
                    bannerImage,
                    imageUrl,
                    R.drawable.loading_default_normal,
                    null
            )
        }
    }

    private fun closeDrawerDelay(view: View, delayMillis: Long = 500) {
        // The action is posted on the clicked view, so it runs on the UI thread after the delay.
        // The activity is read again when it runs because the fragment may have detached in the
        // meantime.
        view.postDelayed({
            val ac = activity ?: return@postDelayed
            // Only a MainActivity host has a drawer to close, and any other host is left alone.
            if (ac is MainActivity) {
                ac.closeDrawer(false)
            }
        }, delayMillis)
    }

    private fun showAdBannerView() {
        val ac = activity ?: return
        // The ad slot is hidden both when the ad core is unavailable and when the user closed it
        // earlier with the same day string.
        if (!AdManager.instance.adsCore().isAvailable()) {
            gone(requireView().findViewById(R.id.fl_bottom_ad_banner))
            return
        }
        val lastCloseDate = AppConfig.prefs().getString(CONFIG_ADS_BANNER_KEY)
        if (currentDay == lastCloseDate) {
            gone(requireView().findViewById(R.id.fl_bottom_ad_banner))
            return
        }
        // The completion callback checks isDrawerOpen when loading finishes, so an ad that loads
        // while the drawer is closed does not start refreshing.
        AdManager.instance.adsCore().loadAd(ac, 320) {
            if (isDrawerOpen) {
                AdManager.instance.adsCore().startAutoRefresh()
            } else {
                AdManager.instance.adsCore().stopAutoRefresh()
            }
        }

        // If there is no banner view yet, the function returns before the slot is cleared or made
        // visible.
        val adView = AdManager.instance.adsCore().getBannerView() ?: return

        val ad = requireView().findViewById<FrameLayout>(R.id.fl_bottom_ad_banner)
        // The slot is cleared first so that repeated calls do not stack ad views or close buttons.
        ad.removeAllViews()
        ad.addView(adView)

        val imvClose = ImageView(ac)
        // The close button is 30dp square, placed at the right with 30dp right and top margins on
        // top of the ad view.
        val params = FrameLayout.LayoutParams(DeviceInfoUtils.dip2px(ac, 30f),
                DeviceInfoUtils.dip2px(ac, 30f))
        params.gravity = Gravity.RIGHT
        params.rightMargin = DeviceInfoUtils.dip2px(ac, 30f)
        params.topMargin = DeviceInfoUtils.dip2px(ac, 30f)
        imvClose.layoutParams = params

        imvClose.setOnClickListener {
            // Closing stops auto-refresh, stores today's date under the ad key and empties the
            // slot, so the ad stays hidden for the same day.
            AdManager.instance.adsCore().stopAutoRefresh()
            AppConfig.prefs().putString(CONFIG_ADS_BANNER_KEY, currentDay)
            gone(requireView().findViewById(R.id.fl_bottom_ad_banner))
            requireView().findViewById<FrameLayout>(R.id.fl_bottom_ad_banner).removeAllViews()
        }
        ad.addView(imvClose)
        visible(requireView().findViewById(R.id.fl_bottom_ad_banner))
    }

    /**
     * Receives banner lists from BannerRepository. A null or empty list falls back to the ad
     * banner, while a list closed today hides the activity slot without showing the ad.
     */
    private val bannersObserver = Observer<List<ContentAuthority>?> { banners ->
        val ac = activity ?: return@Observer
        // The stored close date is compared with currentDay as plain strings, so the banner is
        // hidden only on an exact match.
        val lastCloseDate = AppConfig.prefs().getString(CONFIG_ACTIVITY_BANNER_KEY)
        DebugLog.d(TAG, "banners $banners lastCloseDay $lastCloseDate currentDay $currentDay")
        if (banners.isNullOrEmpty()) {
            showAdBannerView()
            gone(requireView().findViewById(R.id.fl_bottom_banner))
            return@Observer
        }
        if (currentDay == lastCloseDate) {
            gone(requireView().findViewById(R.id.fl_bottom_banner))
            return@Observer
        }

        if (bannerViewPager == null) {
            initPagerView(ac)
        }
        // If the pager could not be created, nothing is changed for this emission.
        val viewPager = bannerViewPager ?: return@Observer
        // The pager is detached from the slot and added back on each emission, so it appears
        // exactly once in the slot.
        requireView().findViewById<FrameLayout>(R.id.fl_bottom_banner).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.fl_bottom_banner).addView(viewPager)

        bannerViewPager?.setMItemSelectedListener(object :
                HorizontalScrollPage.OnItemSelectedListener {
            // The listener captures this emission's list, and each new emission replaces it, so
            // the index i always refers to the banners now on display.
            override fun onItemSelected(i: Int, view: View, i2: Int) {
                StatisticsLogger.showEvent(
                        "show_user_center_activity_banner",
                        banners[i].id ?: ""
                )
            }
        })

        // 更新Banner
        bannerViewPager?.setViewResource(
                IntArray(banners.size) { R.layout.layout_activity_banner },
                0
        ) { view, index ->
            initBannerView(view, banners[index])
        }

        // 展示
        requireView().findViewById<FrameLayout>(R.id.fl_bottom_ad_banner).apply {
            // The activity banner and the ad banner share the bottom area, so showing one hides
            // the other.
            gone(
                    this
            )
        }
        requireView().findViewById<FrameLayout>(R.id.fl_bottom_banner).apply {
            visible(
                    this
            )
        }
    }

    /**
     * 跳转至个人信息编辑
     */
    private fun startPersonalInfoActivity(ac: Activity) {
        // Both the avatar and the nickname open this screen.
        ac.startActivity(Intent(ac, PersonalInfoActivity::class.java))
    }

    /**
     * VIP购买页面
     */
    private fun startVipActivity(ac: Activity) {
        // Started from the fragment rather than the activity, so the result is delivered to this
        // fragment's onActivityResult under request code 101.
        startActivityForResult(VipWebActivity.getIntent(ac, 8), UPGRADE_VIP_REQUEST_CODE)
        StatisticsLogger.reportEvent("user_center_vip_card_action")
    }

    /**
     * 设置页面
     */
    private fun startSettingActivity(ac: Activity) {
        val intent = Intent(ac, SettingActivity::class.java)
        // The settings screen always gets this fixed push_from extra when opened from here.
        intent.putExtra("push_from", "Keep_Active_Notification")
        ac.startActivity(intent)
        StatisticsLogger.reportEvent("setting_item_click")
    }

    /**
     * 链接Yotube
     */
    private fun startLinkYoutubeActivity(ac: Activity) {
        ac.startActivity(Intent(ac, YoutubeLinkActivity::class.java))
    }

    /**
     * 分享链接管理
     */
    private fun startShareLinkListActivity(ac: Activity) {
        ac.startActivity(ShareLinkListActivity.getIntent(ac))
        StatisticsLogger.reportEvent("click_enter_share_manage")
    }

    /**
     * 意见反馈活动
     */
    private fun startFeedbackActivity(ac: Activity) {
        ac.startActivity(Intent(ac, FeedbackActivity::class.java))
        StatisticsLogger.traceEvent("click_feedback")
    }

    /**
     * 跳转至福利社
     */
    private fun startWelfareActivity(ac: Activity) {
        val welfareUrl = WelfareUrl.getWelfareUrl()
        // With an empty welfare URL nothing opens and neither event is reported. The URL is the
        // one stored by initWelfareCenter.
        if (!TextUtils.isEmpty(welfareUrl)) {
            CommonWebViewActivity.startActivity(ac, welfareUrl)
            EventTracker("user_feature_entre_welfarecenter").report()
            StatisticsLogger.reportEvent("click_welfare_center")
        }
    }

    /**
     * 跳转至桌面模式
     */
    private fun startDesktopActivity(ac: Activity) {
        val webViewTittle = getString(R.string.desktop_mode)
        // The web view call returns whether it started. The click is traced either way, but the
        // show event only when it started.
        val valid = CommonWebViewActivity.startActivity(
                ac, "https://cloud.example/wap/webguide", webViewTittle,
                true, true
        )
        StatisticsLogger.traceEvent("click_desktop_websit")
        if (valid) {
            StatisticsLogger.traceEvent("show_desktop_websit")
        }
    }

    /**
     * 跳转至回收站
     */
    private fun startRecycleBinActivity(ac: Activity) {
        ac.startActivity(Intent(ac, RecycleBinActivity::class.java))
    }

    // 更新
    private fun openVersionInfoPage() {
        NewVersionInfoActivity.start(requireActivity())
        StatisticsLogger.reportEvent("update_enter_click_event")
    }

    private fun startSafeBox(ac: Activity) {
        // The safe box is opened through its error handler with no extra argument.
        SafeBoxErrorHandler.open(ac, null)
        StatisticsLogger.reportEvent("enter_safe_box_from_about_me")
    }

    private fun startStorageAnalyzerActivity(ac: Activity) {
        CleanerLauncher.launch(ac)
        StatisticsLogger.reportEvent("about_me_storage_analyzer_click")
    }

    private fun startDebugActivity() {
        val intent = Intent()
        // The debug screen is started by class name string, so this code needs no compile-time
        // reference to that class.
        intent.setClassName(requireContext(), "com.jaldevel.drive.JaldevelDebugActivity")
        startActivity(intent)
    }

    private fun initWelfareCenter(entry: List<OperationEntry>) {
        // Only the first operation entry is used. The callers pass a non-empty list, but getOrNull
        // keeps an empty one from throwing.
        val item = entry.getOrNull(0)
        val url = item?.jumpLink
        // The URL is stored only if it starts with "http", which also accepts "https". A rejected
        // URL leaves any earlier stored value in place.
        if (!url.isNullOrEmpty() && url.startsWith("http")) {
            WelfareUrl.setWelfareUrl(url)
        }
        val icon = item?.img
        if (!TextUtils.isEmpty(icon)) {
            itemLayoutView?.findViewById<ImageView>(R.id.tvLogo)?.let {
                ImageLoaderHelper.instance().display(icon, R.drawable.icon_card_item_default, it, loadFromOrigin = false)
            }
        }
        val discount = item?.title
        itemLayoutView?.findViewById<TextView>(R.id.tvDiscount)?.let {
            // The discount text is always assigned, and the view is shown only when the title is
            // non-empty.
            ViewVisibilityUtils.setVisible(it, !TextUtils.isEmpty(discount))
            it.text = discount
        }
    }

    /**
     * Called by the capacity presenter. It makes the total storage text visible again in case
     * hideTotalStorage hid it earlier.
     */
    override fun showTotalStorageText(text: String) {
        totalStorage?.let { visible (it) }
        totalStorage?.text = text
    }

    override fun hideTotalStorage() {
        totalStorage?.let { gone(it) }
    }

    private fun visible(view: View) {
        ViewVisibilityUtils.visible(view)
    }

    private fun gone(view: View) {
        ViewVisibilityUtils.gone(view)
    }

    companion object {
        /**
         * These preference keys hold the day string of the last dismissal for the activity banner
         * and the ad banner, one key each.
         */
        private const val CONFIG_ACTIVITY_BANNER_KEY = "user_center_activity_banner_close_date"
        private const val CONFIG_ADS_BANNER_KEY = "user_center_ad_banner_close_date"
        private const val TAG = "AboutMeFragment"
        /**
         * Used both when starting the VIP screen and when matching its result in onActivityResult,
         * so the two must stay equal.
         */
        private const val UPGRADE_VIP_REQUEST_CODE = 101
    }
}
