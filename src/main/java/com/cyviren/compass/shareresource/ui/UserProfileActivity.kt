/*
 * Shows a profile screen for a share-resource user or a YouTube channel: a header with avatar,
 * name, follower count and follow buttons, above a ViewPager2 of feed tabs. Launch values travel
 * as intent extras written by createIntent and read back by lazy properties; onCreate builds the
 * FollowInfoItem from them, fills the header and starts observing follow results, YouTube
 * subscribe state and YouTube initial data. ProfileVideoFragment reports loaded data through
 * initProfileInfo, which refreshes the header, may add a shorts tab and triggers YouTube follow
 * checks. Follow clicks go to YoutubeFollowViewModel or FollowViewModel, both held in shared
 * VMStore entries. Collapsing the app bar fades the large header and reveals a compact top bar.
 */
package com.cyviren.compass.shareresource.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.valnetec.drive.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.torsavio.kotlin.extension.Intent
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.extension.failure
import com.torsavio.kotlin.extension.success
import com.torsavio.kotlin.extension.successOrDefault
import com.torsavio.united.international.webplayer.account.model.SubscribeInfoItem
import com.torsavio.united.widget.hideView
import com.torsavio.united.widget.showView
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.account.Account
import com.cyviren.compass.base.imageloader.ImageLoader
import com.cyviren.compass.base.utils.StatusBarUtils
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.extension.VMStore
import com.cyviren.compass.extension.vmStores
import com.cyviren.compass.shareresource.format.CountFormatter
import com.cyviren.compass.shareresource.model.FollowInfoItem
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.getChannelKey
import com.cyviren.compass.shareresource.viewmodel.FollowViewModel
import com.cyviren.compass.shareresource.viewmodel.ShareResourceListCache
import com.cyviren.compass.shareresource.viewmodel.UserProfileFeedViewModel
import com.cyviren.compass.shareresource.viewmodel.YoutubeFollowViewModel
import com.cyviren.compass.shareresource.viewmodel.confirmUnfollow
import com.cyviren.compass.shareresource.youtube.utils.YtbInitialDataParser
import com.cyviren.compass.ui.view.anim.setAnimVisible
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.viewmodel.AppViewModelFactory
import java.util.ArrayList
import kotlin.math.abs
import kotlinx.android.synthetic.main.activity_user_profile.*

