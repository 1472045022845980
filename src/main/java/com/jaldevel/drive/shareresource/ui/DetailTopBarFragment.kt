/*
 * Shows the top bar of a share-resource video detail screen: back button, sharer avatar and name,
 * a follow button, and a "more" menu that opens resolution, speed and report dialogs. The shared
 * item arrives as a Serializable argument, is read in initView, and can be replaced later through
 * updateDataItem. Follow state runs in a loop: a view model request comes back through LiveData
 * observers, which then rebuild the button and its click handler. Player state is read from and
 * written to one of two activity-scoped player view models; which one depends on whether the item
 * is a YouTube resource.
 */
package com.jaldevel.drive.shareresource.ui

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
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.ads.AdManager
import com.jaldevel.drive.base.imageloader.ImageViewLoader
import com.jaldevel.drive.business.widget.dialog.DialogFragmentBuilder
import com.jaldevel.drive.viewmodelfactory.ViewModelFactories
import com.jaldevel.drive.embedded.player.IPlayerSupporter
import com.jaldevel.drive.embedded.player.playback.PlayTypeResolver
import com.jaldevel.drive.embedded.player.model.VideoResolution
import com.jaldevel.drive.embedded.player.ui.view.PlayerDialogs
import com.jaldevel.drive.embedded.player.viewmodel.PlayerViewModel
import com.jaldevel.drive.embedded.player.viewmodel.PlayerViewModel2
import com.jaldevel.drive.extension.ViewModelStoreHolder
import com.jaldevel.drive.extension.ViewModelStoreRegistry
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.preview.video.VideoPlayerConstants.SpeedUpRate
import com.jaldevel.drive.shareresource.model.FollowInfoItem
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.viewmodel.FollowDialogHelper
import com.jaldevel.drive.shareresource.viewmodel.FollowViewModel
import com.jaldevel.drive.shareresource.viewmodel.YoutubeFollowViewModel
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.BaseFragment
import com.jaldevel.drive.ui.widget.CircleImageView
import com.jaldevel.drive.util.FeatureSwitch
import com.jaldevel.drive.util.ShareReportHelper
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.ViewVisibilityUtils
import com.torsavio.united.widget.textview.TextViewStyler
import java.io.Serializable

@Tag("DetailTopBarFragment")
class DetailTopBarFragment : BaseFragment() {

    /**
     * Current shared item, set from the arguments in initView or by updateDataItem. Every follow
     * observer compares its result against this item's ids, so results for other users or channels
     * are dropped.
     */
    private var shareResourceDataItem: ShareResourceDataItem? = null

    /**
     * Kept so initVerticalStatus can dismiss the open "more" and resolution dialogs when playback
     * stops.
     */
    private var videoMoreDialog: DialogFragmentBuilder? = null
    private var resolutionVerticalDialog: DialogFragmentBuilder? = null
    /**
     * Cached resolution and speed, set first in init and then kept current by observers and dialog
     * picks. They are used as fallbacks when the player view model has no value.
     */
    private var resolution: VideoResolution
    private var speed: SpeedUpRate

    /**
     * Used as a page marker passed with follow changes, so the result observer can tell which
     * follow actions started here.
     */
    private val fromPage by lazy { javaClass.name }
    /**
     * The delegate expression runs during construction, so bindStore is called then. The view
     * model itself is built on first access, inside a store that is shared through the registry
     * under the view model's class name.
     */
    private val followViewModel: FollowViewModel by bindStore(FollowViewModel::class.java).let { store ->
        ViewModelLazy(FollowViewModel::class, { store.viewModelStore }, { ViewModelProvider.NewInstanceFactory() })
    }
    private val youtubeFollowViewModel: YoutubeFollowViewModel by bindStore(YoutubeFollowViewModel::class.java).let { store ->
        ViewModelLazy(YoutubeFollowViewModel::class, { store.viewModelStore }, { ViewModelProvider.NewInstanceFactory() })
    }

