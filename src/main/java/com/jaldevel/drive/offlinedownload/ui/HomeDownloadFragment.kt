/*
 * Fragment for the home download tab. It inflates a layout, wires the header (avatar, VIP state,
 * update notice, search, history and transfer buttons) and hosts one OfflineUploadFragment child
 * under a fixed tag. The tag is the shared handle: initFragment adds the child only when the tag
 * is absent, and onActivityResult and switchSelectedTab look the child up by it. A page view is
 * logged whenever the tab becomes visible, either on resume while not hidden or when it is
 * unhidden.
 */
package com.jaldevel.drive.offlinedownload.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import com.jaldevel.drive.R
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.backup.phoenix.transfer.TransferViewModel
import com.jaldevel.drive.base.imageloader.ImageLoader
import com.jaldevel.drive.component.ComponentNavigator
import com.jaldevel.drive.extension.FragmentExtensions
import com.jaldevel.drive.home.homecard.model.SearchViewExtension
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.RedRemindButton
import com.jaldevel.drive.ui.widget.BaseFragment
import com.jaldevel.drive.ui.widget.titlebar.VipAvatarIconView
import com.jaldevel.drive.util.DisplayUtils
import com.jaldevel.drive.util.DensityUtils
import com.jaldevel.drive.versionupdate.VersionUpdateManager
import com.jaldevel.drive.vip.VipManager
import com.torsavio.united.record.ui.activity.VideoRecentlyWatchedActivity

class HomeDownloadFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home_download, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These calls run here and not in onCreateView because both use view or requireView, which
        // is set only after onCreateView returns.
        initHeader()
        initFragment()
    }

    override fun onResume() {
        super.onResume()
        refreshAvatar()
        // A hidden fragment still gets onResume, so this check skips tabs kept behind another.
        // onHiddenChanged covers the later switch to visible.
        if (!isHidden) {
            StatisticsLogger.logEvent("home_downloader_tab_pv")
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            StatisticsLogger.logEvent("home_downloader_tab_pv")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are passed on by hand to the child found by tag. If no child is there, the
        // result is dropped.
        childFragmentManager.findFragmentByTag("offline_upload_fragment_tag")?.onActivityResult(
            requestCode, resultCode, data
        )
    }

    private fun initFragment() {
        // After a configuration change, the child fragment manager restores the child itself, so
        // adding it again would create a second copy under the same tag.
        if (childFragmentManager.findFragmentByTag("offline_upload_fragment_tag") != null) return
        childFragmentManager.beginTransaction()
            .add(com.jaldevel.drive.home.R.id.out_layout,
                OfflineUploadFragment().apply {
                    arguments = bundleOf("key_home_download_tab" to true)
                }, "offline_upload_fragment_tag")
            .commitAllowingStateLoss()
    }

    /**
     * commitAllowingStateLoss runs later, so a call made just after onViewCreated may still find
     * no child and do nothing.
     */
    fun switchSelectedTab(selectTab: String) {
        (childFragmentManager.findFragmentByTag("offline_upload_fragment_tag") as? OfflineUploadFragment)
            ?.switchSelectedTab(selectTab)
    }

    private fun refreshAvatar() {
        // Returns quietly when there is no view. The avatar is reloaded on every resume.
        val vipIcon = view?.findViewById<VipAvatarIconView>(R.id.header_view) ?: return
        ImageLoader.getInstance().displayImage(
            AccountManager.getSession(),
            com.jaldevel.drive.resource.R.drawable.icon_default_avatar,
            vipIcon.getAvatarView()
        )
    }

    private fun initHeader() {
        val headerView = view?.findViewById<VipAvatarIconView>(R.id.header_view) ?: return
        val layoutParams = headerView.layoutParams as? ConstraintLayout.LayoutParams
        if (layoutParams != null) {
            // Pushes the header below the status bar. For example, a 72px status bar plus 6dp at
            // density 3 (18px) gives a 90px top margin.
            layoutParams.topMargin =
                DisplayUtils.getStatusBarHeight(context) + DensityUtils.dp2px(6f)
        }
        headerView.layoutParams = layoutParams
        // Tying observers to viewLifecycleOwner stops them when the view is destroyed and keeps
        // them from stacking when the view is recreated.
        VipManager.getVipInfoLiveData().observe(viewLifecycleOwner) { vipInfo ->
            vipInfo?.let { headerView.changeVipState(it.isVip()) }
            headerView.showVipState(VipManager.getVipState())
        }
        VersionUpdateManager.getNoticeLiveData().observe(viewLifecycleOwner) { show ->
            headerView.showNotice(show)
        }
        headerView.setOnClickListener {
            ComponentNavigator.openHomeDrawer(this)
            StatisticsLogger.logClickEvent("enter_user_center_by_avator_action")
        }
        requireView().findViewById<ImageView>(R.id.history_image)?.setOnClickListener {
            it.context.startActivity(VideoRecentlyWatchedActivity.getIntent(it.context))
        }
        // Returns here if the fragment is not attached to an activity, so the search view and the
        // transfer button stay unset.
        val activity = activity ?: return
        view?.let { parentView ->
            parentView.findViewById<FrameLayout>(R.id.home_search_view_host)?.let { searchContainer ->
                SearchViewExtension(
                    searchContainer, activity, viewLifecycleOwner,
                    true, "downloader"
                ).initView()
            }
        }
        val transferViewModel = FragmentExtensions.getViewModel(this, TransferViewModel::class.java)
        // The indicator gets the speed and the sum of the three counts. For example, normal 2,
        // error 1 and finish 3 show 6.
        transferViewModel.observeProgress(viewLifecycleOwner, { normal, error, speed, finish ->
            requireView().findViewById<RedRemindButton>(R.id.transfer_button)
                .showIndicator(speed, error + normal + finish)
        }, 0x0f)
        requireView().findViewById<RedRemindButton>(R.id.transfer_button).setOnClickListener {
            ComponentNavigator.openTransferListTabActivity(activity, 0)
            StatisticsLogger.logClickEvent("home_card_trans_btn_click")
        }
        view?.findViewById<View>(R.id.history_image)?.setOnClickListener {
            it.context.startActivity(VideoRecentlyWatchedActivity.getIntent(it.context))
        }
    }
}
