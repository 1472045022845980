/*
 * Builds a home tab screen: a header with avatar, search box, transfer and history buttons, plus a
 * feed fragment from LibBusinessShareResourceContext placed in R.id.container under the tag
 * "inner_pager_fragment_tag". Tab state comes from the activity-scoped MainTabViewModel. One
 * observer hides clRoot the first time the secondary tab is "TAB_VIDEO". A MediatorLiveData merges
 * both tabs to tell ShortsFirstPageLoadLog when "TAB_VIDEO" plus "TAB_SHORTS" is active. Both are
 * registered with observeForever, so onDestroy must detach them. Activity results and scrollToTop
 * are forwarded to the tagged child.
 */
package com.cyviren.compass.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.valnetec.drive.R
import com.jaldevel.drive.component.openDrawer
import com.jaldevel.drive.component.openTransferList
import com.torsavio.united.core.util.mainthread.MainHandlerHolder
import com.torsavio.united.record.ui.activity.VideoRecentlyWatchedActivity
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.account.Account
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.backup.phoenix.transfer.TransferNumMonitor
import com.cyviren.compass.base.imageloader.ImageLoader
import com.cyviren.compass.extension.getViewModel
import com.cyviren.compass.home.homecard.model.SearchViewExtension
import com.cyviren.compass.shareresource.log.ShortsFirstPageLoadLog
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.ui.widget.titlebar.VipAvatarIconView
import com.cyviren.compass.util.DensityUtils
import com.cyviren.compass.util.StatusBarUtils
import com.cyviren.compass.versionupdate.UpgradeStateHolder
import com.cyviren.compass.viewmodel.MainTabViewModel
import com.cyviren.compass.vip.VipInfoManager
import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.LibBusinessShareResourceContext

class HomeExploreFragment : BaseFragment() {

    /**
     * Scoped to the activity, so the tab values are the same ones the activity and its other
     * fragments see.
     */
    private val mainTabViewModel by activityViewModels<MainTabViewModel>()

    /**
     * Null until onViewCreated runs; kept in a field only so onDestroy can detach the observer.
     */
    private var shortsTabActiveDetectLiveData: MediatorLiveData<Boolean>? = null

    /**
     * Detaches itself on the first "TAB_VIDEO", so clRoot is hidden at most once; the post runs
     * the hide on a later main-thread turn.
     */
    private val pageFocusedObserver = object : Observer<String> {
        override fun onChanged(curSecondaryTabName: String?) {
            if (curSecondaryTabName == "TAB_VIDEO") {
                MainHandlerHolder.mainHandler().post {
                    view?.findViewById<ConstraintLayout>(R.id.clRoot)?.let { ViewUtils.gone(it) }
                }
                mainTabViewModel.secondaryTab.removeObserver(this)
            }
        }
    }

    /**
     * Lazy so that the same instance is passed to observeForever and later to removeObserver.
     */
    private val shortsTabActiveDetectObserver by lazy {
        Observer<Boolean> { active ->
            ShortsFirstPageLoadLog.markLoadStart(active)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.explore_home_tab_fragment, container, false)
    }

    /**
     * A hidden fragment can still resume, so the page view is only counted when visible.
     */
    override fun onResume() {
        super.onResume()
        refreshAvatar()
        if (!isHidden) {
            StatisticsReporter.reportPageView("home_video_tab_pv")
        }
    }

    /**
     * Observers added with observeForever are not tied to any lifecycle; without these removals
     * they would keep firing and keep this fragment referenced after destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        shortsTabActiveDetectLiveData?.removeObserver(shortsTabActiveDetectObserver)
        mainTabViewModel.secondaryTab.removeObserver(pageFocusedObserver)
    }

    /**
     * Show/hide switches do not call onResume, so visibility gained here is reported separately.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            StatisticsReporter.reportPageView("home_video_tab_pv")
        }
    }

    /**
     * Runs after the view exists, which initHeader's view lookups and its view!! calls depend on.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initHeader()
        addFeedFragment()
        mainTabViewModel.secondaryTab.observeForever(pageFocusedObserver)
        if (activity != null) {
            AdManager.youtubeShortsFillAd.refreshAd(true)
        }
        initShortsTabActiveDetect()
    }

    /**
     * If the feed cannot be created, nothing is added and the container stays empty;
     * commitAllowingStateLoss avoids an exception when state is already saved.
     */
    private fun addFeedFragment() {
        getFeedFragment()?.let {
            childFragmentManager.beginTransaction()
                .add(R.id.container, it, "inner_pager_fragment_tag")
                .commitAllowingStateLoss()
        }
    }

