/*
 * Builds the drawer panel of the main screen, with the user's info at the top, a list of entries
 * below it, and a bottom banner slot. onViewCreated first inflates two ViewStubs once (the top
 * info and the item list) and wires each entry to open a screen and then close the drawer after a
 * delay. After that it observes login, VIP and banner data. The host calls onDrawerOpened and
 * onDrawerClosed, which refresh user data, resume or pause the banner ad and time the page. The
 * bottom slot shows either a pager of activity banners or, when the banner list is empty, an ad
 * banner; each can be dismissed for the day by storing currentDay in ConfigManager3.
 */
package com.cyviren.compass.ui

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.content.Context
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
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.valnetec.drive.R
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.ClientInfo.AppConstants
import com.jaldevel.drive.kernel.ClientInfo.Debug.DebugConfig
import com.jaldevel.drive.kernel.ClientInfo.Debug.DebugFlags
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.util.DateFormatFactory
import com.torsavio.kotlin.service.Result
import com.torsavio.united.international.webplayer.account.repo.AccountRepo
import com.torsavio.united.record.ui.activity.VideoRecentlyWatchedActivity
import com.torsavio.united.widget.HorizontalScrollPage
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.setVisible
import com.torsavio.united.widget.show
import com.cyviren.compass.business.paths.AppConfig
import com.cyviren.compass.account.Account
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.backup.ui.CommonBackupSettingActivity
import com.cyviren.compass.base.AppUrlConfig
import com.cyviren.compass.base.imageloader.ImageLoader
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.base.imageloader.ImageViewLoader
import com.cyviren.compass.base.utils.SizeUtils
import com.cyviren.compass.business.core.domain.DefaultConfigRepository
import com.cyviren.compass.business.core.model.ActivityBanner
import com.cyviren.compass.business.widget.webview.CommonWebViewActivity
import com.cyviren.compass.cloudimage.ui.openStorageAnalyzerOrClean
import com.cyviren.compass.files.ui.cloudfile.RecycleBinActivity
import com.cyviren.compass.home.IHome
import com.cyviren.compass.home.capacity.CapacityBarPresenter
import com.cyviren.compass.home.capacity.ICapacityBarView
import com.cyviren.compass.home.homecard.domain.OperationEntry
import com.cyviren.compass.home.homecard.usecase.OperationEntryHelper
import com.cyviren.compass.home.response.ReceivedRecordResponse
import com.cyviren.compass.remoteconfig.RemoteConfigHolder
import com.cyviren.compass.safebox.SafeBoxUtils
import com.cyviren.compass.sharelink.ui.ShareLinkListActivity
import com.cyviren.compass.shareresource.ui.UserProfileActivity
import com.cyviren.compass.statistics.PageDurationTracker
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.statistics.UserFeatureReporter
import com.cyviren.compass.statistics.clickEventTrace
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.ui.widget.CircleImageView
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.version.activity.NewVersionInfoActivity
import com.cyviren.compass.versionupdate.UpgradeStateHolder
import com.cyviren.compass.vip.VipInfoManager
import com.cyviren.compass.vip.model.VipInfo
import com.cyviren.compass.vip.text.TextGradient
import com.cyviren.compass.vip.ui.VipStatusText
import com.cyviren.compass.vip.ui.VipWebActivity
import kotlin.math.roundToInt

class AboutMeFragment : BaseFragment(), ICapacityBarView {
    companion object {
        /**
         * startVipActivity sends this request code; onActivityResult refreshes VIP info only when
         * this request returns RESULT_OK.
         */
        private const val RESPONSE_CODE_OPEN_PERSONAL_INFO = 101
    }

    // Both the fragment and the view interface give these; the fragment's own answer counts.
    override fun isDestroying(): Boolean = super<BaseFragment>.isDestroying()

    override fun getContext(): Context? = super<BaseFragment>.getContext()

    /**
     * Created by initPagerView the first time a non-empty banner list arrives while attached, then
     * reused for every later emission.
     */
    private var bannerViewPager: HorizontalScrollPage? = null
    /**
     * Set after the reward show event is reported once, so later observers from refreshRecord
     * update the text without reporting again.
     */
    private var logEvent = false

