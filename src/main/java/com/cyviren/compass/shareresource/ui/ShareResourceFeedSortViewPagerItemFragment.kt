/*
 * Shows one short-video item of a paged feed: it resolves the item's stream with a
 * FetchVideoInfoWork, plays it in a Media3 ExoPlayer, and keeps the overlay (spinner, play/replay
 * icon, seek bar, like, follow, save and share buttons) in step with the player. create() can call
 * preLoad() before any view exists, which attaches the player listener and starts the fetch early;
 * updateData() then skips those two steps through hasPreLoaded. The host drives playback through
 * superOnResume and superOnPause. Player callbacks and fetch results all pass through
 * playStateObserver, which records lastState and schedules delayed checks on the main handler;
 * onDestroyView removes those checks and releases the player. Impressions, clicks, play time and
 * play records are each guarded by flags so that each is reported once per cycle.
 */
package com.cyviren.compass.shareresource.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PointF
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import androidx.viewpager2.widget.ViewPager2
import com.valnetec.drive.R
import com.jaldevel.drive.base.network.NetworkUtils
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.common.getService
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.util.ToastHelper
import com.jaldevel.drive.network.base.CommonParameters
import com.google.gson.Gson
import com.torsavio.united.core.os.livedata.subscribe
import com.torsavio.united.core.util.MainHandlerHolder
import com.torsavio.united.international.webplayer.common.getUserAgent
import com.torsavio.united.international.webplayer.parser.model.Video
import com.torsavio.united.international.webplayer.parser.model.YoutubeVideoInfo
import com.torsavio.united.international.webplayer.parser.work.FetchVideoInfoWork
import com.torsavio.united.record.domain.IRecord
import com.torsavio.united.record.model.RecordReport
import com.torsavio.united.record.model.VideoPlayedTimeRecord
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.account.Account
import com.cyviren.compass.base.imageloader.loadImage
import com.cyviren.compass.base.utils.MessageDispatcher
import com.cyviren.compass.embedded.player.core.PlayStateInfo
import com.cyviren.compass.embedded.player.core.State
import com.cyviren.compass.embedded.player.media.Media
import com.cyviren.compass.embedded.player.util.toYoutubeVideoId
import com.cyviren.compass.extension.findViewModel
import com.cyviren.compass.extension.getViewModel
import com.cyviren.compass.extension.shareViewModels
import com.cyviren.compass.network.search.ui.NetSearchDialogFragment
import com.cyviren.compass.network.search.ui.model.NetSearchDialogData
import com.cyviren.compass.network.search.ui.viewmodel.NetSearchViewModel
import com.cyviren.compass.shareresource.isExcludedFromOptimize
import com.cyviren.compass.shareresource.log.ShortsFirstPageLoadLog
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.appendResourceParams
import com.cyviren.compass.shareresource.model.isResourceUnavailable
import com.cyviren.compass.shareresource.ui.view.ExpandTextView
import com.cyviren.compass.shareresource.ui.view.FollowLayout
import com.cyviren.compass.shareresource.ui.view.VerticalViewPager
import com.cyviren.compass.shareresource.util.ResourceActionUtil
import com.cyviren.compass.shareresource.util.buildShareText
import com.cyviren.compass.shareresource.viewmodel.FollowViewModel
import com.cyviren.compass.shareresource.viewmodel.ShareResourceSortVideoFeedViewModel
import com.cyviren.compass.shareresource.viewmodel.SortVideoOfflineDownloadParams
import com.cyviren.compass.shareresource.viewmodel.SwitchingItemViewModel
import com.cyviren.compass.shareresource.viewmodel.YoutubeFollowViewModel
import com.cyviren.compass.shareresource.viewmodel.login
import com.cyviren.compass.statistics.clickEventTrace
import com.cyviren.compass.statistics.reportStatisticsEvent
import com.cyviren.compass.statistics.viewEventTrace
import com.cyviren.compass.ui.share.ShareOption
import com.cyviren.compass.ui.widget.CircleImageView
import com.cyviren.compass.util.isShortsDownloadEnabled
import com.cyviren.compass.util.isYoutubeFollowEnabled
import com.cyviren.compass.viewmodel.BusinessViewModelFactory
import com.cyviren.compass.viewmodel.MainTabViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import rubik.generate.context.jaldevel_com_jaldevel_drive_sharelink.SharelinkContext
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.round

/**
 * Each instance lazily builds its own ExoPlayer and releases it in onDestroyView through stopPlay.
 */
class ShareResourceFeedSortViewPagerItemFragment : AbsShareResourceFeedFragment() {

    companion object {
        const val TAG = "SortVideo"
        const val KEY_DATA_OBJ = "key_data_obj"
        private const val KEY_DATA_INDEX_OBJ = "key_data_index_obj"
        private const val KEY_DATA_FROM_PROFILE_DETAIL = "key_data_from_profile_detail"

        /**
         * The bundle is filled before preLoad runs because preLoad reads the item and position
         * back from these arguments. With a null activity, preloading is skipped and everything
         * starts from onViewCreated.
         */
        fun create(
            itemData: ShareResourceDataItem,
            attachPos: Int,
            isFromProfileDetail: Boolean,
            activity: FragmentActivity?,
        ) = ShareResourceFeedSortViewPagerItemFragment().also {
            it.arguments = Bundle().apply {
                putParcelable(KEY_DATA_OBJ, itemData)
                putInt(KEY_DATA_INDEX_OBJ, attachPos)
                putBoolean(KEY_DATA_FROM_PROFILE_DETAIL, isFromProfileDetail)
            }
            activity?.let { hostActivity -> it.preLoad(hostActivity) }
        }
    }

    /**
     * Read once. A missing bundle or missing key yields false, and that flag only gates the
     * deferred start in onViewCreated.
     */
    private val fromProfileDetail by lazy {
        arguments?.getBoolean(KEY_DATA_FROM_PROFILE_DETAIL) == true
    }
    private var itemIndex: Int? = null
    private var itemData: ShareResourceDataItem? = null
    /**
     * Holds the item picked in itemSaveClick, so that saveFile, which runs later from the save
     * dialog callback, knows what to enqueue.
     */
    private var tempDataItem: ShareResourceDataItem? = null
    /**
     * Starts at the root path and is replaced by the folder the save dialog returns, just before
     * saveFile reads it.
     */
    private var rootSelectFilePath = CloudFile("/")
    /**
     * Scoped to this fragment. The first access must happen while the fragment is attached,
     * because a null activity fails the BaseApplication check and throws.
     */
    private val sortViewModel: ShareResourceSortVideoFeedViewModel by lazy {
        val curApplication = activity?.application
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        ViewModelProvider(this, BusinessViewModelFactory.getInstance(curApplication))[ShareResourceSortVideoFeedViewModel::class.java]
    }

