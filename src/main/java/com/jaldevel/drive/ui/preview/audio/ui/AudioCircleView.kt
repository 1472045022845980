/*
 * A floating circle view that mirrors audio playback and controls it. initView inflates the layout
 * and wires the play, close and whole-view clicks to AudioPlayHelper and AudioPlayActivity. The
 * IPlayUIListener callbacks then update it. The last state seen in onStateChange is cached in
 * audioState, which both the play toggle and onLoadingShow read. This class starts the Lottie
 * animation only when that state is Playing.
 */
package com.jaldevel.drive.ui.preview.audio.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.airbnb.lottie.LottieAnimationView
import com.jaldevel.drive.R
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.floatview.FloatView
import com.jaldevel.drive.ui.preview.audio.player.AudioState
import com.jaldevel.drive.ui.preview.audio.player.helper.AudioPlayHelper
import com.jaldevel.drive.ui.preview.audio.player.listener.IPlayUIListener
import com.torsavio.united.widget.setVisible

/**
 * 音频播放浮层
 */
internal class AudioCircleView(context: Context) : FloatView(context), IPlayUIListener {

    private var audioGuide: View? = null
    private var animView: LottieAnimationView? = null
    private var playView: ImageView? = null
    private var loadingView: ProgressBar? = null

    /**
     * Last state pushed through onStateChange. It starts as Idle, so a tap before any callback
     * passes Idle to togglePlayState.
     */
    private var audioState: AudioState = AudioState.Idle

    override fun initView(context: Context): View? {
        val rootView = LayoutInflater.from(context).inflate(R.layout.audio_circle_view_layout, null)
        audioGuide = rootView.findViewById(R.id.audio_guide)
        animView = rootView.findViewById(R.id.anim_view)
        openStickSide = true
        initListener(rootView)
        return rootView
    }

    private fun initListener(rootView: View) {
        // playView is kept so onStateChange can swap its icon. The click passes the cached state,
        // and AudioPlayHelper decides from it whether to pause or start.
        playView = rootView.findViewById<ImageView?>(R.id.play)?.apply {
            setOnClickListener {
                StatisticsLogger.logEvent("audio_circle_view_pause_or_start")
                AudioPlayHelper.togglePlayState(audioState)
            }
        }
        rootView.findViewById<View?>(R.id.closeImg)?.apply {
            setOnClickListener {
                StatisticsLogger.logEvent("audio_circle_view_close_click")
                AudioPlayHelper.closePlay()
            }
        }
        loadingView = rootView.findViewById(R.id.loadingView)
        // Tapping the float outside its buttons opens AudioPlayActivity. The buttons have their
        // own listeners and handle their own taps.
        setOnClickListener {
            AudioPlayActivity.start(context, false)
        }
    }

    fun showAudioGuide(showGuide: Boolean) {
        audioGuide?.setVisible(showGuide)
    }

    override fun onStateChange(state: AudioState) {
        this.audioState = state
        // Playing shows the pause icon and runs the animation. Any other state shows the play icon
        // and cancels the animation.
        val resId = if (state == AudioState.Playing) {
            animView?.apply {
                setSafeMode(true)
            }
            animView?.playAnimation()
            R.drawable.bg_float_view_pause
        } else {
            animView?.cancelAnimation()
            R.drawable.bg_float_view_play
        }
        playView?.setImageResource(resId)
        // AudioPlayHelper is notified only after the icon and animation have been updated for the
        // new state.
        AudioPlayHelper.notifyStateChanged()
    }

    /**
     * The progress bar is reused as a playback indicator. max is set before progress so the
     * position is clamped against the new total, not the old one. For example, current 30 and
     * total 120 fill a quarter of the bar.
     */
    override fun onVideoPosDuration(current: Int, total: Int) {
        loadingView?.apply {
            max = total
            progress = current
        }
    }

    /**
     * The animation is stopped while loading is shown and restarted when it is hidden, if the
     * audio is playing.
     */
    override fun onLoadingShow(show: Boolean) {
        if (show) {
            animView?.cancelAnimation()
        } else if (audioState == AudioState.Playing) {
            animView?.setSafeMode(true)
            animView?.playAnimation()
        }
    }
}
