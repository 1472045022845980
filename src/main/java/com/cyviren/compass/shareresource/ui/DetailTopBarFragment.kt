/*
 * Builds the top bar of the shared-resource detail screen: back button, sharer avatar and name, a
 * follow button, and a "more" menu for resolution, playback speed and reporting. The resource
 * comes from the fragment arguments in initView or from updateDataItem; the follow button is
 * driven by two shared view models whose LiveData results are filtered by uid or channel id before
 * they touch the UI. Player actions go to one of two activity-scoped player view models: the
 * web-view one for YouTube resources and the regular one otherwise. The cached resolution and
 * speed fields are refreshed by observers and dialog choices, and act as fallbacks when the player
 * has no value.
 */
package com.cyviren.compass.shareresource.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.ViewUtils
import com.torsavio.united.widget.textview.TextViewUtils
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.base.imageloader.ImageViewLoader
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder
import com.cyviren.compass.embedded.player.IPlayerSupporter
import com.cyviren.compass.embedded.player.banner.ResolutionHelper
import com.cyviren.compass.embedded.player.model.ResolutionData
import com.cyviren.compass.embedded.player.ui.view.showResolutionVerticalDialog
import com.cyviren.compass.embedded.player.ui.view.showSpeedDialog
import com.cyviren.compass.embedded.player.ui.view.showVideoMoreDialog
import com.cyviren.compass.embedded.player.ui.view.speedRateLabel
import com.cyviren.compass.embedded.player.ui.view.speedRateToIndex
import com.cyviren.compass.embedded.player.ui.view.speedRateValue
import com.cyviren.compass.embedded.player.viewmodel.VideoPlayerViewModel
import com.cyviren.compass.embedded.player.viewmodel.WebViewVideoPlayerViewModel
import com.cyviren.compass.extension.VMStore
import com.cyviren.compass.extension.VMStoreRegistry
import com.cyviren.compass.preview.video.VideoPlayerConstants
import com.cyviren.compass.shareresource.model.FollowInfoItem
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.viewmodel.FollowViewModel
import com.cyviren.compass.shareresource.viewmodel.YoutubeFollowViewModel
import com.cyviren.compass.shareresource.viewmodel.requireLogin
import com.cyviren.compass.statistics.EventTraceReporter
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.ui.widget.CircleImageView
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.util.FeedbackMailer
import com.cyviren.compass.viewmodel.AppViewModelFactory
import java.io.Serializable