    /**
     * Cached by getHorizontalViewPager after the first successful walk up the view tree.
     */
    private var _horizontalViewPager: ViewPager2? = null
    private var _verticalViewPager: VerticalViewPager? = null
    private val audioManager by lazy { BaseShellApplication.getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    /**
     * Only a permanent focus loss pauses playback; transient losses and ducking are ignored.
     */
    private val onAudioFocusChangeListener by lazy {
        AudioManager.OnAudioFocusChangeListener { focusChange ->
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                pausePlay(false)
            }
        }
    }
    /**
     * On API 26 and higher the request is built once and reused on every play. Below that it is
     * null, and onIsPlayingChanged also checks the SDK level, so no focus is requested there.
     */
    private val audioFocusRequest by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()
                )
                .setOnAudioFocusChangeListener(onAudioFocusChangeListener)
                .setAcceptsDelayedFocusGain(true)
                .build()
        } else {
            null
        }
    }
    private val followViewModel: FollowViewModel by shareViewModels<FollowViewModel>()
    /**
     * Media source factory used by playVideo. Its HTTP data source keeps POST across 302
     * redirects, follows redirects that switch between http and https, and sends the origin and
     * User-Agent headers on every request.
     */
    private val msf = DefaultMediaSourceFactory(
        DefaultHttpDataSource.Factory()
            .setKeepPostFor302Redirects(true)
            .setAllowCrossProtocolRedirects(true)
            .setDefaultRequestProperties(
                mapOf(
                    "origin" to "https://m.youtube.com",
                    "User-Agent" to getUserAgent(),
                )
            )
    )
    /**
     * The stream chosen by the last successful fetch. loadSource clears it, so getDuration reports
     * 0 while a fetch is pending.
     */
    private var video: Video? = null
    /**
     * Built on the application context on first use, which can be inside preLoad before the
     * fragment has a view.
     */
    private val player: ExoPlayer by lazy {
        ExoPlayer.Builder(BaseShellApplication.getContext())
            .build()
    }

    /**
     * Keeps play_time to one report per stretch of playback; playStateObserver clears it whenever
     * the state changes to PLAYING.
     */
    private var isDurationEventReported = false
    internal val videoPlayedTimeRecord = VideoPlayedTimeRecord()

    /**
     * Previous state passed to playStateObserver. canLoopPlay, the delayed checks, superOnResume
     * and superOnPause all compare against it.
     */
    private var lastState: PlayStateInfo? = null
    /**
     * Time of the last state notification; checkBlockState treats more than 5000 ms without one as
     * a stalled start.
     */
    private var lastStateNotifyTime = 0L
    private var isVideoLoadFailed: Boolean? = null

    private val youtubeFollowViewModel: YoutubeFollowViewModel by shareViewModels<YoutubeFollowViewModel>()
    private var isYoutubeFollowing = false
    /**
     * retry() reloads only while this is below 2 and nothing resets it, so each instance gets at
     * most two automatic reloads.
     */
    private var retryCount = 0
    /**
     * Number of fetches still pending: loadSource raises it and the fetch callback lowers it,
     * clamped at 0. While it is positive, startPlay does not play and resumePlay waits with the
     * mask shown.
     */
    private var loadingSourceCount = 0
    /**
     * Set on touch down on the seek mask and cleared 500 ms after touch up, so startUpdateSeekBar
     * does not overwrite the position the user is dragging or has just released.
     */
    var isTouchingSeekBar = false
    private var fetchInfoWork: FetchVideoInfoWork? = null

    /**
     * Quality level passed to getMatchedQualityVideo when picking a stream out of the fetched
     * info.
     */
    private val videoQuality: Int by lazy {
        BaseShellApplication.getContext().resources.getInteger(R.integer.shorts_player_video_play_quality_default)
    }

    /**
     * Set on the first STATE_READY or timeline change and cleared on buffering. It gates the
     * paused icon, and reportPlayRecord uses it to decide whether the player position can be
     * trusted.
     */
    private var isVideoReady = false
    /**
     * loadingStatus and isWaitingForLoading form a two-step spinner. startLoading sets both and
     * posts startLoading2, which shows the spinner only if stopLoading has not cleared
     * loadingStatus in the meantime.
     */
    private var loadingStatus = false
    private var isWaitingForLoading = false
    private var isClickEventReported = false
    private var isImprEventReported = false
    /**
     * Count of record reports the server accepted; after the first one, reportPlayRecord needs
     * hasPlayActionAfterLastReportRecord before it reports again.
     */
    private var reportRecordTime = 0
    /**
     * Resume position handed to superOnResume, used as the record progress until the player is
     * ready.
     */
    private var recordProgress = 0L
    /**
     * True between superOnResume and superOnPause. READY only auto-resumes while this is true, and
     * the stall check only restarts playback while it is true.
     */
    private var fragmentActiveState = false
    private var hasPlayActionAfterLastReportRecord = false

    private var hasPreLoaded = false

    /**
     * Stops the played-time record and sends its total in whole seconds by integer division, for
     * example 2500 ms becomes 2. Below 1000 ms nothing is sent and the record is not reset, so
     * that time is added into the next total, although the flag still blocks another call until
     * playback restarts.
     */
    fun traceDurationEvent() {
        if (isDurationEventReported) {
            return
        }
        isDurationEventReported = true

        videoPlayedTimeRecord.stop()
        val duration = videoPlayedTimeRecord.getTotalTime()
        if (duration / 1000 > 0) {
            viewEventTrace("play_time") {
                itemData?.let { data ->
                    appendResourceParams(this, data)
                }
                to("duration", duration / 1000)
            }
            videoPlayedTimeRecord.reset()
        }
    }

    /**
     * Falls back to 0 while no position has been set.
     */
    fun getAttchPos(): Int {
        return itemIndex ?: 0
    }

    /**
     * Binds the view to an item. initView runs first so that button listeners exist before
     * initData. Listener setup and the source fetch run here only when preLoad has not already
     * done them. Clearing hasPreLoaded afterwards means a later call reloads the source. Needs a
     * created view, because every step uses requireView.
     */
    fun updateData(data: ShareResourceDataItem?, position: Int?) {
        itemData = data
        initView()
        initLayoutManager()
        itemIndex = position
        if (!hasPreLoaded) {
            initListener()
            loadSource(false)
        }
        initData()
        hasPreLoaded = false
    }

    /**
     * Fills the avatar, name and title and subscribes to follow state. This sets the title click
     * listener again, with the same behaviour initView gave it.
     */
    private fun initData() {
        requireView().findViewById<ExpandTextView>(R.id.tv_title).setClickListener(object :
            ExpandTextView.ClickListener {
            override fun onTextClick(isExpand: Boolean) {
                requireView().findViewById<ExpandTextView>(R.id.tv_title).setExpand(!isExpand)
            }

            override fun onLinkClick() {
            }

        })

        itemData?.apply {
            requireView().findViewById<CircleImageView>(R.id.iv_avatar).loadImage(shareUser.userHeadUrl)
            requireView().findViewById<TextView>(R.id.tv_uname).text = shareUser.userName
            requireView().findViewById<ExpandTextView>(R.id.tv_title)
                .setCurrentText(resourceInfo.name)
            if (isYoutubeFollowEnabled()) {
                // The follow button stays hidden until a follow-state result for this channel
                // arrives, and the observer below then shows and enables it.
                youtubeFollowViewModel.loadFollowState(youtubeInfo?.origin_res_id)
            } else {
                requireView().findViewById<FollowLayout>(R.id.fl_follow).hide()
            }
        }
        youtubeFollowViewModel.followStateData().observe(viewLifecycleOwner) {
            // The follow view model is shared between items, so results for other channels are
            // dropped.
            if (it.channelId != itemData?.youtubeInfo?.channelId) {
                return@observe
            }
            isYoutubeFollowing = it.isSubscribed
            if (isYoutubeFollowEnabled()) {
                requireView().findViewById<FollowLayout>(R.id.fl_follow).show()
                requireView().findViewById<FollowLayout>(R.id.fl_follow).isEnabled = true
                requireView().findViewById<FollowLayout>(R.id.fl_follow).changeFollowState(it.isSubscribed)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initView() {
        requireView().findViewById<FollowLayout>(R.id.fl_follow).setOnClickListener {
            itemData?.let {
                changeFollowState()
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_down).setOnClickListener {
            itemData?.let {
                itemSaveClick(it)
            }
        }

        // The download button is shown only when shorts download is enabled.
        if (!isShortsDownloadEnabled()) {
            requireView().findViewById<LinearLayout>(R.id.ll_down).hide()
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_down).show()
        }

        requireView().findViewById<LinearLayout>(R.id.ll_share).setOnClickListener {
            itemData?.let {
                showShareDialogFragment(it, super.getShareHandler())
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_link).setOnClickListener {
            itemData?.let {
                likeAction(it)
            }
        }

        // Items without shareInfo get no like binding here. When the detail result is null, the
        // item passed in is shown instead.
        itemData?.shareInfo?.let { shareInfo ->
            val shareId = shareInfo.shareId
            sortViewModel.getResourceDetail(requireContext(), shareId)
                ?.observe(viewLifecycleOwner) { item ->
                    (item ?: itemData)?.let { data ->
                        requireView().findViewById<ImageView>(R.id.iv_like_icon).isSelected =
                            data.resourceInfo.likeState == ShareResourceDataItem.LikeStatus.LIKE.status
                        // A negative count is replaced by the like state: a liked item shows 1 and
                        // an unliked item shows 0. Counts above 999 are shown as 999+.
                        val likeCount = if (data.resourceInfo.likeNum < 0) {
                            if (data.resourceInfo.likeState == ShareResourceDataItem.LikeStatus.LIKE.status) 1 else 0
                        } else {
                            data.resourceInfo.likeNum
                        }
                        requireView().findViewById<TextView>(R.id.tv_like_tx).text =
                            if (likeCount > 999) "999+" else likeCount.toString()
                    }
                }
        }
        requireView().findViewById<ExpandTextView>(R.id.tv_title).setClickListener(object :
            ExpandTextView.ClickListener {
            override fun onTextClick(isExpand: Boolean) {
                requireView().findViewById<ExpandTextView>(R.id.tv_title).setExpand(!isExpand)
            }

            override fun onLinkClick() {
            }
        })

        // The seek bar counts whole seconds (startUpdateSeekBar sets max to duration / 1000). On
        // release the progress is converted to milliseconds, so progress 42 seeks to 42000 ms.
        view?.findViewById<AppCompatSeekBar>(R.id.sb_progress)
            ?.setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
                private var lastProgress = 0
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    lastProgress = progress
                }

                @SuppressLint("UseCompatLoadingForDrawables")
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    // While tracking, the pressed thumb and progress drawables are shown; the
                    // normal drawables are restored on release.
                    lastProgress = 0
                    seekBar?.apply {
                        thumb = context.resources.getDrawable(
                            R.drawable.shorts_player_video_player_seek_bar_thumb_pressed
                        )
                        progressDrawable = context.resources.getDrawable(
                            R.drawable.shorts_player_video_player_seek_bar_progress_pressed
                        )
                    }
                }

                @SuppressLint("UseCompatLoadingForDrawables")
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    seekBar?.apply {
                        seek2(progress * 1000L)
                        thumb =
                            context.resources.getDrawable(
                                R.drawable.shorts_player_video_player_seek_bar_thumb
                            )
                        progressDrawable = context.resources.getDrawable(
                            R.drawable.shorts_player_video_player_seek_bar_progress
                        )
                    }
                }

            })
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress)
            .setPadding(5, 0, 5, 0)

        requireView().findViewById<CircleImageView>(R.id.iv_avatar).setOnClickListener { goUserProfilePage() }
        requireView().findViewById<TextView>(R.id.tv_uname).setOnClickListener { goUserProfilePage() }
        // Touches on the mask above the seek bar are turned into synthetic seek bar taps by
        // SeekTouchListener, so the thin bar can be operated from a larger area.
        requireView().findViewById<View>(R.id.seekBarMask).setOnTouchListener(SeekTouchListener())
    }

    private fun goUserProfilePage() {
        activity?.let { ctx ->
            itemData?.let { data ->
                UserProfileActivity.startFromShareData(ctx, data)
            }
        }
    }

    /**
     * Walks up the parent chain recursively until it finds a ViewPager2, then caches it. Reaching
     * a parent that is not a ViewGroup, such as the window root, returns null.
     */
    private fun getHorizontalViewPager(view: View): ViewPager2? {
        _horizontalViewPager?.let { return it }
        val parent = view.parent
        if (parent !is ViewGroup) {
            return null
        }
        return if (parent is ViewPager2) {
            parent.also { _horizontalViewPager = it }
        } else {
            getHorizontalViewPager(parent)
        }
    }

    /**
     * Same walk as getHorizontalViewPager, but stops at a VerticalViewPager and caches that.
     */
    private fun getVerticalViewPager(view: View): VerticalViewPager? {
        _verticalViewPager?.let { return it }
        val parent = view.parent
        if (parent !is ViewGroup) {
            return null
        }
        return if (parent is VerticalViewPager) {
            parent.also { _verticalViewPager = it }
        } else {
            getVerticalViewPager(parent)
        }
    }

    /**
     * Classifies each gesture on the mask. A short tap becomes a synthetic tap at the touch x. A
     * drag moves progress in proportion to the screen width and then commits through a synthetic
     * tap. A long press that never moved past the touch slop does nothing on release.
     */
    private inner class SeekTouchListener : View.OnTouchListener {
        /**
         * Uses the non-null assertion, so first use while the fragment is detached throws.
         */
        val context: Context by lazy { getContext()!! }
        lateinit var startPos: PointF
        lateinit var lastConsumedDragPos: PointF
        var isDrag = false
        /**
         * Float accumulator for drag progress, so movements smaller than one progress unit add up
         * instead of being lost to rounding.
         */
        var reallyProgress: Float = 0f
        var startTime: Long = 0
        val vc: ViewConfiguration by lazy { ViewConfiguration.get(context) }
        val screenWidth: Int by lazy { BaseShellApplication.getContext().resources.displayMetrics.widthPixels }
        var isLongTouch: Boolean = false

        /**
         * Window coordinates of the seek bar; the x is used by onDragFinish and the y by
         * performClickSeekBar.
         */
        fun getSeekBarLoc(): IntArray {
            val loc = intArrayOf(0, 0)
            requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress)
                .getLocationInWindow(loc)
            return loc
        }

        private fun onClick(pos: PointF) {
            performClickSeekBar(pos.x)
        }

        /**
         * Movement is scaled to progress by screen width. With a width of 1080, max 60 and a 108
         * px move, progress rises by 6; the value is rounded up with ceil.
         */
        private fun onDragging(diffX: Float) {
            val progressFraction = diffX / screenWidth
            reallyProgress += progressFraction * requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).max

            requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress)
                .progress = ceil(reallyProgress).toInt()
        }

        /**
         * Converts the dragged progress back into an x position: seek bar left + fraction × width.
         * For left 40, width 1000 and 30 of 60, that gives 540. The synthetic tap there lets the
         * seek bar's own handling call onStopTrackingTouch, which performs the seek.
         */
        private fun onDragFinish() {
            val sb = requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress)
            val progressFraction = sb.progress / sb.max.toFloat()
            performClickSeekBar(getSeekBarLoc()[0] + progressFraction * requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).width)
        }

        private fun toPos(event: MotionEvent?): PointF {
            return PointF(event?.rawX ?: 0f,event?.rawY ?: 0f)
        }

        /**
         * Returns true for every event, so the mask consumes the whole gesture.
         */
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            v ?: return true
            event ?: return true
            when (event.action) {
                // Both ancestor pagers are told not to intercept, otherwise a horizontal or
                // vertical pager would take over the gesture as a page swipe. The current progress
                // is snapshotted as the drag base.
                MotionEvent.ACTION_DOWN -> {
                    isTouchingSeekBar = true
                    getVerticalViewPager(v)?.requestDisallowInterceptTouchEvent(true)
                    getHorizontalViewPager(v)?.requestDisallowInterceptTouchEvent(true)
                    reallyProgress = requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).progress.toFloat()
                    startTime = System.currentTimeMillis()
                    startPos = toPos(event)
                    isLongTouch = false
                    isDrag = false
                    lastConsumedDragPos = toPos(event)
                }
                MotionEvent.ACTION_UP -> {
                    // The flag is cleared 500 ms late so the periodic seek bar refresh cannot jump
                    // back before the seek takes effect.
                    viewLifecycleOwner.lifecycleScope.launch {
                        delay(500)
                        isTouchingSeekBar = false
                    }
                    val duration = System.currentTimeMillis() - startTime
                    // A press counts as long only if it never became a drag and either lasted at
                    // least the system long-press timeout or was already marked long during a
                    // move.
                    isLongTouch = !isDrag && (isLongTouch || duration >= ViewConfiguration.getLongPressTimeout())
                    if (!isDrag && !isLongTouch) {
                        onClick(startPos)
                    }

                    if (isDrag) {
                        onDragFinish()
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    // Measured from the down position. Once the slop is exceeded isDrag stays true
                    // for the rest of the gesture.
                    val diffX = event.rawX - startPos.x
                    isDrag = isDrag || abs(diffX) >= vc.scaledTouchSlop

                    // 超时后无移动也进入longTouch
                    val duration = System.currentTimeMillis() - startTime
                    isLongTouch = !isDrag && (isLongTouch || duration >= ViewConfiguration.getLongPressTimeout())

                    // 进入点击状态时不响应滑动
                    if (isDrag || !isLongTouch) {
                        val consumedPos = toPos(event)
                        onDragging(consumedPos.x - lastConsumedDragPos.x)
                        lastConsumedDragPos = consumedPos
                    }
                }
            }
            return true
        }

        /**
         * Aims at the vertical centre of the seek bar and sends a down event, then an up event
         * stamped half the long-press timeout later so that it reads as a tap. Each event is
         * recycled right after dispatch.
         */
        private fun performClickSeekBar(rawX: Number) {
            val rawY = getSeekBarLoc()[1] + requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).height / 2

            val posX = rawX.toFloat()
            val posY = rawY.toFloat()
            val downTime = SystemClock.uptimeMillis()
            val downEvent =
                MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, posX, posY, 0)
            requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).onTouchEvent(downEvent)
            downEvent.recycle()

            val upTime = downTime + ViewConfiguration.getLongPressTimeout() / 2
            val upEvent = MotionEvent.obtain(upTime, upTime, MotionEvent.ACTION_UP, posX, posY, 0)
            requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).onTouchEvent(upEvent)
            upEvent.recycle()
        }
    }

    /**
     * Called when this page becomes the current one. A slide re-arms the impression event. A
     * progress value in seconds is restored only once per instance and is also kept for
     * reportPlayRecord. Unless the last state is FAILED, a non-zero position resumes playback;
     * otherwise play is started and checked again after 500 ms in case it is still LOADING.
     */
    fun superOnResume(progress: Long? = null, isTriggerByShortSlide: Boolean = false) {
        if (isTriggerByShortSlide) {
            isImprEventReported = false
        }
        val record = itemData
        // Posted to the view's queue. When there is no view the impression is not sent and the
        // flag stays clear.
        view?.post {
            if (!isImprEventReported && record != null) {
                isImprEventReported = true
                clickEventTrace(
                    if (record.youtubeInfo?.isFromYoutubeCrack == true) "ytb_resource_impr" else "resource_impr",
                    "explore",
                    "2001"
                ) {
                    appendResourceParams(this, record)
                }
            }
        }
        fragmentActiveState = true
        if (progress != null && progress >= 0 && !isSeek2LastProgress) {
            recordProgress = progress
            isSeek2LastProgress = true
            seek2(progress * 1000)
        }
        if (lastState?.state != State.FAILED) {
            if (getPlayedTime() != 0L) {
                resumePlay()
            } else {
                startPlay(null)
                MainHandlerHolder.getMainHandler()
                    .postDelayed(checkResumeLoadingState, 500)
            }
        }
    }

    /**
     * Called when this page stops being current. It marks the page inactive, flushes the play-time
     * event, pauses unless the last state is FAILED and reports the play record. After a slide the
     * click event is re-armed after 1000 ms.
     */
    fun superOnPause(isTriggerByShortSlide: Boolean = false) {
        if (isTriggerByShortSlide) {
            view?.postDelayed({
                isClickEventReported = false
            }, 1000)
        }
        fragmentActiveState = false
        traceDurationEvent()
        if (lastState?.state != State.FAILED) {
            pausePlay(false)
        }
        reportPlayRecord()
    }

    //获取播放时间
    // ms
    internal fun getPlayedTime(): Long {
        // Player position in ms. An exception thrown by the player counts as 0, and negative
        // values are clamped to 0.
        val playedTime = try {
            player.currentPosition
        } catch (e: Throwable) {
            null
        }
        return Math.max(0L, playedTime ?: 0L)
    }

    // ms
    internal fun getDuration(): Long {
        // Taken from the fetched stream's metadata and not from the player, so it is 0 until
        // loadSource has found a stream.
        return Math.max(0L, video?.approxDurationMs?.toLong() ?: 0L)
    }

    /**
     * Maps player analytics callbacks onto PlayStateInfo values for playStateObserver. preLoad and
     * updateData each call this only on their own path.
     */
    private fun initListener() {
        player.addAnalyticsListener(object : AnalyticsListener {
            // Last playback state handled, starting at Int.MIN_VALUE so that the first callback is
            // never taken for a repeat.
            private var a: Int = Int.MIN_VALUE

            override fun onIsPlayingChanged(eventTime: AnalyticsListener.EventTime, isPlaying: Boolean) {
                super.onIsPlayingChanged(eventTime, isPlaying)
                // Starting playback hides the spinner, requests audio focus and marks that a play
                // happened since the last record report.
                if (isPlaying) {
                    stopLoading()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        audioFocusRequest?.also { audioManager.requestAudioFocus(it) }
                    }
                    hasPlayActionAfterLastReportRecord = true
                    playStateObserver(PlayStateInfo(State.PLAYING))
                } else {
                    playStateObserver(PlayStateInfo(State.PAUSED))
                }
            }

            override fun onPlaybackStateChanged(eventTime: AnalyticsListener.EventTime, playbackState: Int) {
                super.onPlaybackStateChanged(eventTime, playbackState)
                // Repeated reports of the same state are ignored. The branch below reads
                // player.playbackState rather than the parameter.
                if (a == playbackState) {
                    return
                }
                a = playbackState
                when (player.playbackState) {
                    Player.STATE_READY -> {
                        if (!isVideoReady) {
                            isVideoReady = true
                            playStateObserver(PlayStateInfo(State.READY))
                        }
                    }

                    Player.STATE_BUFFERING -> {
                        isVideoReady = false
                        playStateObserver(PlayStateInfo(State.LOADING))
                    }

                    // The end of the stream seeks to 0 and plays again, which loops the short.
                    Player.STATE_ENDED -> {
                        startPlay(0)
                    }
                }
            }

            override fun onPlayerError(eventTime: AnalyticsListener.EventTime, error: PlaybackException) {
                super.onPlayerError(eventTime, error)
                // retry() starts a reload while attempts remain; FAILED is reported only once the
                // attempts are used up.
                val canRetry = retry()
                if (!canRetry) {
                    playStateObserver(PlayStateInfo(State.FAILED))
                    "Shorts播放失败: url:${Gson().toJson(player.getMediaItemAt(0))}\n${error.message}"
                }
            }

            // A timeline change is treated as the media being ready, and PLAYING is reported right
            // after it.
            override fun onTimelineChanged(eventTime: AnalyticsListener.EventTime, reason: Int) {
                super.onTimelineChanged(eventTime, reason)
                if (!isVideoReady) {
                    isVideoReady = true
                    playStateObserver(PlayStateInfo(State.READY))
                }
                playStateObserver(PlayStateInfo(State.PLAYING))
            }
        })
    }

    private fun initPlayerView() {
        view?.findViewById<PlayerView>(R.id.playerView)?.player = player
    }

    /**
     * Resumes only when no fetch is pending and the shared switching item matches this item.
     * Otherwise the spinner is shown with the mask, and the mask is hidden once the current
     * switching item becomes null.
     */
    private fun resumePlay() {
        if (isLoadingSource() || !checkIfMatchSwitchingItem()) {
            startLoading(true)
            activity?.let { ctx ->
                val curApplication = ctx.application
                if (curApplication !is BaseApplication) {
                    throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
                }
                ViewModelProvider(ctx, BusinessViewModelFactory.getInstance(curApplication))[SwitchingItemViewModel::class.java]
                    ?.currentItemData()?.observe(viewLifecycleOwner) {
                        if (it == null) {
                            requireView().findViewById<View>(R.id.mask).hide()
                        }
                    }
            }
        } else {
            player.play()
        }
    }

    private fun blockPlay(it: PlayStateInfo) =
        it.state == State.PLAYING && !fragmentActiveState

    /**
     * A stop that follows PLAYING, with playerRate and playerDuration differing by less than 3, is
     * treated as the natural end and loops. For example, 59998 against 60000 differs by 2.
     */
    private fun canLoopPlay(it: PlayStateInfo) =
        it.state == State.STOPPED &&
                lastState?.state == State.PLAYING &&
                abs((lastState?.playerRate ?: 0L) - (lastState?.playerDuration ?: 0L)) < 3

    /**
     * Central state handler. The played-time record runs only while the state is PLAYING and
     * changes only when the new state differs from the last one. Each state then rebinds the tap
     * action of the play area and the overlay icons.
     */
    private fun playStateObserver(it: PlayStateInfo) {
        val item = itemData
        if (it != lastState) {
            if (it.state == State.PLAYING) {
                isDurationEventReported = false
                videoPlayedTimeRecord.start()
            } else {
                videoPlayedTimeRecord.pause()
            }
        }
        if (canLoopPlay(it)) {
            seek2(0)
        } else {
            when (it.state) {
                State.PAUSED -> {
                    view?.findViewById<FrameLayout>(R.id.content_play_state)
                        ?.setOnClickListener { resumePlay() }
                    // The paused icon is not shown during the initial load, when pauses happen
                    // before the media is ready.
                    if (isVideoReady) {
                        showPausedIcon()
                    }
                }

                State.READY -> {
                    // After 500 ms, if the state is still READY, the play area is armed to resume
                    // on tap. Auto-resume happens at once only on the video tab while this page is
                    // active.
                    MainHandlerHolder.getMainHandler()
                        .postDelayed(checkReadyState, 500)
                    if (isVideoTab() && fragmentActiveState) {
                        resumePlay()
                    }
                }

                State.PLAYING -> {
                    // The click event needs at least 15% of the duration played, rounded. With a
                    // 60000 ms duration, that means at least 9000 ms.
                    val isValidReport =
                        getPlayedTime() > 0 && getDuration() > 0 && round(getDuration() * 0.15f) <= getPlayedTime()
                    if (!isClickEventReported && item != null && isValidReport) {
                        isClickEventReported = true
                        clickEventTrace(
                            if (item.youtubeInfo?.isFromYoutubeCrack == true)
                                "ytb_resource_click"
                            else
                                "resource_click",
                            "explore",
                            "2001"
                        ) {
                            appendResourceParams(this, item)
                        }
                        ResourceActionUtil().reportClick(item.reportServerShortUrl)
                    }
                    // Watchdog: if playback has not progressed after 5000 ms, checkBlockState may
                    // restart it.
                    MainHandlerHolder.getMainHandler()
                        .postDelayed(checkBlockState, 5000)
                    hideIcon()

                    view?.findViewById<FrameLayout>(R.id.content_play_state)?.apply {
                        setOnClickListener {
                            pausePlay(true)
                        }
                    }
                    view?.findViewById<AppCompatSeekBar>(R.id.sb_progress)?.show()
                    // Starts the self-rescheduling seek bar refresh.
                    startUpdateSeekBar()
                }

                // A tap reloads the source without auto-play. startPlay(0) only seeks, since the
                // reload is still pending, and playback then resumes from the READY handling when
                // this page is active on the video tab.
                State.FAILED -> {
                    stopLoading()
                    showFailedIcon()
                    view?.findViewById<FrameLayout>(R.id.content_play_state)
                        ?.setOnClickListener {
                            startLoading(false)
                            loadSource(false)
                            startPlay(0)
                        }
                }

                // The spinner is shown without the mask, the stall watchdog is armed, and taps on
                // the play area do nothing while loading.
                State.LOADING -> {
                    startLoading(false)
                    MainHandlerHolder.getMainHandler()
                        .postDelayed(checkBlockState, 5000)
                    hideIcon()

                    view?.findViewById<FrameLayout>(R.id.content_play_state)?.apply {
                        setOnClickListener {
                        }
                    }
                }

                else -> {}
            }
        }
        // Stored after handling, so canLoopPlay and the timer logic above compare against the
        // previous state.
        lastState = it
        lastStateNotifyTime = System.currentTimeMillis()
        isVideoLoadFailed = it.state == State.FAILED
    }

    /**
     * Redraws the bar in whole seconds; for example, a 61500 ms duration gives max 61 and a 30999
     * ms position gives 30. The refresh is skipped while the user touches the bar. It reposts
     * itself every 100 ms until the first-page log is written and every 500 ms after that, and it
     * removes the pending tick first so only one is queued.
     */
    private fun startUpdateSeekBar() {
        if (!isPagerFragment() && getPlayedTime() > 0L) {
            ShortsFirstPageLoadLog.onFirstPlayed()
        }
        if (!isTouchingSeekBar) {
            view?.findViewById<AppCompatSeekBar>(R.id.sb_progress)
                ?.apply { max = (getDuration() / 1000).toInt() }
            view?.findViewById<AppCompatSeekBar>(R.id.sb_progress)
                ?.apply { progress = (getPlayedTime() / 1000).toInt() }
        }
        mUpdateSeekBarHandler.removeCallbacks(mUpdateSeekBarRunnable)
        mUpdateSeekBarHandler.postDelayed(
            mUpdateSeekBarRunnable,
            if (!ShortsFirstPageLoadLog.hasLogged()) 100L else 500L
        ) // 启动定时更新进度条
    }

    /**
     * The icon's own tap calls play directly, without the fetch and switching-item checks in
     * resumePlay.
     */
    private fun showPausedIcon() {
        view?.findViewById<ImageView>(R.id.content_play_state_icon)?.apply {
            setImageResource(R.drawable.embedded_web_player_video_player_stop)
            setOnClickListener { player.play() }
            show()
        }
    }

    /**
     * Unlike the FAILED tap on the play area, the replay icon reloads with auto-play on.
     */
    private fun showFailedIcon() {
        view?.findViewById<ImageView>(R.id.content_play_state_icon)?.apply {
            setImageResource(R.drawable.embedded_player_video_player_replay)
            setOnClickListener {
                loadSource(true)
            }
            show()
        }
    }

    /**
     * True when there is no activity, no current switching item, or both items have the same
     * origin id. Two missing ids also count as a match.
     */
    private fun checkIfMatchSwitchingItem(): Boolean {
        activity?.run {
            val curApplication = application
            if (curApplication !is BaseApplication) {
                throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
            }
            ViewModelProvider(
                this,
                BusinessViewModelFactory.getInstance(curApplication)
            )[SwitchingItemViewModel::class.java]?.apply {
                val curSelect = currentItem() ?: return true
                val curYoutubeId = curSelect.youtubeInfo?.origin_res_id
                val myYoutubeId = this@ShareResourceFeedSortViewPagerItemFragment.itemData?.youtubeInfo?.origin_res_id
                return (curYoutubeId == myYoutubeId)
            }
        } ?: return true
        return true
    }

    //跳转到某个进度
    // ms
    private fun seek2(positionMs: Long) {
        player.seekTo(positionMs)
    }

    /**
     * A handler separate from MainHandlerHolder, so removeCallbacks for the seek bar runnable does
     * not touch the delayed state checks.
     */
    private val mUpdateSeekBarHandler: Handler = Handler(Looper.getMainLooper())
    private val mUpdateSeekBarRunnable: Runnable by lazy {
        Runnable {
            startUpdateSeekBar()
        }
    }

    private fun pausePlay(byUser: Boolean) {
        player.pause()
    }

    private fun hideIcon() {
        view?.findViewById<ImageView>(R.id.content_play_state_icon)?.hide()
        view?.findViewById<ImageView>(R.id.content_play_state_icon)?.setImageResource(0)
    }

    /**
     * Restarts stream resolution. It clears the shared switching item, stops the player, shows the
     * spinner, halts seek bar updates, cancels any earlier fetch and counts a pending fetch. A
     * found stream is played through the main handler, so player calls happen on the main thread.
     * A missing stream falls back to retry() and then to FAILED.
     */
    private fun loadSource(startPlay: Boolean) {
        activity?.run {
            val curApplication = application
            if (curApplication !is BaseApplication) {
                throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
            }
            ViewModelProvider(
                this,
                BusinessViewModelFactory.getInstance(curApplication)
            )[SwitchingItemViewModel::class.java]?.apply {
                setCurrentItem(null)
            }
        }

        player.stop()
        startLoading()
        stopUpdateSeekBar()
        fetchInfoWork?.cancel()
        video = null
        loadingSourceCount = max(0, loadingSourceCount + 1)
        itemData?.youtubeInfo?.origin_res_id?.let { resId ->
            fetchInfoWork = FetchVideoInfoWork(
                resId,
                callback = { _, videoInfo: YoutubeVideoInfo? ->
                    loadingSourceCount = max(0, loadingSourceCount - 1)
                    val matchedQualityVideo = videoInfo?.getMatchedQualityVideo(videoQuality)
                    if (matchedQualityVideo != null) {
                        video = matchedQualityVideo
                        MainHandlerHolder.getMainHandler().post {
                            playVideo(matchedQualityVideo, startPlay)
                        }
                    } else {
                        if (!retry()) {
                            playStateObserver(PlayStateInfo(State.FAILED))
                        }
                    }
                })
            fetchInfoWork?.start()
        }
    }

    /**
     * Reloads before counting, so the calls made at counts 0 and 1 return true and every later
     * call returns false.
     */
    private fun retry(): Boolean {
        return if (retryCount < 2) {
            loadSource(false)
            retryCount++
            true
        } else {
            false
        }
    }

    private fun isLoadingSource() =
        loadingSourceCount > 0

    private var isSeek2LastProgress = false

    /**
     * Returns early when the fragment is being destroyed or is detached. Otherwise it swaps in the
     * new media source and prepares it, and plays only when asked to.
     */
    private fun playVideo(video: Video, startPlay: Boolean) {
        if (isDestroying || isDetached) return
        val url = video.url
        player.setMediaSource(
            msf.createMediaSource(MediaItem.fromUri(Uri.parse(url)))
        )
        player.prepare()
        if (startPlay) {
            player.play()
        }
    }

    /**
     * False when no MainTabViewModel is found or its current tab is not TAB_VIDEO.
     */
    private fun isVideoTab(): Boolean {
        val mainTagMode =
            findViewModel(this, MainTabViewModel::class.java)
                ?.currentTab()?.value
        return ("TAB_VIDEO" == mainTagMode)
    }

    private fun isInnerVideoTab(): Boolean {
        val innerTagMode =
            findViewModel(this, MainTabViewModel::class.java)
                ?.currentInnerTab()?.value
        return ("TAB_SHORTS" == innerTagMode)
    }

    /**
     * Defers showing the spinner to startLoading2. When there is no view the post is skipped, so
     * isWaitingForLoading stays set and onViewCreated calls this again.
     */
    private fun startLoading(withMask: Boolean = false) {
        loadingStatus = true
        isWaitingForLoading = true
        if (withMask) {
            view?.findViewById<View>(R.id.mask)?.show()
        }
        hideIcon()
        view?.post { startLoading2() }
    }

    /**
     * Runs at most once per startLoading because it clears isWaitingForLoading, and it does
     * nothing if stopLoading has already run. The rotation uses a linear interpolator so the spin
     * speed stays even.
     */
    private fun startLoading2() {
        if (loadingStatus && isWaitingForLoading) {
            isWaitingForLoading = false
            view?.findViewById<ImageView>(R.id.img_loading)?.show()
            val am: Animation =
                AnimationUtils.loadAnimation(
                    BaseShellApplication.getContext(),
                    R.anim.embedded_player_rotate_anim
                )
            val lin = LinearInterpolator()
            am.interpolator = lin
            view?.findViewById<ImageView>(R.id.img_loading)?.animation = (am)
            view?.findViewById<ImageView>(R.id.img_loading)?.startAnimation((am))
        }
    }

    /**
     * Also hides the mask that resumePlay may have shown.
     */
    private fun stopLoading() {
        view?.findViewById<ImageView>(R.id.img_loading)?.clearAnimation()
        view?.findViewById<ImageView>(R.id.img_loading)?.hide()
        view?.findViewById<View>(R.id.mask)?.hide()
        loadingStatus = false
    }

    /**
     * Second chance after superOnResume started play: if the state is still LOADING after 500 ms,
     * resumePlay shows the mask or plays.
     */
    private val checkResumeLoadingState = Runnable {
        if (lastState?.state == State.LOADING) {
            resumePlay()
        }
    }

    private val checkReadyState = Runnable {
        if (lastState?.state == State.READY) {
            view?.findViewById<FrameLayout>(R.id.content_play_state)
                ?.setOnClickListener { resumePlay() }
        }
    }

    /**
     * Restarts from 0 only when all of these hold: the state is still PLAYING or LOADING, no state
     * change has come for more than 5000 ms, the video tab is showing, this page is active, and
     * the position is still 0.
     */
    private val checkBlockState = Runnable {
        if (lastState?.state != State.PLAYING && lastState?.state != State.LOADING) {
            return@Runnable
        }
        if (System.currentTimeMillis() - lastStateNotifyTime > 5000 && isVideoTab() && fragmentActiveState) {
            if (getPlayedTime() == 0L) {
                startPlay(0)
            }
        }
    }

    /**
     * Updates the UI before the server answers. With likeNum 10, liking sets it to 11 and unliking
     * an already-liked item sets it to 9. The displayed text clamps to between 0 and 999+. Without
     * a network connection only a toast is shown.
     */
    private fun likeAction(data: ShareResourceDataItem) {
        val curContext = activity ?: return
        if (!NetworkUtils.isConnected(curContext)) {
            ToastHelper.showToast(getString(R.string.account_need_logon_first))
            return
        }
        val isLike = requireView().findViewById<ImageView>(R.id.iv_like_icon).isSelected
        sortViewModel.likeResource(
            curContext,
            data
        )?.observe(viewLifecycleOwner) {
            // On success the detail-liked message with the updated item is sent each time; the
            // other message is sent only for a new like.
            if (true == it) {
                if (!isLike) {
                    MessageDispatcher.sendEmptyMessage(5028)
                }

                MessageDispatcher.sendMessage(5052, -1, -1, Bundle().apply {
                    putSerializable("key_detail_liked_item_data", itemData)
                })
            }
        }
        val likeNum = data.resourceInfo.likeNum
        if (isLike) {
            itemData?.resourceInfo?.likeNum = likeNum - 1
            itemData?.resourceInfo?.likeState = ShareResourceDataItem.LikeStatus.UNLIKE.status
        } else {
            itemData?.resourceInfo?.likeNum = likeNum + 1
            itemData?.resourceInfo?.likeState = ShareResourceDataItem.LikeStatus.LIKE.status
        }
        requireView().findViewById<ImageView>(R.id.iv_like_icon).isSelected = !isLike
        requireView().findViewById<TextView>(R.id.tv_like_tx).text =
            itemData?.resourceInfo?.likeNum?.let { currentLikeNum ->
                when {
                    currentLikeNum > 999 -> {
                        "999+"
                    }

                    currentLikeNum < 0 -> {
                        "0"
                    }

                    else -> {
                        currentLikeNum.toString()
                    }
                }
            } ?: "0"
        // Statistics and the server like report go out only when the item was not liked before the
        // tap.
        if (!isLike) {
            reportStatisticsEvent("resource_circle_like_action", data.resourceInfo.id.toString())
            clickEventTrace(
                if (itemData?.youtubeInfo?.isFromYoutubeCrack == true)
                    "ytb_resource_like_click"
                else
                    "resource_like_click",
                "explore",
                "shorts",
                ""
            ) {
                appendResourceParams(this, data)
            }
            ResourceActionUtil().reportLike(data.reportServerShortUrl)
        }
    }

    /**
     * Unavailable items are ignored. One branch parses the origin id through a fresh
     * NetSearchViewModel and shows its dialog, whose retry parses again; each parse result is
     * reported through the two-argument overload. The other branch opens the drive save dialog:
     * its second callback stores the dialog and its first stores the folder and calls saveFile.
     * Once the early returns pass, the save-click event is sent on either branch.
     */
    private fun itemSaveClick(dataItem: ShareResourceDataItem) {
        if (isResourceUnavailable(dataItem)) {
            return
        }

        activity ?: return
        tempDataItem = dataItem
        var dialog: DialogFragment? = null
        if (dataItem.from == 3) {
            // Search
            val searchActivity = activity ?: return
            val netSearchViewModel =
                NetSearchViewModel(searchActivity.application)
            val originResId = dataItem.youtubeInfo?.origin_res_id
            if (originResId != null) {
                val saveClickObserver = Observer<Pair<Boolean, Boolean>?> {
                    itemSaveClick(dataItem, it)
                }
                fun startParse() {
                    netSearchViewModel.parse(searchActivity, originResId)
                        .observe(this@ShareResourceFeedSortViewPagerItemFragment, saveClickObserver)
                }
                startParse()
                NetSearchDialogFragment.show(searchActivity, netSearchViewModel) {
                    startParse()
                }
            } else {
                // Without an origin id nothing can be parsed, so the failure is shown as a toast
                // and posted as parse state.
                ToastHelper.showToastRes(R.string.parse_failed)
                netSearchViewModel.parseStateData().postValue(
                    NetSearchDialogData(
                        2,
                        searchActivity.getString(R.string.parse_failed),
                        R.drawable.net_search_parse_error
                    )
                )
            }
        } else {
            // Optimisation is requested unless isExcludedFromOptimize excludes the item.
            val isOpt = dataItem.from != 3 && !isExcludedFromOptimize(dataItem)
            DriveContext.showShareResourceSave(
                isOpt,
                { filePath: CloudFile, isDownload: Boolean ->
                    clickEventTrace(
                        "resource_save_result_click",
                        if (isPagerFragment()) "explore" else "listpage",
                        resType().toString(),
                        "",
                    ) {
                        appendResourceParams(this, dataItem)
                    }
                    rootSelectFilePath = filePath
                    saveFile(isDownload, dialog)
                },
                { dialogFragment ->
                    dialog = dialogFragment
                }
            )
        }
        clickEventTrace(
            "resource_save_click",
            if (isPagerFragment()) "explore" else "listpage",
            resType().toString(),
            "",
        ) {
            appendResourceParams(this, dataItem)
        }
    }

    /**
     * Maps the (cloud, local) pair to the reported result: true/true gives both, true/false gives
     * cloud and false/true gives local. A null pair or false/false sends nothing.
     */
    private fun itemSaveClick(item: ShareResourceDataItem, it: Pair<Boolean, Boolean>?) {
        it ?: return
        val cloud = it.first
        val local = it.second
        val where = when {
            cloud && local -> "both"
            cloud -> "cloud"
            local -> "local"
            else -> return
        }
        clickEventTrace(
            "resource_save_result_click",
            pageName,
            resType().toString(),
            "",
        ) {
            appendResourceParams(this, item)
            to("result", where)
        }
    }

    /**
     * Only a BaseActivity host enqueues the offline task. The video id comes from the origin id,
     * or from an empty string when that is missing. The dialog is dismissed when the result
     * arrives, and a first value of 0 or less shows the save error. The save statistic is sent
     * whenever an item and activity exist.
     */
    private fun saveFile(download: Boolean, diakog: DialogFragment?) {
        val item = tempDataItem ?: return
        context ?: return
        val curAct = activity ?: return
        val downPath = rootSelectFilePath.filePath
        if (curAct is BaseActivity) {
            val resId = item.youtubeInfo?.origin_res_id ?: ""
            val videoId = toYoutubeVideoId(resId)
            sortViewModel.addOflineDownloadTask(
                curAct,
                item,
                SortVideoOfflineDownloadParams(videoId),
                downPath
            ).observe(
                viewLifecycleOwner
            ) {
                diakog?.dismissAllowingStateLoss()
                if (it.first <= 0) {
                    ToastHelper.showToastRes(R.string.sort_video_offline_item_save_error)
                }
            }
        }
        reportStatisticsEvent("resource_circle_detail_save_action", item.resourceInfo.id.toString())
    }

    /**
     * Does nothing for unavailable items. Otherwise it reports the share, builds a share option
     * from the item's link, id and text with extras turned off, and starts the share controller
     * with the given handler.
     */
    protected override fun showShareDialogFragment(shareData: ShareResourceDataItem, handler: Handler?) {
        itemData?.apply {
            if (isResourceUnavailable(this)) {
                return
            }
        }

        clickEventTrace(
            if (shareData.youtubeInfo?.isFromYoutubeCrack == true)
                "ytb_resource_share_click"
            else
                "resource_share_click",
            "explore",
            "shorts",
            ""
        ) {
            appendResourceParams(this, shareData)
        }
        ResourceActionUtil().reportShare(shareData.reportServerShortUrl)
        activity?.let {
            var builder: ShareOption.Builder = ShareOption.Builder(activity)
            builder.setLink(shareData.shareInfo.link)
            builder.setResourceId(shareData.resourceInfo.id)
            builder.setShareText(buildShareText(shareData))
            builder.setEnableExtra(false)
            val shareOption: ShareOption = builder.build()
            SharelinkContext.createFileShareController(it, shareOption, handler, 3)?.startShare()
        }
    }

    /**
     * The button stays disabled until the next follow-state result for this channel re-enables it
     * in initData. Unfollowing goes through login first and re-enables the button if login fails;
     * following is sent directly.
     */
    private fun changeFollowState() {
        requireView().findViewById<FollowLayout>(R.id.fl_follow).isEnabled = false
        if (isYoutubeFollowing) {
            activity.login {
                if (it) {
                    youtubeFollowViewModel.follow(
                        itemData?.youtubeInfo?.channelId,
                        !isYoutubeFollowing,
                        pageName
                    )
                } else {
                    requireView().findViewById<FollowLayout>(R.id.fl_follow).isEnabled = true
                }
            }
        } else {
            youtubeFollowViewModel.follow(itemData?.youtubeInfo?.channelId, !isYoutubeFollowing, pageName)
        }
    }

    /**
     * Sends at most one record per stretch of play: the first report goes out whenever there is a
     * duration, and later ones need a play since the last accepted report. The progress is the
     * player position once ready, otherwise recordProgress. The play flag is cleared only if the
     * video is not playing at that moment, so a running video can report again.
     */
    fun reportPlayRecord() {
        if (getDuration() <= 0) {
            return
        }
        if (reportRecordTime > 0 && !hasPlayActionAfterLastReportRecord) { // 每次播放只报一次
            return
        }
        val progress = if (isVideoReady) {
            getPlayedTime()
        } else {
            recordProgress
        }
        itemData?.let {
            val param = RecordReport(
                1,
                RecordReport.Detail(
                    longArrayOf(it.shareInfo.fsId).toList(),
                    progress,
                    getDuration(),
                    it.resourceInfo.id
                )
            )
            getService(BaseShellApplication.getContext(), IRecord::class.java)
                ?.reportRecord(
                    param,
                    CommonParameters(
                        Account.getUid().ifEmpty { "" },
                        Account.getToken().ifEmpty { "" },
                    )
                )?.subscribe { result ->
                    if (result?.data == true) {
                        reportRecordTime++
                        if (lastState?.state != State.PLAYING) {
                            hasPlayActionAfterLastReportRecord = false
                        }
                    }
                }
        }
    }

    /**
     * Set when startPlay receives a progress before getMedia can build a Media. onViewCreated
     * repeats that start only for the profile-detail entry.
     */
    private var startPlayTooSoon = false
    private var startProgressTooSoon = 0L
    fun getCurMedia(): Media? = getMedia()

    /**
     * A progress in seconds is converted for the seek. Play is called only when no fetch is
     * pending; otherwise playVideo or the READY handling starts playback later.
     */
    private fun startPlay(progress: Long? = null) {
        progress?.run {
            if (getMedia() == null) {
                startPlayTooSoon = true
                startProgressTooSoon = progress
            }
            seek2(this * 1000)
        }
        if (!isLoadingSource()) {
            player.play()
        }
    }

    /**
     * Called from onDestroyView; release frees the player's resources.
     */
    fun stopPlay() {
        player.stop()
        player.release()
    }

    /**
     * Returns a Media only for items that carry youtubeInfo, and null otherwise or while no item
     * is set.
     */
    private fun getMedia(): Media? {
        var media: Media? = null
        itemData?.let {
            val youtubeData = it.youtubeInfo
            val videoName = it.resourceInfo.name
            val videoDuration = it.shareInfo.duration
            val fsId = it.shareInfo.fsId
            val md5 = it.shareInfo.md5
            if (youtubeData != null) {
                media = Media(
                    mediaType = 2,
                    videoName = videoName,
                    videoDurationMillis = videoDuration,
                    videoFsId = fsId,
                    md5 = md5,
                    youTubeId = youtubeData.origin_res_id
                )
            }
        }
        return media
    }

    private fun stopUpdateSeekBar() {
        mUpdateSeekBarHandler.removeCallbacks(mUpdateSeekBarRunnable)
    }

    /**
     * Runs before the view exists, so the item and index are read straight from the arguments. The
     * flag tells the first updateData that the listener and fetch are already in place.
     */
    private fun preLoad(act: FragmentActivity) {
        itemData = arguments?.getParcelable(KEY_DATA_OBJ)
        itemIndex = arguments?.getInt(KEY_DATA_INDEX_OBJ)
        initListener()
        loadSource(false)
        hasPreLoaded = true
    }

    private fun initLayoutManager() {}
    private fun detectPlayConflict() {}

    /**
     * The player is attached to the PlayerView before the data is bound. Afterwards it repeats a
     * start that came too early, and a spinner request that had no view to post to during preLoad.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        detectPlayConflict()
        initPlayerView()
        updateData(arguments?.getParcelable(KEY_DATA_OBJ), arguments?.getInt(KEY_DATA_INDEX_OBJ))
        if (startPlayTooSoon && fromProfileDetail) {
            startPlayTooSoon = false
            startPlay(startProgressTooSoon)
        }
        if (loadingStatus && isWaitingForLoading) {
            startLoading()
        }
    }

    /**
     * The inflated layout is also kept in mLayoutView.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mLayoutView = inflater.inflate(
            R.layout.share_resource_item_sort_feed_dark_rich,
            container,
            false
        )
        return mLayoutView
    }

    /**
     * The three delayed checks run on the shared main handler, so they are removed here to keep
     * them from touching a destroyed view; then the player is stopped and released.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        MainHandlerHolder.getMainHandler().removeCallbacks(checkResumeLoadingState)
        MainHandlerHolder.getMainHandler().removeCallbacks(checkReadyState)
        MainHandlerHolder.getMainHandler().removeCallbacks(checkBlockState)
        stopPlay()
    }

    /**
     * Seek bar ticks stop here and start again with the next PLAYING state.
     */
    override fun onStop() {
        super.onStop()
        stopUpdateSeekBar()
    }

    /**
     * Reported as shorts_detail inside ProfileShortsDetailActivity and as shorts_feed in any other
     * host.
     */
    override fun getPageName(): String {
        val activity = activity
        if (activity is ProfileShortsDetailActivity) {
            return "shorts_detail"
        }
        return "shorts_feed"
    }
}
