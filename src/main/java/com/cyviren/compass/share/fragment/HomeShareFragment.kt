/*
 * Shows the share tab: a title bar with the user avatar and a shortcut to the user's share links,
 * a two-page guide carousel with matching indicator dots, and a button that opens the share entry
 * flow. onCreateView inflates the layout, onViewCreated fills the views and then attaches
 * listeners and observers, and onResume reloads the avatar and reports a page view. The title-bar
 * views are lazy lookups through requireView, so they work only once the view exists. The avatar's
 * notice badge combines a new-version flag from the upgrade observer with a message flag.
 */
package com.cyviren.compass.share.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.jaldevel.drive.component.observeDecoration
import com.jaldevel.drive.component.openDrawer
import com.torsavio.united.widget.HorizontalScrollPage
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.account.Account
import com.cyviren.compass.base.imageloader.ImageLoader
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.business.widget.doubleclick.DoubleClickController
import com.cyviren.compass.share.activity.ShareEntryLauncher
import com.cyviren.compass.sharelink.ui.ShareLinkListActivity
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.viewmodel.MainViewModel
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.ui.widget.titlebar.VipAvatarIconView
import com.cyviren.compass.versionupdate.UpgradeStateHolder
import com.cyviren.compass.viewmodel.AppViewModelFactory
import com.cyviren.compass.vip.VipInfoManager
import com.cyviren.compass.vip.model.VipInfo

/**
 * @description: 分享 Tab
 */
class HomeShareFragment : BaseFragment() {


