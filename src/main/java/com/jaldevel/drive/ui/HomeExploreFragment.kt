/*
 * Hosts the explore tab of the home screen. It inflates discover_page, builds a header with
 * avatar, search, upload and history buttons, and embeds a feed fragment from
 * LibBusinessShareResourceContext into R.id.pager under a fixed tag. The activity-scoped
 * FileFragmentViewModel supplies tab-focus strings; the first "TAB_VIDEO" value reveals the
 * residence-time layout and detaches the observer. The feed child is found again by its tag, both
 * to forward onActivityResult and to request a scroll to top through a request code. Page views
 * are logged on resume and whenever the fragment becomes unhidden.
 */
package com.jaldevel.drive.ui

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
import androidx.lifecycle.Observer
import com.jaldevel.drive.account.AccountSession
import com.jaldevel.drive.ads.AdManager
import com.jaldevel.drive.backup.phoenix.transfer.TransferViewModel
import com.jaldevel.drive.base.imageloader.ImageLoader
import com.jaldevel.drive.component.ComponentNavigator
import com.jaldevel.drive.main.FileFragmentViewModel
import com.jaldevel.drive.extension.getViewModel
import com.jaldevel.drive.home.homecard.model.SearchViewExtension
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.BaseFragment
import com.jaldevel.drive.ui.widget.titlebar.VipAvatarIconView
import com.jaldevel.drive.util.PixelUtils
import com.jaldevel.drive.util.DisplayUtils
import com.jaldevel.drive.versionupdate.VersionUpdateManager
import com.jaldevel.drive.vip.VipManager
import com.torsavio.united.core.util.thread.MainThreadHandler
import com.torsavio.united.record.ui.activity.VideoRecentlyWatchedActivity
import com.torsavio.united.widget.ViewVisibilityUtils
import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.LibBusinessShareResourceContext

class HomeExploreFragment : BaseFragment() {

