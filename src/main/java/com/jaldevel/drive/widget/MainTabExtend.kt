/*
 * Drives a bottom tab bar of up to five tabs: it turns clicks and programmatic selections into
 * restyled icons and labels, calls the tab listeners, and sometimes shows an interstitial ad. No
 * click, setCurrentTab or refreshTabUI call has any effect until setMainIconConfig sets initOk.
 * preSelectViewId remembers the last selected container, so resetTabStatus only needs to restyle
 * that one tab before the new one is styled as selected. Dark mode is tied to the video tab being
 * the target. Ad pacing reads a remote four-number array and keeps daily counters in AppConfig,
 * keyed to a stored date string.
 */
package com.jaldevel.drive.widget

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jaldevel.drive.remoteconfig.RemoteConfigHolder
import com.jaldevel.drive.mainicon.MainIconConfig
import com.jaldevel.drive.ads.AdManager
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.kernel.util.TimeFormatter
import com.jaldevel.drive.statistics.EventTracker
import com.jaldevel.drive.statistics.logEvent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.kotlin.extension.e
import com.torsavio.united.core.util.collection.ArrayUtils
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.isVisible
import com.torsavio.united.widget.visibility
import java.lang.reflect.Type

/**
 * @description 首页底部tab适配
 * 处理 tab 选择逻辑及ui样式
 */
@Suppress("TooManyFunctions", "NestedBlockDepth", "ReturnCount")
class MainTabExtend(private val view: View) : View.OnClickListener {
    /**
     * Counts switches to a different tab handled by this instance, starting at zero; same-tab
     * clicks and setCurrentTab do not increment it. isShowAd uses it for the click cadence and
     * treats a value of 1 as the first switch since the instance was created.
     */
    private var clickTotal = 0
    /**
     * Id of the currently selected tab container; null until the first click or setCurrentTab. In
     * that case resetTabStatus restyles all five tabs.
     */
    private var preSelectViewId: Int? = null
    /**
     * Gate set only by setMainIconConfig; until then clicks, setCurrentTab and refreshTabUI return
     * immediately.
     */
    private var initOk = false
    private var iconConfig: MainIconConfig? = null
    /**
     * Read by the unselected branches of the set*TabUI methods to pick the dark or the light tint
     * and text colour.
     */
    private var isDarkMode = false

    var onTabChangeListener: (String) -> Unit = {}
    var onSameTabSelectListener: (String?) -> Unit = {}

    /**
     * Used only to tell onSameTabSelectListener which tag was clicked again; ll_tab_download has
     * no entry, so a repeated download click passes null.
     */
    private val map = mapOf(
        R.id.ll_tab_home to "TAB_HOME_CARD",
        R.id.ll_tab_file to "TAB_FILE",
        R.id.ll_tab_group to "TAB_GROUP",
        R.id.ll_tab_video to "TAB_VIDEO"
    )

    /**
     * Containers are found eagerly because init registers click listeners on them; any that are
     * missing from the layout stay null and are skipped.
     */
    private val llTabHome: View? = view.findViewById(R.id.ll_tab_home)
    private val llTabFile: View? = view.findViewById(R.id.ll_tab_file)
    private val llTabDownload: View? = view.findViewById(R.id.ll_tab_download)
    private val llTabGroup: View? = view.findViewById(R.id.ll_tab_group)
    private val llTabVideo: View? = view.findViewById(R.id.ll_tab_video)

    /**
     * Icons and labels are looked up lazily on first styling; a null view just skips its update.
     */
    private val imgTabHome: ImageView? by lazy { view.findViewById(R.id.img_tab_home) }
    private val tvTabHome: TextView? by lazy { view.findViewById(R.id.tv_tab_home) }

    private val imgTabFile: ImageView? by lazy { view.findViewById(R.id.img_tab_file) }
    private val tvTabFile: TextView? by lazy { view.findViewById(R.id.tv_tab_file) }

    private val imgTabGroup: ImageView? by lazy { view.findViewById(R.id.img_tab_group) }
    private val tvTabGroup: TextView? by lazy { view.findViewById(R.id.tv_tab_group) }

    private val imgTabVideo: ImageView? by lazy { view.findViewById(R.id.img_tab_video) }
    private val tvTabVideo: TextView? by lazy { view.findViewById(R.id.tv_tab_video) }
    private val ivTabVideoRedPot: ImageView? by lazy { view.findViewById(R.id.iv_tab_video_red_pot) }

