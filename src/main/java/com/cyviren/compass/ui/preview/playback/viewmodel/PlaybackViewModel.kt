/*
 * Holds the state of an audio playback screen as LiveData and keeps it current from player
 * callbacks received through IPlayDataListener and IPlayUIListener. onSourceSet records the
 * current file, the source and whether the source is local, while the state, loading and position
 * callbacks feed their own streams. User actions change the playback speed and cycle the play
 * order through three values persisted under "play_order". They can also share the current file or
 * download the original through the current source. Icon helpers map VIP status, play state and
 * play order to drawable and string resources.
 */
package com.cyviren.compass.ui.preview.playback.viewmodel

import android.app.Activity
import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.cyviren.compass.GlobalSettingsHolder
import com.cyviren.compass.preview.video.VideoPlayerConstants
import com.cyviren.compass.sharelink.component.createFileShareController
import com.cyviren.compass.ui.preview.audio.player.AudioState
import com.cyviren.compass.ui.preview.audio.player.helper.AudioPlayListHelper
import com.cyviren.compass.ui.preview.audio.player.helper.PlaySpeedPrefs
import com.cyviren.compass.ui.preview.audio.player.listener.IPlayDataListener
import com.cyviren.compass.ui.preview.audio.player.listener.IPlayUIListener
import com.cyviren.compass.ui.preview.audio.service.AudioPlayService
import com.cyviren.compass.ui.preview.video.source.LocalVideoSource
import com.cyviren.compass.ui.preview.video.source.NormalVideoSource
import com.cyviren.compass.ui.share.ShareOption
import com.cyviren.compass.viewmodel.BaseViewModel
import com.cyviren.compass.vip.VipInfoManager
import java.util.concurrent.atomic.AtomicBoolean

class PlaybackViewModel(application: Application) : BaseViewModel(application), IPlayDataListener, IPlayUIListener {
    private val fileData = MutableLiveData<CloudFile>()
    private var currentSource: NormalVideoSource? = null

    /**
     * onSourceSet sets this to true and nothing here resets it, so isSourceSet reports whether any
     * source has arrived.
     */
    private val sourceSet = AtomicBoolean(false)

    val file: LiveData<CloudFile>
        get() = fileData

    private val stateData = MutableLiveData<AudioState>()

    val state: LiveData<AudioState>
        get() = stateData

    private val positionData = MutableLiveData<Int>()

    val position: LiveData<Int>
        get() = positionData

    private val durationData = MutableLiveData<Int>()

    
    val duration: LiveData<Int>
        get() = durationData

    private val speedData = MutableLiveData<Float>()

    private val loadingData = MutableLiveData(true)

    val loading: LiveData<Boolean>
        get() = loadingData

    /**
     * Starts from the persisted order so the screen shows the last chosen mode, or 0 when nothing
     * was stored.
     */
    private val playOrderData = MutableLiveData(ConfigManager3.getInstance().getInt("play_order", 0))

    val playOrder: LiveData<Int>
        get() = playOrderData

    private val localData = MutableLiveData(false)

    val local: LiveData<Boolean>
        get() = localData


    private fun updateSpeed() {
        speedData.value = PlaySpeedPrefs.getLastSpeed()
    }

    /**
     * Get the latest speed value, refreshed from the stored speed.
     */
    val speed: LiveData<Float>
        get() {

            // Each read re-syncs from PlaySpeedPrefs, so a speed saved elsewhere appears on the
            // next access; because this uses setValue, it must be read on the main thread.
            updateSpeed()

            return speedData
        }

    fun isPlaying(): Boolean {
        // Returns true for both the Playing and the Pause state.
        return stateData.value == AudioState.Playing || stateData.value == AudioState.Pause
    }

    
    fun isSourceSet(): Boolean {
        return sourceSet.get()
    }

    private fun getPlayingIconRes(): Int {
        return if (VipInfoManager.isVip()) {
            R.drawable.audio_playing_vip_pointer
        } else {
            R.drawable.audio_playing_pointer
        }
    }