    /**
     * Root inflated from the top_info stub; it stays null until topInfoInit runs, and the lazy
     * views below look up through it.
     */
    private var topInfoView: View? = null
    /**
     * Each lazy lookup runs once, so reading it before topInfoInit sets topInfoView would cache
     * null for the fragment's lifetime; onViewCreated runs initView before the VIP observer that
     * reads these views.
     */
    private val avatar: CircleImageView? by lazy { findViewFromTopInfo(R.id.avatar_image) }
    private val premium: ImageView? by lazy { findViewFromTopInfo(R.id.iv_premium) }
    private val nickName: TextView? by lazy { findViewFromTopInfo(R.id.nickname) }
    private val totalStorage: TextView? by lazy { findViewFromTopInfo(R.id.total_storage_expired) }
    private val capacityProgress: ImageView? by lazy { findViewFromTopInfo(R.id.capacity) }
    private val tvDesc: TextView? by lazy { findViewFromTopInfo(R.id.tv_desc) }

    /**
     * Root inflated from the item_layout stub by itemLayoutInit; the findViewFromItem lazies have
     * the same once-only caching rule as the top-info ones.
     */
    private var itemLayoutView: View? = null
    private val settingRedPoint: ImageView? by lazy { findViewFromItem(R.id.ivSettingRedPot) }
    private val tvAppVersion: TextView? by lazy { findViewFromItem(R.id.tvAppVersion) }
    private val safeBox: TextView? by lazy { findViewFromItem(R.id.setting_safebox) }
    private val viewMineInfoRightArrow: View? by lazy { findViewFromTopInfo(R.id.view_mine_info_right_arrow) }
    /**
     * Unlike the other lazies, this one takes no lock when it is first computed.
     */
    private val screenLock: TextView? by lazy(LazyThreadSafetyMode.NONE) {
        findViewFromItem(R.id.setting_screen_lock)
    }
    /**
     * Formatted once per fragment instance; both daily dismiss checks compare it with the close
     * date strings stored under the banner keys.
     */
    private val currentDay: String by lazy { DateFormatFactory.formatDay(System.currentTimeMillis()) }
    /**
     * Read by the ad load callback when it runs, so an ad that finishes loading while the drawer
     * is closed is paused instead of resumed.
     */
    private var isDrawerOpen: Boolean = false

    /**
     * The presenter gets this fragment as its ICapacityBarView, calls back hideTotalStorage and
     * showTotalStorageText, and owns the progressDrawable shown in capacityProgress.
     */
    private val capacityBarPresenter = CapacityBarPresenter(this)