    private val imgTabDownload: ImageView? by lazy { view.findViewById(R.id.img_tab_download) }
    private val tvTabDownload: TextView? by lazy { view.findViewById(R.id.tv_tab_download) }
    private val ivTabDownloadRedPot: ImageView? by lazy { view.findViewById(R.id.iv_tab_download_red_pot) }

    /**
     * Updated by the selected branch of each set*TabUI method to the tag of the tab last styled as
     * selected.
     */
    private var currentSelectTab = "TAB_HOME_CARD"

    private val typeToken: Type by lazy {
        object : TypeToken<Array<Int>>() {}.type
    }

    /**
     * 配置规则 [n,m,p,q]：从第n次点击切tab开始，每隔m次点击展示一次广告，p表示每天最大广告展示次数，q表示每天重启app后重置广告展示数的最大次数
     */
    private val mainTabShowAdTimesConfig: Array<Int> by lazy {
        // Parses a JSON int array such as [3,2,5,1]; a null result or any parse exception yields
        // an empty array, and isShowAd then reads every slot as 0 and returns false.
        try {
            Gson().fromJson(
                RemoteConfigHolder.getString("key_main_tab_click_ad_config_after_220"), typeToken
            ) ?: arrayOf()
        } catch (e: Exception) {
            e.e()
            arrayOf()
        }
    }

    /**
     * Makes this object the click handler for all five containers, including download, which has
     * no entry in map.
     */
    init {
        llTabHome?.setOnClickListener(this)
        llTabFile?.setOnClickListener(this)
        llTabGroup?.setOnClickListener(this)
        llTabVideo?.setOnClickListener(this)
        llTabDownload?.setOnClickListener(this)

        // The stored flag defaults to true, so the video red dot shows until setVideoTabUI(true)
        // persists false.
        val haveReadVideoTabRedPot = AppConfig.getInstance().getBoolean("main_tab_video_red_dot_is_show", true)
        ivTabVideoRedPot?.visibility(haveReadVideoTabRedPot)
    }

    /**
     * 设置深色模式
     */
    private fun setDarkMode(isDarkModeValue: Boolean) {
        // Skipping unchanged values avoids restyling; on a change, home, group, file and download
        // are redrawn unselected so their tints follow the new mode before the caller restyles the
        // previous and new tabs.
        if (isDarkMode == isDarkModeValue) return
        isDarkMode = isDarkModeValue
        setHomeTabUI(false)
        setGroupTabUI(false)
        setFileTabUI(false)
        setDownloadTabUI(false)
    }

    /**
     * 初始化动态icon
     */
    fun setMainIconConfig(iconConfig: MainIconConfig?) {
        this.iconConfig = iconConfig
        initOk = true
    }

    /**
     * 刷新tab样式
     */
    fun refreshTabUI(tabTag: String) {
        // Restyles all five tabs as unselected, then styles only the matching tag as selected.
        // Listeners, preSelectViewId and clickTotal are left unchanged, and an unknown tag leaves
        // every tab unselected.
        if (!initOk) return
        setHomeTabUI(false)
        setDownloadTabUI(false)
        setFileTabUI(false)
        setVideoTabUI(false)
        setGroupTabUI(false)
        when (tabTag) {
            "TAB_HOME_CARD" -> setHomeTabUI(true)
            "TAB_VIDEO" -> setVideoTabUI(true)
            "TAB_GROUP" -> setGroupTabUI(true)
            "TAB_FILE" -> setFileTabUI(true)
            "TAB_DOWNLOAD" -> setDownloadTabUI(true)
            else -> {}
        }
    }