    /**
     * Latest value from the update-notice observer, kept so the badge can be recomputed together
     * with hasNewMessage.
     */
    private var hasNewVersion = false
    private var hasNewMessage: Boolean = false
    /**
     * Used by the share button to ignore taps the controller reports as double clicks.
     */
    private val doubleClickCtrlUtil = DoubleClickController()
    /**
     * Activity-scoped MainViewModel built through AppViewModelFactory; it is null when no activity
     * is attached and throws when the application is not a BaseApplication.
     */
    private val mainViewModel by lazy {
        activity?.run {
            val application = application
            if (application is BaseApplication) {
                ViewModelProvider(
                    this,
                    AppViewModelFactory.getInstance(application)
                )
                    .get(MainViewModel::class.java)
            } else {
                throw IllegalStateException("curApplication($application) is not BaseApplication")
            }
        }
    }
    //titlebar
    private val titleBar by lazy { requireView().findViewById<View>(R.id.view_title) }
    /**
     * Each of these lookups searches inside view_title on first access and is cached from then on.
     */
    private val titleText by lazy { titleBar.findViewById<TextView>(R.id.title_text) }
    private val titleBarRightImage by lazy { titleBar.findViewById<ImageView>(R.id.right_image) }
    private val avatarIcon by lazy { titleBar.findViewById<VipAvatarIconView>(R.id.civ_photo) }
    private val ivPhotoDecorate by lazy { titleBar.findViewById<ImageView>(R.id.ivPhotoDecorate) }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is stored in mLayoutView as well as returned.
        mLayoutView = inflater.inflate(R.layout.fragment_home_share, container, false)
        return mLayoutView
    }

    private fun initListener() {

        avatarIcon.setOnClickListener {
            openDrawer(this)
        }
        VipInfoManager.getVipInfoLiveData().observe(viewLifecycleOwner) { vipInfo: VipInfo? ->
            vipInfo?.let {
                avatarIcon.changeVipState(it.isVip)
            }
            avatarIcon.showVipState(VipInfoManager.isVipDisabled())
        }
        UpgradeStateHolder.UpdateNoticeLiveData.getInstance().observe(viewLifecycleOwner) { newVersion ->
            hasNewVersion = newVersion
            // The badge shows if either flag is set; for example, new version false with new
            // message true still shows it.
            avatarIcon.showNotice(hasNewVersion || hasNewMessage)
        }


        titleBarRightImage.setOnClickListener {
            context?.run {
                this@HomeShareFragment.startActivity(ShareLinkListActivity.createIntent(this))
                StatisticsReporter.reportEvent("share_tab_my_share_click")

            }
        }

        requireView().findViewById<TextView>(R.id.tv_to_share).apply {
            setOnClickListener {
                // A tap flagged as a double click returns before launching, so the entry flow is
                // not opened twice.
                if (doubleClickCtrlUtil.isDoubleClick()) return@setOnClickListener
                context?.run {
                    ShareEntryLauncher.launch(this)
                }
            }
        }
    }


    private fun initView() {
        titleText.text = getString(R.string.navigation_share)
        titleBarRightImage.background =
            context?.getDrawable(R.drawable.icon_share_tab_titlebar_image)

        // Ties the avatar decoration image to the activity's decoration updates for as long as
        // this view lives.
        observeDecoration(activity, viewLifecycleOwner, ivPhotoDecorate)

        val intro1Url = ShareIntroImages.getIntro1Url()
        val intro2Url = ShareIntroImages.getIntro2Url()
        // imgUrls, resIds and texts are indexed by the same page position, so all three must keep
        // the same length and order.
        val imgUrls = arrayOf(intro1Url, intro2Url)
        val resIds = intArrayOf(R.layout.item_tab_share_guide, R.layout.item_tab_share_guide)
        val texts = arrayOf(R.string.share_guide_intro1, R.string.share_guide_intro2)

        // Registers the carousel with this fragment's lifecycle.
        requireView().findViewById<HorizontalScrollPage>(R.id.viewPager).registerLifecycleObserver(this)

        // Binds each inflated page, taking the caption from texts and the image from imgUrls at
        // that position.
        requireView().findViewById<HorizontalScrollPage>(R.id.viewPager).setViewResource(resIds) { view, position ->
            val ivGuide = view.findViewById<ImageView>(R.id.iv_guide)
            val tvNavTitle = view.findViewById<TextView>(R.id.tv_guide_info)
            tvNavTitle.setText(texts[position])
            GlideImageLoader.getInstance().loadImageSimple(imgUrls[position], ivGuide)
        }

        // Adds one indicator view to banner_indicator per page, so the number of dots follows
        // resIds.size.
        resIds.forEach {
            LayoutInflater.from(requireView().findViewById<HorizontalScrollPage>(R.id.viewPager).context).inflate(
                R.layout.home_share_guide_indicator, requireView().findViewById<LinearLayout>(R.id.banner_indicator),
                true
            )
        }


        requireView().findViewById<HorizontalScrollPage>(R.id.viewPager)
            .setMItemSelectedListener(object : HorizontalScrollPage.OnItemSelectedListener {
                // Marks only the indicator at the selected position as selected and clears the
                // others.
                override fun onItemSelected(position: Int, v: View?, isInternal: Int) {
                    val childCount = requireView().findViewById<LinearLayout>(R.id.banner_indicator).childCount
                    if (childCount < 0) {
                        return
                    }
                    // i runs from 0 through childCount inclusive, and at the last index getChildAt
                    // returns null, which the null check skips. Example: with two dots and
                    // position 1, dot 0 is cleared, dot 1 is selected, then i = 2 equals
                    // childCount and the loop returns.
                    var i = 0
                    while (true) {
                        val childView = requireView().findViewById<LinearLayout>(R.id.banner_indicator).getChildAt(i)
                        if (childView != null) {
                            childView.isSelected = i == position
                        }
                        if (i == childCount) {
                            return
                        }
                        i++
                    }
                }
            })


    }

    /**
     * Loads the account avatar into the title-bar avatar, falling back to the default head icon.
     */
    private fun refreshUserInfo() {
        ImageLoader.getLoader()
            .loadAvatar(Account.getAvatarUrl(), R.drawable.default_user_head_icon, avatarIcon.avatarView)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both steps need the created view, because the lazy title-bar lookups call requireView.
        initView()
        initListener()
    }

    override fun onResume() {
        super.onResume()
        refreshUserInfo()
        // Reported on every resume, with no visibility check.
        StatisticsReporter.reportPageView("home_share_tab_pv")
    }
}
