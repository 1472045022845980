/*
 * Builds and drives a bottom tab bar inside the given LinearLayoutCompat. On construction it picks
 * which tabs to show from channel and device flags, may insert an Earn tab near the middle,
 * inflates one view per tab, and prepares the slide animators for the Home tab's back icon. Clicks
 * and external calls all go through selectTab, which updates the selected state, the dark tint,
 * the explore icon state and the Earn icon layout. After a real tab switch it may show an
 * interstitial ad according to a remote click-count config. Clicks and tab changes are ignored
 * until setMainIconConfig has been called.
 */
package com.cyviren.compass.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.util.DateFormatFactory
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.kotlin.extension.e
import com.torsavio.united.core.util.collection.ArrayUtils
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.visible
import com.torsavio.united.widget.visibleOrGone
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.base.imageloader.loadImage
import com.cyviren.compass.business.widget.customrecyclerview.SimpleAnimatorListener
import com.cyviren.compass.config.HomeIconConfig
import com.cyviren.compass.home.homecard.fragment.HomeCardFragment
import com.cyviren.compass.remoteconfig.RemoteConfigHolder
import com.cyviren.compass.shareresource.viewmodel.ExploreTabIconState
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.statistics.UserFeatureReporter
import com.cyviren.compass.ui.earn.EarnTabManager
import com.cyviren.compass.util.ChannelManager
import com.cyviren.compass.util.DeviceUtil
import java.lang.reflect.Type

/**
 * Registered as the click listener of every tab view; onClick reads the TabItem back from the view
 * tag.
 */
class MainTabExtend(private val tabContainer: LinearLayoutCompat) : View.OnClickListener {

    /**
     * Receives the tabTag of the newly selected tab after a click or setCurrentTab; refreshTabUI
     * does not call it.
     */
    var onTabChangeListener: (String) -> Unit = { _ -> }

    /**
     * Called with the current tabTag when the user taps the tab that is already selected; such
     * taps never count toward ads.
     */
    var onSameTabSelectListener: (String) -> Unit = { _ -> }
    /**
     * Tracks the selected tab, starting at Home, so the first selection change compares against
     * Home.
     */
    private var currentSelectTab: TabItem = TabItem.Home
    /**
     * Order here is the display order; init removes disabled entries and may insert Earn before
     * renderTabs runs.
     */
    private val tabs: MutableList<TabItem> = mutableListOf(
        TabItem.Home,
        TabItem.Video,
        TabItem.Download,
        TabItem.Group,
        TabItem.File
    )
    /**
     * Starts with null for every default tab; renderTabs fills only the tabs actually shown, so
     * lookups for hidden tabs yield null and the ?. calls below skip them. Earn is added only when
     * it is rendered.
     */
    private val tabViews: MutableMap<TabItem, TabItemViewHolder?> = mutableMapOf(
        TabItem.Home to null,
        TabItem.Video to null,
        TabItem.Download to null,
        TabItem.Group to null,
        TabItem.File to null
    )
    private var iconConfig: HomeIconConfig? = null