    /**
     * runCatching turns any exception from the factory into null.
     */
    private fun getFeedFragment(): Fragment? {
        return runCatching { LibBusinessShareResourceContext.createResourceFeedFragment(true) }.getOrNull()
    }

    /**
     * The avatar's top margin is status bar height plus 6dp, e.g. a 72 px bar at 3x density gives
     * 72 + 18 = 90 px.
     */
    private fun initHeader() {
        val avatarView = view?.findViewById<VipAvatarIconView>(R.id.civ_photo) ?: return
        val layoutParams = avatarView.layoutParams as? ConstraintLayout.LayoutParams
        layoutParams?.topMargin = StatusBarUtils.getStatusBarHeight(context) + DensityUtils.dp2px(6f)
        avatarView.layoutParams = layoutParams

        // showVipState runs on every emission, including null ones that skip changeVipState.
        VipInfoManager.vipInfoLiveData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                avatarView.changeVipState(it.isVip)
            }
            avatarView.showVipState(VipInfoManager.isVipDisabled())
        })
        UpgradeStateHolder.upgradeAvailable.upgradeAvailable.observe(viewLifecycleOwner, Observer {
            avatarView.showNotice(it)
        })
        avatarView.setOnClickListener {
            openDrawer(this@HomeExploreFragment)
            StatisticsReporter.reportEvent("enter_user_center_by_avator_action")
        }
        // Without an activity, search, transfer and history are left unbound. The transfer
        // observer passes the finished count and the sum of downloading, uploading and save
        // counts, so 2, 1, 5, 0 gives showIndicator(5, 3).
        val activity = activity ?: return
        // 绑定搜索框
        view?.findViewById<FrameLayout>(R.id.layout_search)?.let { view ->
            SearchViewExtension(view, activity, viewLifecycleOwner, true, "explore").bindViews()
        }
        // 绑定传输记录
        getViewModel(TransferNumMonitor::class.java).observeTransferNum(viewLifecycleOwner, { downloadingNum, uploadingNum, finishedNum, saveNum ->
            view!!.findViewById<RedRemindButton>(R.id.rb_trans_btn)
                .showIndicator(finishedNum, uploadingNum + downloadingNum + saveNum)
        }, 15)
        // Inside the lambda, activity is the non-null local captured above.
        view!!.findViewById<RedRemindButton>(R.id.rb_trans_btn).setOnClickListener {
            activity?.let { openTransferList(it, 0) }
            StatisticsReporter.reportEvent("home_card_trans_btn_click")
        }

        // Uses the button's own context to start the recently-watched screen.
        view?.findViewById<View>(R.id.rb_history_btn)?.apply {
            setOnClickListener {
                context.startActivity(
                    VideoRecentlyWatchedActivity.createIntent(context)
                )
            }
        }
    }

    /**
     * Either source re-runs updateValue, which writes only on change. The first run always writes,
     * since the initial null differs from true or false. Example: secondary "TAB_VIDEO" and
     * current "TAB_SHORTS" gives true; moving current elsewhere gives false.
     */
    private fun initShortsTabActiveDetect() {
        shortsTabActiveDetectLiveData = MediatorLiveData<Boolean>().apply {
            fun updateValue() {
                val isTargetTab =
                    mainTabViewModel.secondaryTab.value == "TAB_VIDEO" &&
                            mainTabViewModel.currentTab.value == "TAB_SHORTS"
                if (value != isTargetTab) {
                    value = isTargetTab
                }
            }
            addSource(mainTabViewModel.secondaryTab) {
                updateValue()
            }
            addSource(mainTabViewModel.currentTab) {
                updateValue()
            }
            observeForever(shortsTabActiveDetectObserver)
        }
    }

    /**
     * Loads by Account.email into the inner avatar view, falling back to default_user_head_icon.
     */
    private fun refreshAvatar() {
        val avatarView = view?.findViewById<VipAvatarIconView>(R.id.civ_photo) ?: return
        ImageLoader.get().load(Account.email, R.drawable.default_user_head_icon, avatarView.getAvatarView())
    }

    /**
     * The feed child is found by its tag, and results are passed on unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragment = childFragmentManager.findFragmentByTag("inner_pager_fragment_tag")
        fragment?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Scroll-to-top is sent through onActivityResult using the context's request code, or -1 when
     * it returns null.
     */
    fun scrollToTop() {
        val fragment = childFragmentManager.findFragmentByTag("inner_pager_fragment_tag")
        fragment?.onActivityResult(LibBusinessShareResourceContext.getRequestCodeScrollTop() ?: -1, Activity.RESULT_OK, null)
    }

}