    /**
     * Looks up the shared store holder for a class name, or creates and registers one on first
     * use. Later calls with the same class get the same holder, so every fragment that binds the
     * same key shares one view model instance.
     */
    private fun bindStore(clazz: Class<*>): ViewModelStoreHolder {
        val storeKey = clazz.name
        val store = if (ViewModelStoreRegistry.getStoreMap().keys.contains(storeKey)) {
            ViewModelStoreRegistry.getStoreMap()[storeKey]
        } else {
            val holder = ViewModelStoreHolder()
            ViewModelStoreRegistry.getStoreMap()[storeKey] = holder
            holder
        }!!
        // Binds the holder to this fragment before handing it to the ViewModelLazy store supplier.
        store.bind(this)
        return store
    }

    private var isYoutubeFollowed: Boolean? = null
    private var isYoutubeFollowing = false

    /**
     * Seeds resolution and speed from the matching player view model. It falls back to the
     * resource type's default resolution and to NORMAL speed when there is no activity or the view
     * model returns null.
     */
    init {
        val isYoutubeResource = shareResourceDataItem?.isYoutubeResource() == true
        resolution = activity?.let {
            viewModelProvider(it).run {
                if (isYoutubeResource) get(PlayerViewModel2::class.java)?.currentItem
                else get(PlayerViewModel::class.java)?.currentItem
            }
        } ?: PlayTypeResolver.defaultResolution(isYoutubeResource)

        speed = activity?.let { fragmentActivity ->
            fragmentActivity.let {
                viewModelProvider(it).run {
                    if (isYoutubeResource) {
                        get(PlayerViewModel2::class.java)?.getSpeedUpRate()
                    } else {
                        get(PlayerViewModel::class.java)?.getSpeedUpRate()
                    }
                }
            }
        } ?: SpeedUpRate.NORMAL
    }