    private fun getPauseIconRes(): Int {
        return if (VipInfoManager.isVip()) {
            R.drawable.audio_pause_vip_pointer
        } else {
            R.drawable.audio_pause_pointer
        }
    }

    
    fun getPlayIcon(isPlaying: Boolean): Int {
        return if (isPlaying) {
            getPlayingIconRes()
        } else {
            getPauseIconRes()
        }
    }

    /**
     * postValue may be called from any thread but is applied later, so file and local can still
     * hold old values right after this returns, while currentSource changes immediately.
     */
    override fun onSourceSet(source: NormalVideoSource, loadHint: Int) {
        this.fileData.postValue(source.getFileWrapper())
        this.sourceSet.getAndSet(true)
        currentSource = source
        localData.postValue(source is LocalVideoSource)
    }

    
    fun share(activity: Activity) {
        val showRedDot = GlobalSettingsHolder.ShareEarnRedDot.isEnabled()
        val shareOption = ShareOption.Builder(activity).apply {
            // fileData.value is null until a source has been set, and it is placed in the list as
            // it is.
            setCloudFiles(arrayListOf(fileData.value))
            setFromPreview(true)
            setShowEarnRedDot(showRedDot)
        }.build()
        val shareController = activity.createFileShareController(shareOption)
        shareController.setFromWhere(4)
        shareController.share()
    }

    fun setSpeed(newSpeed: Float, audioPlayService: AudioPlayService) {
        // The speed goes to the service first and is then saved and published, so the shown value
        // matches what was applied.
        audioPlayService.setPlaySpeed(newSpeed, null)
        PlaySpeedPrefs.setLastSpeed(newSpeed)
        speedData.value = newSpeed
    }

    fun switchPlayOrder() {
        val current = ConfigManager3.getInstance().getInt("play_order", 0)
        // Cycles through 0 → 1 → 2 → 0; for example, a stored 2 becomes 0.
        val order = if (current != 2) {
            current + 1
        } else {
            0
        }
        // The helper and the LiveData are updated before the order is persisted for the next
        // screen.
        AudioPlayListHelper.instance.setPlayOrder(order)
        playOrderData.value = order

        ConfigManager3.getInstance().putInt("play_order", order)
    }

    
    fun getPlayOrderIcon(): Pair<Int, Int> {
        // 1 maps to single, 2 to random, and any other value, including null, to loop.
        return when (playOrderData.value) {
            1 -> Pair(
                R.drawable.audio_play_single_type,
                R.string.play_order_single
            )
            2 -> Pair(
                R.drawable.audio_play_random_type,
                R.string.play_order_random
            )
            else -> Pair(
                R.drawable.audio_play_looper_type,
                R.string.play_order_loop
            )
        }
    }

    
    fun getPlayOrderSmallIcon(): Pair<Int, Int> {
        // Uses the same mapping as getPlayOrderIcon, but with the small icon and label resources.
        return when (playOrderData.value) {
            1 -> Pair(
                R.drawable.audio_small_single,
                R.string.audio_play_order_single_small
            )

            2 -> Pair(
                R.drawable.audio_small_random,
                R.string.audio_play_order_random_small
            )
            else -> Pair(
                R.drawable.audio_small_looper,
                R.string.audio_play_order_looper_small
            )
        }
    }

    
    fun downloadOriginal(activity: Activity) {
        // Does nothing before a source has been set.
        currentSource?.doDownloadOperation(
            activity,
            VideoPlayerConstants.VideoPlayQuality.ORIGINAL
        )
    }





    override fun onLoadingShow(isShow: Boolean) {
        loadingData.value = isShow
    }

    override fun onStateChange(state: AudioState) {
        stateData.value = state
        // Only the Playing state clears the loading flag; the other states leave it as it is.
        if (state == AudioState.Playing) {
            loadingData.value = false
        }
    }

    override fun onUiReset() {

    }

    override fun onVideoInfoError(error: VideoPlayerConstants.VideoInfoError?) {

    }

    override fun onVideoPosDuration(position: Int, duration: Int) {
        positionData.value = position
        // Position is published on every tick, but duration only when it changes, so duration
        // observers are not notified again for an equal value.
        if (durationData.value != duration) {
            durationData.value = duration
        }
    }


}