    /**
     * 设置默认选中tab
     */
    fun setCurrentTab(tabTag: String) {
        if (!initOk) return
        // Selecting the video tab while its container is not VISIBLE (for example after
        // hideVideoTab) is ignored entirely, with no listener call and no state change.
        if (tabTag == "TAB_VIDEO" && (!checkVideoTabIsShow())) {
            return
        }
        // setDarkMode runs before resetTabStatus, so the previously selected tab is unstyled with
        // the new mode's colours.
        setDarkMode(tabTag == "TAB_VIDEO")
        resetTabStatus()
        when (tabTag) {
            "TAB_DOWNLOAD" -> {
                setDownloadTabUI(true)
                onTabChangeListener("TAB_DOWNLOAD")
                preSelectViewId = R.id.ll_tab_download
            }

            "TAB_FILE" -> {
                setFileTabUI(true)
                onTabChangeListener("TAB_FILE")
                preSelectViewId = R.id.ll_tab_file
            }

            "TAB_GROUP" -> {
                setGroupTabUI(true)
                onTabChangeListener("TAB_GROUP")
                preSelectViewId = R.id.ll_tab_group
            }

            "TAB_VIDEO" -> {
                setVideoTabUI(true)
                onTabChangeListener("TAB_VIDEO")
                preSelectViewId = R.id.ll_tab_video
            }

            "TAB_HOME_CARD" -> {
                setHomeTabUI(true)
                onTabChangeListener("TAB_HOME_CARD")
                preSelectViewId = R.id.ll_tab_home
            }

            else -> {
                // Unknown tags fall back to the home tab and report "TAB_HOME_CARD" to the
                // listener.
                setHomeTabUI(true)
                onTabChangeListener("TAB_HOME_CARD")
                preSelectViewId = R.id.ll_tab_home
            }
        }
    }

    /**
     * 校验视频tab
     */
    fun checkVideoTabIsShow(): Boolean {
        // Reads only the container's visibility; hideVideoTab sets it to GONE, and INVISIBLE also
        // counts as hidden.
        return llTabVideo?.visibility == View.VISIBLE
    }

    /**
     * 隐藏视频tab
     */
    fun hideVideoTab() {
        // The container and each child are set to GONE together; the red dot is hidden without
        // touching its stored flag.
        llTabVideo?.visibility = View.GONE
        imgTabVideo?.visibility = View.GONE
        tvTabVideo?.visibility = View.GONE
        ivTabVideoRedPot?.visibility = View.GONE
    }

    /**
     * 隐藏下载tab
     */
    fun hideDownloadTab() {
        llTabDownload?.visibility = View.GONE
        imgTabDownload?.visibility = View.GONE
        tvTabDownload?.visibility = View.GONE
        ivTabDownloadRedPot?.visibility = View.GONE
    }

    /**
     * 隐藏群组tab
     */
    fun hideGroupTab() {
        llTabGroup?.visibility = View.GONE
        imgTabGroup?.visibility = View.GONE
        tvTabGroup?.visibility = View.GONE
    }

    override fun onClick(v: View) {
        if (!initOk) return
        // A click on the already selected tab goes to the else branch; any other tab counts as a
        // switch. This includes the first click when preSelectViewId is still null.
        if (preSelectViewId != v.id) {
            clickTotal++
            setDarkMode(v.id == R.id.ll_tab_video)
            resetTabStatus()

            when (v.id) {
                R.id.ll_tab_home -> {
                    setHomeTabUI(true)
                    onTabChangeListener("TAB_HOME_CARD")
                    logEvent("click_home_card_tab")
                }

                R.id.ll_tab_file -> {
                    setFileTabUI(true)
                    onTabChangeListener("TAB_FILE")
                    logEvent("click_home_file_tab")
                }

                R.id.ll_tab_group -> {
                    setGroupTabUI(true)
                    onTabChangeListener("TAB_GROUP")
                    logEvent("click_home_group_tab")
                }

                R.id.ll_tab_video -> {
                    setVideoTabUI(true)
                    onTabChangeListener("TAB_VIDEO")
                    logEvent("click_home_video_service_tab")
                }

                R.id.ll_tab_download -> {
                    setDownloadTabUI(true)
                    onTabChangeListener("TAB_DOWNLOAD")
                    logEvent("click_home_download_tab")
                }
            }

            // preSelectViewId is saved after styling so the next resetTabStatus unstyles this tab.
            preSelectViewId = v.id
            EventTracker("user_feature_tab_click").send()

            // The per-day ad counter rises only inside the showAd callback, while the
            // show_ad_tab_switch event is logged whenever isShowAd returns true.
            if (isShowAd()) {
                AdManager.getInstance()
                    .showAd("main_tab_click_insert") {
                        var adPvEveryDay = AppConfig.getInstance().getInt("key_main_tab_ad_pv_every_day", 0)
                        AppConfig.getInstance().putInt("key_main_tab_ad_pv_every_day", ++adPvEveryDay)
                    }
                logEvent("show_ad_tab_switch")
            }

        } else {
            onSameTabSelectListener(map[v.id])
        }
    }