    // 赚钱页tab配置
    private val earnTabConfig = DeviceUtil.getEarnTabConfig()
    /**
     * Applies the side effects of a selection change; called by selectTab after currentSelectTab
     * has been updated.
     */
    private fun onSelectChanged(prevSelected: TabItem, currSelected: TabItem) {

        if (currSelected == TabItem.Home) {
            // On Home, a collapsed or idle title bar snaps the back icon in and an expanded one
            // snaps it out; leaving Home snaps it out only when the bar was collapsed.
            if (quarkModeTitleBarState == HomeCardFragment.TitleBarState.COLLAPSED.value || quarkModeTitleBarState == HomeCardFragment.TitleBarState.IDLE.value) {
                showBackIcon(true)
            } else if (quarkModeTitleBarState == HomeCardFragment.TitleBarState.EXPANDED.value) {
                hideBackIcon(true)
            }

        } else if (quarkModeTitleBarState == HomeCardFragment.TitleBarState.COLLAPSED.value) {
            hideBackIcon(true)
        }

        if (currSelected == TabItem.Video) {

            clearRedSpot(TabItem.Video)
            // Persists that the Video red dot was seen, so setDataForView hides it on later
            // launches.
            ConfigManager3.getInstance().putBoolean("main_tab_video_red_dot_is_show", false)
            // Applies the cached explore state only while Video is selected; any other tab shows
            // the default explore look while the cached value stays in exploreTabIconState.
            updateExploreTabIconUI(exploreTabIconState)
        } else {
            updateExploreTabIconUI(ExploreTabIconState.Default)
        }

        // 赚钱tab和其他tab之间切换时，需要改变tab的大图标、icon和title的显示
        if (prevSelected == TabItem.Earn && currSelected != TabItem.Earn && useLargeEarnIcon) {
            // Leaving Earn with the large icon layout restores the large image and hides the small
            // icon and title; entering Earn does the reverse so the normal selected look shows.
            tabViews[TabItem.Earn]?.apply {
                iconLargeIv.visible()
                iconIv.gone()
                titleTv.gone()
            }
        } else if (prevSelected != TabItem.Earn && currSelected == TabItem.Earn) {
            tabViews[TabItem.Earn]?.apply {
                iconLargeIv.gone()
                iconIv.visible()
                titleTv.visible()
            }
        }
    }

    /**
     * TypeToken type so Gson parses the remote value as an Array<Int>.
     */
    private val typeToken: Type by lazy { object : TypeToken<Array<Int>>() {}.type }
    /**
     * Parsed once on first access; a parse exception or a null result gives an empty array, and
     * isShowAd then returns false.
     */
    private val mainTabShowAdTimesConfig: Array<Int> by lazy {
        try {
            val configStr =
                RemoteConfigHolder.ConfigStore.getString("key_main_tab_click_ad_config_after_220")
            /**
             * [0, 1, 2, 3] :
             * 0 开始展示广告的点击次数
             * 1 两次展示之间跳过的点击次数
             * 2 每日广告展示次数上限
             * 3 每日达到上限后允许重新计数的次数
             **/
            Gson().fromJson<Array<Int>>(configStr, typeToken) ?: arrayOf()
        } catch (e: Exception) {
            e.e()
            arrayOf()
        }
    }

    /**
     * Counts real tab switches made by clicks for the life of this instance; same-tab taps and
     * programmatic selection do not increase it.
     */
    private var clickTotal = 0

    /**
     * 在setMainIconConfig设置iconConfig之后才置为true，
     * 之前忽略点击和切换tab
     */
    private var initOk: Boolean = false

    private var isDarkMode: Boolean = false

    var quarkModeTitleBarState = HomeCardFragment.TitleBarState.IDLE.value
        set(value) {
            field = value
        }

    /**
     * Slides the Home icon up and out while the back icon slides up into place; built once in
     * init.
     */
    private val homeShowBackIconAnimator: ValueAnimator

    /**
     * Opposite slide: the back icon drops out and the Home icon drops back in from above.
     */
    private val homeHideBackIconAnimator: ValueAnimator

    /**
     * Set true by the animated path of showBackIcon and false by that of hideBackIcon; while true,
     * showBackIcon snaps the icon in without animating.
     */
    var isHomeTabBackIconShowing = false
        set(value) {
            field = value
        }

    /**
     * Read from resources on every access, including on each animator frame.
     */
    private val tabHeight: Float
        get() = tabContainer.context
            .resources.getDimension(R.dimen.home_main_tab_icon_height)

    /**
     * True when Earn is present and the other tabs split evenly around it: 3 or 5 tabs give 2 % 2
     * or 4 % 2 == 0, while 4 tabs give 3 % 2 == 1, so the large icon is not used.
     */
    private val useLargeEarnIcon: Boolean
        get() = tabs.contains(TabItem.Earn) && (tabs.size - 1) % 2 == 0

