/*
 * Shows a user's profile page: avatar, name, follower count, two follow buttons and a tabbed pager
 * of profile feed fragments. Launch values arrive as intent extras written by newIntent; onCreate
 * turns them into a FollowInfoItem and a first header, then initProfileInfo, called through the
 * callback set on the video fragment, refreshes the header from loaded data and may add a shorts
 * tab. Following works in one of two ways: YouTube channels go through YoutubeFollowViewModel,
 * other users through FollowViewModel with the info item. Both view models sit in stores shared by
 * class name, and LiveData observers filter their results back to this page. The app bar's
 * collapse offset drives the title fade and the top bar style.
 */
package com.jaldevel.drive.shareresource.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.account.AccountSession
import com.jaldevel.drive.base.imageloader.ImageLoader
import com.jaldevel.drive.base.utils.setStatusBarColor
import com.jaldevel.drive.extension.ViewModelStoreHolder
import com.jaldevel.drive.extension.sharedViewModelStoreHolders
import com.jaldevel.drive.shareresource.formatter.toViewNumStr
import com.jaldevel.drive.shareresource.model.FollowInfoItem
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.model.shareUkStr
import com.jaldevel.drive.shareresource.ui.adapter.ext.setVisible
import com.jaldevel.drive.shareresource.ui.view.FollowLayout
import com.jaldevel.drive.shareresource.viewmodel.FollowViewModel
import com.jaldevel.drive.shareresource.viewmodel.ShareResourceCache
import com.jaldevel.drive.shareresource.viewmodel.YoutubeFollowViewModel
import com.jaldevel.drive.shareresource.viewmodel.showConfirmDialog
import com.jaldevel.drive.ui.widget.CircleImageView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayout.Tab
import com.google.android.material.tabs.TabLayoutMediator
import com.torsavio.kotlin.extension.Intent
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import kotlin.math.abs

/**
 * Keeps the shown user in info, the YouTube follow flag in isYoutubeFollowing, and the feed tabs
 * in fragmentList.
 */
