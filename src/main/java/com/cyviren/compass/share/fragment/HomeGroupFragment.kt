/*
 * Hosts the resource-group tab. It inflates a layout with a header and a container, places the
 * group home screen in that container as a child fragment, and wires the header's avatar, back
 * arrow and create button. The header has two states: normally the avatar shows, but after
 * expandFragment the avatar hides, the back arrow shows and the child is told to expand.
 * fromTabTag records which main tab asked for the expansion, so the back arrow and the back key
 * can collapse the child and return to that tab.
 */
package com.cyviren.compass.share.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.valnetec.drive.R
import com.jaldevel.drive.component.openDrawer
import com.jaldevel.drive.component.switchMainTab
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.account.Account
import com.cyviren.compass.base.imageloader.ImageLoader
import com.cyviren.compass.base.utils.SizeUtils
import com.cyviren.compass.resource.group.create.ResourceGroupCreateActivity
import com.cyviren.compass.resource.group.ui.home.ResourceGroupHomeFragment
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.ui.widget.titlebar.VipAvatarIconView
import com.cyviren.compass.util.StatusBarUtils
import com.cyviren.compass.versionupdate.UpgradeStateHolder
import com.cyviren.compass.vip.VipInfoManager
import com.cyviren.compass.vip.model.VipInfo
import app.resourcegroup.launch.ResourceGroupNavigator

/**
 * 资源群组 Tab 的Fragment
 */
class HomeGroupFragment : BaseFragment() {
    /**
     * Stays null when the layout has no civ_photo view, and then every header call on it is
     * skipped.
     */
    private var civPhoto: VipAvatarIconView? = null
    private var ivBack: View? = null
    /**
     * Only an instance of ResourceGroupHomeFragment can be expanded or collapsed through this
     * reference.
     */
    private var resourceGroupHomeFragment: Fragment? = null
    /**
     * Main tab that asked for the current expansion; "TAB_GROUP" means no other tab did, so
     * collapsing stays on this tab.
     */
    private var fromTabTag: String = "TAB_GROUP"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.group_home_tab_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initHeader()
        // After recreation the child manager already holds the earlier child, so it is reused
        // instead of a second one being added to the same container.
        resourceGroupHomeFragment = childFragmentManager.findFragmentById(R.id.fl_container)
        if (resourceGroupHomeFragment == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.fl_container, ResourceGroupNavigator.getHomeFragment(0).apply {
                    resourceGroupHomeFragment = this
                })
                .commit()
        }
    }

    /**
     * Lays out and wires the header. If the avatar view is missing it returns at once, and the
     * back arrow, container margin, create button and observers are then all left unset.
     */
    private fun initHeader() {
        // 没有头像控件时不初始化标题栏
        civPhoto = (view?.findViewById<VipAvatarIconView>(R.id.civ_photo) ?: return).apply {
            (layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                // Pushes the avatar below the status bar plus a 6 dp gap; assigning layoutParams
                // again makes the change take effect.
                topMargin = StatusBarUtils.getStatusBarHeight(this@HomeGroupFragment.context) + SizeUtils.dp(6f)
            }.also {
                layoutParams = it
            }
        }

        ivBack = view?.findViewById<View>(R.id.iv_back)?.apply {
            setOnClickListener {
                // Undoes expandFragment: the back arrow is hidden, the avatar is shown and the
                // child is collapsed.
                ivBack?.let { ViewUtils.hide(it) }
                civPhoto?.let { ViewUtils.show(it) }
                if (resourceGroupHomeFragment is ResourceGroupHomeFragment) {
                    (resourceGroupHomeFragment as ResourceGroupHomeFragment).expandChange(false)
                }
                // 非资源群组 Tab 发起的expand，点击默认为返回上一次所在的Tab
                if (fromTabTag != "TAB_GROUP") {
                    this@HomeGroupFragment.context?.let {
                        switchMainTab(it, fromTabTag)
                    }
                    // After this reset a later back key press is no longer consumed here, and a
                    // later collapse stays on this tab.
                    fromTabTag = "TAB_GROUP"
                }
            }
        }

        view?.findViewById<FrameLayout>(R.id.fl_container)?.apply {
            (layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                // The container starts right under the status bar, without the avatar's extra 6
                // dp.
                topMargin = StatusBarUtils.getStatusBarHeight(this@HomeGroupFragment.context)
            }.also {
                layoutParams = it
            }
        }
        view?.findViewById<View>(R.id.iv_create_group)?.apply {
            setOnClickListener {
                this@HomeGroupFragment.context?.let {
                    ResourceGroupCreateActivity.start(it)
                }
                StatisticsReporter.reportEvent("resource_group_create_group_click")
            }
        }

        // changeVipState runs only for non-null info, while showVipState runs on every emission;
        // both observers stop with the view lifecycle.
        VipInfoManager.getVipInfoLiveData().observe(viewLifecycleOwner) { vipInfo: VipInfo? ->
            vipInfo?.let {
                civPhoto?.changeVipState(it.isVip)
            }
            civPhoto?.showVipState(VipInfoManager.isVipDisabled())
        }
        UpgradeStateHolder.UpdateNoticeLiveData.getInstance().observe(viewLifecycleOwner) { newVersion ->
            civPhoto?.showNotice(newVersion)
        }
        civPhoto?.setOnClickListener {
            openDrawer(this)
            StatisticsReporter.reportEvent("enter_user_center_by_avator_action")
        }
    }

    /**
     * Looks the avatar up again on each call and returns quietly when the layout has none.
     */
    private fun refreshAvatar() {
        val civPhoto = view?.findViewById<VipAvatarIconView>(R.id.civ_photo) ?: return
        ImageLoader.getLoader()
            .loadAvatar(Account.getAvatarUrl(), R.drawable.default_user_head_icon, civPhoto.getAvatarView())
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reports the page view when the tab becomes visible through hide/show switching, which
        // does not go through onResume.
        if (!hidden) {
            StatisticsReporter.reportPageView("home_group_tab_pv")
        }
    }

    override fun onResume() {
        super.onResume()
        refreshAvatar()
        // A hidden tab also resumes with its activity, so this check keeps it from reporting a
        // view.
        if (!isHidden) {
            StatisticsReporter.reportPageView("home_group_tab_pv")
        }
    }

    /**
     * When the child is not a ResourceGroupHomeFragment, nothing changes and the earlier
     * fromTabTag is kept. Otherwise a tag from another tab is stored, and the back arrow later
     * switches back to that tab.
     */
    fun expandFragment(fromTab: String) {
        if (resourceGroupHomeFragment is ResourceGroupHomeFragment) {
            fromTabTag = fromTab
            (resourceGroupHomeFragment as ResourceGroupHomeFragment).expandChange(true)
            civPhoto?.let { ViewUtils.hide(it) }
            ivBack?.let { ViewUtils.show(it) }
        }
    }

    override fun onBackKeyPressed(): Boolean {
        // 非资源群组 Tab 发起的expand，按下物理返回键的时候默认为返回上一次所在的Tab
        if (fromTabTag != "TAB_GROUP") {
            // Reuses the back arrow's listener, so collapse, tab switch and tag reset happen just
            // as on a tap; the key is consumed even when ivBack is null.
            ivBack?.performClick()
            return true
        }
        return super.onBackKeyPressed()
    }
}