    private fun isShowAd(): Boolean {
        // n = first click that can show an ad, m = number of clicks skipped between ads, p = daily
        // ad cap, q = daily limit on counter resets. Missing slots read as 0.
        val n = ArrayUtils.getOrNull(mainTabShowAdTimesConfig, 0) ?: 0
        val m = ArrayUtils.getOrNull(mainTabShowAdTimesConfig, 1) ?: 0
        val p = ArrayUtils.getOrNull(mainTabShowAdTimesConfig, 2) ?: 0
        val q = ArrayUtils.getOrNull(mainTabShowAdTimesConfig, 3) ?: 0

        // Without a positive spacing and a positive daily cap, no ad is ever shown and the daily
        // counters are not touched.
        if (m <= 0 || p <= 0) {
            return false
        }

        // 是否新的一天，是新的一天重置每天广告展示数
        resetAdConfig()

        // Both counters are read after resetAdConfig, so on a new day they are already 0.
        val adPvEveryDay = AppConfig.getInstance().getInt("key_main_tab_ad_pv_every_day", 0)
        val restartPvEveryDay = AppConfig.getInstance().getInt("key_main_tab_restart_times_every_day", 0)
        // 当天广告展示数已达上限时，重启app后的第一次点击会重置展示数（每天最多重置q次）
        if (adPvEveryDay >= p && clickTotal == 1 && q > 0 && restartPvEveryDay < q) {
            AppConfig.getInstance().putInt("key_main_tab_ad_pv_every_day", 0)
            AppConfig.getInstance().putInt("key_main_tab_restart_times_every_day", restartPvEveryDay + 1)
            return false
        }

        // With n=3 and m=2, (clickTotal-3)%3==0 holds at clicks 3, 6, 9, so one ad follows every
        // two skipped switches, until the counter reaches p.
        return adPvEveryDay < p && clickTotal >= n && (clickTotal - n) % (m + 1) == 0
    }

    private fun resetAdConfig() {
        // The stored date is compared as a string with today's date from TimeFormatter. Any
        // difference, not only a later day, clears both daily counters and stores today's date.
        val switchDateString = AppConfig.getInstance().getString("key_main_tab_click_switch_date")
        val nowDateString = TimeFormatter.formatDate(System.currentTimeMillis())

        // 是否新的一天，是新的一天重置每天广告展示数
        if (switchDateString != nowDateString) {
            AppConfig.getInstance().putString("key_main_tab_click_switch_date", nowDateString)
            AppConfig.getInstance().putInt("key_main_tab_ad_pv_every_day", 0)
            AppConfig.getInstance().putInt("key_main_tab_restart_times_every_day", 0)
        }
    }

    /**
     * Only the previously selected tab is restyled as unselected; when none is known, all five
     * are, so there is no stale highlight.
     */
    private fun resetTabStatus() {

        when (preSelectViewId) {
            R.id.ll_tab_home -> {
                setHomeTabUI(false)
            }

            R.id.ll_tab_file -> {
                setFileTabUI(false)
            }

            R.id.ll_tab_group -> {
                setGroupTabUI(false)
            }

            R.id.ll_tab_video -> {
                setVideoTabUI(false)
            }

            R.id.ll_tab_download -> {
                setDownloadTabUI(false)
            }

            else -> {
                setHomeTabUI(false)
                setFileTabUI(false)
                setGroupTabUI(false)
                setVideoTabUI(false)
                setDownloadTabUI(false)
            }
        }
    }

    /**
     * Each set*TabUI(true) applies the selected icon, the selected tint and the selected text
     * colour, regardless of dark mode. set*TabUI(false) uses the dark or light colours according
     * to isDarkMode.
     */
    private fun setHomeTabUI(isSelect: Boolean) {
        if (isSelect) {
            currentSelectTab = "TAB_HOME_CARD"
            imgTabHome?.let {
                it.setImageResource(2131560069)
                it.imageTintList = ColorStateList.valueOf(it.resources.getColor(2131362030))
            }
            tvTabHome?.setTextColor(tvTabHome!!.resources.getColor(2131362030))
        } else {
            imgTabHome?.let {
                it.setImageResource(2131560068)
                it.imageTintList = if (isDarkMode) {
                    ColorStateList.valueOf(it.resources.getColor(2131362274))
                } else {
                    ColorStateList.valueOf(it.resources.getColor(2131362084))
                }
            }
            if (isDarkMode) {
                tvTabHome?.setTextColor(tvTabHome!!.resources.getColor(2131362274))
            } else {
                tvTabHome?.setTextColor(tvTabHome!!.resources.getColor(2131362084))
            }
        }
    }

