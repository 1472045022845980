/*
 * Builds the share tab's home screen: a title bar with the avatar and a shared-links button, a
 * two-page banner with a row of page indicators, and an entry that opens the share flow.
 * onCreateView keeps the inflated layout in mLayoutView, and the lazy title-bar lookups resolve
 * against that layout on first use. onViewCreated first fills the views in initView, then wires
 * the clicks and LiveData observers in initListener. The observers drive the avatar's VIP badge
 * and its notice dot. Each onResume reloads the avatar image and logs a page view.
 */
package com.jaldevel.drive.share.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.base.imageloader.ImageLoader
import com.jaldevel.drive.base.imageloader.GlideImageLoader
import com.jaldevel.drive.business.widget.clickwidgets.ClickThrottle
import com.jaldevel.drive.component.ComponentNavigator
import com.jaldevel.drive.e.ViewModelFactories
import com.jaldevel.drive.share.activity.Share
import com.jaldevel.drive.sharelink.ui.ShareLinkListActivity
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.viewmodel.MainViewModel
import com.jaldevel.drive.ui.widget.BaseFragment
import com.jaldevel.drive.ui.widget.titlebar.VipAvatarIconView
import com.jaldevel.drive.versionupdate.VersionUpdateManager
import com.jaldevel.drive.vip.VipManager
import com.torsavio.united.widget.HorizontalScrollPage

class HomeShareFragment : BaseFragment() {