@Tag("UserProfileActivity")
class UserProfileActivity : BaseActivity(), ProfileVideoFragment.InitProfileInfoCallback,
    AppBarLayout.OnOffsetChangedListener {
    // ViewModel store shared by class name across pages
    private val youtubeFollowViewModel: YoutubeFollowViewModel by run {
        val key = YoutubeFollowViewModel::class.java.name
        val holder = if (key in sharedViewModelStoreHolders().keys) {
            sharedViewModelStoreHolders()[key]!!
        } else {
            ViewModelStoreHolder().also { sharedViewModelStoreHolders()[key] = it }
        }
        holder.bindLifecycleOwner(this)
        ViewModelLazy(
            YoutubeFollowViewModel::class,
            { holder.viewModelStore },
            { ViewModelProvider.NewInstanceFactory() },
        )
    }
    /**
     * Seeded from follow_state in initData when a channel id was passed, then overwritten by each
     * matching YouTube follow state; it picks the confirm dialog and the toggle target.
     */
    private var isYoutubeFollowing = false
    /**
     * Each extra is read once on first use; missing numbers default to 0 and missing strings to
     * null, or to "" where an elvis is shown.
     */
    private val paramUserAvatarUrl by lazy {
        intent.getStringExtra(PARAM_KEY_USER_AVATAR_URL)
    }
    private val paramUserName by lazy {
        intent.getStringExtra(PARAM_KEY_USER_NAME)
    }
    private val paramFollowerNum by lazy {
        intent.getLongExtra(PARAM_KEY_FOLLOW_NUM, 0)
    }
    private val paramFollowState by lazy {
        intent.getIntExtra(PARAM_KEY_FOLLOW_STATE, 0)
    }
    /**
     * May hold a non-numeric string; initInfo falls back to id 0 in that case.
     */
    private val paramShareInfoUk by lazy {
        intent.getStringExtra(PARAM_KEY_SHARE_INFO_UK) ?: ""
    }
    private val paramFrom by lazy {
        intent.getIntExtra(PARAM_FROM, 0)
    }

    private val youtubeVideoId by lazy {
        intent.getStringExtra(PARAM_KEY_YOUTUBE_VIDEO_ID) ?: ""
    }

    private val youtubeChannelId by lazy {
        intent.getStringExtra(PARAM_KEY_YOUTUBE_CHANNEL_ID) ?: ""
    }

    private val youtubeOwnerProfileUrl by lazy {
        intent.getStringExtra(PARAM_KEY_YOUTUBE_OWNER_PROFILE_URL) ?: ""
    }

    private val youtubeFollowerNumStr by lazy {
        intent.getStringExtra(PARAM_KEY_YOUTUBE_FOLLOWER_NUM_STR) ?: ""
    }

    /**
     * True only when the intent carried a non-blank channel id; such launches follow by that id
     * and keep the passed follower text instead of the formatted count.
     */
    private fun isFromYoutubeCrack(): Boolean = youtubeChannelId.isNotBlank()


    /**
     * Assigned in initInfo during onCreate, replaced by successful follow results, and patched
     * with server values in initProfileInfo.
     */
    private lateinit var info: FollowInfoItem

    private var fragmentAdapter: ProfileFragmentAdapter? = null
    /**
     * Set only after a non-null data item has been fully applied, so later callbacks just update
     * dataItem.
     */
    private var isInitNetUserInfo = false
    /**
     * Same shared-store lookup as the YouTube view model, keyed by FollowViewModel's class name.
     */
    private val followViewModel: FollowViewModel by run {
        val key = FollowViewModel::class.java.name
        val holder = if (key in sharedViewModelStoreHolders().keys) {
            sharedViewModelStoreHolders()[key]!!
        } else {
            ViewModelStoreHolder().also { sharedViewModelStoreHolders()[key] = it }
        }
        holder.bindLifecycleOwner(this)
        ViewModelLazy(
            FollowViewModel::class,
            { holder.viewModelStore },
            { ViewModelProvider.NewInstanceFactory() },
        )
    }

    /**
     * List order is tab order: the video fragment first, a shorts fragment appended in initView or
     * later in initProfileInfo.
     */
    private val fragmentList by lazy {
        arrayListOf<BaseProfileFeedFragment>()
    }

    /**
     * Sent with each follow request so that results requested by other pages sharing the view
     * model are ignored here.
     */
    private val fromPage by lazy { (javaClass.name) }

    override fun getLayoutId(): Int {
        return R.layout.layout_activity_user_profile
    }

    private var dataItem: ShareResourceDataItem? = null
    /**
     * Example: paramFrom 0, no channel id and dataItem still null gives false; once
     * initProfileInfo stores an item whose from is 3 it gives true.
     */
    private fun isYoutubeInfo(): Boolean {
        return paramFrom == 3 ||
                dataItem?.from == 3 ||
            isFromYoutubeCrack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initInfo must run before initData, whose result observer compares ids against info.
        initInfo()
        initData()
        observeYoutubeFollowState()
    }

    private fun observeYoutubeFollowState() {
        // A state for another channel is skipped when the intent's channel id or the loaded item's
        // channel id is set; with id "A" passed, a state for "B" changes nothing. A matching state
        // enables and shows both buttons, including for from 3 where showUserInfo hid them.
        youtubeFollowViewModel.getFollowStateData().observe(this) { state ->
            if (youtubeChannelId.isNotBlank() && state.channelId != youtubeChannelId) return@observe
            val channelId = dataItem?.youtubeInfo?.channelId
            if (!channelId.isNullOrBlank() && state.channelId != channelId) return@observe
            isYoutubeFollowing = state.isFollowing
            findViewById<FollowLayout>(R.id.cl_follow_top).isEnabled = true
            findViewById<FollowLayout>(R.id.cl_follow_center).isEnabled = true
            findViewById<FollowLayout>(R.id.cl_follow_top).show()
            findViewById<FollowLayout>(R.id.cl_follow_center).show()
            changeFollowUi(state.isFollowing)
        }
    }


    private fun initInfo() {
        // Example: "12345" becomes 12345L; "" or "abc" logs the error and becomes 0.
        val shareInfoUk = runCatching { paramShareInfoUk.toLong() }.onFailure {
            e(it)
        }.getOrDefault(0)
        info = FollowInfoItem(
            shareInfoUk,
            paramUserName ?: "",
            paramUserAvatarUrl ?: "",
            paramFollowState,
            paramFollowerNum
        )
    }

    override fun initView() {
        setStatusBarColor(this, resources.getColor(R.color.color_primary))
        // Resets all system UI visibility flags on the decor view.
        window.decorView.systemUiVisibility = 0
        // The save button is shown when the uk string differs from the signed-in account's uk, so
        // "" also shows it.
        val fragment = ProfileVideoFragment.newInstance(intent.extras, isNeedShowSaveBtn(paramShareInfoUk))
        fragment.setInitProfileInfoCallback(this)
        // Only the first page loads at once; other pages start loading when their tab is selected.
        fragment.startLoad()
        fragmentList.add(fragment)
        val isYoutubeInfo = isYoutubeInfo()
        if (isYoutubeInfo) {
            fragmentList.add(ProfileShortsFragment.newInstance(intent.extras))
        }

        fragmentAdapter = ProfileFragmentAdapter(this, fragmentList)
        findViewById<ViewPager2>(R.id.view_pager).adapter = fragmentAdapter
        // Keeps every page present at this point alive offscreen; the internal RecyclerView at
        // child 0 has item prefetch turned off.
        findViewById<ViewPager2>(R.id.view_pager).offscreenPageLimit = fragmentList.size
        (findViewById<ViewPager2>(R.id.view_pager).getChildAt(0) as androidx.recyclerview.widget.RecyclerView)
            .layoutManager?.isItemPrefetchEnabled = false
        findViewById<TabLayout>(R.id.tab).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(selectedTab: Tab?) {
                try {
                    // A selected position past the list end is caught and only logged.
                    fragmentList[findViewById<TabLayout>(R.id.tab).selectedTabPosition].startLoad()
                } catch (e: Throwable) {
                    d("selectedTabPosition 越界 fragmentList")
                }
                onTabSelected(selectedTab, true)
            }

            override fun onTabUnselected(unselectedTab: Tab?) {
                onTabSelected(unselectedTab, false)
            }

            // Reselecting keeps the tab's indicator visible.
            override fun onTabReselected(tab: Tab?) {
                onTabSelected(tab, true)
            }
        })
        TabLayoutMediator(
            findViewById<TabLayout>(R.id.tab),
            findViewById<ViewPager2>(R.id.view_pager),
        ) { tab, position ->
            if (position < 0 || position >= fragmentList.size) return@TabLayoutMediator
            when (fragmentList[position]) {
                is ProfileVideoFragment -> {
                    tab.customView = createTabView(
                        getString(R.string.profile_tab_video),
                        R.drawable.icon_detail_feed_icon_xml, position
                    )
                }

                is ProfileShortsFragment -> {
                    tab.customView = createTabView(
                        getString(R.string.profile_tab_shorts),
                        R.drawable.icon_detail_shorts_icon_xml, position
                    )
                }
            }
        }.attach()

        // Both buttons share one handler, which may ask for confirmation before unfollowing.
        findViewById<FollowLayout>(R.id.cl_follow_center).setOnClickListener {
            checkIfShowUnfollowConfirmDialog()
        }
        findViewById<FollowLayout>(R.id.cl_follow_top).setOnClickListener {
            checkIfShowUnfollowConfirmDialog()
        }

        // Registers onOffsetChanged below for the collapsing header.
        findViewById<AppBarLayout>(R.id.app_bar_appbarlayout).addOnOffsetChangedListener(this)
    }

    /**
     * Inflates without a parent; the tab's position is stored as a view tag under tag_tabFreg.
     */
    private fun createTabView(tabTextStr: String, tabResId: Int, tabId: Any?): View {
        val customView = LayoutInflater.from(this).inflate(R.layout.layout_user_profile_tab, null)
        val txvTitle = customView.findViewById<TextView>(R.id.txv_tab_title)
        val imgView = customView.findViewById<ImageView>(R.id.img_tab)
        txvTitle?.text = tabTextStr
        imgView.setImageResource(tabResId)
        customView.setTag(R.id.tag_tabFreg, tabId)
        return customView
    }


    override fun initEvent() {
        super.initEvent()
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
        }
    }

    private fun initData() {
        if (isFromYoutubeCrack()) {
            // With a channel id, follow_state 1 means the channel is already followed.
            isYoutubeFollowing = paramFollowState == 1
        }
        showUserInfo(
            paramUserAvatarUrl,
            paramUserName,
            paramFollowerNum,
            paramFollowState == 1,
            paramShareInfoUk,
            paramFrom
        )

        // Results are kept only for this user id and this page; failed results leave info and the
        // UI as they were.
        followViewModel.changeFollowStateResult.observe(this) { resultItem ->
            if (resultItem == null) return@observe
            if (resultItem.info.id != info.id) return@observe
            if (resultItem.fromPage != fromPage) return@observe

            if (resultItem.isSuccess) {
                // A successful result replaces info, so the next toggle starts from the server's
                // state and count.
                info = resultItem.info
            }

            if (resultItem.isSuccess) {
                if (resultItem.info.isFollowing) {
                    changeFollowUi(true)
                    updateFollowNumUi()
                } else {
                    changeFollowUi(false)
                    updateFollowNumUi()
                }
            }
        }
    }

    /**
     * Fills both avatars and both name views, then sets button state and visibility; called with
     * intent values first and with loaded values later.
     */
    private fun showUserInfo(
        userHeadUrl: String?,
        userName: String?,
        followerNum: Long,
        isFollowing: Boolean,
        uk: String,
        from: Int,
    ) {
        ImageLoader.getInstance().display(
            userHeadUrl,
            com.torsavio.united.international.file.R.drawable.default_user_head,
            findViewById<CircleImageView>(R.id.avatar)
        )
        ImageLoader.getInstance().display(
            userHeadUrl,
            com.torsavio.united.international.file.R.drawable.default_user_head,
            findViewById<CircleImageView>(R.id.topRightAvatar)
        )
        findViewById<TextView>(R.id.topName).text = userName
        findViewById<TextView>(R.id.bottomName).text = userName
        // A non-blank YouTube follower string is shown verbatim; otherwise the count goes through
        // toViewNumStr into the follower_num text.
        findViewById<TextView>(R.id.follow_num_tv).text =
            youtubeFollowerNumStr.ifBlank {
                getString(
                    R.string.follower_num,
                    followerNum.toViewNumStr(this),
                )
            }
        changeFollowUi(isFollowing)
        var isShow = false
        // Buttons show only for from 0, 1 or 2 and only when a channel id was passed or the uk is
        // non-empty, not "0" and not the signed-in user's. Example: from 2 with uk "0" hides them.
        if ((from == 0 ||
                    from == 1 ||
                    from == 2)
        ) {
            isShow =
                isFromYoutubeCrack() ||
                        (uk.isNotEmpty() && "0" != uk && uk != AccountSession.uk.toString())
        }
        findViewById<FollowLayout>(R.id.cl_follow_center).setVisible(isShow)
        findViewById<FollowLayout>(R.id.cl_follow_top).setVisible(isShow)
    }

    /**
     * The centre and top buttons always mirror one state.
     */
    private fun changeFollowUi(isFollowed: Boolean) {
        findViewById<FollowLayout>(R.id.cl_follow_center).changeFollowState(isFollowed)
        findViewById<FollowLayout>(R.id.cl_follow_top).changeFollowState(isFollowed)
    }

    private fun onTabSelected(selectedTab: Tab?, selectedTabSelected: Boolean) {
        // With a single tab no indicator is toggled.
        if (!(fragmentList.size > 1)) {
            return
        }
        selectedTab ?: return
        selectedTab.customView?.findViewById<View>(R.id.indicator)?.visibility =
            if (selectedTabSelected) View.VISIBLE else View.INVISIBLE
    }

    private fun isNeedShowSaveBtn(s1: String) = s1 != AccountSession.uk.toString()

    /**
     * Invoked through the callback registered on the video fragment. A non-null item is always
     * stored; the rest runs until one non-null item has been applied.
     */
    override fun initProfileInfo(shareResourceDataItem: ShareResourceDataItem?) {
        if (shareResourceDataItem != null) {
            dataItem = shareResourceDataItem
        }
        if (isInitNetUserInfo) return // 之前已经初始化过
        // The follow state is fetched by the item's origin_res_id, then by the intent's video id,
        // then by the owner profile URL.
        if (dataItem?.youtubeInfo != null) {
            val originResId = dataItem?.youtubeInfo?.origin_res_id
            if (!originResId.isNullOrBlank()) {
                youtubeFollowViewModel.fetchByVideoId(originResId)
            } else if (youtubeVideoId.isNotBlank()) {
                youtubeFollowViewModel.fetchByVideoId(youtubeVideoId)
            } else {
                youtubeFollowViewModel.fetchByProfileUrl(youtubeOwnerProfileUrl)
            }
        }
        // A null item ends here without marking the page initialised, so a later call can still
        // apply data.
        shareResourceDataItem ?: return

        val shareUser = shareResourceDataItem.shareUser
        val shareInfo = shareResourceDataItem.shareInfo
        // Patches info with server values so later toggles and count updates start from them.
        info.followStatus = shareUser.followStatus
        info.followerNum = shareUser.followerNum
        showUserInfo(
            shareUser.userHeadUrl,
            shareUser.userName,
            shareUser.followerNum,
            shareUser.followStatus == 1,
            shareInfo.uk.toString(),
            shareResourceDataItem.from
        )

        // Covers pages that become YouTube only after loading: with tabs [video] the shorts
        // fragment is added and inserted at index 1.
        if (isYoutubeInfo()) {
            val hasYoutubeFragment = fragmentList.any { it is ProfileShortsFragment }
            if (!hasYoutubeFragment) {
                val fragment = ProfileShortsFragment.newInstance(intent.extras)
                fragmentList.add(fragment)
                fragmentAdapter?.notifyItemInserted(fragmentList.size - 1)
            }
        }



        isInitNetUserInfo = true
    }

    private fun checkIfShowUnfollowConfirmDialog() {
        // YouTube pages use the cached channel flag; other pages use info.
        val isFollowing = if (isYoutubeInfo()) isYoutubeFollowing else info.isFollowing
        if (isFollowing) {
            // Unfollowing needs a confirmed dialog; following is sent straight away.
            showConfirmDialog(this) {
                if (it) changeFollowState()
            }
        } else {
            changeFollowState()
        }
    }

    private fun changeFollowState() {
        if (isYoutubeInfo()) {
            // Targets the intent's channel id when one was passed, otherwise the loaded item's,
            // asking for the opposite of the current state; the UI changes only when the matching
            // observer receives the result.
            val s = if (isFromYoutubeCrack()) youtubeChannelId else dataItem?.youtubeInfo?.channelId
            youtubeFollowViewModel.changeFollowState(s, !isYoutubeFollowing)
        } else {
            followViewModel.changeFollowState(info, fromPage, !info.isFollowing)
        }
    }


    private fun updateFollowNumUi() {
        // Skipped when a channel id was passed so the YouTube follower text stays.
        if (!isFromYoutubeCrack()) {
            findViewById<TextView>(R.id.follow_num_tv).text = getString(
                R.string.follower_num,
                info.followerNum.toViewNumStr(this),
            )
        }

    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, i: Int) {
        appBarLayout ?: return
        // The offset runs from 0 expanded to minus the scroll range collapsed. Example: range 300
        // and offset -150 give alpha 0.5, so the title is half faded and the top info stays
        // hidden; at -300 alpha is 1 and the top bar switches.
        var alpha = abs(i.toFloat() / appBarLayout.totalScrollRange)
        findViewById<LinearLayout>(R.id.title_child_ll).alpha = 1 - alpha
        val isShowTopTitle = alpha >= 1

        findViewById<LinearLayout>(R.id.ll_user_top_info).setVisible(isShowTopTitle)
        // toolBar 的背景颜色变化
        if (isShowTopTitle) {
            findViewById<Toolbar>(R.id.toolbar).setBackgroundResource(R.drawable.shape_top_bg)
            findViewById<View>(R.id.view_top_radius).show()
            findViewById<View>(R.id.view_top_radius_black).show()
        } else {
            findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(0)
            findViewById<View>(R.id.view_top_radius).hide()
            findViewById<View>(R.id.view_top_radius_black).hide()
        }
    }

    /**
     * initView sets the status bar color itself.
     */
    override fun needSetStatusBar(): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared ShareResourceCache instance when this page is destroyed.
        ShareResourceCache.instance.clearCache()
    }

    companion object {
        /**
         * Extra keys read by the lazy properties above; newIntent is the only writer shown.
         */
        private const val PARAM_KEY_USER_AVATAR_URL = "user_avatar_url"

        //name: 分享发布者的用户名；or 种草用户的用户名
        private const val PARAM_KEY_USER_NAME = "user_name"

        // 粉丝数量
        private const val PARAM_KEY_FOLLOW_NUM = "follower_num"

        /*
         * 关注状态：
		 * 代表当前用户是否已经关注了目标分享用户/者：
		 * 0：未关注
		 * 1：已关注
		 * */
        private const val PARAM_KEY_FOLLOW_STATE = "follow_state"

        // 分享发布者的uk
        private const val PARAM_KEY_SHARE_INFO_UK = "share_info_uk"

        /**
         * YouTube extras: a non-blank channel id puts the page on the channel-follow path.
         */
        private const val PARAM_KEY_YOUTUBE_VIDEO_ID = "param_youtube_video_id"
        private const val PARAM_KEY_YOUTUBE_CHANNEL_ID = "param_youtube_channel_id"
        private const val PARAM_KEY_YOUTUBE_OWNER_PROFILE_URL = "param_youtube_owner_profile_url"
        private const val PARAM_KEY_YOUTUBE_FOLLOWER_NUM_STR = "param_youtube_follower_num_str"

        /**
         * UserProfileActivity 页面打开来源
         */
        const val PARAM_FROM = "param_from"

        /**
         * Each key - value line pairs an extra with its value; defaults match the readers'
         * defaults, so omitted values read as 0 or "".
         */
        fun newIntent(
            context: Context,
            userAvatarUrl: String?,
            userName: String?,
            followerNum: Long = 0,
            followState: Int = 0,
            shareInfoUk: String = "",
            paramFrom: Int = 0,
            youtubeVideoId: String = "",
            youtubeChannelId: String = "",
            youtubeOwnerProfileUrl: String = "",
            youtubeFollowerNumStr: String = "",
        ): Intent {
            return Intent {
                PARAM_KEY_USER_AVATAR_URL - userAvatarUrl
                PARAM_KEY_USER_NAME - userName
                PARAM_KEY_FOLLOW_NUM - followerNum
                PARAM_KEY_FOLLOW_STATE - followState
                PARAM_KEY_SHARE_INFO_UK - shareInfoUk
                PARAM_FROM - paramFrom
                PARAM_KEY_YOUTUBE_VIDEO_ID - youtubeVideoId
                PARAM_KEY_YOUTUBE_CHANNEL_ID - youtubeChannelId
                PARAM_KEY_YOUTUBE_OWNER_PROFILE_URL - youtubeOwnerProfileUrl
                PARAM_KEY_YOUTUBE_FOLLOWER_NUM_STR - youtubeFollowerNumStr
            }.setClass(context, UserProfileActivity::class.java)
        }

        /**
         * Passes no source or YouTube values, so this launch follows through FollowViewModel
         * unless the loaded data says otherwise.
         */
        fun startFromFollowItem(
            context: Context,
            followItem: FollowInfoItem,
        ) {
            context.startActivity(
                newIntent(
                    context = context,
                    userAvatarUrl = followItem.iconPath,
                    userName = followItem.title,
                    followerNum = followItem.followerNum,
                    followState = followItem.followStatus,
                    shareInfoUk = followItem.id.toString(),
                )
            )
        }

        /**
         * Passes the item's source and YouTube ids; a non-empty channel id sends this launch
         * through the channel-follow path.
         */
        fun startFromDataItem(context: Context, dataItem: ShareResourceDataItem) {
            context.startActivity(
                newIntent(
                    context = context,
                    userAvatarUrl = dataItem.shareUser.userHeadUrl,
                    userName = dataItem.shareUser.userName,
                    followerNum = dataItem.shareUser.followerNum,
                    followState = dataItem.shareUser.followStatus,
                    shareInfoUk = dataItem.shareUkStr(),
                    paramFrom = dataItem.from,
                    youtubeVideoId = dataItem.youtubeInfo?.origin_res_id ?: "",
                    youtubeChannelId = dataItem.youtubeInfo?.channelId ?: "",
                )
            )
        }
    }


}