    private fun setDownloadTabUI(isSelect: Boolean) {
        if (isSelect) {
            currentSelectTab = "TAB_DOWNLOAD"
            imgTabDownload?.let {
                it.setImageResource(2131560061)
                // The selected download icon has its tint cleared, so it shows the drawable's own
                // colours.
                it.imageTintList = null
            }
            tvTabDownload?.setTextColor(tvTabDownload!!.resources.getColor(2131362030))
        } else {
            imgTabDownload?.let {
                it.setImageResource(2131560060)
                // In light mode the unselected download icon also has no tint, unlike the other
                // tabs, which get the light tint; only its label gets the light colour.
                it.imageTintList = if (isDarkMode) {
                    ColorStateList.valueOf(it.resources.getColor(2131362274))
                } else {
                    null
                }
            }
            if (isDarkMode) {
                tvTabDownload?.setTextColor(tvTabDownload!!.resources.getColor(2131362274))
            } else {
                tvTabDownload?.setTextColor(tvTabDownload!!.resources.getColor(2131362084))
            }
        }
    }

    private fun setFileTabUI(isSelect: Boolean) {
        if (isSelect) {
            currentSelectTab = "TAB_FILE"
            imgTabFile?.let {
                it.imageTintList = ColorStateList.valueOf(it.resources.getColor(2131362030))
                it.setImageResource(2131560065)
            }
            tvTabFile?.setTextColor(tvTabFile!!.resources.getColor(2131362030))
        } else {
            imgTabFile?.let {
                it.setImageResource(2131560064)
                it.imageTintList = if (isDarkMode) {
                    ColorStateList.valueOf(it.resources.getColor(2131362274))
                } else {
                    ColorStateList.valueOf(it.resources.getColor(2131362084))
                }
            }
            if (isDarkMode) {
                tvTabFile?.setTextColor(tvTabFile!!.resources.getColor(2131362274))
            } else {
                tvTabFile?.setTextColor(tvTabFile!!.resources.getColor(2131362084))
            }
        }
    }

    private fun setGroupTabUI(isSelect: Boolean) {
        if (isSelect) {
            currentSelectTab = "TAB_GROUP"
            imgTabGroup?.let {
                it.setImageResource(2131560067)
                it.imageTintList = ColorStateList.valueOf(it.resources.getColor(2131362030))
            }
            tvTabGroup?.let {
                it.setTextColor(it.resources.getColor(2131362030))
            }
        } else {
            imgTabGroup?.let {
                it.setImageResource(2131560066)
                it.imageTintList = if (isDarkMode) {
                    ColorStateList.valueOf(it.resources.getColor(2131362274))
                } else {
                    ColorStateList.valueOf(it.resources.getColor(2131362084))
                }
            }
            if (isDarkMode) {
                tvTabGroup?.setTextColor(tvTabGroup!!.resources.getColor(2131362274))
            } else {
                tvTabGroup?.setTextColor(tvTabGroup!!.resources.getColor(2131362084))
            }
        }
    }

    private fun setVideoTabUI(isSelect: Boolean) {
        if (isSelect) {
            currentSelectTab = "TAB_VIDEO"
            imgTabVideo?.let {
                it.setImageResource(2131560063)
                it.imageTintList = ColorStateList.valueOf(it.resources.getColor(2131362030))
            }
            tvTabVideo?.setTextColor(tvTabVideo!!.resources.getColor(2131362030))
            // 隐藏视频红点
            if (ivTabVideoRedPot?.isVisible() == true) {
                AppConfig.getInstance().putBoolean("main_tab_video_red_dot_is_show", false)
                ivTabVideoRedPot?.gone()
            }
        } else {
            imgTabVideo?.let {
                it.setImageResource(2131560062)
                it.imageTintList = if (isDarkMode) {
                    ColorStateList.valueOf(it.resources.getColor(2131362274))
                } else {
                    ColorStateList.valueOf(it.resources.getColor(2131362084))
                }
            }
            if (isDarkMode) {
                tvTabVideo?.setTextColor(tvTabVideo!!.resources.getColor(2131362274))
            } else {
                tvTabVideo?.setTextColor(tvTabVideo!!.resources.getColor(2131362084))
            }
        }
    }
}