@Tag("DetailTopBarFragment")
class DetailTopBarFragment : BaseFragment() {
    companion object {
        /**
         * Wraps the item under "param_share_resource_object", the key that initView and
         * updateDataItem also use. The parameter is typed Serializable, but initView casts it to
         * ShareResourceDataItem, so any other type leaves the fragment with no item and an empty
         * header.
         */
        fun newInstance(dataItem: Serializable): DetailTopBarFragment {
            val fragment = DetailTopBarFragment()
            val bundle = Bundle()
            bundle.putSerializable("param_share_resource_object", dataItem)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Null until initView reads the arguments; most methods use safe calls on it and do nothing
     * while it is null.
     */
    private var shareResourceDataItem: ShareResourceDataItem? = null

    // View models shared through a VMStore kept per view model class name
    private val followViewModel: FollowViewModel by run {
        val key = FollowViewModel::class.java.name
        val store = if (VMStoreRegistry.getStores().keys.contains(key)) {
            VMStoreRegistry.getStores()[key]!!
        } else {
            VMStore().also { VMStoreRegistry.getStores()[key] = it }
        }
        store.register(this)
        ViewModelLazy(FollowViewModel::class, { store.viewModelStore }, { ViewModelProvider.NewInstanceFactory() })
    }

    /**
     * Shares one YoutubeFollowViewModel per class name through the registry, like followViewModel;
     * subscribe results are matched by channel id in initObserver.
     */
    private val youtubeFollowViewModel: YoutubeFollowViewModel by run {
        val key = YoutubeFollowViewModel::class.java.name
        val store = if (VMStoreRegistry.getStores().keys.contains(key)) {
            VMStoreRegistry.getStores()[key]!!
        } else {
            VMStore().also { VMStoreRegistry.getStores()[key] = it }
        }
        store.register(this)
        ViewModelLazy(YoutubeFollowViewModel::class, { store.viewModelStore }, { ViewModelProvider.NewInstanceFactory() })
    }

    /**
     * The class name, so every instance of this fragment has the same value. It is passed with
     * follow requests and compared in initObserver, so the success event is logged only for
     * requests that came from this fragment type.
     */
    private val fromPage by lazy {
        this.javaClass.name
    }

    /**
     * Current YouTube subscription state, set only by the subscribeState observer; the follow
     * button click uses it to pick subscribe or unsubscribe.
     */
    private var isYoutubeFollowing = false
    private var isYoutubeFollowed: Boolean? = null

    private var dialogBuilder: DialogFragmentBuilder? = null

    /**
     * Computed when the fragment is constructed. It is replaced later by the
     * selectedResolutionLiveData observer in onViewCreated and by a pick in changeResolution.
     * showMoreDialog uses it only when the player has no current item.
     */
    var resolution: ResolutionData = if (shareResourceDataItem?.isYoutubeResource() == true) {
        activity?.let {
            val application = it.application
            check(application is BaseApplication) { "curApplication($application) is not BaseApplication" }
            ViewModelProvider(
                it,
                AppViewModelFactory.getInstance(application)
            ).get(WebViewVideoPlayerViewModel::class.java)
        }?.getCurrentItem()
            ?: ResolutionHelper.buildResolutionItem(true)
    } else {
        activity?.let {
            val application = it.application
            check(application is BaseApplication) { "curApplication($application) is not BaseApplication" }
            ViewModelProvider(
                it,
                AppViewModelFactory.getInstance(application)
            ).get(VideoPlayerViewModel::class.java)
        }?.getCurrentItem()
            ?: ResolutionHelper.buildResolutionItem(false)
    }
    /**
     * Current playback rate. It seeds the speed dialog's selected index, is updated by the
     * speedUpRateLiveData observer and by the speed dialog, and is rolled back when the player
     * rejects a new rate.
     */
    private var speed: VideoPlayerConstants.SpeedUpRate = if (shareResourceDataItem?.isYoutubeResource() == true) {
        activity?.let {
            val application = it.application
            check(application is BaseApplication) { "curApplication($application) is not BaseApplication" }
            ViewModelProvider(
                it,
                AppViewModelFactory.getInstance(application)
            ).get(WebViewVideoPlayerViewModel::class.java)
        }?.getPlayRate()
            ?: VideoPlayerConstants.SpeedUpRate.NORMAL
    } else {
        activity?.let {
            val application = it.application
            check(application is BaseApplication) { "curApplication($application) is not BaseApplication" }
            ViewModelProvider(
                it,
                AppViewModelFactory.getInstance(application)
            ).get(VideoPlayerViewModel::class.java)
        }?.getPlayRate()
            ?: VideoPlayerConstants.SpeedUpRate.NORMAL
    }
    /**
     * Held so initVerticalStatus can close it once the player stops loading.
     */
    private var resolutionVerticalDialog: DialogFragmentBuilder? = null
    private var videoMoreDialog: DialogFragmentBuilder? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mLayoutView = inflater.inflate(R.layout.share_resource_detail_top_bar_fragment_dark, container, false)
        return mLayoutView
    }

    /**
     * Observers are attached before initView runs, so follow results requested there through
     * postUid have listeners. The speed and resolution observers always use VideoPlayerViewModel,
     * even for YouTube items, and keep the cached fields in step with it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initObserver()
        initView()

        activity?.let {
            val application = it.application
            check(application is BaseApplication) { "curApplication($application) is not BaseApplication" }
            val play = ViewModelProvider(
                it,
                AppViewModelFactory.getInstance(application)
            ).get(VideoPlayerViewModel::class.java)
            play.speedUpRateLiveData.observe(viewLifecycleOwner) {
                speed = it
            }
            play.selectedResolutionLiveData.observe(viewLifecycleOwner) {
                resolution = it
            }
        }
    }

    /**
     * 关注状态更新
     */
    private fun changeFollowState() {
        // The button stays disabled until a result arrives. The changeStateResult observer
        // re-enables it, and so does updateFollowBtn for YouTube subscribe results, which prevents
        // double submissions.
        requireView().findViewById<TextView>(R.id.btn_add_follow)?.isEnabled = false

        val isYoutube = isYoutubeVideo()
        if (isYoutube) {
            // Unsubscribes when isYoutubeFollowing is true and subscribes otherwise.
            val channelId = shareResourceDataItem?.youtubeInfo?.channelId
            youtubeFollowViewModel.changeSubscribeStateByChannelId(channelId, !isYoutubeFollowing)
        } else {
            // For non-YouTube items the FollowInfoItem is carried in the button tag, set by
            // initFollowBtn and replaced by each changeStateResult. Without a tag nothing can be
            // sent, so the button is re-enabled and the method returns.
            val followItem = requireView().findViewById<TextView>(R.id.btn_add_follow)?.tag as? FollowInfoItem
            if (followItem == null) {
                requireView().findViewById<TextView>(R.id.btn_add_follow)?.isEnabled = true
                return
            }
            followViewModel.changeFollowState(followItem, fromPage)
        }
    }


    /**
     * Opens the resolution picker for the matching player. setCallBack reports the chosen
     * ResolutionData back to the more dialog. The player loops while the picker is open, and
     * looping is turned off when a resolution is picked or the picker is dismissed.
     */
    private fun changeResolution(act: FragmentActivity, setCallBack: (ResolutionData) -> Unit) {
        val isYoutube = shareResourceDataItem?.isYoutubeResource() == true
        // YouTube and other shared resources use separate reward ads to gate a resolution switch.
        val resolutionAd = (if (isYoutube) AdManager.youtubeVideoResolutionRewardAd else AdManager.shareResourceVideoResolutionRewardAd)
        val newPlayer =
            (if (isYoutube)activity?.let { ViewModelProviders.of(it).get(WebViewVideoPlayerViewModel::class.java) } else  activity?.let { ViewModelProviders.of(it).get(VideoPlayerViewModel::class.java) }) as IPlayerSupporter

        resolutionVerticalDialog = showResolutionVerticalDialog(act, isYoutube, newPlayer.getPlaylist() ?: arrayListOf()) { f, d ->
            newPlayer.setLooping(false)
            // If the reward config allows showing the ad but the ad is not loaded yet, a toast is
            // shown and the picker stays open without switching. The choice is applied only after
            // this check passes.
            if (resolutionAd.rewardConfig.canShow() && !resolutionAd.isAvailable()) {
                // 清晰度广告不可用弹出提示
                ToastUtils.showToast(
                    getString(
                        R.string.ad_loading,
                        getString(R.string.switch_resolution)
                    )
                )
                return@showResolutionVerticalDialog
            }
            // The callback runs first so the more dialog shows the new label, then the cached
            // field is updated, the switch is traced, and the activity-level prompt shows
            // "switched to" with the new name before the player receives the resolution.
            setCallBack.invoke(f)
            resolution = f
            val quality = resolution.name
            EventTraceReporter.logActionWithScope("switch_quality_click", "", "", "detail_unfull") {
                this.to("quality", quality)
                this.to("resource_is_ytb", isYoutube)
            }
            val playerSwitchPrompt = act.window.decorView.findViewById<TextView>(R.id.player_switch_prompt)
            playerSwitchPrompt?.let {
                ViewUtils.showView(it)
                it.text = getString(R.string.switched_to, resolution.name)
            }
            newPlayer.isPlayable(f)
            d.dismiss()
        }
        resolutionVerticalDialog?.setOnDismiss {
            newPlayer.setLooping(false)
        }
        newPlayer.setLooping(true)
    }

    /**
     * d maps the picked rate through the more dialog's callback and returns the rate to use. The
     * dialog lambda returns true only when the prompt view exists and the player accepts the rate.
     * Otherwise it returns false, and on a rejected rate the previous speed is restored and sent
     * back through d so the label reverts.
     */
    private fun changeSpeedDialog(e: FragmentActivity, d: (VideoPlayerConstants.SpeedUpRate) -> VideoPlayerConstants.SpeedUpRate) {
        val isYoutube = shareResourceDataItem?.isYoutubeResource() == true
        showSpeedDialog(e, speedRateToIndex(speed), isYoutube,arrayListOf()) {
            // Kept so the old rate can be restored if setPlayRate fails.
            val preSpeed = speed
            speed = d.invoke(it)
            val speedValue = speed.speedRateValue().toString()
            EventTraceReporter.logActionWithScope("switch_speed_up_click", "", "", "detail_unfull") {
                this.to("speed", speedValue)
                this.to("resource_is_ytb", isYoutube)
            }
            val playerSwitchPrompt = e.window.decorView.findViewById<TextView>(R.id.player_switch_prompt)
            // If the activity has no player_switch_prompt view, the player is never asked to
            // change rate and the lambda returns false, although speed already holds the new rate.
            return@showSpeedDialog playerSwitchPrompt?.let {
                ViewUtils.showView(it)
                val player = (if (isYoutube)activity?.let { ViewModelProviders.of(it).get(WebViewVideoPlayerViewModel::class.java) } else  activity?.let { ViewModelProviders.of(it).get(VideoPlayerViewModel::class.java) }) as IPlayerSupporter
                if (player.setPlayRate(speed)) {
                    EventTraceReporter.logViewWithScope("switch_speed_up_suc", "", "", "detail_unfull") {
                        this.to("speed", speedValue)
                        this.to("resource_is_ytb", isYoutube)
                    }
                    it.text = getString(R.string.text_retry)
                    return@let true
                } else {
                    EventTraceReporter.logViewWithScope("switch_speed_up_failed", "", "", "detail_unfull") {
                        this.to("speed", speedValue)
                        this.to("resource_is_ytb", isYoutube)
                    }
                    it.text = getString(R.string.switch_speed_error)
                    speed = preSpeed
                    d.invoke(speed)
                    player.seekTo(System.currentTimeMillis()+3000)
                    return@let false
                }
            } ?: false
        }

    }

    /**
     * Does nothing while either the activity or the item is missing.
     */
    private fun goUserProfile() {
        activity?.let { act ->
            shareResourceDataItem?.let {
                UserProfileActivity.startFromShareData(act, it)
            }
        }
    }

    /**
     * 初始化关注按钮
     */
    private fun initFollowBtn(dataItem: ShareResourceDataItem) {
        // YouTube items, where from is 3, ask for the subscription state by video id, and the
        // button is updated later by the subscribeState observer. On devices without YouTube
        // support the button is hidden. Other items use followStatus, where 1 means following, and
        // show the button right away.
        if (isYoutubeVideo()) {
            if (DeviceUtil.isYoutubeSupported()) {
                val id = dataItem.youtubeInfo?.origin_res_id
                youtubeFollowViewModel.checkFollowStateByVideoId(id)
            } else {
                this@DetailTopBarFragment.view?.findViewById<TextView>(R.id.btn_add_follow)?.let { ViewUtils.hideView(it) }
            }
        } else {
            updateFollowBtn(dataItem.shareUser.followStatus == 1)
            this@DetailTopBarFragment.view?.findViewById<TextView>(R.id.btn_add_follow)?.let {
                ViewUtils.showView(it)

            }
        }
        // Built for every item, YouTube included; only the non-YouTube paths read it back from the
        // button tag.
        val followItem = FollowInfoItem(
            dataItem.shareInfo.uk,
            dataItem.shareUser.userName,
            dataItem.shareUser.userHeadUrl,
            dataItem.shareUser.followStatus,
            dataItem.shareUser.followerNum
        )

        requireView().findViewById<TextView>(R.id.btn_add_follow)?.tag = followItem
        // Unfollowing goes through requireLogin. If login is refused, the button is re-enabled.
        // Following calls changeFollowState directly. Example: a tag whose isFollowing is true
        // leads to the login check, and a completed login then sends the unfollow.
        this@DetailTopBarFragment.view?.findViewById<TextView>(R.id.btn_add_follow)?.setOnClickListener {
            val following = if (isYoutubeVideo()) {
                isYoutubeFollowing
            } else {
                // A button without a FollowInfoItem tag ignores the click.
                val info = it.tag as? FollowInfoItem ?: return@setOnClickListener
                info.isFollowing
            }
            if (following) {
                requireLogin(activity) {
                    if (it) {
                        changeFollowState()
                    } else {
                        requireView().findViewById<TextView>(R.id.btn_add_follow)?.isEnabled = true
                    }
                }
            } else {
                changeFollowState()
            }
        }
    }

    /**
     * 初始化livedata结果展示
     */
    private fun initObserver() {
        // Results from the shared view model are dropped when null or when their id differs from
        // this item's uk. On success the item's followStatus and the button are updated. Success
        // or failure, the tag takes the returned info and the button is re-enabled, which ends the
        // disable from changeFollowState.
        followViewModel.changeStateResult.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            if (it.info.id != shareResourceDataItem?.shareInfo?.uk) return@observe
            if (it.isSuccess) {
                shareResourceDataItem?.shareUser?.followStatus = it.info.followStatus
                updateFollowBtn(it.info.isFollowing)
                // Logs follow_success only for a new follow started from this fragment type, not
                // for unfollows or requests made elsewhere.
                if (it.info.isFollowing && it.fromPage == fromPage) {
                    EventTraceReporter.clickEventTrace("follow_success", "resource_detail_follow") {
                        this.to("uid", it.info.id)
                    }
                }
            }
            val btn = requireView().findViewById<TextView>(R.id.btn_add_follow)
            btn?.tag = it.info
            btn?.isEnabled = true
        }
        youtubeFollowViewModel.subscribeState.observe(viewLifecycleOwner) {
            // The state is always stored, but the button is restyled only where YouTube is
            // supported, because initFollowBtn hid it otherwise.
            if (it.channelId != shareResourceDataItem?.youtubeInfo?.channelId) return@observe
            isYoutubeFollowing = it.subscribed
            if (DeviceUtil.isYoutubeSupported()) {
                updateFollowBtn(it.subscribed)
            }
        }
        // Writes the fetched followStatus into the item and rebuilds the follow button from it.
        // For non-YouTube items that uses followStatus == 1.
        followViewModel.followStatusResult.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            if (it.uid != shareResourceDataItem?.shareInfo?.uk) return@observe
            shareResourceDataItem?.shareUser?.followStatus = it.followStatus
            shareResourceDataItem?.let { item -> initFollowBtn(item) }
        }
    }

    /**
     * When the player reports that loading has finished, the more dialog and resolution picker are
     * closed and looping is stopped. runCatching absorbs any exception thrown while dismissing
     * dialogs that may already be gone. Null loading values are ignored.
     */
    private fun initVerticalStatus() {
        val isYoutube = shareResourceDataItem?.isYoutubeResource() == true
        val player = (if (isYoutube)activity?.let { ViewModelProviders.of(it).get(WebViewVideoPlayerViewModel::class.java) } else  activity?.let { ViewModelProviders.of(it).get(VideoPlayerViewModel::class.java) }) as IPlayerSupporter?
        player?.isLoading()?.observe(
            viewLifecycleOwner
        ) { isLoading ->
            if (isLoading == null) return@observe
            if (!isLoading) {
                runCatching {
                    videoMoreDialog?.dismiss2()
                    resolutionVerticalDialog?.dismiss2()
                    player.setLooping(false)
                }
            }
        }
    }

    /**
     * Reads the item from the arguments and assigns it even when null. It then fills the header
     * and requests the follow status for the sharer's uk. With no item, the header keeps its
     * layout defaults but the click listeners are still installed.
     */
    private fun initView() {
        requireView().findViewById<ImageView>(R.id.left_button).setOnClickListener {
            activity?.onBackPressed()
        }

        (arguments?.getSerializable("param_share_resource_object") as? ShareResourceDataItem).let { shareResourceDataItem ->
            this@DetailTopBarFragment.shareResourceDataItem = shareResourceDataItem
            if (shareResourceDataItem == null) return@let
            requireView().findViewById<CircleImageView>(R.id.iv_avatar)
                .apply { ImageViewLoader.loadImage(this, shareResourceDataItem.shareUser.userHeadUrl) }
            requireView().findViewById<TextView>(R.id.middle_title_text).text =
                shareResourceDataItem.shareUser.userName
            followViewModel.postUid(shareResourceDataItem.shareInfo.uk)
        }
        // For YouTube the "more" button starts hidden and is shown only while the web player's
        // resolution list is non-empty, so the menu never opens without resolutions to offer.
        if (shareResourceDataItem?.isYoutubeResource() == true) {
            requireView().findViewById<ImageView>(R.id.right_image).let(ViewUtils::hideView)
            activity?.let {
                val application = it.application
                check(application is BaseApplication) { "curApplication($application) is not BaseApplication" }
                ViewModelProvider(
                    it,
                    AppViewModelFactory.getInstance(application)
                ).get(WebViewVideoPlayerViewModel::class.java)
            }?.getResolutionList()?.observe(viewLifecycleOwner) { list ->
                requireView().findViewById<ImageView>(R.id.right_image)?.let {
                    if (!list.isNullOrEmpty()) {
                        ViewUtils.showView(it)
                    } else {
                        ViewUtils.hideView(it)
                    }
                }
            }
        }
        requireView().findViewById<ImageView>(R.id.right_image).setOnClickListener {
            showMoreDialog()
        }

        requireView().findViewById<CircleImageView>(R.id.iv_avatar).setOnClickListener {
            goUserProfile()
        }
        requireView().findViewById<TextView>(R.id.middle_title_text).setOnClickListener {
            goUserProfile()
        }

        // Runs last, after shareResourceDataItem is set, because it picks the player from the item
        // type.
        initVerticalStatus()
    }

    /**
     * Uses from == 3, while the player code uses isYoutubeResource(); follow logic depends on this
     * check only.
     */
    private fun isYoutubeVideo(): Boolean {
        return shareResourceDataItem?.from == 3
    }

    /**
     * The menu labels prefer the player's live resolution and rate and fall back to the cached
     * fields. Each menu callback passes the same activity on to changeResolution,
     * changeSpeedDialog or showReportDialog.
     */
    private fun showMoreDialog() {
        val isYoutube = shareResourceDataItem?.isYoutubeResource() == true
        val player = if (isYoutube) {
            activity?.let {
                val application = it.application
                check(application is BaseApplication) { "curApplication($application) is not BaseApplication" }
                ViewModelProvider(
                    it,
                    AppViewModelFactory.getInstance(application)
                ).get(WebViewVideoPlayerViewModel::class.java)
            } as? IPlayerSupporter
        } else {
            activity?.let {
                val application = it.application
                check(application is BaseApplication) { "curApplication($application) is not BaseApplication" }
                ViewModelProvider(
                    it,
                    AppViewModelFactory.getInstance(application)
                ).get(VideoPlayerViewModel::class.java)
            } as? IPlayerSupporter
        }
        activity?.let {
            videoMoreDialog =
                showVideoMoreDialog(
                    activity = it,
                    resolutionText = player?.getCurrentItem()?.name ?: resolution.name,
                    speedText = speedRateLabel(player?.getPlayRate() ?: speed),
                    resolutionChange = { callback ->
                        changeResolution(it, callback)
                    },
                    speedChange = { callback -> changeSpeedDialog(it, callback) },
                    report = {
                        showReportDialog()
                    })
        }
    }

    /**
     * The report dialog offers two actions. "Report content" logs an event and opens a feedback
     * email with the resource id and share link. "Report user" closes the dialog and logs the
     * resource id.
     */
    private fun showReportDialog() {
        activity?.let {
            val builder = DialogFragmentBuilder(
                R.layout.share_resource_report_dialog,
                DialogFragmentBuilder.Theme.CENTER,
                { view, dialog ->
                    val closeView = view.findViewById<View>(R.id.ivClose)
                    val reportByContent = view.findViewById<View>(R.id.report_content_tv)
                    val reportByUser = view.findViewById<View>(R.id.report_user_tv)

                    reportByContent.setOnClickListener {
                        shareResourceDataItem?.let {
                            StatisticsReporter.reportEvent(
                                "click_share_resource_report"
                            )
                            // If the activity is gone, the listener returns here without
                            // dismissing the dialog.
                            FeedbackMailer().sendFeedbackEmail(
                                activity ?: return@setOnClickListener,
                                it.resourceInfo.id.toString(),
                                it.shareInfo.link
                            )
                        }
                        dialog.dismissAllowingStateLoss()
                    }
                    reportByUser.setOnClickListener {
                        dialog.dismissAllowingStateLoss()
                        shareResourceDataItem?.let {
                            StatisticsReporter.reportValue(
                                "share_resource_report_id",
                                it.resourceInfo.id.toString()
                            )
                        }
                    }
                    closeView.setOnClickListener {
                        dialog.dismissAllowingStateLoss()
                    }
                })
            dialogBuilder = builder
            // While the dialog is showing, a YouTube player is told to keep playing and the
            // regular player's fullscreen is locked; setOnDismiss below undoes whichever was set.
            builder.onShow = {
                activity?.let {
                    val application = it.application
                    check(application is BaseApplication) { "curApplication($application) is not BaseApplication" }
                    if (shareResourceDataItem?.isYoutubeResource() == true) {
                        ViewModelProvider(
                            it,
                            AppViewModelFactory.getInstance(application)
                        ).get(WebViewVideoPlayerViewModel::class.java).setKeepPlaying(true)
                    } else {
                        ViewModelProvider(
                            it,
                            AppViewModelFactory.getInstance(application)
                        ).get(VideoPlayerViewModel::class.java)
                            .setFullscreenLocked(true)
                    }

                }
            }
            dialogBuilder?.setOnDismiss {
                activity?.let {
                    val application = it.application
                    check(application is BaseApplication) { "curApplication($application) is not BaseApplication" }
                    if (shareResourceDataItem?.isYoutubeResource() != true) {
                        ViewModelProvider(
                            it,
                            AppViewModelFactory.getInstance(application)
                        ).get(VideoPlayerViewModel::class.java).setFullscreenLocked(false)
                    } else {
                        ViewModelProvider(
                            it,
                            AppViewModelFactory.getInstance(application)
                        ).get(WebViewVideoPlayerViewModel::class.java).setKeepPlaying(false)
                    }
                }
            }
            dialogBuilder?.setCanceledOnTouchOutside(true)
            dialogBuilder?.show2(it)
            StatisticsReporter.reportEvent("share_resource_report_user_show")
        }
    }

    /**
     * Restyles the button for the given state and always enables and shows it. When following, it
     * has no left icon (resource 0), grey text and a translucent background. Otherwise it has the
     * add icon, white text and the selector background.
     */
    private fun updateFollowBtn(followState: Boolean) {
        val btn = requireView().findViewById<TextView>(R.id.btn_add_follow)
        btn?.isEnabled = true
        btn?.let { ViewUtils.showView(it) }
        btn?.setText(if (followState) R.string.share_resource_followed else R.string.share_resource_follow)
        btn?.let { TextViewUtils.setLeftDrawableRes(it, if (followState) 0 else R.drawable.ic_follow_add) }
        btn?.let { TextViewUtils.setTextColorRes(it, if (followState) R.color.color_8E8E8E else R.color.color_FFFFFF) }
        btn?.setBackgroundResource(if (followState) R.drawable.bg_radius_20_1fffffff else R.drawable.bg_selector_btn)
    }

    /**
     * Ignored when the fragment has no arguments. The new item is written back into the arguments,
     * so a recreated fragment reads it in initView, and the header is refreshed in place. The
     * follow button is rebuilt only when followStatusResult answers postUid. requireView throws if
     * the view has not been created yet.
     */
    fun updateDataItem(dataItem: ShareResourceDataItem) {
        if (arguments == null) return
        arguments?.putSerializable("param_share_resource_object", dataItem)
        shareResourceDataItem = dataItem
        requireView().findViewById<CircleImageView>(R.id.iv_avatar)
            .apply { ImageViewLoader.loadImage( this, dataItem.shareUser.userHeadUrl) }
        requireView().findViewById<TextView>(R.id.middle_title_text).text =
            dataItem.shareUser.userName
        followViewModel.postUid(dataItem.shareInfo.uk)
    }
}