    /**
     * A ViewStub can be inflated only once, so this flag keeps initView from inflating both stubs
     * a second time when onDrawerOpened calls it.
     */
    private var isViewInflated = false
    /**
     * Set once banner observation is registered; onDrawerOpened uses it to choose between
     * registering and resuming the ad, and onDrawerClosed pauses the ad only when it is set.
     */
    private var isBannerInit = false
    /**
     * Kept so that refreshRecord can remove the observers of the previous fetch before it stores a
     * new one.
     */
    private var recordLiveData: LiveData<Result<ReceivedRecordResponse>>? = null
    /**
     * In the grace case the subtitle is hidden, the button shows renew_now in gradient and the
     * unpaid hint is shown. Otherwise buildStatusPair gives the subtitle as first and the button
     * text as second, and the hint is hidden. Both branches hide the premium badge and show the
     * safe box item.
     */
    private val vipInfoObserver = Observer<VipInfo?> { vipInfo ->
        updateVipInfoView(vipInfo)
        if (VipInfoManager.isShowGraceTips()) {
            requireView().findViewById<TextView>(R.id.tv_vip_guide_sub_title).run {
                hide()
            }
            requireView().findViewById<TextView>(R.id.tv_buy_now).run {
                val text = getString(R.string.renew_now)
                TextGradient.applyGradientText(this, text)
            }
            requireView().findViewById<TextView>(R.id.tvNotPayHint).show()
        } else {
            val text = VipStatusText.buildStatusPair(vipInfo)
            requireView().findViewById<TextView>(R.id.tv_vip_guide_sub_title).run {
                setText(text.first)
                show()
            }
            requireView().findViewById<TextView>(R.id.tvNotPayHint).hide()
            requireView().findViewById<TextView>(R.id.tv_buy_now).run {
                TextGradient.applyGradientText(this, text.second)
            }
        }
        premium?.hide()
        showOrHideSafeBoxItem(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Kept in BaseFragment's mLayoutView as well as returned to the framework.
        mLayoutView = inflater.inflate(R.layout.fragment_kt_about_me, container, false)
        return mLayoutView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: initView inflates the stubs that the VIP observer's lazies read, and
        // initActivityBannerView sets isBannerInit, which the drawer callbacks check later.
        initObserver()
        initView()
        initVipAreaView()
        initActivityBannerView()
    }
    private fun initView() {
        if (isViewInflated) return
        isViewInflated = true

        topInfoInit()
        itemLayoutInit()

        // Tapping the VIP card opens the VIP page for a result and closes the drawer.
        requireView().findViewById<ConstraintLayout>(R.id.ll_vip_area).let {
            it.setOnClickListener {
                startVipActivity(requireActivity())
                closeDrawerDelay(it)
            }
        }
    }

    /**
     * Posts on the clicked view. When the runnable runs, the fragment may have lost its activity;
     * then nothing happens, and only a MainActivity host is asked to close its drawer. Most
     * entries use the 500 ms default; the version, storage analyzer and debug entries pass 0.
     */
    private fun closeDrawerDelay(view: View, delayMs: Long = 500L) {
        view.postDelayed({
            val ac = activity ?: return@postDelayed
            if (ac is MainActivity) {
                ac.closeDrawer(false)
            }
        }, delayMs)
    }

    /**
     * When detached it returns before setting isBannerInit, so the next onDrawerOpened tries
     * again.
     */
    private fun initActivityBannerView() {
        if (activity == null) {
            return
        }
        isBannerInit = true
        val bannerLiveData =
            DefaultConfigRepository().getUserCenterActivityBanner(activity!!, this)

        bannerLiveData.observe(viewLifecycleOwner, bannersObserver)
    }

    /**
     * A null or empty list tries the ad banner and hides the activity banner. A banner dismissed
     * today only hides the activity container and leaves the ad container as it was. Otherwise the
     * pager is filled, the ad container is hidden and the banner container is shown.
     */
    private val bannersObserver = Observer<List<ActivityBanner>> { banners ->
        val topActivity = activity ?: return@Observer

        val lastCloseDay =
            ConfigManager3.getInstance().getString("user_center_activity_banner_close_date")
        if (banners.isNullOrEmpty()) {
            showAdBannerView()
            requireView().findViewById<FrameLayout>(R.id.fl_bottom_banner).hide()
            return@Observer
        }

        // For example, if the stored close date equals today's formatted day, the banner stays
        // hidden until currentDay differs, which means a new fragment instance.
        if (currentDay == lastCloseDay) {
            requireView().findViewById<FrameLayout>(R.id.fl_bottom_banner).hide()
            return@Observer
        }

        if (bannerViewPager == null) {
            initPagerView(topActivity)
        }
        val pagerView = bannerViewPager ?: return@Observer
        // One layout id for each banner, all the same item layout; for three banners this is three
        // copies of item_about_me_banner.
        val layoutResources = IntArray(banners.size) {
            R.layout.item_about_me_banner
        }
        // The pager view may still sit in this container from an earlier emission, and adding a
        // view that already has a parent throws, so the container is emptied first.
        requireView().findViewById<FrameLayout>(R.id.fl_bottom_banner).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.fl_bottom_banner).addView(pagerView)
        // Replaced on each emission so that the index points into the latest banner list; a null
        // id is logged as an empty string.
        pagerView.mItemSelectedListener =
            object : HorizontalScrollPage.OnItemSelectedListener {
                override fun onItemSelected(index: Int, view: View?, slidePos: Int) {
                    StatisticsReporter.logEventWithParams(
                        "show_user_center_activity_banner",
                        banners[index].id ?: ""
                    )
                }
            }
        // Starts at page 0; the binder gets each inflated page and its index i and binds
        // banners[i] to it.
        pagerView.setViewResource(layoutResources, 0) { view: View, i: Int ->
            initBannerView(view, banners[i])
        }
        requireView().findViewById<FrameLayout>(R.id.fl_bottom_ad_banner).hide()
        requireView().findViewById<FrameLayout>(R.id.fl_bottom_banner).show()
    }

    /**
     * Returns null until itemLayoutInit has set itemLayoutView.
     */
    private fun <T : View> findViewFromItem(id: Int): T? {
        return itemLayoutView?.findViewById(id)
    }

    /**
     * Returns null until topInfoInit has set topInfoView.
     */
    private fun <T : View> findViewFromTopInfo(id: Int): T? {
        return topInfoView?.findViewById(id)
    }

