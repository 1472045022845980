/*
 * Keeps a floating AudioCircleView tied to a bound AudioPlayService for the whole process.
 * bindService2 binds once. onServiceConnected stores the service, creates the view, hands it to
 * the service and registers the shared event handler with ActionTracker. show then adds that view
 * to FloatViewManager once. release detaches the view, unbinds and calls reset, which a service
 * disconnect also triggers. The service, the view and the shown flag are shared state, so show can
 * add something only after a connection has created the view.
 */
package com.cyviren.compass.ui.preview.audio.player.helper

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.view.Gravity
import android.widget.FrameLayout
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.torsavio.united.widget.visible
import com.cyviren.compass.base.utils.MessageDispatcher.ActionTracker
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.floatview.FloatViewManager
import com.cyviren.compass.ui.preview.audio.player.AudioState
import com.cyviren.compass.ui.preview.audio.service.AudioPlayService
import com.cyviren.compass.ui.preview.audio.ui.AudioCircleView

/**
 * The object keeps a view and a service reference until reset, which the lint suppression covers.
 */
@SuppressLint("StaticFieldLeak")
object AudioCircleViewManager : ServiceConnection {

    /** Java callers reach [isServicePlaying] as AudioCircleViewManager.Companion. */
    object Companion {
        @JvmStatic
        fun isServicePlaying(): Boolean = AudioCircleViewManager.isServicePlaying()
    }


    /** The same object, for callers that reach it as AudioCircleViewManager.instance or getInstance(). */
    @JvmStatic
    val instance: AudioCircleViewManager
        get() = this

    /**
     * Set by show and cleared only by reset, so show adds the view at most once per connection.
     */
    private var shown = false

    private var circleView: AudioCircleView? = null

    private var audioService: AudioPlayService? = null

    private val eventHandlerLazy = lazy {
        AudioEventHandler()
    }

    private val eventHandler: AudioEventHandler by eventHandlerLazy

    /**
     * Returns early once connected. Binding through the application context with BIND_AUTO_CREATE
     * creates the service if needed.
     */
    fun bindService2() {
        if (audioService != null) {
            return
        }
        val intent = Intent(
            BaseShellApplication.getContext(),
            AudioPlayService::class.java
        )
        BaseShellApplication.getContext().bindService(
            intent,
            this,
            Context.BIND_AUTO_CREATE
        )
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // The safe cast leaves audioService null for a binder of another type, yet the view is
        // still created and the handler registered.
        audioService = (service as? AudioPlayService.AudioBinder)?.getService()
        val context = BaseShellApplication.getContext()
        val view = AudioCircleView(context)
        circleView = view
        audioService?.addCircleView(view, true)
        ActionTracker.register(eventHandler)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        reset()
    }

    /**
     * Only Playing and Pause are forwarded; other states, or no connected service, do nothing.
     */
    fun updateState(state: AudioState) {
        audioService?.apply {
            when (state) {
                AudioState.Playing -> notifyPlaying()
                AudioState.Pause -> notifyPaused()
                else -> {}
            }
        }
    }

    fun setVisible(visible: Boolean) {
        circleView?.visible(visible)
    }

    fun show() {
        if (shown) { // 如果已经显示，不再重复执行
            return
        }
        shown = true
        // If show runs before the service connects, circleView is null, so nothing is added, yet
        // shown stays true until reset.
        circleView?.let { v ->
            StatisticsReporter.reportEvent("audio_circle_view_show")
            FloatViewManager.getInstance().addView(
                v,
                createLayoutParams(),
                PlayerActivityFilter()
            )
        }
    }

    /**
     * False whenever no service is connected.
     */
    fun isServicePlaying(): Boolean = audioService?.isPlaying() == true || audioService?.isBuffering() == true

    fun release() {
        circleView?.let {
            FloatViewManager.getInstance().removeView(it)
            audioService?.removeCircleView(it)
        }
        audioService?.apply {
            // notifyPlaying is called on the service before it is unbound; reset afterwards also
            // clears the view and the handler.
            notifyPlaying()
            BaseShellApplication.getContext().unbindService(this@AudioCircleViewManager)
        }
        reset()
    }

    /**
     * Removing the view from FloatViewManager here covers disconnects, where release did not run.
     */
    private fun reset() {
        audioService = null
        circleView?.let {
            FloatViewManager.getInstance().removeView(it)
        }
        shown = false
        circleView = null
        ActionTracker.unregister(eventHandler)
    }

    private fun createLayoutParams() = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT
    ).apply {
        // Anchors the view bottom-left, 100 dp up and 14 dp in, converted to pixels.
        gravity = Gravity.LEFT or Gravity.BOTTOM
        bottomMargin = DeviceInfoUtils.dip2px(BaseShellApplication.getContext(), 100f)
        leftMargin = DeviceInfoUtils.dip2px(BaseShellApplication.getContext(), 14f)
    }
}