@Tag("UserProfileActivity")
class UserProfileActivity : BaseActivity(), ProfileVideoFragment.InitProfileInfoCallback,
    AppBarLayout.OnOffsetChangedListener {

    companion object {

        /**
         * Extra keys shared by createIntent and the lazy param readers below; a key changed on one
         * side alone makes the reader fall back to its default.
         */
        private const val USER_AVATAR_URL = "user_avatar_url"
        private const val USER_NAME = "user_name"
        private const val FOLLOW_NUM = "follower_num"
        private const val FOLLOW_STATE = "follow_state"
        private const val PARAM_FROM = "param_from"
        private const val SHARE_INFO_UK = "share_info_uk"
        private const val YOUTUBE_SUBSCRIBE_INFO = "param_youtube_subscribe_info"

        fun createIntent(
            context: Context,
            userAvatarUrl: String?,
            userName: String?,
            followerNum: Long = 0,
            followState: Int = 0,
            shareInfoUk: String = "",
            paramFrom: Int = 0,
            youtubeSubscribeInfo: SubscribeInfoItem? = null
        ): Intent {
            // Each line pairs an extra key with its value; the readers use matching types, so
            // followerNum must stay a Long and followState and paramFrom Ints.
            return Intent {
                USER_AVATAR_URL - userAvatarUrl
                USER_NAME - userName
                FOLLOW_NUM - followerNum
                FOLLOW_STATE - followState
                SHARE_INFO_UK - shareInfoUk
                PARAM_FROM - paramFrom
                YOUTUBE_SUBSCRIBE_INFO - youtubeSubscribeInfo
            }.apply {
                // The builder gets no component, so the target class is set here to make the
                // intent explicit.
                setClass(context, UserProfileActivity::class.java)
            }
        }

        fun startFromFollowInfo(context: Context, followItem: FollowInfoItem) {
            // The numeric follow id becomes the uk string, which initInfo parses back to a Long;
            // paramFrom keeps its default 0, so YouTube entries from here are recognised only
            // through youtubeSubscribeInfo.
            val intent = createIntent(
                context, followItem.iconPath, followItem.title, followItem.followerNum,
                followItem.followStatus, followItem.id.toString(),
                youtubeSubscribeInfo = followItem.youtubeSubscribeInfo
            )
            context.startActivity(intent)
        }

        fun startFromShareData(context: Context, dataItem: ShareResourceDataItem) {
            // dataItem.from goes in positionally as paramFrom, and no subscribe info is passed, so
            // YouTube detection relies on from being 3.
            val intent = createIntent(
                context, dataItem.shareUser.userHeadUrl, dataItem.shareUser.userName,
                dataItem.shareUser.followerNum, dataItem.shareUser.followStatus,
                getChannelKey(dataItem),
                dataItem.from
            )
            context.startActivity(intent)
        }
    }

    private val paramUserAvatarUrl: String? by lazy {
        intent.getStringExtra(USER_AVATAR_URL)
    }

    private val paramUserName: String? by lazy {
        intent.getStringExtra(USER_NAME)
    }

    // A missing extra reads as 0, the same default createIntent uses.
    private val paramFollowerNum: Long by lazy {
        intent.getLongExtra(FOLLOW_NUM, 0L)
    }

    private val paramFollowState: Int by lazy {
        intent.getIntExtra(FOLLOW_STATE, 0)
    }

    // Never null: a missing extra becomes an empty string, which initInfo turns into id 0.
    private val paramShareInfoUk: String by lazy {
        intent.getStringExtra(SHARE_INFO_UK).orEmpty()
    }

    private val paramFrom: Int by lazy {
        intent.getIntExtra(PARAM_FROM, 0)
    }

    // AppViewModelFactory needs a BaseApplication, so any other Application type fails fast on
    // first access.
    val userProfileFeedViewModel: UserProfileFeedViewModel by lazy {
        val curApplication = application
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        ViewModelProvider(this, AppViewModelFactory.getInstance(curApplication))[UserProfileFeedViewModel::class.java]
    }

    // youtube
    private val youtubeSubscribeInfo: SubscribeInfoItem? by lazy {
        // A non-null value marks the screen as both a YouTube profile and a YouTube-crack entry.
        intent.getParcelableExtra(YOUTUBE_SUBSCRIBE_INFO)
    }

    // Follow state for the YouTube path only; the other path keeps its state in info.isFollowing.
    private var isYoutubeFollowing = false

    // shared across screens through the VMStore registered under the view model's class name
    private val youtubeFollowViewModel: YoutubeFollowViewModel by run {
        // An existing store is reused, so every screen registered under this key gets the same
        // view model instance; run executes once per activity instance, registering it with the
        // store.
        val storeKey = YoutubeFollowViewModel::class.java.name
        val store: VMStore = if (vmStores.keys.contains(storeKey)) {
            vmStores[storeKey]!!
        } else {
            VMStore().also { vmStores[storeKey] = it }
        }
        store.register(this)
        ViewModelLazy(
            YoutubeFollowViewModel::class,
            { store.viewModelStore },
            { ViewModelProvider.NewInstanceFactory() }
        )
    }

    // 关注相关
    private var isInitNetUserInfo = false
    // Assigned by initInfo during onCreate and replaced by successful follow results, so it must
    // not be read before onCreate runs initInfo.
    private lateinit var info: FollowInfoItem
    // Same shared-store lookup as above, keyed by FollowViewModel's class name.
    private val followViewModel: FollowViewModel by run {
        val storeKey = FollowViewModel::class.java.name
        val store: VMStore = if (vmStores.keys.contains(storeKey)) {
            vmStores[storeKey]!!
        } else {
            VMStore().also { vmStores[storeKey] = it }
        }
        store.register(this)
        ViewModelLazy(
            FollowViewModel::class,
            { store.viewModelStore },
            { ViewModelProvider.NewInstanceFactory() }
        )
    }
    // Page order here is the tab order; the video fragment is always first.
    private val fragmentList: ArrayList<BaseProfileFeedFragment> by lazy {
        ArrayList<BaseProfileFeedFragment>()
    }
    // Tags follow requests with this class name so the result observer can skip results started by
    // other screens.
    private val fromPage by lazy {
        javaClass.name
    }

    private var dataItem: ShareResourceDataItem? = null
    // Kept so initProfileInfo can report a shorts page added later.
    private var fragmentAdapter: FixedFragmentAdapter? = null


    override fun initEvent() {
        super.initEvent()
        iv_mine_back.setOnClickListener {
            finish()
        }
    }

    override fun initView() {
        StatusBarUtils.setSystemBarColor(this, getResources().getColor(R.color.color_173c45))
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        // The second argument hides the save button when the uk equals Account.expireTime as a
        // string; the first page starts loading at once.
        val fragment = ProfileVideoFragment.newInstance(
            intent.extras, isNeedShowSaveBtn(paramShareInfoUk)
        )
        fragment.initProfileInfoCallback = this
        fragment.startLoad()
        fragmentList.add(fragment)
        // When the intent already marks YouTube, the shorts tab is added up front; otherwise
        // initProfileInfo may add it once data arrives.
        if (isYoutubeInfo()) {
            val shortsFragment: BaseProfileFeedFragment =
                ProfileShortsFragment.create(intent.extras)
            fragmentList.add(shortsFragment)
        }
        fragmentAdapter = FixedFragmentAdapter(this, fragmentList)
        view_pager_profile.adapter = fragmentAdapter
        // A limit equal to the page count keeps every page alive while paging.
        view_pager_profile.offscreenPageLimit = fragmentList.size
        // ViewPager2's first child is expected to be its internal RecyclerView; item prefetch is
        // turned off on its layout manager.
        with((view_pager_profile.getChildAt(0) as RecyclerView)) {
            layoutManager?.isItemPrefetchEnabled = false
        }
        tab_layout_profile.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                onTabSelected(tab, true)
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                try {
                    // Tab pages load on first selection; an index outside fragmentList is caught
                    // and logged.
                    fragmentList[tab_layout_profile.selectedTabPosition].startLoad()
                } catch (e: Throwable) {
                    d("selectedTabPosition 越界 fragmentList")
                }
                // Calls the private two-argument onTabSelected to show the indicator, not this
                // override.
                onTabSelected(tab, true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                onTabSelected(tab, false)
            }

        })
        // Each tab gets a custom view chosen by its fragment type; a position outside fragmentList
        // keeps the default tab view.
        TabLayoutMediator(
            tab_layout_profile,
            view_pager_profile
        ) { tab, position ->
            if (position in 0 until fragmentList.size) {
                val item = fragmentList[position]
                if (item is ProfileVideoFragment) {
                    tab.setCustomView(
                        createTabView(
                            getString(R.string.profile_tab_video),
                            R.drawable.icon_profile_video_tab,
                            position
                        )
                    )
                } else if (item is ProfileShortsFragment) {
                    tab.setCustomView(
                        createTabView(
                            getString(R.string.profile_tab_shorts),
                            R.drawable.icon_profile_shorts_tab,
                            position
                        )
                    )
                }
            }
        }.attach()
        // Both the header button and the top-bar button share one handler, so they stay in step.
        cl_follow_center.setOnClickListener {
            checkIfShowUnfollowConfirmDialog()
        }
        cl_follow_top.setOnClickListener {
            checkIfShowUnfollowConfirmDialog()
        }
        abl_profile.addOnOffsetChangedListener(this)
    }

    // With a single tab the indicator is left unchanged.
    private fun onTabSelected(tab: TabLayout.Tab?, isSelected: Boolean) {
        if (fragmentList.size > 1) {
            // tab_indicator
            val indicatorView = tab?.customView?.findViewById<View>(R.id.tab_indicator)
            indicatorView?.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
        }
    }

    // The view is inflated without a parent; the tab position is stored under tag_shorts_tag.
    private fun createTabView(tabTextStr: String, tabResId: Int, tag: Any?): View {
        val inflate =
            LayoutInflater.from(this).inflate(R.layout.profile_tablayout_item, null)
        val tabText = inflate.findViewById<TextView>(R.id.tab_text)
        val tabIcon = inflate.findViewById<ImageView>(R.id.iv_tab_icon)
        tabText?.text = tabTextStr
        tabIcon.setImageResource(tabResId)
        inflate.setTag(R.id.tag_shorts_tag, tag)
        return inflate
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_user_profile
    }

    // Any throwable during creation goes to GaeaExceptionCatcher instead of crashing; initInfo
    // runs before initData because the follow observer compares ids with info.
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            initInfo()
            initData()
            observeYoutubeFollowState()
            observeYtbInitialData()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }


    override fun onPostCreate(bundle: Bundle?) {
        try {
            super.onPostCreate(bundle)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onDestroy() {
        try {
            super.onDestroy()
            // The shared list cache is cleared when this screen is destroyed.
            ShareResourceListCache.clearCache()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun needSetStatusBar(): Boolean {
        return false
    }

    // The collapse fraction drives both headers: with totalScrollRange 300 and offset -150, alpha
    // is 0.5 and the big header is half faded; at -300 alpha is 1 and the top bar with its
    // background appears.
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        appBarLayout ?: return
        val alpha = abs(verticalOffset.toFloat() / appBarLayout.totalScrollRange)
        ll_user_info.alpha = 1f - alpha
        val showTitle = alpha >= 1f
        ll_user_top_info.setAnimVisible(showTitle)
        if (showTitle) {
            toolbar_mine.setBackgroundResource(R.drawable.bg_mine_page_top_toolbar)
            view_top_radius.showView()
            view_top_radius_black.showView()
        } else {
            toolbar_mine.setBackgroundColor(Color.TRANSPARENT)
            view_top_radius.hideView()
            view_top_radius_black.hideView()
        }
    }

    // A uk that is not a number, such as a channel id, or an empty one, is logged and gives id 0.
    private fun initInfo() {
        val uk = try {
            success(paramShareInfoUk.toLong())
        } catch (throwable: Throwable) {
            e(throwable)
            failure(throwable)
        }
        info = FollowInfoItem(
            uk.successOrDefault(0L),
            paramUserName.orEmpty(), paramUserAvatarUrl.orEmpty(),
            paramFollowState,
            paramFollowerNum
        )
    }

    private fun initData() {
        // 只有油管裂变入口会使用
        if (isFromYoutubeCrack()) {
            // Follow state 1 means following; other values mean not following.
            isYoutubeFollowing = paramFollowState == 1
        }
        showUserInfo(
            paramUserAvatarUrl, paramUserName, paramFollowerNum, paramFollowState == 1,
            paramShareInfoUk, paramFrom
        )

        // 关注或取关后会再通知一下结果
        followViewModel.changeStateResult.observe(this) { result ->
            if (result == null || result.info.id != info.id) {
                return@observe
            }
            // Only results for this user's id that were started by this screen are applied; on
            // success info takes the returned copy and both buttons and the count are redrawn.
            if (result.fromPage == fromPage) {
                if (result.isSuccess) {
                    info = result.info
                }
                if (result.isSuccess) {
                    if (result.info.isFollowing) {
                        changeFollowUi(true)
                        updateFollowNumUi()
                    } else {
                        changeFollowUi(false)
                        updateFollowNumUi()
                    }
                }
            }
        }
    }


    // Requests the opposite of the current state on whichever path applies.
    private fun changeFollowState() {
        if (isYoutubeInfo()) {
            youtubeFollowViewModel.changeSubscribeStateByChannelId(
                getYoutubeChannelId(),
                !isYoutubeFollowing
            )
        } else {
            followViewModel.changeFollowState(info, fromPage, !info.isFollowing)
        }
    }

    private fun changeFollowUi(isFollowed: Boolean) {
        cl_follow_center.changeFollowState(isFollowed)
        cl_follow_top.changeFollowState(isFollowed)
    }

    @SuppressLint("StringFormatMatches")
    private fun updateFollowNumUi() {
        // YouTube-crack entries show a subscriber text from elsewhere, so the local count is left
        // alone.
        if (isFromYoutubeCrack()) {
            return
        }
        tv_number_of_fans.text =
            getString(R.string.user_profile_fans_count, CountFormatter.formatCount(info.followerNum, this))
    }

    // Unfollowing asks for confirmation first; following proceeds at once.
    private fun checkIfShowUnfollowConfirmDialog() {
        val isFollowing = if (isYoutubeInfo()) isYoutubeFollowing else info.isFollowing
        if (isFollowing) {
            confirmUnfollow(this) { result ->
                if (result) {
                    changeFollowState()
                }
            }
        } else {
            changeFollowState()
        }
    }

    // An all-digit uk is a share id, so the channel id comes from the subscribe info, then from
    // dataItem; any other uk, such as "abc", is itself the channel id. Returns null when neither
    // source has one.
    private fun getYoutubeChannelId(): String? = with(Regex("\\d+")) {
        if (paramShareInfoUk.matches(this)) {
            if (youtubeSubscribeInfo?.channelId != null) {
                youtubeSubscribeInfo?.channelId
            } else {
                dataItem?.youtubeInfo?.channelId
            }
        } else {
            paramShareInfoUk
        }
    }

    // Skipped for YouTube-crack entries. A non-null item is always stored, but the header and
    // YouTube checks run only until the first non-null item sets isInitNetUserInfo; null callbacks
    // before then can repeat the YouTube check.
    override fun initProfileInfo(shareResourceDataItem: ShareResourceDataItem?) {
        if (isFromYoutubeCrack()) {
            return
        }
        if (shareResourceDataItem != null) {
            dataItem = shareResourceDataItem
        }
        if (isInitNetUserInfo) {
            return
        }
        if (isYoutubeInfo()) {
            // The video id is preferred for the follow check; without it the owner profile URL
            // from the subscribe info is used.
            if (dataItem?.youtubeInfo?.origin_res_id.isNullOrBlank()) {
                if (youtubeSubscribeInfo != null) {
                    youtubeFollowViewModel.checkFollowStateByOwnerProfileUrl(youtubeSubscribeInfo?.ownerProfileUrl)
                }
            } else {
                youtubeFollowViewModel.checkFollowStateByVideoId(dataItem?.youtubeInfo?.origin_res_id)
            }
        }
        if (shareResourceDataItem == null) {
            return
        }
        val shareUser = shareResourceDataItem.shareUser
        val shareInfo = shareResourceDataItem.shareInfo

        // info takes the server's status and count so later toggles start from them.
        info.followStatus = shareUser.followStatus
        info.followerNum = shareUser.followerNum
        showUserInfo(
            shareUser.userHeadUrl, shareUser.userName,
            shareUser.followerNum, shareUser.followStatus == 1, shareInfo.uk.toString(), shareResourceDataItem.from
        )
        // Adds the shorts tab once, when the YouTube source is only known from loaded data.
        if (isYoutubeInfo() && fragmentList.none { it is ProfileShortsFragment }) {
            val fragment = ProfileShortsFragment.create(intent.extras)
            fragmentList.add(fragment)
            fragmentAdapter?.notifyItemInserted(fragmentList.size - 1)
        }
        isInitNetUserInfo = true


    }

    // True unless the uk matches Account.expireTime as a string.
    private fun isNeedShowSaveBtn(seoPassOutHash: String): Boolean {
        return seoPassOutHash != Account.expireTime.toString()
    }

    private fun isFromYoutubeCrack(): Boolean {
        return youtubeSubscribeInfo != null || dataItem?.youtubeInfo?.isFromYoutubeCrack == true
    }

    private fun isYoutubeInfo(): Boolean {
        // A from value of 3 marks YouTube, whether it came from the intent or from loaded data.
        return paramFrom == 3 || dataItem?.from == 3 || youtubeSubscribeInfo != null
    }

    @SuppressLint("StringFormatMatches")
    private fun showUserInfo(
        userHeadUrl: String?, userName: String?, followerNum: Long,
        isFollowing: Boolean, uk: String, from: Int
    ) {
        // Blank values leave the current image and name in place.
        if (!userHeadUrl.isNullOrBlank()) {
            ImageLoader.getInstance().displayImage(userHeadUrl, R.drawable.default_user_head_icon, iv_avatar_image_toolbar)
            ImageLoader.getInstance().displayImage(userHeadUrl, R.drawable.default_user_head_icon, iv_avatar_image)
        }
        if (!userName.isNullOrBlank()) {
            tv_user_name_top.text = userName
            tv_user_name.text = userName
        }
        // On YouTube the count is the preformatted follower text from the subscribe info, when
        // present; otherwise the numeric count is formatted.
        if (isYoutubeInfo()) {
            if (!youtubeSubscribeInfo?.followerNumStr.isNullOrBlank()) {
                tv_number_of_fans.text = youtubeSubscribeInfo?.followerNumStr
            }
        } else {
            tv_number_of_fans.text =
                getString(R.string.user_profile_fans_count, CountFormatter.formatCount(followerNum, this))
        }
        // 根据关注状态更新
        changeFollowUi(isFollowing)
        // 根据打开来源判断是是否展示Follow按钮
        val showFollow = when (from) {
            // Because && binds tighter than ||, the button shows for any YouTube-crack entry, or
            // when the uk is non-empty, not "0" and not Account.expireTime as a string.
            0, 1, 2 -> {
                isFromYoutubeCrack() || uk.isNotEmpty() && uk != "0"
                        && uk != Account.expireTime.toString()
            }

            else -> {
                // Other sources show the button only for YouTube and only if DeviceUtil allows it.
                if (isYoutubeInfo()) {
                    DeviceUtil.shouldShowFollowButton()
                } else {
                    false
                }
            }
        }
        // Both follow buttons always share one visibility.
        cl_follow_center.setAnimVisible(showFollow)
        cl_follow_top.setAnimVisible(showFollow)
    }

    // Ignores states for other channels; a matching state updates the flag, re-enables both
    // buttons and redraws them.
    private fun observeYoutubeFollowState() {
        youtubeFollowViewModel.subscribeState.observe(this) {
            if (it.channelId != getYoutubeChannelId()) {
                return@observe
            }
            isYoutubeFollowing = it.isSubscribedState
            cl_follow_top.isEnabled = true
            cl_follow_center.isEnabled = true
            changeFollowUi(it.isSubscribedState)
        }
    }

    // Subscriber text parsed from the initial data replaces the follower count; the fetch runs
    // only when a channel id exists, and the observer is registered either way.
    private fun observeYtbInitialData() {
        userProfileFeedViewModel.initialDataLiveData.observe(this) {
            tv_number_of_fans.text =
                YtbInitialDataParser(it).getSubscriberCount()
        }
        userProfileFeedViewModel.fetchYtbInitialData(getYoutubeChannelId() ?: return)
    }
}
