/*
 * Builds the download tab: it inflates a layout, wires header widgets (avatar with VIP and
 * upgrade-notice state, history, search, transfer-count button), and embeds one
 * OfflineUploadFragment as a child under a fixed tag. That tag links the methods: initFragment
 * adds the child only when none is found, while onActivityResult and switchSelectedTab look it up
 * to forward results and tab changes. A page-view event is reported on resume when visible and
 * again whenever the fragment is shown after being hidden.
 */
package com.cyviren.compass.offlinedownload.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import com.valnetec.drive.R
import com.jaldevel.drive.component.openDrawer
import com.jaldevel.drive.component.openTransferList
import com.torsavio.united.record.ui.activity.VideoRecentlyWatchedActivity
import com.cyviren.compass.account.Account
import com.cyviren.compass.backup.phoenix.transfer.TransferNumMonitor
import com.cyviren.compass.base.imageloader.ImageLoader
import com.cyviren.compass.extension.getViewModel
import com.cyviren.compass.home.homecard.model.SearchViewExtension
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.RedRemindButton
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.ui.widget.titlebar.VipAvatarIconView
import com.cyviren.compass.util.DensityUtils
import com.cyviren.compass.util.StatusBarUtils
import com.cyviren.compass.versionupdate.UpgradeStateHolder
import com.cyviren.compass.vip.VipInfoManager

class HomeDownloadFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_download_tab, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initHeader()
        initFragment()
    }

    override fun onResume() {
        super.onResume()
        refreshAvatar()
        // onResume can run while this fragment is hidden; onHiddenChanged reports the later
        // reveal, so each path reports only when the tab is visible.
        if (!isHidden) {
            StatisticsReporter.reportTabPageView("home_downloader_tab_pv")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are passed on to the child found by tag; if it has not been added, the call goes
        // nowhere.
        val fragment = childFragmentManager.findFragmentByTag("offline_upload_fragment_tag")
        fragment?.onActivityResult(requestCode, resultCode, data)
    }

    private fun initHeader() {
        // Without a view there is nothing to wire, so the whole header setup is skipped.
        val vipAvatarIconView = view?.findViewById<VipAvatarIconView>(R.id.civ_photo) ?: return
        // The top margin is the status bar height plus 6 dp, keeping the avatar clear of the
        // status bar.
        vipAvatarIconView.layoutParams = (vipAvatarIconView.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            topMargin = StatusBarUtils.getStatusBarHeight(context) + DensityUtils.dpToPx(6f)
        }
        // Observers bound to viewLifecycleOwner stop with the view; the disabled state is
        // refreshed on every emission, even a null one.
        VipInfoManager.vipInfoLiveData.observe(viewLifecycleOwner) {
            if (it != null) {
                vipAvatarIconView.changeVipState(it.isVip)
            }
            vipAvatarIconView.showVipState(VipInfoManager.isVipDisabled())
        }
        UpgradeStateHolder.updateNoticeLiveData.upgradeAvailable.observe(viewLifecycleOwner) {
            vipAvatarIconView.showNotice(it)
        }
        vipAvatarIconView.setOnClickListener {
            openDrawer(this)
            StatisticsReporter.reportClickAction("enter_user_center_by_avator_action")
        }

        val historyBtn = requireView().findViewById<ImageView>(R.id.rb_history_btn)
        historyBtn?.setOnClickListener {
            it.context.startActivity(VideoRecentlyWatchedActivity.createIntent(it.context))
        }

        // Search and the transfer button need a host activity; when detached, these steps are
        // skipped.
        val activity =  this.activity ?: return
        view?.findViewById<FrameLayout>(R.id.layout_search)?.let {
            SearchViewExtension(
                it,
                activity,
                viewLifecycleOwner,
                true,
                "downloader"
            ).bindViews()
        }
        val transferNumMonitor = getViewModel(TransferNumMonitor::class.java)
        // The badge gets the third value as total and the sum of the other three; for (2, 1, 5, 3)
        // it calls showIndicator(5, 6).
        transferNumMonitor.observeTransferNum(viewLifecycleOwner, { firstNumber: Int, secondNumber: Int, totalNumber: Int, fourthNumber: Int ->
            requireView().findViewById<RedRemindButton>(R.id.rb_trans_btn)
                .showIndicator(totalNumber, secondNumber + firstNumber + fourthNumber)
        }, 15)
        requireView().findViewById<RedRemindButton>(R.id.rb_trans_btn).setOnClickListener {
            openTransferList(activity, 0)
            StatisticsReporter.reportClickAction("home_card_trans_btn_click")
        }

        val rbHistoryBtn = view?.findViewById<View>(R.id.rb_history_btn)
        rbHistoryBtn?.setOnClickListener {
            it.context.startActivity(VideoRecentlyWatchedActivity.createIntent(it.context))
        }
    }

    private fun refreshAvatar() {
        val vipAvatarIconView = view?.findViewById<VipAvatarIconView>(R.id.civ_photo) ?: return

        // The avatar is reloaded on each resume, keyed by the account email, with a default
        // drawable as placeholder.
        ImageLoader.get()
            .display(Account.email, R.drawable.default_user_head_icon, vipAvatarIconView.getAvatarView())
    }

    private fun initFragment() {
        // The fragment manager restores children under their tags after recreation, so this check
        // stops a second child being added.
        if (childFragmentManager.findFragmentByTag("offline_upload_fragment_tag") == null) {
            val fragment = OfflineUploadFragment()
            // The flag tells the child it is hosted inside the home download tab.
            fragment.arguments = bundleOf("key_home_download_tab" to true)
            // commitAllowingStateLoss does not throw if state was already saved, though the add
            // may then be lost.
            childFragmentManager.beginTransaction().add(
                R.id.download_container,
                fragment,
                "offline_upload_fragment_tag"
            ).commitAllowingStateLoss()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            StatisticsReporter.reportTabPageView("home_downloader_tab_pv")
        }
    }

    fun switchSelectedTab(selectTab: String) {
        // Nothing happens when the child is missing or is not an OfflineUploadFragment.
        val fragment =
            childFragmentManager.findFragmentByTag("offline_upload_fragment_tag")
        if (fragment is OfflineUploadFragment) {
            fragment.switchSelectedTab(selectTab)
        }
    }
}
