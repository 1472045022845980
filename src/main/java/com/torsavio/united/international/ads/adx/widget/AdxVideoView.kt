/*
 * A SurfaceView that plays one video through a single lazily created MediaPlayer and exposes it as
 * a MediaController.MediaPlayerControl. setVideoPath stores the path and calls openVideo, which
 * goes ahead only once the surface exists. It then wires the player listeners and, on
 * AdxManager.requestExecutor, resets the player, sets the data source and prepares asynchronously.
 * currentState tracks where the player is and targetState what the caller asked for, so start,
 * pause and seekTo made before preparation are applied by the prepared listener. On completion it
 * abandons audio focus and copies the last frame for onLastDisPlay; release tears the player down
 * on the executor, guarded by the release flag.
 */
package com.torsavio.united.international.ads.adx.widget

import android.content.Context
import android.graphics.Bitmap
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.PixelCopy
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.MediaController
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.e
import com.torsavio.united.core.debug.DevelopException
import com.torsavio.united.international.ads.adx.AdxManager
import com.torsavio.united.international.ads.init.AdSdkInitializer

/**
 * description：播放器
 */
class AdxVideoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SurfaceView(context, attrs, defStyleAttr), MediaController.MediaPlayerControl {

    private var tag = "AdxVideoView"

    /**
     * These three become true in the prepared listener, and nothing in this class sets them back
     * to false.
     */
    private var canPause = false
    private var canSeekBackward = false
    private var canSeekForward = false

    /**
     * Zero means the session is not yet known; the first nonzero value read from the player is
     * kept and pushed back into it by later openVideo calls.
     */
    private var audioSession: Int = 0
    private var currentBufferPercent: Int = 0
    private var currentState = STATE_IDLE
    /**
     * Stops openVideo from running twice for the same path; setVideoPath clears it, so only a new
     * path reopens, not a re-created surface.
     */
    private var hasOpenVideo = false
    /**
     * Receives the copied last frame on the main thread, or null when copying fails; it is not
     * called on API levels up to and including N.
     */
    var onLastDisPlay: ((Bitmap?) -> Unit)? = null

    /**
     * Position in ms recorded by seekTo while not in a playback state, applied once prepared;
     * cleared by setVideoPath and by a direct seek.
     */
    private var seekWhenPrepared: Int = 0
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed; openVideo needs it.
     */
    private var surfaceHolder: SurfaceHolder? = null
    private var targetState = STATE_IDLE
    private var videoWidth: Int = 0
    private var videoHeight: Int = 0
    private var videoPath: String? = null

    private var onCompletionListener: MediaPlayer.OnCompletionListener? = null
    private var onErrorListener: MediaPlayer.OnErrorListener? = null
    private var onInfoListener: MediaPlayer.OnInfoListener? = null
    private var onPreparedListener: MediaPlayer.OnPreparedListener? = null

    /**
     * One player serves the whole life of the view; it is created on first access, which can be a
     * surface callback or openVideo.
     */
    private val mediaPlayer by lazy {
        MediaPlayer()
    }

    /**
     * No code in this class changes it, so focus is always requested on open and abandoned on
     * completion and release.
     */
    private var audioFocusType = AudioManager.AUDIOFOCUS_GAIN

    private var streamType: Int = AudioManager.STREAM_MUSIC

    private val holderCallback = object : SurfaceHolder.Callback {
        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            mediaPlayer.setDisplay(holder)
        }