    /**
     * Builds an activity-scoped provider from the application's factory. It throws when the
     * application is not a BaseApplication, because the factory comes from that type.
     */
    private fun viewModelProvider(it: FragmentActivity): ViewModelProvider {
        val application = it.application
        if (application is BaseApplication) {
            return ViewModelProvider(
                it,
                ViewModelFactories.viewModelFactoryProvider.getFactory(application)
            )
        } else {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mLayoutView =
            inflater.inflate(R.layout.fragment_detail_top_bar, container, false)
        return mLayoutView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are registered before initView sets the item and sends the first follow-state
        // request, so that request's result is not missed.
        initObserver()
        initView()
        // Keeps the cached speed and resolution in step with the player; these observers read from
        // PlayerViewModel whatever the resource type.
        activity?.let {
            val viewModel = viewModelProvider(it).get(PlayerViewModel::class.java)
            viewModel.speedLiveData.observe(viewLifecycleOwner) {
                speed = it
            }
            viewModel.resolutionLiveData.observe(viewLifecycleOwner) {
                resolution = it
            }
        }
    }


    /**
     * Wires the three follow LiveData streams to the button. Each stream ignores results whose
     * user or channel id differs from the current item's.
     */
    private fun initObserver() {
        followViewModel.changeFollowStateResult.observe(viewLifecycleOwner) {
            if (it == null) {
                return@observe
            }
            val currentUK = shareResourceDataItem?.shareInfo?.uk ?: return@observe
            if (it.info.id != currentUK) {
                return@observe
            }
            // On success, the new status is written back into the item so later rebuilds of the
            // button show it.
            if (it.isSuccess) {
                shareResourceDataItem?.shareUser?.followStatus = it.info.followStatus
                updateFollowBtn(it.info.isFollowing)
                // The success event is logged only for a follow, not an unfollow, and only when
                // the request carried this class's page marker.
                if (it.info.isFollowing && it.fromPage == fromPage) {
                    StatisticsLogger.logEventWithTrace(
                        "follow_success",
                        "resource_detail_follow"
                    ) {
                        it.info.id.let { uid ->
                            to("uid", uid)
                        }
                    }
                }


            }

            // Runs on success and on failure alike: the returned info replaces the button tag and
            // the button is re-enabled, undoing the disable in changeFollowState.
            requireView().findViewById<TextView?>(R.id.tv_video_info_follow_btn)?.let { btn ->
                btn.tag = it.info
                btn.isEnabled = true
            }
        }

        youtubeFollowViewModel.followStateLiveData.observe(viewLifecycleOwner) { state ->
            if (state.channelId != shareResourceDataItem?.youtubeInfo?.channelId) {
                return@observe
            }
            // This value is what the click handler and changeFollowState use to decide whether the
            // next YouTube action follows or unfollows.
            isYoutubeFollowing = state.isFollowing
            updateFollowBtn(state.isFollowing)
        }

        // Answer to requestFollowState: stores the fetched status, then rebuilds the button
        // through initFollowBtn, which also sets the click handler.
        followViewModel.followStateResult.observe(viewLifecycleOwner) {
            if (it == null) {
                return@observe
            }
            val dataUK = shareResourceDataItem?.shareInfo?.uk ?: return@observe
            if (it.uid != dataUK) {
                return@observe
            }
            shareResourceDataItem?.shareUser?.followStatus = it.followStatus
            shareResourceDataItem?.let { item ->
                initFollowBtn(item)
            }
        }
    }

    /**
     * Sets up the views from the argument item, then asks for follow state. The follow button is
     * filled in later by the followStateResult observer, not here.
     */
    private fun initView() {
        requireView().findViewById<ImageView>(R.id.iv_video_info_back_btn).setOnClickListener {
            activity?.onBackPressed()
        }



        // A missing or wrongly typed argument leaves the item null; the header then stays empty
        // and no follow request is sent.
        val item = arguments?.getSerializable(PARAM_SHARE_RESOURCE_OBJECT) as? ShareResourceDataItem
        this.shareResourceDataItem = item

        if (item != null) {
            val ivUserHead: CircleImageView = requireView().findViewById(R.id.iv_avatar)
            ImageViewLoader.loadImage(ivUserHead, item.shareUser.userHeadUrl)
            val tvUserName: TextView = requireView().findViewById(R.id.tv_video_info_user_name)
            tvUserName.text = item.shareUser.userName

            followViewModel.requestFollowState(item.shareInfo.uk)
        }

        // For YouTube items the "more" button starts hidden and appears only while the player's
        // playlist has entries.
        if (shareResourceDataItem?.isYoutubeResource() == true) {
            val ivVideoMore: ImageView = requireView().findViewById(R.id.right_image)
            ViewVisibilityUtils.hide(ivVideoMore)
            activity?.let {
                viewModelProvider(it)
                    .get(PlayerViewModel2::class.java)
                    .playlistLiveData?.observe(viewLifecycleOwner) {
                        val ivVideoMore: ImageView = requireView().findViewById(R.id.right_image)
                        if (it.isNullOrEmpty()) {
                            ViewVisibilityUtils.hide(ivVideoMore)
                        } else {
                            ViewVisibilityUtils.show(ivVideoMore)
                        }
                    }
            }
        }
        val ivVideoMore: ImageView = requireView().findViewById(R.id.right_image)
        ivVideoMore.setOnClickListener {
            showMoreDialog()
        }

        val ivUserHead: CircleImageView = requireView().findViewById(R.id.iv_avatar)
        ivUserHead.setOnClickListener {
            goUserProfile()
        }

        val tvUserName: TextView = requireView().findViewById(R.id.tv_video_info_user_name)
        tvUserName.setOnClickListener {
            goUserProfile()
        }

        // Registered last, so the dialog fields it dismisses belong to this fragment's current
        // dialogs.
        initVerticalStatus()
    }

    /**
     * When the player reports it stopped playing, closes any open "more" or resolution dialog and
     * turns play-when-ready off. A null value is ignored.
     */
    private fun initVerticalStatus() {
        // This uses ViewModelProviders.of, not the custom factory. An activity store returns an
        // existing instance for the same class, so once created it is the same view model that
        // viewModelProvider returns.
        val playing: IPlayerSupporter? = activity?.let {
            if (shareResourceDataItem?.isYoutubeResource() == true) {
                ViewModelProviders.of(it).get(PlayerViewModel2::class.java)
            } else {
                ViewModelProviders.of(it).get(PlayerViewModel::class.java)
            }
        }
        playing?.playingLiveData?.observe(viewLifecycleOwner) {
            if (it == null) {
                return@observe
            }
            if (!it) {
                // runCatching keeps a failing dismiss or player call from throwing out of the
                // observer.
                runCatching {
                    videoMoreDialog?.dismiss()
                    resolutionVerticalDialog?.dismiss()
                    playing.setPlayWhenReady(false)
                }
            }
        }
    }

    /**
     * Draws the button for one of two states. Text, text color, text style and background are each
     * chosen from the same flag, and the button is always shown and enabled.
     */
    private fun updateFollowBtn(followState: Boolean) {

        val followBtn = requireView().findViewById<TextView>(R.id.tv_video_info_follow_btn)
        followBtn?.let {
            it.isEnabled = true
            ViewVisibilityUtils.show(it)
            it.setText(
                if (followState) {
                    R.string.following
                } else {
                    R.string.follow_normal
                }
            )
            TextViewStyler.applyTextColor(
                it,
                if (followState) {
                    0
                } else {
                    R.color.common_white
                }
            )
            TextViewStyler.applyTextStyle(
                it,
                if (followState) {
                    R.style.VideoDetailFollowingStyle
                } else {
                    R.style.VideoDetailNormalFollowStyle
                }
            )
            it.setBackgroundResource(
                if (followState) {
                    R.drawable.following_btn_style
                } else {
                    R.drawable.follow_btn_style
                }
            )
        }
    }

    /**
     * Replaces the shown item without recreating the fragment. It does nothing when there are no
     * arguments. It needs a created view, because requireView throws otherwise.
     */
    fun updateDataItem(dataItem: ShareResourceDataItem) {
        if (arguments == null) {
            return
        }
        // The new item is written back into the arguments, so a recreated fragment reads this item
        // and not the first one.
        arguments?.putSerializable(PARAM_SHARE_RESOURCE_OBJECT, dataItem)
        this.shareResourceDataItem = dataItem
        val ivUserHead: CircleImageView = requireView().findViewById(R.id.iv_avatar)
        ImageViewLoader.loadImage(ivUserHead, dataItem.shareUser.userHeadUrl)
        val tvUserName: TextView = requireView().findViewById(R.id.tv_video_info_user_name)
        tvUserName.text = dataItem.shareUser.userName
        // The follow button is rebuilt through the followStateResult observer once this request
        // answers.
        followViewModel.requestFollowState(dataItem.shareInfo.uk)

    }

    private fun isYoutubeVideo(): Boolean {
        // source type 3 marks a YouTube video
        return shareResourceDataItem?.from == 3
    }

    /**
     * Shows and wires the follow button. A followStatus of 1 counts as following for share users.
     * For YouTube videos the state is fetched when the feature switch is on, and the button is
     * hidden when it is off.
     */
    private fun initFollowBtn(dataItem: ShareResourceDataItem) {
        if (!isYoutubeVideo()) {
            updateFollowBtn(dataItem.shareUser.followStatus == 1)
            requireView().findViewById<TextView?>(R.id.tv_video_info_follow_btn)?.let {
                ViewVisibilityUtils.show(it)
            }
        } else {
            if (FeatureSwitch.isYoutubeFollowEnabled()) {
                youtubeFollowViewModel.fetchFollowState(dataItem.youtubeInfo?.origin_res_id)
            } else {
                requireView().findViewById<TextView?>(R.id.tv_video_info_follow_btn)?.let {
                    ViewVisibilityUtils.hide(it)
                }
            }
        }

        // The tag is set for both kinds of item, but only the non-YouTube path reads it, both in
        // the click handler and in changeFollowState.
        val followInfo = FollowInfoItem(
            dataItem.shareInfo.uk,
            dataItem.shareUser.userName,
            dataItem.shareUser.userHeadUrl,
            dataItem.shareUser.followStatus,
            dataItem.shareUser.followerNum,
        )

        // Holds the current follow info on the view; the change-result observer replaces it with
        // the server's answer.
        requireView().findViewById<TextView?>(R.id.tv_video_info_follow_btn)?.tag = followInfo
        // Unfollowing goes through a confirm dialog; following goes straight to changeFollowState.
        // If the tag is missing on the non-YouTube path, the click does nothing.
        requireView().findViewById<TextView?>(R.id.tv_video_info_follow_btn)?.setOnClickListener { it0 ->
            val isFollowing = if (isYoutubeVideo()) {
                isYoutubeFollowing
            } else {
                (it0.tag as? FollowInfoItem ?: return@setOnClickListener).isFollowing
            }
            if (isFollowing) {
                FollowDialogHelper.confirmFollow(activity) { result ->
                    if (result) {
                        changeFollowState()
                    } else {
                        // A declined confirm leaves the state alone and just makes sure the button
                        // is clickable.
                        requireView().findViewById<TextView?>(R.id.tv_video_info_follow_btn)?.isEnabled = true
                    }
                }
            } else {
                changeFollowState()
            }
        }
    }

    /**
     * Disables the button while a change is in flight; the result observer turns it back on. For
     * YouTube it asks for the opposite of the last known state: if isYoutubeFollowing is false, it
     * requests a follow.
     */
    private fun changeFollowState() {
        val followBtn = requireView().findViewById<TextView?>(R.id.tv_video_info_follow_btn)
        followBtn?.isEnabled = false
        if (isYoutubeVideo()) {
            val channelId = shareResourceDataItem?.youtubeInfo?.channelId
            youtubeFollowViewModel.updateFollow(channelId, !isYoutubeFollowing)
        } else {
            // Without tagged follow info there is nothing to send, so the button is re-enabled and
            // the call ends.
            val currentFollowItem = followBtn?.tag as? FollowInfoItem ?: run {
                followBtn?.isEnabled = true
                return
            }
            followViewModel.changeFollow(currentFollowItem, fromPage)
        }
    }

    /**
     * Opens the "more" menu. It prefers the player's live resolution and speed over the cached
     * fields, and gives the menu callbacks for the resolution, speed and report dialogs.
     */
    private fun showMoreDialog() {
        val isYoutubeResource = shareResourceDataItem?.isYoutubeResource() == true
        val playing: IPlayerSupporter? = activity?.let {
            if (isYoutubeResource) {
                viewModelProvider(it).get(PlayerViewModel2::class.java)
            } else {
                viewModelProvider(it).get(PlayerViewModel::class.java)
            }
        }
        // The dialog is stored so initVerticalStatus can dismiss it when playback stops.
        activity?.let { act ->
            videoMoreDialog = PlayerDialogs.createVideoMoreDialog(
                act,
                playing?.currentItem?.name ?: resolution.name,
                PlayerDialogs.speedKey(playing?.speedUpRate ?: speed),
                { setCallBack ->
                    changeResolution(act, setCallBack)
                },
                { setCallBack ->
                    changeSpeedDialog(act, setCallBack)
                },
                {
                    showReportDialog()
                }
            )
        }
    }

    //分辨率
    private fun changeResolution(act: FragmentActivity, onClickResolution: (VideoResolution) -> Unit) {
        // The ad-playback state is chosen by resource type, so YouTube and normal videos unlock
        // quality switching separately.
        val isYoutubeResource = shareResourceDataItem?.isYoutubeResource() == true
        val adManagerPlayback = if (isYoutubeResource) AdManager.playbackStates.youtubePlayback()
        else AdManager.playbackStates.normalPlayback()
        val playing: IPlayerSupporter = if (isYoutubeResource) {
            ViewModelProviders.of(activity!!).get(PlayerViewModel2::class.java)
        } else {
            ViewModelProviders.of(activity!!).get(PlayerViewModel::class.java)
        }

        // A null playlist becomes an empty list, so the dialog always gets a list.
        val playlist = playing.getPlaylist() ?: arrayListOf()
        // Inside the pick callback the player is paused first. If an ad is required and not yet
        // unlocked, only a toast is shown and the dialog stays open. Otherwise the pick is
        // reported to the menu, cached, logged, shown in the hint, applied to the player, and the
        // dialog closes.
        resolutionVerticalDialog = PlayerDialogs.createResolutionDialog(
            act,
            isYoutubeResource,
            playlist
        ) { playVideoResolution, dialog ->
            playing.setPlayWhenReady(false)
            // switching quality stays locked until the ad has been watched
            if (adManagerPlayback.isAdRequired() && !adManagerPlayback.isUnlocked()) {
                ToastUtils.showToast(
                    getString(
                        R.string.param_ad_need_watch_ad,
                        getString(R.string.full_screen_conversion_lock_quality)
                    )
                )
                return@createResolutionDialog
            }

            onClickResolution.invoke(playVideoResolution)
            resolution = playVideoResolution

            val resolutionName = resolution.name
            StatisticsLogger.logClickEvent(
                "switch_quality_click",
                "null", "null",
                "detail_unfull"
            ) {
                to("quality", resolutionName)
                to("resource_is_ytb", isYoutubeResource)
            }

            // The hint lives in the activity's layout, not in this fragment; if it is missing,
            // only the hint step is skipped.
            act.window?.decorView?.findViewById<TextView>(R.id.tv_switch_hint)?.let {
                ViewVisibilityUtils.show(it)
                it.text = getString(
                    R.string.param_has_switch_resolution,
                    resolution.name
                )
            }

            playing.setCurrentItem(resolution)
            dialog.dismiss()
        }
        // Closing the dialog by any route turns play-when-ready off again. This is set before
        // play-when-ready is turned on below, while the dialog is open.
        resolutionVerticalDialog?.setOnDismissCallback {
            playing.setPlayWhenReady(false)
        }
        playing.setPlayWhenReady(true)
    }

    // 倍速选择
    private fun changeSpeedDialog(act: FragmentActivity, onClickSpeed: (SpeedUpRate) -> SpeedUpRate) {
        val isYoutubeResource = shareResourceDataItem?.isYoutubeResource() == true
        PlayerDialogs.showSpeedDialog(
            act, PlayerDialogs.speedKeyOf(speed),
            isYoutubeResource,
            arrayListOf()
        ) { speed ->
            val preSpeedUpRate = this@DetailTopBarFragment.speed
            // The menu callback returns the rate to store, so the cache holds what the menu
            // accepted, which may differ from the raw pick.
            this@DetailTopBarFragment.speed = onClickSpeed.invoke(speed)
            val speedName = PlayerDialogs.speedText(this@DetailTopBarFragment.speed).toString()
            StatisticsLogger.logClickEvent(
                "switch_speed_up_click",
                "null", "null",
                "detail_unfull"
            ) {
                to("speed", speedName)
                to("resource_is_ytb", isYoutubeResource)
            }

            // The speed is applied to the player only inside this block, when the hint view
            // exists. In that case the result decides the lambda's return value; otherwise the
            // lambda falls through to false.
            act.window?.decorView?.findViewById<TextView>(R.id.tv_switch_hint)?.let {
                ViewVisibilityUtils.show(it)
                val playing: IPlayerSupporter = if (isYoutubeResource) {
                    ViewModelProviders.of(activity!!).get(PlayerViewModel2::class.java)
                } else {
                    ViewModelProviders.of(activity!!).get(PlayerViewModel::class.java)
                }
                // Example: going from NORMAL to a faster rate. If applySpeedUpRate returns false,
                // the cache goes back to NORMAL and the menu is told NORMAL again, so both agree
                // with the player.
                val isSuccess = playing.applySpeedUpRate(this@DetailTopBarFragment.speed)
                return@showSpeedDialog if (isSuccess) {
                    StatisticsLogger.logResultEvent(
                        "switch_speed_up_suc",
                        "null", "null",
                        "detail_unfull"
                    ) {
                        to("speed", speedName)
                        to("resource_is_ytb", isYoutubeResource)
                    }
                    it.text = getString(R.string.param_has_switch_speed_up)
                    true
                } else {
                    StatisticsLogger.logResultEvent(
                        "switch_speed_up_failed",
                        "null", "null",
                        "detail_unfull"
                    ) {
                        to("speed", speedName)
                        to("resource_is_ytb", isYoutubeResource)
                    }
                    it.text = getString(R.string.param_has_switch_speed_up_fail)
                    this@DetailTopBarFragment.speed = preSpeedUpRate
                    onClickSpeed.invoke(this@DetailTopBarFragment.speed)
                    playing.seekTo(System.currentTimeMillis() + 3000L)
                    false
                }
            }
            false
        }
    }

    /**
     * Kept so the show and dismiss callbacks can be attached after the dialog is built.
     */
    private var dialogBuilder: DialogFragmentBuilder? = null

    /**
     * 举报弹窗
     */
    private fun showReportDialog() {
        // Opens the report dialog. Reporting the video logs a click and sends the resource id and
        // share link to the report helper. Reporting the user only closes the dialog and logs the
        // resource id.
        val activity = activity ?: return
        dialogBuilder = DialogFragmentBuilder(
            R.layout.dialog_share_resource_report,
            DialogFragmentBuilder.Theme.CENTER,
            { view, dialogF ->
                val reportCancel = view.findViewById<View>(R.id.ivClose)
                val reportVideo = view.findViewById<View>(R.id.report_content_tv)
                val reportUser = view.findViewById<View>(R.id.report_user_tv)

                reportVideo.setOnClickListener {
                    shareResourceDataItem?.let {
                        StatisticsLogger.logEvent("click_share_resource_report")
                        val shareReportHelper = ShareReportHelper()
                        val fragmentActivity = this@DetailTopBarFragment.activity ?: return@setOnClickListener
                        shareReportHelper.reportResource(
                            fragmentActivity,
                            it.resourceInfo.id.toString(),
                            it.shareInfo.link
                        )
                    }
                    // Dismissing with state loss allowed avoids a crash if the click lands after
                    // the activity saved its state.
                    dialogF.dismissAllowingStateLoss()
                }
                reportUser.setOnClickListener {
                    dialogF.dismissAllowingStateLoss()
                    shareResourceDataItem?.let {
                        StatisticsLogger.logEventWithValue(
                            "share_resource_report_id",
                            it.resourceInfo.id.toString()
                        )
                    }
                }
                reportCancel.setOnClickListener { dialogF.dismissAllowingStateLoss() }
            }
        )

        // Marks the player view model for the item's type as having a dialog open, and clears the
        // mark on dismiss, so the player can react while the report dialog covers it.
        dialogBuilder!!.setOnShowCallback {
            this@DetailTopBarFragment.activity?.let {
                if (shareResourceDataItem?.isYoutubeResource() == true) {
                    viewModelProvider(it).get(PlayerViewModel2::class.java).setDialogShowing(true)
                } else {
                    viewModelProvider(it).get(PlayerViewModel::class.java).setDialogShowing(true)
                }
            }
        }
        dialogBuilder!!.setOnDismissCallback {
            this@DetailTopBarFragment.activity?.let {
                if (shareResourceDataItem?.isYoutubeResource() == true) {
                    viewModelProvider(it).get(PlayerViewModel2::class.java).setDialogShowing(false)
                } else {
                    viewModelProvider(it).get(PlayerViewModel::class.java).setDialogShowing(false)
                }
            }
        }

        dialogBuilder?.setCanceledOnTouchOutside(true)
        // show is given the local activity captured at the top; if there was no activity, the
        // method had already returned.
        dialogBuilder!!.show(activity)
        StatisticsLogger.logEvent("share_resource_report_user_show")
    }

    /**
     * Opens the sharer's profile; it does nothing until both an activity and an item exist.
     */
    private fun goUserProfile() {
        val currentActivity = activity ?: return
        val dataItem = shareResourceDataItem ?: return
        UserProfileActivity.start(currentActivity, dataItem)
    }


    companion object {
        private const val PARAM_SHARE_RESOURCE_OBJECT = "param_share_resource_object"

        /**
         * Puts the item into the arguments under the single key that initView and updateDataItem
         * read, so it survives fragment recreation.
         */
        fun newInstance(dataItem: Serializable): DetailTopBarFragment {
            val videoDetailTopBarFragment = DetailTopBarFragment()
            val arg = Bundle()
            arg.putSerializable(PARAM_SHARE_RESOURCE_OBJECT, dataItem)
            videoDetailTopBarFragment.arguments = arg
            return videoDetailTopBarFragment
        }
    }
}