    init {
        if (ChannelManager.getInstance().isChannelEnabled()) {
            tabs.remove(TabItem.Video)
        }
        if (!DeviceUtil.isDownloadTabEnabled()) {
            tabs.remove(TabItem.Download)
        }
        // Group stays only when its flag is on and the download flag is off, so Download and Group
        // do not appear together.
        if (!DeviceUtil.isGroupTabEnabled() || DeviceUtil.isDownloadTabEnabled()) {
            tabs.remove(TabItem.Group)
        }
        // 赚钱页tab
        if (earnTabConfig.isAvailable) {
            // 赚钱tab放在中间位置：在只有两个tab时放在第二位，三个tab时放在第二位，四个tab时放在第三位;
            val earnTabPosition = when (tabs.size) {
                // Example: Home, Video, Download, File is 4 tabs, so Earn goes to index 2 and the
                // bar becomes Home, Video, Earn, Download, File. Any size other than 2, 3 or 4
                // leaves Earn out.
                4 -> 2
                2, 3 -> 1
                else -> -1
            }
            if (earnTabPosition != -1) {
                // 存在即加入到tab列表中
                tabs.add(earnTabPosition, TabItem.Earn)
            }

            // The page URL is handed over whenever the config is available, even if Earn was not
            // inserted.
            EarnTabManager.getInstance().setPageUrl(earnTabConfig.pageUrl)
        }
        // Must run before the animators are built and before any selection, since both rely on
        // tabViews.
        renderTabs(tabs)
        // The end value is fixed from tabHeight at construction, while the update listener rereads
        // tabHeight each frame.
        val showBackIconAnimator = ValueAnimator.ofFloat(0f, tabHeight)
        showBackIconAnimator.duration = 600L
        showBackIconAnimator.addUpdateListener {
            val value = it.animatedValue as Float
            // At value 0 the back icon sits one tab height below and the Home icon is in place; at
            // tabHeight the back icon is in place and the Home icon is one height above.
            tabViews[TabItem.Home]?.ivReset?.translationY = tabHeight - value
            tabViews[TabItem.Home]?.iconIv?.translationY = -value

        }
        showBackIconAnimator.addListener(object : SimpleAnimatorListener() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Translations are zeroed before hiding so the next animation starts from rest. On
                // a ValueAnimator, cancel() also fires onAnimationEnd, so cancelling lands here
                // too.
                tabViews[TabItem.Home]?.iconIv?.translationY = 0f
                tabViews[TabItem.Home]?.ivReset?.translationY = 0f

                tabViews[TabItem.Home]?.iconIv?.gone()

            }
        })
        homeShowBackIconAnimator = showBackIconAnimator


        val hideBackIconAnimator = ValueAnimator.ofFloat(0f, (tabHeight))
        hideBackIconAnimator.duration = 600L
        hideBackIconAnimator.addUpdateListener {
            val value = it.animatedValue as Float
            // Mirror of the show slide: the back icon moves from 0 down to one tab height while
            // the Home icon moves from one height above down to 0.
            tabViews[TabItem.Home]?.ivReset?.translationY = value
            tabViews[TabItem.Home]?.iconIv?.translationY = value - tabHeight

        }
        hideBackIconAnimator.addListener(object : SimpleAnimatorListener() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                tabViews[TabItem.Home]?.iconIv?.translationY = 0f
                tabViews[TabItem.Home]?.ivReset?.translationY = 0f
                // Only the back icon is hidden at the end, leaving the Home icon visible.
                tabViews[TabItem.Home]?.ivReset?.gone()

            }
        })
        homeHideBackIconAnimator = hideBackIconAnimator

    }

    /**
     * Holds the infinite rotation of the explore refresh icon so it can be cancelled before a new
     * one starts or when the state changes.
     */
    private var exploreTabRefreshAnim: ObjectAnimator? = null
    /**
     * Last requested explore icon state, kept even while another tab is selected.
     */
    var exploreTabIconState: ExploreTabIconState = ExploreTabIconState.Default

    /**
     * Hides only the view; the persisted Video flag is cleared in onSelectChanged.
     */
    private fun clearRedSpot(tabItem: TabItem) {
        val targetViewHolder = tabViews[tabItem]
        if (targetViewHolder == null) {
            return
        }
        targetViewHolder.redSpotIv.gone()
    }

    /**
     * Decides whether this tab switch shows an ad; call it after clickTotal has been increased for
     * the switch.
     */
    private fun isShowAd(): Boolean {
        // index 0:开始展示广告的点击次数, 1:两次展示之间跳过的点击次数
        // index 2:每日广告展示次数上限, 3:每日达到上限后允许重新计数的次数
        val triggerStartTimes = ArrayUtils.safeGet(mainTabShowAdTimesConfig, 0) ?: 0
        val triggerRule = ArrayUtils.safeGet(mainTabShowAdTimesConfig, 1) ?: 0
        val triggerDailyTimeThreshold = ArrayUtils.safeGet(mainTabShowAdTimesConfig, 2) ?: 0
        val triggerDailyDrawbackupTimesLimit =
            ArrayUtils.safeGet(mainTabShowAdTimesConfig, 3) ?: 0


        // A skip count or daily cap of zero or less, including entries safeGet yields as null,
        // turns ads off.
        if (triggerRule <= 0 || triggerDailyTimeThreshold <= 0) {
            return false
        }

        // Rolls the daily counters over first so the checks below read today's values.
        resetAdConfig()

        val reachTimesThreshold =
            ConfigManager3.getInstance().getInt("key_main_tab_ad_pv_every_day", 0) >= triggerDailyTimeThreshold

        // 达到每日上限后,用户重启并首次点击时,当日计数归零重新计数
        val needReStart =
            reachTimesThreshold && clickTotal == 1 && triggerDailyDrawbackupTimesLimit > 0

        val restartEveryDay =
            ConfigManager3.getInstance().getInt("key_main_tab_restart_times_every_day", 0)

        // Example with index 3 set to 1: after hitting the cap, the first switch of a new instance
        // (clickTotal == 1) zeroes today's ad count, records one restart and shows no ad; once the
        // restart count reaches the limit the cap holds for the rest of the day.
        if (needReStart && restartEveryDay < triggerDailyDrawbackupTimesLimit) {
            // 达成条件,重置,回退逻辑,记录回退次数并重置当日点击计数
            ConfigManager3.getInstance().putInt("key_main_tab_ad_pv_every_day", 0)
            ConfigManager3.getInstance().putInt("key_main_tab_restart_times_every_day", restartEveryDay + 1)
            return false
        }

        // 未达到每日上限且点击数达到开始次数时才能够触发
        if (!reachTimesThreshold && clickTotal >= triggerStartTimes) {
            // 跳过rule次显示一次
            return (clickTotal - triggerStartTimes) % (triggerRule + 1) == 0
        }
        return false

    }

    /**
     * Compares the stored date string with today's formatted date; on a change it stores today and
     * zeroes both the ad count and the restart count.
     */
    private fun resetAdConfig() {
        val todayDate =
            ConfigManager3.getInstance().getString("key_main_tab_click_switch_date")
        val currentDate = DateFormatFactory.formatDate(System.currentTimeMillis())
        if (currentDate != todayDate) {
            ConfigManager3.getInstance().putString("key_main_tab_click_switch_date", currentDate)
            ConfigManager3.getInstance().putInt("key_main_tab_ad_pv_every_day", 0)
            ConfigManager3.getInstance().putInt("key_main_tab_restart_times_every_day", 0)
        }


    }

    /**
     * Single entry point for changing the selection from clicks, refreshTabUI and setCurrentTab.
     */
    private fun selectTab(tabItem: TabItem) {
        // The Video tab uses the dark colour selector and every other tab the normal one.
        setDarkMode(tabItem == TabItem.Video)
        tabViews.forEach { entry ->
            val tab = entry.key
            val view = entry.value?.rootView ?: return@forEach
            view.isSelected = tab == tabItem
        }
        val old = currentSelectTab
        currentSelectTab = tabItem
        // The previous tab is passed in so onSelectChanged can tell when Earn is entered or left.
        onSelectChanged(old, currentSelectTab)
    }

    private fun setDarkMode(isDarkMode: Boolean) {
        val colorList = ContextCompat.getColorStateList(
            tabContainer.context, if (isDarkMode) {
                R.color.main_tab_color_selector_dark
            } else {
                R.color.main_tab_color_selector
            }
        )
        tabViews.forEach {
            val tab = it.key
            val vh = it.value ?: return@forEach
            // The Download icon keeps its own colours only in normal mode; in dark mode it takes
            // the selector tint like the other tabs.
            vh.iconIv.imageTintList = if (tab == TabItem.Download && !isDarkMode) {
                // 非暗色模式下的下载图标不使用tint,保留图标自带的颜色
                null
            } else {
                colorList
            }

            // The Home back icon is never tinted, in either mode.
            vh.ivReset.imageTintList = if (tab == TabItem.Download && !isDarkMode) {
                // 防止图片颜色混乱
                null
            } else if (tab == TabItem.Home) {
                null
            } else {
                colorList
            }
            vh.titleTv.setTextColor(colorList)
        }
        this.isDarkMode = isDarkMode
    }

    private fun renderTabs(tabs: List<TabItem>) {
        val context = tabContainer.context
        val inflater = LayoutInflater.from(context)
        // Clears the container first, so calling this again does not duplicate tabs.
        tabContainer.removeAllViews()
        tabs.forEach { tabItem ->
            val tabView = inflater.inflate(
                R.layout.main_tab_item_layout,
                tabContainer,
                false
            )
            // The tag is how onClick maps a view back to its TabItem.
            tabView.tag = tabItem
            tabView.setOnClickListener(this)
            val vh = TabItemViewHolder(tabView)
            setDataForView(vh, tabItem)
            tabViews[tabItem] = vh
            // Width 0 with weight 1 gives every tab an equal share of the bar.
            tabContainer.addView(
                tabView, LinearLayoutCompat.LayoutParams(
                    0, MATCH_PARENT, 1f
                )
            )
        }
    }

    private fun setDataForView(holder: TabItemViewHolder, tabItem: TabItem) {

        holder.iconIv.setImageResource(tabItem.tabIcon)
        holder.ivReset.setImageResource(tabItem.resetIcon)
        holder.titleTv.setText(tabItem.tabName)
        if (tabItem == TabItem.Video) {
            // The red dot shows by default until onSelectChanged stores false for this key.
            val show = ConfigManager3.getInstance().getBoolean("main_tab_video_red_dot_is_show", true)
            holder.redSpotIv.visibleOrGone(show)
        } else if (tabItem == TabItem.Earn && useLargeEarnIcon) {
            holder.iconIv.gone()
            holder.titleTv.gone()
            // The large Earn image is loaded from the remote config icon with a local placeholder,
            // replacing the small icon and title.
            holder.iconLargeIv.setBitmapConfig(Bitmap.Config.ARGB_8888)
            holder.iconLargeIv.visible()
            holder.iconLargeIv.loadImage(
                earnTabConfig.icon,
                R.drawable.main_tab_earn_placeholder
            )
        }
    }

    /**
     * Restores the plain explore icon and title and clears any rotation left by the refreshing
     * spin.
     */
    private fun showDefaultExploreTab() {
        tabViews[TabItem.Video]?.apply {
            iconIv.visible()
            ivReset.gone()
            exploreTabRefreshAnim?.cancel()
            ivReset.rotation = 0f
            ivReset.rotationX = 0f
            ivReset.rotationY = 0f
            titleTv.text = titleTv.context.getString(TabItem.Video.tabName)
        }
    }


    /**
     * Cancels any previous spin and starts a new endless 700 ms linear rotation of the back icon,
     * with the refreshing label.
     */
    private fun showRefreshingExploreTab() {
        tabViews[TabItem.Video]?.apply {
            iconIv.gone()
            ivReset.visible()
            exploreTabRefreshAnim?.cancel()
            exploreTabRefreshAnim =
                ObjectAnimator.ofFloat(ivReset, "rotation", 0f, 360f).apply {
                    duration = 700
                    interpolator = LinearInterpolator()
                    repeatCount = ObjectAnimator.INFINITE
                }
            titleTv.text = titleTv.context.getString(R.string.main_explore_tab_refreshing)
            exploreTabRefreshAnim?.start()
        }
    }

    /**
     * Shows the back icon without spinning and zeroes its rotation, keeping the refreshing label.
     */
    private fun showViewExploreTab() {
        tabViews[TabItem.Video]?.apply {
            iconIv.gone()
            ivReset.visible()
            exploreTabRefreshAnim?.cancel()
            ivReset.rotation = 0f
            ivReset.rotationX = 0f
            ivReset.rotationY = 0f
            titleTv.text = titleTv.context.getString(R.string.main_explore_tab_refreshing)
        }
    }

    private fun updateExploreTabIconUI(state: ExploreTabIconState) {
        when (state) {
            ExploreTabIconState.Default -> showDefaultExploreTab()
            ExploreTabIconState.Refreshing -> showRefreshingExploreTab()
            ExploreTabIconState.View -> showViewExploreTab()
            else -> {

            }
        }
    }

    /**
     * Repeated states are ignored. While Video is not selected the state is only stored and
     * onSelectChanged applies it when Video is next selected.
     */
    fun updateExploreTabIconState(newState: ExploreTabIconState) {
        if (newState == exploreTabIconState) return
        if (currentSelectTab != TabItem.Video) {
            // 未位于探索页，则缓存
            exploreTabIconState = newState
            return
        }
        updateExploreTabIconUI(newState)
        exploreTabIconState = newState
    }

    fun containsTab(tab: TabItem): Boolean {
        return tabs.contains(tab)
    }

    /**
     * Returns the Group icon's x position on screen, or 0 when there is no Group tab.
     */
    fun getGroupIconLeft(): Int {
        val result = intArrayOf(0, 0)
        tabViews[TabItem.Group]?.iconIv?.getLocationOnScreen(result)
        return result[0]
    }

    /**
     * With byTabChange the icons are switched at once; otherwise the change is animated and only
     * happens while Home is selected and the back icon is shown.
     */
    fun hideBackIcon(byTabChange: Boolean = false) {
        if (byTabChange) {
            homeShowBackIconAnimator.cancel()
            homeHideBackIconAnimator.cancel()
            // Visibility is set after the cancels because their end callbacks hide views
            // themselves.
            tabViews[TabItem.Home]?.iconIv?.visible()
            tabViews[TabItem.Home]?.ivReset?.gone()
        } else {
            if (homeShowBackIconAnimator.isRunning) {
                // Reverses a running show: the hide animator gets the complementary fraction (show
                // at 0.3 gives hide 0.7), and cancelling the show runs its end callback, which
                // hides the Home icon so the check below passes.
                homeHideBackIconAnimator.setCurrentFraction(1 - homeShowBackIconAnimator.animatedFraction)
                homeShowBackIconAnimator.cancel()
            }
            if (homeHideBackIconAnimator.isRunning) {
                return
            }
            if (currentSelectTab != TabItem.Home || tabViews[TabItem.Home]?.iconIv?.visibility == android.view.View.VISIBLE) {
                return
            }
            isHomeTabBackIconShowing = false

            // Both icons stay visible during the slide; the end callback hides the back icon.
            tabViews[TabItem.Home]?.iconIv?.visible()
            tabViews[TabItem.Home]?.ivReset?.visible()

            homeHideBackIconAnimator.cancel()
            homeShowBackIconAnimator.cancel()
            homeHideBackIconAnimator.start()
        }
    }

    override fun onClick(view: View) {
        if (!initOk) {
            return
        }
        val clickTab = view.tag as? TabItem ?: run {
            "unknown tab item".e()
            return
        }
        // Tapping the selected tab only notifies onSameTabSelectListener.
        if (clickTab == currentSelectTab) {
            onSameTabSelectListener(currentSelectTab.tabTag)
            return
        }
        clickTotal++
        selectTab(clickTab)
        onTabChangeListener(clickTab.tabTag)
        StatisticsReporter.reportEvent(clickTab.statisticsKey)
        UserFeatureReporter("user_feature_tab_click").logToAppsFlyer()

        // 满足配置条件时展示插页广告
        if (isShowAd()) {
            // The daily ad count is increased only in this callback, so the cap counts ads that
            // actually reached it.
            AdManager.mainTabSwitchInsertAd.showAdIfAvailable("main_tab_click_insert") {
                // 回调中累加当日广告计数
                val config = ConfigManager3.getInstance()
                config.putInt(
                    "key_main_tab_ad_pv_every_day",
                    config.getInt("key_main_tab_ad_pv_every_day", 0) + 1
                )
            }
            StatisticsReporter.reportEvent("show_ad_tab_switch")
        }
    }

    /**
     * Updates only the visual selection without calling onTabChangeListener; an unknown tag is
     * ignored.
     */
    fun refreshTabUI(tabTag: String) {
        if (!initOk) {
            return
        }
        TabItem.findByTag(tabTag)?.let {
            selectTab(it)
        }
    }

    fun setCurrentTab(tabTag: String) {
        if (!initOk) {
            return
        }
        // A request for the Video tab is dropped when that tab was removed, instead of falling
        // back to Home.
        if ("TAB_VIDEO" == tabTag && !tabs.contains(TabItem.Video)) {
            return
        }
        (TabItem.findByTag(tabTag) ?: TabItem.Home).let {
            selectTab(it)
            onTabChangeListener(it.tabTag)
        }
    }

    /**
     * Only caller that sets initOk; until this runs, onClick, refreshTabUI and setCurrentTab do
     * nothing.
     */
    fun setMainIconConfig(config: HomeIconConfig?) {
        this.iconConfig = config
        initOk = true
    }

    /**
     * 显示回退Icon
     */
    fun showBackIcon(byTabChange: Boolean = false) {
        // The device flag disables the back icon entirely, for both the snapped and the animated
        // path.
        if (!DeviceUtil.isHomeBackIconEnabled()) {
            return
        }
        // Snaps the back icon in when caused by a tab change or when it is already flagged as
        // shown, cancelling both slides first since their end callbacks change visibility.
        if (byTabChange || isHomeTabBackIconShowing) {
            homeShowBackIconAnimator.cancel()
            homeHideBackIconAnimator.cancel()
            tabViews[TabItem.Home]?.iconIv?.gone()
            tabViews[TabItem.Home]?.ivReset?.visible()
        } else {
            if (homeHideBackIconAnimator.isRunning) {
                // Reverses a running hide the same way hideBackIcon reverses a show; cancelling
                // the hide runs its end callback, which hides the back icon so the check below
                // passes.
                homeShowBackIconAnimator.setCurrentFraction(1 - homeHideBackIconAnimator.animatedFraction)
                homeHideBackIconAnimator.cancel()
            }
            if (homeShowBackIconAnimator.isRunning) {
                return
            }
            // Animates only on Home and only when the back icon is not already visible.
            if (currentSelectTab != TabItem.Home || tabViews[TabItem.Home]?.ivReset?.visibility == android.view.View.VISIBLE) {
                return
            }
            isHomeTabBackIconShowing = true

            tabViews[TabItem.Home]?.iconIv?.visible()
            tabViews[TabItem.Home]?.ivReset?.visible()

            homeHideBackIconAnimator.cancel()
            homeShowBackIconAnimator.cancel()
            homeShowBackIconAnimator.start()
        }

    }
}