        // Retrying openVideo here lets a path that was set before the surface existed be opened as
        // soon as the surface appears.
        override fun surfaceCreated(holder: SurfaceHolder) {
            mediaPlayer.setDisplay(holder)
            surfaceHolder = holder
            openVideo()
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            surfaceHolder = null
        }
    }

    private var audioManager: AudioManager? = null

    private var audioAttributes: AudioAttributes? = null

    /**
     * State flags are set before the caller's onPrepared runs, so isPrepared and canPause already
     * report true inside that callback.
     */
    private val preparedListener = MediaPlayer.OnPreparedListener { mp ->
        currentState = STATE_PREPARED
        canPause = true
        canSeekForward = true
        canSeekBackward = true
        onPreparedListener?.onPrepared(mediaPlayer)
        videoWidth = mediaPlayer.videoWidth
        videoHeight = mediaPlayer.videoHeight
        // currentState is PREPARED now, so this seek goes straight to the player and clears
        // seekWhenPrepared.
        if (seekWhenPrepared != 0) {
            seekTo(seekWhenPrepared)
        }
        // An audio-only source reports 0 by 0 and keeps the surface's default buffer size.
        if (videoWidth != 0 && videoHeight != 0) {
            holder.setFixedSize(videoWidth, videoHeight)
        }

        //直接开播
        if (targetState == STATE_PLAYING) {
            start()
        }
    }

    /**
     * Resizes the surface buffer and requests a layout so onMeasure refits the view to the new
     * aspect ratio.
     */
    private val onVideoSizeChangeListener =
        MediaPlayer.OnVideoSizeChangedListener { mp, width, height ->
            videoWidth = mp.videoWidth
            videoHeight = mp.videoHeight
            if (videoWidth != 0 && videoHeight != 0) {
                holder.setFixedSize(videoWidth, videoHeight)
                requestLayout()
            }
        }

    /**
     * COMPLETE still counts as a playback state, so seekToLastDisplay can seek and restart after
     * this.
     */
    private val completionListener = MediaPlayer.OnCompletionListener { mp ->
        currentState = STATE_COMPLETE
        targetState = STATE_COMPLETE
        if (audioFocusType != AudioManager.AUDIOFOCUS_NONE) {
            audioManager?.abandonAudioFocus(null)
        }
        onCompletionListener?.onCompletion(mp)
        createLastDisplayBitmap()
    }

    // Copies the last shown frame and hands it to onLastDisPlay; on failure shows the last frame again
    private fun createLastDisplayBitmap() {
        // The copy runs only above API level N; on N and below onLastDisPlay is not called at all.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            return
        }
        // RGB_565 uses 2 bytes per pixel, so a 1280x720 video takes 1,843,200 bytes.
        val bitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.RGB_565)
        runCatching {
            // The handler on the main looper delivers the result, and with it onLastDisPlay, on
            // the main thread.
            PixelCopy.request(this, bitmap, PixelCopy.OnPixelCopyFinishedListener {
                "PixelCopy result: $it".e("MARS_AD_LOG")
                if (it == PixelCopy.SUCCESS) {
                    this.onLastDisPlay?.invoke(bitmap)
                } else {
                    this.onLastDisPlay?.invoke(null)
                    seekToLastDisplay()
                }
            }, Handler(Looper.getMainLooper()))
        }.onFailure {
            this.onLastDisPlay?.invoke(null)
            seekToLastDisplay()
        }
    }

    /**
     * With no caller listener this returns false, and MediaPlayer then goes on to call the
     * completion listener after an error, which moves both states to COMPLETE.
     */
    private val errorListener = MediaPlayer.OnErrorListener { mp, what, extra ->
        currentState = STATE_ERROR
        targetState = STATE_ERROR
        onErrorListener?.onError(mp, what, extra) ?: false
    }

    private val infoListener = MediaPlayer.OnInfoListener { mp, what, extra ->
        onInfoListener?.onInfo(mp, what, extra) ?: false
    }

    private val onBufferUpdateListener = MediaPlayer.OnBufferingUpdateListener { _, percent ->
        currentBufferPercent = percent
    }

    /**
     * The media/movie attributes built here are applied to the player in each openVideo.
     */
    init {
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        audioAttributes =
            AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(
                AudioAttributes.CONTENT_TYPE_MOVIE
            ).build()
        this.holder.addCallback(holderCallback)
        this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        isFocusable = true
        isFocusableInTouchMode = true
        keepScreenOn = true
        requestFocus()
    }

    /**
     * True for PREPARED, PLAYING, PAUSED and COMPLETE; false for IDLE, PREPARING and ERROR.
     */
    private fun isInPlaybackState(): Boolean = currentState != STATE_ERROR
            && currentState != STATE_IDLE && currentState != STATE_PREPARING

    private fun openVideo() {
        // Both setVideoPath and surfaceCreated call this; whichever of path and surface arrives
        // second does the work.
        if (videoPath == null || surfaceHolder == null || hasOpenVideo) {
            return
        }

        // Set before any work, so a failed open is not retried until a new path is set.
        hasOpenVideo = true
        // Cleared so that the next release call tears this player down again.
        mediaPlayerIsRelease.set(false)
        runCatching {
            if (audioFocusType != AudioManager.AUDIOFOCUS_NONE) {
                audioManager?.requestAudioFocus(null, streamType, audioFocusType)
            }

            when (audioSession != 0) {
                true -> mediaPlayer.audioSessionId = audioSession
                false -> audioSession = mediaPlayer.audioSessionId
            }

            mediaPlayer.setOnPreparedListener(preparedListener)
            mediaPlayer.setOnVideoSizeChangedListener(onVideoSizeChangeListener)
            mediaPlayer.setOnCompletionListener(completionListener)
            mediaPlayer.setOnErrorListener(errorListener)
            mediaPlayer.setOnInfoListener(infoListener)
            mediaPlayer.setOnBufferingUpdateListener(onBufferUpdateListener)

            currentBufferPercent = 0
        }.onFailure {
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
            if (Logger.enable) {
                throw DevelopException(it)
            }
        }

        // Reset, data source and prepareAsync run on the executor, not on the caller's thread; a
        // failure there is reported the same way and rethrown on the executor thread.
        AdxManager.requestExecutor.execute {
            runCatching {
                mediaPlayer.reset()
                mediaPlayer.setDisplay(surfaceHolder)
                mediaPlayer.setDataSource(videoPath ?: "")
                mediaPlayer.setAudioAttributes(audioAttributes)
                mediaPlayer.setScreenOnWhilePlaying(true)
                mediaPlayer.prepareAsync()
                currentState = STATE_PREPARING
            }.onFailure {
                errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
                if (Logger.enable) {
                    throw DevelopException(it)
                }
            }
        }
    }

    /**
     * Seeking to the duration and restarting shows the final frame again; start sets currentState
     * to PLAYING.
     */
    private fun seekToLastDisplay() {
        if (currentState == STATE_COMPLETE) {
            seekTo(this.mediaPlayer.duration)
            start()
        }
    }

    override fun canPause(): Boolean = canPause
    override fun canSeekBackward(): Boolean = canSeekBackward
    override fun canSeekForward(): Boolean = canSeekForward
    override fun getAudioSessionId(): Int {
        if (audioSession == 0) {
            audioSession = mediaPlayer.audioSessionId
        }
        return audioSession
    }

    override fun getBufferPercentage(): Int = currentBufferPercent

    /**
     * Exceptions from the player turn into 0, as do the states before preparation.
     */
    override fun getCurrentPosition(): Int = runCatching {
        if (isInPlaybackState()) mediaPlayer.currentPosition else 0
    }.getOrElse { 0 }

    override fun getDuration(): Int = runCatching {
        if (isInPlaybackState()) mediaPlayer.duration else 0
    }.getOrElse { 0 }

    override fun isPlaying(): Boolean = isInPlaybackState() && mediaPlayer.isPlaying

    fun isPrepared(): Boolean = currentState != STATE_ERROR
            && currentState != STATE_IDLE && currentState != STATE_PREPARING

    /**
     * Fits the video's aspect ratio into the measure specs. For example, a 1920x1080 video in an
     * exact 1080x1080 box gives 1080 by 1080*1080/1920 = 607.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthDefaultSize = getDefaultSize(videoWidth, widthMeasureSpec)
        val heightDefaultSize = getDefaultSize(videoHeight, heightMeasureSpec)

        // 都大于 0
        if (videoWidth > 0 && videoHeight > 0) {
            val widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
            val widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)
            val heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)
            val heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)

            // 都确定
            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                when {
                    // The video is relatively narrower than the box, so height fills it and width
                    // follows the ratio.
                    videoWidth * heightSpecSize < widthSpecSize * videoHeight -> {
                        setMeasuredDimension(videoWidth * heightSpecSize / videoHeight, heightSpecSize)
                    }
                    videoWidth * heightSpecSize > widthSpecSize * videoHeight -> {
                        setMeasuredDimension(widthSpecSize, videoHeight * widthSpecSize / videoWidth)
                    }
                    else -> {
                        setMeasuredDimension(widthSpecSize, heightSpecSize)
                    }
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {// 确定宽
                // Only width is exact: height follows the ratio, e.g. width 720 for 1280x720 gives
                // 720*720/1280 = 405, capped by an AT_MOST height.
                val i = videoHeight * widthSpecSize / videoWidth
                if (heightSpecMode != MeasureSpec.AT_MOST || i <= heightSpecSize) {
                    setMeasuredDimension(widthSpecSize, i)
                } else {
                    setMeasuredDimension(widthSpecSize, heightSpecSize)
                }
            } else if (heightSpecMode != MeasureSpec.EXACTLY) {
                var k1 = videoWidth
                var k2 = videoHeight
                if (heightSpecMode == MeasureSpec.AT_MOST && k2 > heightSpecSize) {
                    k1 = k1 * heightSpecSize / k2
                    k2 = heightSpecSize
                }

                if (widthSpecMode == MeasureSpec.AT_MOST && k1 > widthSpecSize) {
                    setMeasuredDimension(widthSpecSize, videoHeight * widthSpecSize / videoWidth)
                } else {
                    setMeasuredDimension(k1, k2)
                }

            } else {// 确定高
                // Only height is exact: width follows the ratio and falls back to the spec width
                // when an AT_MOST width is smaller.
                val j = heightSpecSize * videoWidth / videoHeight
                if (widthSpecMode != MeasureSpec.AT_MOST || j <= widthSpecSize) {
                    setMeasuredDimension(j, heightSpecSize)
                } else {
                    setMeasuredDimension(widthSpecSize, heightSpecSize)
                }
            }
        } else {
            // Until the video size is known, the view takes the default sizes from its specs.
            setMeasuredDimension(widthDefaultSize, heightDefaultSize)
        }
    }

    override fun pause() {
        runCatching {
            if (isInPlaybackState() && mediaPlayer.isPlaying) {
                mediaPlayer.pause()
                currentState = STATE_PAUSED
            }
            // Recording PAUSED even when nothing plays stops the prepared listener from starting
            // playback later.
            targetState = STATE_PAUSED
        }
    }

    /**
     * 释放
     * */
    fun release() {
        // This early check skips queuing; getAndSet on the executor makes sure only one queued
        // teardown runs.
        if (mediaPlayerIsRelease.get()) {
            return
        }

        AdxManager.requestExecutor.execute {
            runCatching {
                if (mediaPlayerIsRelease.getAndSet(true)) return@execute
                mediaPlayer.setVolume(0f, 0f)
                mediaPlayer.stop()
                mediaPlayer.reset()
                mediaPlayer.release()
            }.onFailure {
                if (Logger.enable) {
                    throw DevelopException(it)
                }
            }
        }

        //重置状态
        currentState = STATE_IDLE
        targetState = STATE_IDLE

        // States are reset and focus is abandoned on the caller's thread right away, before the
        // queued teardown runs.
        if (audioFocusType != AudioManager.AUDIOFOCUS_NONE) {
            runCatching {
                audioManager?.abandonAudioFocus(null)
            }.onFailure {
                if (Logger.enable) {
                    throw DevelopException(it)
                }
            }
        }
    }

    override fun seekTo(msec: Int) {
        runCatching {
            if (isInPlaybackState()) {
                mediaPlayer.seekTo(msec)
                seekWhenPrepared = 0
            } else {
                seekWhenPrepared = msec
            }
        }
    }

    fun setOnCompletionListener(listener: MediaPlayer.OnCompletionListener) {
        this.onCompletionListener = listener
    }

    fun setOnErrorListener(listener: MediaPlayer.OnErrorListener) {
        this.onErrorListener = listener
    }

    fun setOnInfoListener(listener: MediaPlayer.OnInfoListener) {
        this.onInfoListener = listener
    }

    fun setOnPreparedListener(listener: MediaPlayer.OnPreparedListener) {
        this.onPreparedListener = listener
    }

    /**
     * The same player is reused for the new path; openVideo resets it on the executor before
     * setting the new source.
     */
    fun setVideoPath(path: String) {
        this.videoPath = path
        seekWhenPrepared = 0
        hasOpenVideo = false
        openVideo()
    }

    override fun start() {
        runCatching {
            if (isInPlaybackState()) {
                // When preload is enabled playback is muted; otherwise the current volume is left
                // unchanged.
                if (AdSdkInitializer.isPreloadEnabled()) {
                    mediaPlayer.setVolume(0F, 0F)
                }
                mediaPlayer.start()
                currentState = STATE_PLAYING
            }
            // Recorded even before preparation, so the prepared listener starts playback once
            // ready.
            targetState = STATE_PLAYING
        }
    }
}
