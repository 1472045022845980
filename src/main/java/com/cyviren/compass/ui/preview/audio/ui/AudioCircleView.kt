/*
 * Floating circular mini-player that mirrors audio playback: it receives updates through
 * IPlayUIListener and reflects them in a Lottie animation, a play/pause icon and a progress bar.
 * It caches the last reported state in audioState, so a loading change knows whether to restart
 * the animation and the play button can pass that state to AudioCircleViewManager.instance. Every
 * state change also asks the manager to show the view. Tapping the body opens AudioPlayActivity,
 * and the close button releases the manager.
 */
package com.cyviren.compass.ui.preview.audio.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.airbnb.lottie.LottieAnimationView
import com.valnetec.drive.R
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.floatview.FloatView
import com.cyviren.compass.ui.preview.audio.player.AudioState
import com.cyviren.compass.ui.preview.audio.player.helper.AudioCircleViewManager
import com.cyviren.compass.ui.preview.audio.player.listener.IPlayUIListener

/**
 * 音频落小球样式
 */
class AudioCircleView(context: Context) : FloatView(context), IPlayUIListener {

    /**
     * Stays Idle until the first onStateChange, so a loading end that arrives earlier does not
     * start the animation.
     */
    private var audioState: AudioState = AudioState.Idle
    private var loadingView: ProgressBar? = null
    private var audioGuide: View? = null
    private var animView: LottieAnimationView? = null
    private var playView: ImageView? = null

    override fun initView(context: Context): View {
        val contentView = LayoutInflater.from(context).inflate(R.layout.audio_circle_view_layout, null)
        audioGuide = contentView.findViewById(R.id.guide)
        animView = contentView.findViewById(R.id.play_animation)
        isOpenStickSide = true
        initListener(contentView)
        return contentView
    }

    private fun initListener(contentView: View) {
        playView = contentView.findViewById(R.id.play)
        playView?.setOnClickListener {
            StatisticsReporter.report("audio_circle_view_pause_or_start")
            // Sends the cached state from the last onStateChange rather than a new one, so the
            // button's effect depends on that value being current.
            AudioCircleViewManager.instance.updateState(this.audioState)
        }
        contentView.findViewById<View?>(R.id.close)?.setOnClickListener {
            StatisticsReporter.report("audio_circle_view_close_click")
            AudioCircleViewManager.instance.release()
        }
        loadingView = contentView.findViewById(R.id.play_loading)
        setOnClickListener {
            AudioPlayActivity.start(context, false)
        }
    }

    /**
     * Loading only pauses and resumes the animation; the icon and audioState are left unchanged.
     */
    override fun onLoadingShow(show: Boolean) {
        if (show) {
            // While loading, the animation is stopped and restarts once loading ends if audio is playing.
            animView?.cancelAnimation()
        } else if (audioState == AudioState.Playing) {
            animView?.setSafeMode(true)
            animView?.playAnimation()
        }
    }

    override fun onStateChange(state: AudioState) {
        this.audioState = state
        // Playing shows audio_circle_play_icon and starts the animation; any other state, Idle
        // included, stops it and shows audio_circle_pause_icon.
        val resId = if (state == AudioState.Playing) {
            animView?.setSafeMode(true)
            animView?.playAnimation()
            R.drawable.audio_circle_play_icon
        } else {
            animView?.cancelAnimation()
            R.drawable.audio_circle_pause_icon
        }
        playView?.setImageResource(resId)
        AudioCircleViewManager.instance.show()
    }

    override fun onVideoPosDuration(current: Int, total: Int) {
        // The range is reset on every update, so current is read against the latest total; for
        // example, 30 of 120 fills a quarter of the bar.
        loadingView?.max = total
        loadingView?.progress = current
    }

    fun showAudioGuide(showGuide: Boolean) {
        audioGuide?.let { ViewUtils.setVisible(it, showGuide) }
    }
}