    /**
     * Scoped to the activity, so the same MainViewModel instance is shared with the activity and
     * other fragments using this factory. Being lazy, it caches its first result, and that result
     * is null if first read while detached. It throws when the application is not a
     * BaseApplication.
     */
    private val mainViewModel: MainViewModel? by lazy {
        val activity = activity ?: return@lazy null
        val curApplication = activity.application

        if (curApplication is BaseApplication) {
            ViewModelProvider(
                activity,
                ViewModelFactories.viewModelFactoryProvider.getFactory(curApplication)
            ).get(MainViewModel::class.java)
        } else {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
    }

    // 双击允许控制
    private val doubleClickCtrlUtil = ClickThrottle()

    /**
     * The avatar's notice dot shows the OR of both flags, so either one alone turns it on.
     */
    private var hasNewVersion: Boolean = false
    private var hasNewMessage: Boolean = false

    /**
     * Each lazy lookup caches the first view it finds through titleBarView, so the first access
     * must happen after the layout is inflated, as it is in initView.
     */
    private val titleBarView: View by lazy { findViewById(R.id.layout_title_bar) }
    private val titleTextView: TextView by lazy { titleBarView.findViewById(R.id.title_text_view) }
    private val titleBarRightImageView: ImageView by lazy { titleBarView.findViewById(R.id.iv_photo) }
    private val avatarIconView: VipAvatarIconView by lazy { titleBarView.findViewById(R.id.civ_Photo) }
    private val ivPhotoDecorateView: ImageView by lazy { titleBarView.findViewById(R.id.iv_photo_decorate) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Kept in mLayoutView as well as returned.
        mLayoutView = inflater.inflate(
            R.layout.layout_share_fragment_home_share,
            container,
            false
        )
        return mLayoutView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
    }

    override fun onResume() {
        super.onResume()
        refreshUserInfo()
        // Logs on every resume, with no isHidden check.
        StatisticsLogger.logEvent("home_share_tab_pv")
    }

    private fun initView() {
        titleTextView.text = getString(com.torsavio.united.R.string.f_home_tab_share)
        // Turns the title bar's right image into the entry point for the shared-links list.
        titleBarRightImageView.background = context?.getDrawable(R.drawable.icon_share_list)

        // 头像装饰
        ComponentNavigator.displayAvatarDecoration(
            activity,
            viewLifecycleOwner,
            ivPhotoDecorateView
        )

        // bannerUrls, bannerLayoutRes and bannerTitles are parallel arrays indexed by page, and
        // bannerLayoutRes is sized from bannerUrls. A URL added without a matching title makes
        // bannerTitles[index] throw.
        val bannerUrls = arrayOf(ContentAuthority.getBannerUrlOne(), ContentAuthority.getBannerUrlTwo())
        val bannerLayoutRes = IntArray(bannerUrls.size)
        val bannerTitles = arrayOf(R.string.no_limit_rights_title, R.string.virtual_location_title)

        val horizontalScrollPage = requireView().findViewById<HorizontalScrollPage>(R.id.scroll_page_share)
        horizontalScrollPage.registerLifecycleObserver(this)
        // Every page uses the same pager layout; only its title and image differ.
        for (i in bannerLayoutRes.indices) {
            bannerLayoutRes[i] = R.layout.layout_transfer_fragment_banner_pager
        }

        // 绑定每页的标题和图片
        horizontalScrollPage.setViewResource(bannerLayoutRes) { view, index ->
            val imageView = view.findViewById<ImageView>(R.id.img)
            val tvTitle = view.findViewById<TextView>(R.id.tv_title)
            // The binder gets each page view with its index, which picks the title and the URL
            // from the same slot.
            tvTitle.setText(bannerTitles[index])
            GlideImageLoader.getInstance().displayImage(
                bannerUrls[index], imageView
            )
        }

        // 每页添加一个指示器
        for (layoutId in bannerLayoutRes) {
            // Inflates and attaches one indicator per page, so indicator child i matches page i.
            LayoutInflater.from(horizontalScrollPage.context).inflate(
                R.layout.layout_share_item_indicator,
                requireView().findViewById<LinearLayout>(R.id.layout_page_indicator),
                true
            )
        }
        horizontalScrollPage.mItemSelectedListener = object : HorizontalScrollPage.OnItemSelectedListener {
            override fun onItemSelected(position: Int, itemView: View, page: Int) {
                // The indicator row is looked up again on every selection instead of being cached.
                val childCount = this@HomeShareFragment.requireView()
                    .findViewById<LinearLayout>(R.id.layout_page_indicator)
                    .childCount
                for (count in 0..childCount) {
                    val itemIndicator =
                        this@HomeShareFragment.requireView()
                            .findViewById<LinearLayout>(R.id.layout_page_indicator)
                            .getChildAt(count)
                    // Only the child whose index equals position is selected; with two pages and
                    // position 1, child 0 is cleared and child 1 is set. getChildAt returns null
                    // past the last child, and the safe call skips that case.
                    itemIndicator?.isSelected = count == position
                }
            }
        }
    }

    private fun initListener() {
        avatarIconView.setOnClickListener {
            ComponentNavigator.openHomeDrawer(this)
        }
        // Same VIP badge handling as the group tab: the badge comes from the emitted info, and the
        // active state is read from VipManager.
        VipManager.getVipLiveData().observe(viewLifecycleOwner) { vipInfo ->
            vipInfo?.let {
                avatarIconView.changeVipState(it.isVip)
            }
            avatarIconView.showVipState(VipManager.isVipActive())
        }
        VersionUpdateManager.getVersionNoticeLiveData().observe(viewLifecycleOwner) {
            // Cached so the dot can combine it with hasNewMessage.
            hasNewVersion = it
            // 有新版本或新消息时显示小红点
            avatarIconView.showNotice(hasNewVersion or hasNewMessage)
        }

        titleBarRightImageView.setOnClickListener {
            // Does nothing while detached, so no click is logged in that case.
            context?.let {
                startActivity(ShareLinkListActivity.getIntent(it))
                StatisticsLogger.logClick("share_tab_my_share_click")
            }
        }
        requireView().findViewById<TextView>(R.id.share_file_textview).setOnClickListener {
            // When the throttle reports a tap as too soon after the last one, the tap is dropped,
            // so the share flow is not opened twice.
            if (doubleClickCtrlUtil.isFastClick()) {
                return@setOnClickListener
            }
            context?.let {
                Share.openShare(it)
            }
        }
    }

    private fun refreshUserInfo() {
        // Reloads on every resume, so an avatar changed elsewhere shows up when the user returns.
        ImageLoader.getInstance()
            .displayImage(
                AccountManager.getAvatarUrl(),
                com.torsavio.united.widget.R.drawable.default_avatar,
                avatarIconView.avatarView
            )
    }
}
