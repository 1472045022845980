/*
 * Shows the resource-group home screen under a custom header with an avatar, a back arrow and a
 * create button, and holds the group home list as a child fragment. onViewCreated builds the
 * header first and then adds the child to srl_content, unless that container already holds one.
 * expandFragment and the back arrow switch an expanded mode on and off. fromTabTag is the state
 * they share: any value other than "TAB_GROUP" records the tab that asked for the expansion. While
 * it holds such a value, onBackKeyPressed takes the back key and replays the back-arrow click.
 */
package com.jaldevel.drive.share.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.jaldevel.drive.R
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.base.imageloader.ImageLoader
import com.jaldevel.drive.base.utils.SizeUtils
import com.jaldevel.drive.component.ComponentNavigator
import com.jaldevel.drive.resource.group.ResourceGroupManager
import com.jaldevel.drive.resource.group.create.ResourceGroupCreateActivity
import com.jaldevel.drive.resource.group.ui.home.ResourceGroupHomeFragment
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.BaseFragment
import com.jaldevel.drive.ui.widget.titlebar.VipAvatarIconView
import com.jaldevel.drive.util.DisplayUtils
import com.jaldevel.drive.versionupdate.VersionUpdateManager
import com.jaldevel.drive.vip.VipManager
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show

class HomeGroupFragment : BaseFragment() {
    /**
     * Set in onViewCreated, either from the restored container or from the newly added child;
     * callers cast it and do nothing when it is not a ResourceGroupHomeFragment.
     */
    private var resourceGroupHomeFragment: Fragment? = null

    /**
     * "TAB_GROUP" means there is no other tab to return to; expandFragment overwrites it, and the
     * back-arrow click resets it.
     */
    private var fromTabTag = "TAB_GROUP"

    private var civPhoto: VipAvatarIconView? = null

    private var ivBack: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.layout_share_fragment_home_group,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before the child is added, so the header and its observers exist before any call to
        // expandFragment can reach the child.
        initHeader()
        // The child is added unless one is already restored, and its reference is captured before
        // commit so expandFragment and the back button can reach it.
        resourceGroupHomeFragment = childFragmentManager.findFragmentById(R.id.srl_content)
        if (resourceGroupHomeFragment == null) {
            childFragmentManager.beginTransaction().add(
                R.id.srl_content,
                ResourceGroupManager.getResourceGroupHomeFragment(0)
                    .apply {
                        resourceGroupHomeFragment = this
                    },
            ).commit()
        }
    }

    override fun onResume() {
        super.onResume()
        refreshAvatar()
        // onResume also runs while this fragment is hidden inside its host, so the page view is
        // logged only when visible; show and hide changes are logged in onHiddenChanged instead.
        if (!isHidden) {
            StatisticsLogger.logEvent("home_group_tab_pv")
        }
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            StatisticsLogger.logEvent("home_group_tab_pv")
        }
    }

    private fun initHeader() {
        view?.let { view ->
            val photoView = view.findViewById<VipAvatarIconView>(R.id.civ_Photo) ?: return
            this.civPhoto = photoView
            photoView.layoutParams = (photoView.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                // Moves the avatar below the status bar, with 6dp extra; for example, a 72px
                // status bar at density 3 gives 72 + 18 = 90px.
                topMargin = DisplayUtils.getStatusBarHeight(context) + SizeUtils.dp2px(6f)
            }
            this.ivBack = this.view?.findViewById<View>(R.id.iv_back)?.apply {
                setOnClickListener {
                    // Undoes expandFragment in reverse: it restores the avatar, collapses the
                    // child and, if another tab started the expansion, switches back to that tab.
                    ivBack?.hide()
                    civPhoto?.show()
                    (resourceGroupHomeFragment as? ResourceGroupHomeFragment)?.expandChange(false)
                    if (fromTabTag != "TAB_GROUP") {
                        this@HomeGroupFragment.context?.let { ctx ->
                            ComponentNavigator.switchMainTab(ctx, fromTabTag)
                        }
                        // After the reset, onBackKeyPressed falls through to super again.
                        fromTabTag = "TAB_GROUP"
                    }
                }
            }
            this.view?.findViewById<FrameLayout>(R.id.srl_content)?.apply {
                layoutParams = (layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    // The content gets only the status-bar height as its top margin, without the
                    // avatar's extra 6dp.
                    topMargin = DisplayUtils.getStatusBarHeight(this@HomeGroupFragment.context)
                }
            }

            this.view?.findViewById<View>(R.id.iv_create)?.setOnClickListener {
                context?.let { ctx ->
                    ResourceGroupCreateActivity.start(ctx)
                }
                StatisticsLogger.logClick("resource_group_create_group_click")
            }

            // Both observers are tied to the view lifecycle, so they stop when the view is
            // destroyed. showVipState reads VipManager directly and so runs even when the emitted
            // info is null.
            VipManager.getVipLiveData().observe(viewLifecycleOwner) { vipInfo ->
                vipInfo?.let { info ->
                    this.civPhoto?.changeVipState(info.isVip)
                }
                this.civPhoto?.showVipState(VipManager.isVipActive())
            }
            VersionUpdateManager.getVersionNoticeLiveData().observe(viewLifecycleOwner) {
                this.civPhoto?.showNotice(it)
            }
            this.civPhoto?.setOnClickListener {
                ComponentNavigator.openHomeDrawer(this)
                StatisticsLogger.logClick("enter_user_center_by_avator_action")
            }
        }
    }

    private fun refreshAvatar() {
        // Looks the avatar up again on every resume and returns quietly if there is no view yet.
        val photoView = view?.findViewById<VipAvatarIconView>(R.id.civ_Photo) ?: return
        ImageLoader.getInstance().displayImage(
            AccountManager.getAvatarUrl(),
            com.torsavio.united.widget.R.drawable.default_avatar,
            photoView.avatarView
        )
    }

    /**
     * Called with the tag of the requesting tab; a later back press returns to that tab. Nothing
     * changes, including fromTabTag, when the child is not a ResourceGroupHomeFragment.
     */
    fun expandFragment(fromTab: String) {
        (resourceGroupHomeFragment as? ResourceGroupHomeFragment)?.apply {
            fromTabTag = fromTab
            expandChange(true)
            civPhoto?.hide()
            ivBack?.show()
        }
    }

    override fun onBackKeyPressed(): Boolean {
        // Replays the back-arrow click so that the back key and the arrow undo the expansion in
        // the same way.
        if (fromTabTag != "TAB_GROUP") {
            ivBack?.performClick()
            return true
        }
        return super.onBackKeyPressed()
    }
}