    /**
     * Builds a full-width pager 86dp tall with nested scrolling on, tied to the view lifecycle
     * owner.
     */
    private fun initPagerView(ac: Activity) {
        bannerViewPager = HorizontalScrollPage(ac).apply {
            setNestedScrollEnabled(true)

            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                SizeUtils.dpToPx(86f)
            )
            registerLifecycleObserver(viewLifecycleOwner)
        }
    }

    /**
     * The close icon hides the whole banner container and stores currentDay, so bannersObserver
     * keeps the banner hidden for the rest of that day. Tapping the page opens jumpUrl in the web
     * view and logs the id. The image loads only when imageUrl is non-null, over a flat color
     * placeholder.
     */
    private fun initBannerView(view: View, banner: ActivityBanner) {
        val bannerIv = view.findViewById<ImageView>(R.id.img_activity_banner)
        view.findViewById<ImageView>(R.id.img_activity_banner_close).setOnClickListener {
            requireView().findViewById<FrameLayout>(R.id.fl_bottom_banner).hide()
            ConfigManager3.getInstance()
                .putString("user_center_activity_banner_close_date", currentDay)
            StatisticsReporter.logEvent("close_user_center_activity_banner")
        }
        view.setOnClickListener {
            CommonWebViewActivity.startActivity(requireActivity(), banner.jumpUrl)
            closeDrawerDelay(it)
            StatisticsReporter.logEventWithArgs(
                "click_user_center_activity_banner",
                banner.id ?: ""
            )
        }
        banner.imageUrl?.let {
            ImageViewLoader.loadImage(bannerIv, it, R.color.color_EDEDED, null)
        }
    }

    /**
     * The ad container is hidden when the ad is unavailable or was dismissed today. Otherwise the
     * ad is requested and the container is rebuilt with the ad view plus a close button. When
     * adView returns null, it returns and leaves the container unchanged.
     */
    private fun showAdBannerView() {
        val topActivity = activity ?: return
        if (!AdManager.userCenterBannerAd.isAvailable()) {
            requireView().findViewById<FrameLayout>(R.id.fl_bottom_ad_banner).hide()
            return
        }

        val lastCloseDay = ConfigManager3.getInstance()
            .getString("user_center_ad_banner_close_date")
        if (currentDay == lastCloseDay) {
            requireView().findViewById<FrameLayout>(R.id.fl_bottom_ad_banner).hide()
            return
        }

        // The callback decides resume or pause from isDrawerOpen at the moment it runs, not at
        // request time.
        AdManager.userCenterBannerAd.load(topActivity, 320) {
            if (isDrawerOpen) {
                AdManager.userCenterBannerAd.onResume()
            } else {
                AdManager.userCenterBannerAd.onPause()
            }
        }
        val adView = AdManager.userCenterBannerAd.adView() ?: return
        requireView().findViewById<FrameLayout>(R.id.fl_bottom_ad_banner).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.fl_bottom_ad_banner)
            .addView(adView)
        val iv = ImageView(topActivity)
        // Example: at density 2 the close target is 60 by 60 px, with 60 px right and top margins.
        iv.layoutParams = FrameLayout.LayoutParams(
            DeviceInfoUtils.dpToPx(topActivity, 30f),
            DeviceInfoUtils.dpToPx(topActivity, 30f)
        ).apply {
            // RIGHT gravity with these margins puts the close target 30dp in from the container's
            // top-right corner, over the ad view added just before.
            gravity = Gravity.RIGHT
            rightMargin = DeviceInfoUtils.dpToPx(topActivity, 30f)
            topMargin = DeviceInfoUtils.dpToPx(topActivity, 30f)
        }
        // Closing pauses the ad, stores today as the ad close date and empties the container, so
        // showAdBannerView hides it again on the same day.
        iv.setOnClickListener {
            AdManager.userCenterBannerAd.onPause()
            ConfigManager3.getInstance()
                .putString("user_center_ad_banner_close_date", currentDay)
            requireView().findViewById<FrameLayout>(R.id.fl_bottom_ad_banner).hide()
            requireView().findViewById<FrameLayout>(R.id.fl_bottom_ad_banner).removeAllViews()
        }
        requireView().findViewById<FrameLayout>(R.id.fl_bottom_ad_banner).addView(iv)
        requireView().findViewById<FrameLayout>(R.id.fl_bottom_ad_banner).show()
    }

    private fun initVipAreaView() {
        VipInfoManager.vipInfoLiveData.observe(viewLifecycleOwner, vipInfoObserver)
    }

    private fun initObserver() {
        // Switches the link entry's description between unlink and link as the login state
        // changes, and skips the update once the fragment has no view.
        AccountRepo.instance.loginStateLiveData.observe(viewLifecycleOwner) {
            val ytbDesc = view?.findViewById<TextView>(R.id.tvLinkToYoutubeDesc) ?: return@observe
            ytbDesc.text = if (it.isLinked()) {
                ytbDesc.context.getString(R.string.unlink)
            } else {
                ytbDesc.context.getString(R.string.link)
            }
        }
    }

    /**
     * Does nothing while destroying or before the top stub is inflated. Otherwise it sets the
     * avatar (only when email is non-null) and the nickname from Account, asks the presenter for
     * fresh quota, and fetches the reward record again.
     */
    private fun refreshUserData() {
        if (isDestroying()) return
        if (topInfoView == null) return

        Account.instance.email?.let {
            setAvatar(it)
        }

        nickName?.text = Account.instance.userId
        capacityBarPresenter.refreshQuota()
        refreshRecord()
    }

    private fun setAvatar(url: String) {
        avatar?.let {
            // A failed or empty load falls back to the default head icon passed here.
            ImageLoader.getInstance().load(url, R.drawable.default_user_head_icon, it)
        }
    }

    /**
     * A null VipInfo or isVip false takes the plain styling: dark text, transparent background,
     * the plain premium icon and a grey description. A VIP gets white text, the VIP background
     * drawable and translucent white colors. The chosen color is applied to the nickname and the
     * storage text.
     */
    private fun updateVipInfoView(vipInfo: VipInfo?) {
        val rightArrow = resources.getDrawable(R.drawable.ic_about_me_switch_account)
        var color: Int
        if (vipInfo == null || !vipInfo.isVip) {
            color = resources.getColor(R.color.color_030B1A)
            topInfoView?.setBackgroundColor(Color.TRANSPARENT)

            premium?.setImageResource(R.drawable.icon_premium_n)
            tvDesc?.setTextColor(resources.getColor(R.color.color_8E8E8E))
            capacityBarPresenter.progressDrawable.setBackgroundColor(
                resources.getColor(R.color.progress_background)
                )
        } else {
            color = resources.getColor(R.color.white)
            topInfoView?.background = context?.getDrawable(R.drawable.about_me_vip_info_bg)
            premium?.setImageResource(R.drawable.icon_premium_advatar)
            tvDesc?.setTextColor(resources.getColor(R.color.color_99ffffff))
            capacityBarPresenter.progressDrawable.setBackgroundColor(
                resources.getColor(R.color.color_ccffffff)
                )
        }

        nickName?.setTextColor(color)
        rightArrow.apply {
            setTintList(ColorStateList.valueOf(color))
            setBounds(0, 0, rightArrow.minimumWidth, rightArrow.minimumHeight)
        }
        totalStorage?.setTextColor(color)
    }

    /**
     * When the stub lookup gives null, it returns and topInfoView stays null, which makes
     * refreshUserData a no-op.
     */
    private fun topInfoInit() {
        val topInfoStub = requireView().findViewById<ViewStub>(R.id.top_info)
        val topInfo = topInfoStub?.inflate() ?: return
        topInfoView = topInfo
        // Example: at density 2.75 the padding is 47 × 2.75 = 129.25, rounded to 129 px.
        topInfo.let {
            // 47dp top padding
            it.setPadding(0, (it.context.resources.displayMetrics.density * 47f).roundToInt(), 0, 0)
        }
        // The avatar and the nickname both open the personal info screen.
        avatar?.setOnClickListener {
            startPersonalInfoActivity(requireActivity())
            closeDrawerDelay(it)
        }
        nickName?.setOnClickListener {
            startPersonalInfoActivity(requireActivity())
            closeDrawerDelay(it)
        }
        capacityProgress?.setImageDrawable(capacityBarPresenter.progressDrawable)
        // Opens the profile page with the account email, userId and expireTime as a string.
        viewMineInfoRightArrow?.setOnClickListener{
            val intent = UserProfileActivity.createIntent(requireActivity(),
                Account.instance.email,
                Account.instance.userId,
                shareInfoUk = Account.instance.expireTime.toString())
           this.startActivity(intent)
            closeDrawerDelay(it)
        }
    }

    /**
     * Wires every entry in the item list. All of them schedule a drawer close except the screen
     * lock entry, which only opens its screen and logs.
     */
    private fun itemLayoutInit() {
        val itemStub = requireView().findViewById<ViewStub>(R.id.item_layout)
        itemLayoutView = itemStub?.inflate()
        itemLayoutView?.let { content ->
            content.findViewById<View>(R.id.ll_setting).setOnClickListener {
                startSettingActivity(requireActivity())
                closeDrawerDelay(it)
            }
            val linkToYoutube = content.findViewById<View>(R.id.ll_link_to_ytb)
            linkToYoutube.setOnClickListener {
                // The event name depends on the link state before the link screen opens.
                if (AccountRepo.instance.isYoutubeLinked()) {
                    clickEventTrace("unlink_youtube_bt_click", "drawer") {}
                } else {
                    clickEventTrace("link_youtube_bt_click", "drawer") {}
                }
                startLinkYoutubeActivity(requireActivity())
                closeDrawerDelay(it)
            }
            if (DeviceUtil.isYoutubeSupported()) {
                linkToYoutube.show()
            } else {
                linkToYoutube.hide()
            }
            content.findViewById<View>(R.id.settingViewingHistory).apply {
                setOnClickListener {
                    context.startActivity(
                        VideoRecentlyWatchedActivity.createIntent(context)
                    )
                    closeDrawerDelay(it)
                }
            }
            content.findViewById<View>(R.id.setting_sharelink).setOnClickListener {
                startShareLinkListActivity(requireActivity())
                closeDrawerDelay(it)
            }
            content.findViewById<View>(R.id.setting_feedback).setOnClickListener {
                startFeedbackActivity(requireActivity())
                closeDrawerDelay(it)
            }
            content.findViewById<View>(R.id.setting_buckup).setOnClickListener {
                CommonBackupSettingActivity.startActivity(requireActivity(), "from_other")
                closeDrawerDelay(it)
            }

            // refreshRecord() is also called from refreshUserData() on every drawer open. Each
            // call replaces the previous observer on recordLiveData, and the show event is guarded
            // by logEvent.
            refreshRecord()
            // Only non-empty lists of type 5 entries reach initWelfareCenter, so an empty emission
            // leaves the welfare views as they were.
            OperationEntryHelper.getLiveDataByType(content.context, 5)
                .observe(viewLifecycleOwner) { operationEntries ->
                    if (operationEntries.isNotEmpty()) {
                        initWelfareCenter(operationEntries)
                    }
                }

            content.findViewById<View>(R.id.setting_desktop).setOnClickListener {
                startDesktopActivity(requireActivity())
                closeDrawerDelay(it)
            }
            content.findViewById<View>(R.id.setting_recyclebin).setOnClickListener {
                startRecycleBinActivity(requireActivity())
                closeDrawerDelay(it)
            }
            content.findViewById<View>(R.id.jaldevel_version).setOnClickListener {
                openVersionInfoPage()
                closeDrawerDelay(it, 0)
            }
            initVersion()

            // The starting visibility comes from isVipDisabled; any later vipInfoObserver emission
            // makes the item visible.
            showOrHideSafeBoxItem(VipInfoManager.isVipDisabled())
            safeBox?.setOnClickListener {
                startSafeBox(requireActivity())
                closeDrawerDelay(it)
            }

            content.findViewById<View>(R.id.storage_analyzer).setOnClickListener {
                startStorageAnalyzerActivity(requireActivity())
                closeDrawerDelay(it, 0)
            }
            val debugItem = content.findViewById<View>(R.id.jaldevel_debug)
            // The debug entry is shown only when DebugConfig.isDebugEnabled is true.
            debugItem.setVisible(DebugConfig.isDebugEnabled)
            debugItem.setOnClickListener {
                startDebugActivity()
                closeDrawerDelay(it, 0)
            }

            screenLock?.setOnClickListener {
                startActivity(
                    Intent(requireActivity(), SecurityCenterActivity::class.java)
                )
                StatisticsReporter.logEvent("security_page_item_click")
            }
        }
    }

    /**
     * Only the first entry is used. Its link is stored only when it is non-empty and begins with
     * the "http" prefix, so https links pass as well. The icon loads only for a non-empty img,
     * with the default welfare icon as placeholder. The description view is hidden when the title
     * is empty or null.
     */
    private fun initWelfareCenter(data: List<OperationEntry>) {
        val entry = data.getOrNull(0)
        val link = entry?.jumpLink
        if (!link.isNullOrEmpty() && link.startsWith("http")) {
            AppUrlConfig.setWelfareUrl(link)
        }
        val image = entry?.img
        if (!TextUtils.isEmpty(image)) {
            itemLayoutView?.findViewById<ImageView>(R.id.welfare_icon)?.let { iv ->
                GlideImageLoader.getInstance().loadThumbnailView(
                    image,
                    R.drawable.ic_welfare_center,
                    iv,
                    false
                )
            }
        }

        val desc = entry?.title
        itemLayoutView?.findViewById<TextView>(R.id.tv_welfare_info)?.let { descView ->
            descView.setVisible(!TextUtils.isEmpty(desc))
            descView.text = desc
        }
    }

    /**
     * Returns at once when the gold_center_switch remote flag is off or the fragment has no
     * context. When no IHome component is found, recordLiveData becomes null and nothing is
     * observed.
     */
    private fun refreshRecord() {
        if (!RemoteConfigHolder.instance.getBoolean("gold_center_switch")) {
            return
        }
        context?.let {
            val component = ComponentManager.getInstance().activityCallback
                ?.getComponent(IHome::class.java.name) as IHome?
            recordLiveData?.removeObservers(viewLifecycleOwner)
            recordLiveData = component?.fetchReceivedRecord()
            recordLiveData?.observe(
                viewLifecycleOwner,
                Observer<Result<ReceivedRecordResponse>> {
                    // When either data level is null the observer does nothing, and no event is
                    // logged either.
                    it.data?.data?.apply {
                        itemLayoutView?.findViewById<TextView>(R.id.tv_gold_info)
                            ?.let { tvRecord ->
                                tvRecord.setVisible(rewardCount > 0)
                                tvRecord.text =
                                    "+$rewardCount${resources.getString(R.string.points)}"
                            }
                        if (logEvent) {
                            return@apply
                        }
                        logEvent = true
                        StatisticsReporter.logEventWithParams(
                            "reward_coin_user_center_show",
                            rewardCount.toString()
                        )
                    }
                }
            )
        }
    }

    /**
     * A true argument shows the safe box entry and false hides it.
     */
    private fun showOrHideSafeBoxItem(isVipDisable: Boolean) {
        safeBox?.let {
            it.setVisible(isVipDisable)
        }
    }

    /**
     * The version text is set once. Each emission puts a red dot as the left compound drawable
     * when an upgrade exists and removes it (id 0) when none does; every true emission also logs
     * the show event.
     */
    private fun initVersion() {
        tvAppVersion?.text = initVersionString()
        UpgradeStateHolder.upgradeAvailable.upgradeAvailable.observe(viewLifecycleOwner) { newVersion ->
            if (newVersion) {
                StatisticsReporter.logEvent("update_red_point_show")
            }
            tvAppVersion?.compoundDrawablePadding = DeviceInfoUtils.dpToPx(context, 6f)
            tvAppVersion?.setCompoundDrawablesWithIntrinsicBounds(
                if (newVersion) R.drawable.oval_red_drawable else 0, 0, 0, 0
            )
        }
    }

    /**
     * Formats the version into the resource string, adds the pre prefix in test mode and the
     * suffix when debug is enabled, then parses the result as HTML.
     */
    private fun initVersionString(): Spanned {
        var content = getString(R.string.jaldevel_version_format, AppConstants.VERSION_DEFINED)
        val isTestMode = DebugFlags.isTestMode
        if (isTestMode) {
            content = getString(R.string.pre) + content
        }
        val isDebugEnabled: Boolean = DebugConfig.isDebugEnabled
        if (isDebugEnabled) {
            val suffix = getString(R.string.version_suffix)
            content += suffix
        }
        return Html.fromHtml(content)
    }

    private fun openVersionInfoPage() {
        NewVersionInfoActivity.start(requireActivity())
        StatisticsReporter.logEvent("update_enter_click_event")
    }

    /**
     * Acts only on RESULT_OK for the VIP request, and only while attached; other request codes
     * fall through to the empty branch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val ac = activity ?: return
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                RESPONSE_CODE_OPEN_PERSONAL_INFO -> {
                    VipInfoManager.refreshVipInfo(ac)
                }

                else -> {
                }
            }
        }
    }

    /**
     * Opened through the fragment's startActivityForResult so that the result comes back to this
     * fragment's onActivityResult.
     */
    private fun startVipActivity(ac: Activity) {
        startActivityForResult(
            VipWebActivity.createIntent(ac, 8),
            RESPONSE_CODE_OPEN_PERSONAL_INFO
        )
        StatisticsReporter.logEvent("user_center_vip_card_action")
    }

    private fun startLinkYoutubeActivity(ac: Activity) {
        ac.startActivity(Intent(ac, YoutubeLinkActivity::class.java))
    }

    private fun startSettingActivity(ac: Activity) {
        val intent = Intent(ac, SettingActivity::class.java)
        // Every open from this entry sends the same fixed push_from extra.
        intent.putExtra("push_from", "Keep_Active_Notification")
        ac.startActivity(intent)
        StatisticsReporter.logEvent("setting_item_click")
    }

    private fun startFeedbackActivity(ac: Activity) {
        ac.startActivity(Intent(ac, FeedbackActivity::class.java))
        StatisticsReporter.logAction("click_feedback")
    }

    private fun startDesktopActivity(ac: Activity) {
        val title = getString(R.string.desktop)
        // The guide page lives at the web host followed by /wap/webguide.
        val url = AppConfig.getWebHost() + "/wap/webguide"
        val canJump = CommonWebViewActivity.startActivity(
            ac,
            url,
            title,
            isNeedCheckNetwork = true,
            isNeedI18Url = true
        )
        StatisticsReporter.logAction("click_desktop_websit")
        // The click is always logged; the show event is logged only when startActivity reports the
        // page could open.
        if (canJump) {
            StatisticsReporter.logAction("show_desktop_websit")
        }
    }

    private fun startPersonalInfoActivity(ac: Activity) {
        ac.startActivity(Intent(ac, PersonalInfoActivity::class.java))
    }

    private fun startWelfareActivity(ac: Activity) {
        val welfareUrl = AppUrlConfig.getWelfareUrl()
        if (!TextUtils.isEmpty(welfareUrl)) {
            CommonWebViewActivity.startActivity(ac, welfareUrl)
            UserFeatureReporter("user_feature_entre_welfarecenter").logToAppsFlyer()
            StatisticsReporter.logEvent("click_welfare_center")
        }
    }

    private fun startRecycleBinActivity(ac: Activity) {
        ac.startActivity(Intent(ac, RecycleBinActivity::class.java))
    }

    private fun startShareLinkListActivity(ac: Activity) {
        ac.startActivity(ShareLinkListActivity.createIntent(ac))
        StatisticsReporter.logEvent("click_enter_share_manage")
    }

    private fun startSafeBox(ac: Activity) {
        SafeBoxUtils.openSafeBox(ac, null)
        StatisticsReporter.logEvent("enter_safe_box_from_about_me")
    }

    /**
     * The target activity is named by a string, so this class holds no compile-time reference to
     * it.
     */
    private fun startDebugActivity() {
        val intent = Intent()
        intent.setClassName(requireContext(), "com.jaldevel.drive.JaldevelDebugActivity")
        startActivity(intent)
    }

    private fun startStorageAnalyzerActivity(ac: Activity) {
        openStorageAnalyzerOrClean(ac)
        StatisticsReporter.logEvent("about_me_storage_analyzer_click")
    }

    /**
     * Created on the first drawer open; start and end pair with onDrawerOpened and onDrawerClosed.
     */
    private val durationStatistics by lazy {
        PageDurationTracker(
            pageTag = "about_me_fragment",
            startKey = "duration_about_me_fragment_start",
            endKey = "duration_about_me_fragment_end"
        )
    }

    /**
     * Sets isDrawerOpen before the banner setup, so an ad load callback that fires during setup
     * resumes the ad. The first open registers the banner observer; later opens only resume the
     * ad.
     */
    fun onDrawerOpened() {
        if (!isViewInflated) {
            initView()
        }
        isDrawerOpen = true
        refreshUserData()
        if (!isBannerInit) {
            initActivityBannerView()
        } else {
            AdManager.userCenterBannerAd.onResume()
        }
        durationStatistics.start()
    }

    /**
     * Pauses the ad only after banner observation was registered, then ends the duration timing
     * started on open.
     */
    fun onDrawerClosed() {
        isDrawerOpen = false
        if (isBannerInit) {
            AdManager.userCenterBannerAd.onPause()
        }
        durationStatistics.end()
    }

    /**
     * Called by CapacityBarPresenter to hide the storage line.
     */
    override fun hideTotalStorage() {
        totalStorage?.hide()
    }

    /**
     * Called by CapacityBarPresenter; the storage line is shown even when text is null.
     */
    override fun showTotalStorageText(text: String?) {
        totalStorage?.show()
        totalStorage?.text = text
    }
}
