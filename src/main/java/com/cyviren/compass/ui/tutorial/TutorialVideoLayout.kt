/*
 * Plays a tutorial video inside a rounded frame, showing the remaining time as a countdown and a
 * play or pause icon. The constructor inflates the child views, and onFinishInflate then registers
 * the player listeners, the play-button click and the rounded outline. Playback is toggled in
 * three ways: a click on the play image, a double tap anywhere on the layout, and the host's
 * onPause and onResume calls. The showProgress runnable refreshes the countdown and reposts itself
 * while the video plays. It is removed whenever playback is paused. The host supplies the video
 * through setFilePath and releases the player through onDestroy.
 */
package com.cyviren.compass.ui.tutorial

import android.content.Context
import android.graphics.Outline
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.jaldevel.drive.R
import com.torsavio.kotlin.extension.Tag
import com.media.vast.IPlayer
import com.media.vast.VastView
import java.util.Formatter
import java.util.Locale

/**
 * Tutorial Video Layout
 */
@Tag("TutorialVideoLayout")
class TutorialVideoLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * A double tap toggles playback the same way a click on the play image does.
     */
    private val gestureDetector by lazy {
        GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                doPauseResume()
                return true
            }
        })
    }

    /**
     * Reading this property the first time runs initPlayer, so the player is set up once. That
     * first read is the listener registration in onFinishInflate.
     */
    private val videoView by lazy {
        findViewById<VastView>(R.id.videoView).also {
            it.initPlayer()
        }
    }

    private val coverImg by lazy {
        findViewById<ImageView>(R.id.coverImg)
    }

    private val playImg by lazy {
        findViewById<ImageView>(R.id.playImg)
    }

    private val timeTv by lazy {
        findViewById<TextView>(R.id.timeTv)
    }

    /**
     * stringForTime clears this shared buffer before each format call, so the text from one call
     * never carries into the next.
     */
    private val mFormatBuilder: StringBuilder = StringBuilder()
    private val mFormatter: Formatter = Formatter(mFormatBuilder, Locale.getDefault())
    /**
     * This flag is set only when onPause stopped a video that was playing. onResume then restarts
     * only playback that the pause interrupted.
     */
    private var resumeStart = false

    private val showProgress = object : Runnable {
        override fun run() {
            val position = setProgress()
            if (videoView.isPlaying) {
                // The delay lines ticks up with whole seconds of playback. For example, at
                // position 2300 ms the delay is 1000 - 300 = 700 ms, so the next tick falls at
                // 3000 ms.
                postDelayed(this, DateUtils.SECOND_IN_MILLIS - position % DateUtils.SECOND_IN_MILLIS)
            }
        }
    }

    init {
        // The children are added in the constructor, so the lazy findViewById lookups can find
        // them once onFinishInflate runs.
        inflate(context, R.layout.tutorial_video_layout, this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // When the player is prepared, the countdown ticks start, the icon is refreshed on a later
        // message-queue pass and the cover image is hidden.
        videoView.addListener(IPlayer.IPreparedListener {
            post(showProgress)
            post { updatePausePlay() }
            coverImg.visibility = View.GONE
        })
        videoView.addListener(IPlayer.ICompletionListener {
            updatePausePlay()
        })
        videoView.addListener(IPlayer.IErrorListener { player, what, extra ->
            updatePausePlay()
            false
        })
        playImg.setOnClickListener {
            doPauseResume()
        }

        // The outline rounds the corners by tutorial_video_radius. It only clips the video because
        // clipToOutline is enabled below.
        videoView.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline?) {
                outline?.setRoundRect(
                    0, 0, view.width, view.height,
                    resources.getDimensionPixelOffset(R.dimen.tutorial_video_radius).toFloat()
                )
            }
        }
        videoView.clipToOutline = true
    }

    /**
     * Shows the remaining time, not the elapsed time. For example, duration 65000 and position
     * 5000 give 60000 ms, shown as "01:00". The position is returned so showProgress can schedule
     * its next tick.
     */
    private fun setProgress(): Long {
        val position: Long = videoView.currentPosition.toLong()
        val duration: Long = videoView.duration.toLong()
        timeTv.text = stringForTime(duration - position)
        return position
    }

    /**
     * Whole seconds are split into parts. For example, 3725000 ms is 3725 s, shown as "1:02:05".
     * Under an hour only minutes and seconds are shown, so 59000 ms becomes "00:59".
     */
    private fun stringForTime(timeMs: Long): String {
        val totalSeconds = timeMs / 1000
        val seconds: Long = totalSeconds % 60
        val minutes: Long = totalSeconds / 60 % 60
        val hours: Long = totalSeconds / 3600
        mFormatBuilder.setLength(0)
        return if (hours > 0) {
            mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
        } else {
            mFormatter.format("%02d:%02d", minutes, seconds).toString()
        }
    }

    /**
     * Chooses one of three cases from the player state. Playing means pause and stop the ticks.
     * Paused means resume and restart the ticks. Any other state means start playback without
     * posting showProgress here.
     */
    internal fun doPauseResume() {
        if (videoView.isPlaying) {
            videoView.pause()
            removeCallbacks(showProgress)
            playImg.setImageResource(R.drawable.play_selector)
        } else if (videoView.isPaused) {
            videoView.play()
            // The pending tick is removed before posting, so only one copy of showProgress is
            // queued.
            removeCallbacks(showProgress)
            post(showProgress)
            playImg.setImageResource(R.drawable.pause_selector)
        } else {
            videoView.start()
            playImg.setImageResource(R.drawable.pause_selector)
        }
    }

    private fun updatePausePlay() {
        if (videoView.isPlaying) {
            playImg.setImageResource(R.drawable.pause_selector)
        } else {
            playImg.setImageResource(R.drawable.play_selector)
        }
    }

    fun setFilePath(path: String) {
        videoView.setFilePath(path)
    }

    /**
     * Always returns true, so the layout keeps receiving the whole touch sequence and the detector
     * can see the second tap of a double tap.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(event)
        return true
    }

    fun onResume() {
        if (resumeStart) {
            doPauseResume()
        }
    }

    /**
     * Pausing a playing video records resumeStart, so the matching onResume can continue it.
     */
    fun onPause() {
        if (videoView.isPlaying) {
            resumeStart = true
            doPauseResume()
        } else {
            resumeStart = false
        }
    }

    /**
     * Releases the player through the VastView, which the host triggers when its view is torn
     * down.
     */
    fun onDestroy() {
        videoView.destroyPlayer()
    }
}