    private val fileFragmentViewModel by activityViewModels<FileFragmentViewModel>()
    /**
     * Kept in a field so the same instance is passed to observeForever and to removeObserver, both
     * inside onTabFocused and in onDestroy; removing a different object would leave this one
     * registered.
     */
    private val pageFocusedObserver = object : Observer<String> {
        override fun onChanged(t: String?) {
            onTabFocused(t)
        }

        private fun onTabFocused(s: String?) {
            if (s == "TAB_VIDEO") {
                // Posted rather than run inline, so showLayout runs after the current dispatch. By
                // then the view may be gone, and the null-safe view access in showLayout allows
                // for that.
                MainThreadHandler.getHandler().post { showLayout(this@HomeExploreFragment) }
                // This makes the observer one-shot: after the first "TAB_VIDEO", later focus
                // changes are ignored. Here this refers to the observer object, not the fragment.
                fileFragmentViewModel.pageFocusedLiveData().removeObserver(this)
            }
        }

        private fun showLayout(fragment: HomeExploreFragment) {
            fragment.view?.findViewById<ConstraintLayout?>(R.id.home_residence_time_view_layout)
                ?.let {
                    ViewVisibilityUtils.show(it)
                }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.discover_page, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initHeader()
        addFeedFragment()

        // Not bound to viewLifecycleOwner; it stays registered until a "TAB_VIDEO" value arrives
        // or onDestroy removes it.
        fileFragmentViewModel.pageFocusedLiveData().observeForever(pageFocusedObserver)
        getViewModel(this, FileFragmentViewModel::class.java)

        if (activity != null) {
            AdManager.instance.getAdController().setHomeEnabled(true)
        }
    }

    override fun onResume() {
        super.onResume()
        refreshAvatar()

        // Both onResume and onHiddenChanged(false) log the same page view, so a fragment that
        // resumes while hidden logs nothing until it is shown.
        if (!isHidden) {
            StatisticsLogger.logEvent("home_video_tab_pv")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        fileFragmentViewModel.pageFocusedLiveData().removeObserver(pageFocusedObserver)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            StatisticsLogger.logEvent("home_video_tab_pv")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If getFeedFragment returned null, no child was added, the lookup yields null and the
        // result is dropped.
        childFragmentManager.findFragmentByTag(RESOURCE_INNER_PAGER_TAG)
            .apply {
                this?.onActivityResult(requestCode, resultCode, data)
            }
    }

    private fun addFeedFragment() {
        getFeedFragment()?.let {
            // commitAllowingStateLoss does not throw after state is saved and executes later, so
            // the child cannot be found by tag until the transaction runs.
            childFragmentManager.beginTransaction()
                .add(R.id.pager, it, RESOURCE_INNER_PAGER_TAG)
                .commitAllowingStateLoss()
        }
    }


    private fun getFeedFragment(): Fragment? {
        // Any exception while creating the feed turns into null, and then no child is added.
        return runCatching {
            LibBusinessShareResourceContext.createResourceFeedFragment(true)
        }.getOrNull()
    }

    private fun refreshAvatar() {
        // Returns silently when the view is gone or has no R.id.avatar; R.drawable.ic_avatar is
        // passed to the loader together with the account URL.
        val avatarIconView = view?.findViewById<VipAvatarIconView>(R.id.avatar) ?: return
        ImageLoader.getInstance().load(AccountSession.getAvatarUrl(), R.drawable.ic_avatar, avatarIconView.getAvatarView())
    }


    private fun initHeader() {
        val avatarIconView = view?.findViewById<VipAvatarIconView>(R.id.avatar) ?: return
        val layoutParams = (avatarIconView.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            // Pushes the avatar below the status bar. For example, a 24 px status bar plus 6 dp
            // (18 px at density 3) gives a 42 px top margin.
            topMargin = DisplayUtils.getStatusBarHeight(context) + PixelUtils.dp2px(6f)
        }
        //header中的头像
        avatarIconView.layoutParams = layoutParams

        // changeVipState runs only for a non-null bean, but showVipState runs on every emission,
        // including null.
        VipManager.vipInfoLiveData().observe(viewLifecycleOwner) { vipInfoBean ->
            vipInfoBean?.run { avatarIconView.changeVipState(vipInfoBean.isVip) }
            avatarIconView.showVipState(VipManager.shouldShowVipState())
        }
        VersionUpdateManager.instance.noticeState().observe(viewLifecycleOwner) {
            avatarIconView.showNotice(it)
        }
        avatarIconView.setOnClickListener {
            ComponentNavigator.openHomeDrawer(this)
            StatisticsLogger.logClick("enter_user_center_by_avator_action")
        }


        //注册搜索组件
        val activity = activity ?: return
        (view?.findViewById<FrameLayout>(R.id.search_container_inner_explore))?.let {
            // This and all the upload and history wiring below are skipped when activity was null
            // just above.
            SearchViewExtension(it, activity, viewLifecycleOwner, true, "explore").attach()
        }
        //注册上传组件
        val mTransferViewModel = getViewModel(this, TransferViewModel::class.java)
        // The badge value is finished plus pending plus paused, and uploading is passed
        // separately. For example, 2 finished, 1 pending, 0 paused and 3 uploading gives
        // showIndicator(3, 3). The trailing 15 is passed to observeTransferIndicator as is.
        mTransferViewModel.observeTransferIndicator(viewLifecycleOwner, { pending, uploadFinish, uploading, uploadPause ->
            val value = uploadFinish + pending + uploadPause
            // requireView throws if the view is gone; the callback is bound to viewLifecycleOwner.
            requireView().findViewById<RedRemindButton>(R.id.iv_home_upload_btn_inner).showIndicator(uploading, value)
        }, 15)

        requireView().findViewById<RedRemindButton>(R.id.iv_home_upload_btn_inner).setOnClickListener {
            ComponentNavigator.openTransferListTabActivity(activity, 0)
            StatisticsLogger.logClick("home_card_trans_btn_click")
        }


        //历史记录
        val historyIcon = view?.findViewById<View>(R.id.icon_history_video)
        historyIcon?.setOnClickListener {
            // Builds and starts the recently-watched intent using the icon's own context.
            historyIcon.context.startActivity(VideoRecentlyWatchedActivity.getIntent(historyIcon.context))

        }


    }

    fun scrollToTop() {
        childFragmentManager.findFragmentByTag(RESOURCE_INNER_PAGER_TAG)
            .apply {
                // Scroll-to-top reuses the child's onActivityResult with the library's request
                // code, falling back to -1 when that is null, plus RESULT_OK and no data. Nothing
                // happens if no child has the tag.
                this?.onActivityResult(LibBusinessShareResourceContext.getRequestCodeScrollTop() ?: -1, Activity.RESULT_OK, null)
            }
    }

    companion object {
        /**
         * The same tag is used to add the feed child and for both lookups.
         */
        private const val RESOURCE_INNER_PAGER_TAG = "inner_pager_fragment_tag"
    }
}
