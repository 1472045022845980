/*
 * Builds the shared-resource home tab by inflating its layout, adding a feed fragment from
 * LibBusinessShareResourceContext into feed_container, and styling the search bar with dark-mode
 * resources. onViewCreated then wires, in order, the VIP avatar, the search card and the transfer
 * entry, each observing LiveData or progress through viewLifecycleOwner. The avatar image itself
 * is loaded separately in onResume via refreshAvatar.
 */
package com.jaldevel.drive.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.valnetec.drive.R
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.backup.phoenix.transfer.TransferViewModel
import com.jaldevel.drive.base.imageloader.ImageLoader
import com.jaldevel.drive.component.ComponentRouter
import com.jaldevel.drive.extension.viewModelOf
import com.jaldevel.drive.home.homecard.model.HomeSearchCard
import com.jaldevel.drive.statistics.Statistics
import com.jaldevel.drive.ui.widget.BaseFragment
import com.jaldevel.drive.ui.widget.titlebar.VipAvatarIconView
import com.jaldevel.drive.versionupdate.VersionUpdateHolder
import com.jaldevel.drive.vip.VipManager
import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.LibBusinessShareResourceContext

/**
 * 共享资源首页 Fragment.
 *
 * 承载共享资源 Feed 内容区，通过插件上下文调用共享资源能力。
 */
class HomeShareResourceFragment : BaseFragment() {

    /**
     * Tag given to the feed fragment when it is added to childFragmentManager.
     */
    companion object {
        /** Feed Fragment 的 Tag */
        const val FRAGMENT_TAG = "ShareResource"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.share_resource_home_tab_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addFeedFragment()
        initHeaderView(view)
        // 会员头像：VIP 状态、红点提示，点击打开侧边栏
        val vipAvatarIconView = view.findViewById<VipAvatarIconView>(R.id.civ_photo) ?: return
        VipManager.vipInfoLiveData().observe(viewLifecycleOwner) {
            // A null VipInfo leaves the VIP flag as it was, but the displayed state is still
            // refreshed from VipManager.vipState().
            it?.let { vipAvatarIconView.changeVipState(it.isVip()) }
            vipAvatarIconView.showVipState(VipManager.vipState())
        }
        VersionUpdateHolder.getInstance().redDotState().observe(viewLifecycleOwner) {
            vipAvatarIconView.showNotice(it)
        }
        vipAvatarIconView.setOnClickListener {
            ComponentRouter.openHomeDrawer(this)
            Statistics.logEvent("enter_user_center_by_avator_action")
        }
        // 顶部搜索栏
        val activity = getActivity() ?: return
        view.findViewById<FrameLayout>(R.id.layout_search)?.let {
            HomeSearchCard(it, activity, viewLifecycleOwner, true).bind()
        }
        // 顶部传输入口：订阅传输进度，更新入口上的指示器
        val transferViewModel = viewModelOf<TransferViewModel>(this)
        // Errors are kept out of the total and passed separately, so finish 2, loading 1, pausing
        // 1 and error 3 give showIndicator(3, 4).
        transferViewModel.observeProgress(viewLifecycleOwner, { finishCount: Int, loadingCount: Int, errorCount: Int, pausingCount: Int ->
            val total = loadingCount + finishCount + pausingCount
            getView()!!.findViewById<RedRemindButton>(R.id.rb_trans_btn).showIndicator(errorCount, total)
        }, 15)
        getView()!!.findViewById<RedRemindButton>(R.id.rb_trans_btn)
            .setOnClickListener {
                // The transfer list opens from the activity captured above, so the click needs no
                // fresh activity lookup.
                ComponentRouter.openTransferListTabActivity(activity, 0)
                Statistics.logEvent("home_card_trans_btn_click")
            }
    }

    /**
     * 初始化头部视图
     */
    private fun initHeaderView(rootView: View) {
        // 搜索栏使用深色模式的背景、图标和文字颜色
        rootView.findViewById<ImageView>(R.id.search_background_id)
            .setBackgroundResource(R.drawable.home_card_search_bg_round_rect_darkmode)
        // Like the lines around it, this overrides the layout's icon with the dark-mode variant.
        rootView.findViewById<ImageView>(R.id.search_button)
            .setImageResource(R.drawable.bg_dn_file_icon_search_app_darkmode)
        rootView.findViewById<TextView>(R.id.search_text_foreground)
            .setTextColor(ContextCompat.getColor(rootView.context, R.color.color_C7C7C7))
        rootView.findViewById<TextView>(R.id.search_text_background)
            .setTextColor(ContextCompat.getColor(rootView.context, R.color.color_C7C7C7))
    }

    override fun onResume() {
        super.onResume()
        // 每次回到页面都刷新头像
        refreshAvatar()
    }

    /**
     * 刷新会员头像
     */
    private fun refreshAvatar() {
        // Returns silently when the fragment has no view, so a resume without a created view does
        // nothing.
        val vipAvatarIconView = view?.findViewById<VipAvatarIconView>(R.id.civ_photo) ?: return
        // The image is keyed by the current account uid, with default_user_head_icon passed
        // alongside as the default resource.
        ImageLoader.getInstance().load(
            AccountManager.currentUid(),
            com.jaldevel.drive.home.R.drawable.default_user_head_icon,
            vipAvatarIconView.getAvatarView()
        )
    }

    /**
     * 将共享资源 Feed Fragment 添加到本 Fragment 的内容区。
     */
    private fun addFeedFragment() {
        // If the plugin gives no fragment, no transaction runs and feed_container stays empty.
        // commitAllowingStateLoss lets the add go through even after state has been saved.
        getFeedFragment()?.let { fragment ->
            childFragmentManager.beginTransaction()
                .add(R.id.feed_container, fragment, FRAGMENT_TAG)
                .commitAllowingStateLoss()
        }
    }

    /**
     * 通过 LibBusinessShareResourceContext 创建共享资源 Feed Fragment，创建失败时返回 null。
     * 使用插件接口，不直接引用插件代码。
     */
    private fun getFeedFragment(): Fragment? {
        // runCatching turns any exception thrown while creating the feed fragment into null, so a
        // failing plugin never crashes this screen.
        return runCatching {
            LibBusinessShareResourceContext.createResourceFeedFragment(true)
        }.getOrNull()
    }
}
