/*
 * Shows one guide at a time on the player page. The activity-scoped PlayerViewModel feeds status
 * codes and flags into the view. These become main-looper Handler messages whose what value picks
 * a guide to show or triggers a slide-out. showGuide binds the guide's text and view and can queue
 * its own delayed slide-out. observeViewModel must be called once the fragment's view lifecycle
 * exists. ON_DESTROY drops all pending messages and the lifecycle observer.
 */
package com.jaldevel.drive.embedded.player.ui.video

import android.animation.ObjectAnimator
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import com.jaldevel.drive.embedded.player.viewmodel.PlayerViewModel
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.BaseFragment
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.ViewVisibilityUtils

/**
 * @Describe 播放页引导层
 */
@Tag("VideoGuideInfoView")
class VideoGuideInfoView(
    private val fragment: BaseFragment,
    private val viewParent: View,
    private val isFromVertical: Boolean
) : Handler.Callback, LifecycleEventObserver {

    private val guideText: TextView by lazy { viewParent.findViewById(R.id.guide_text) }
    /**
     * All guide switches run through this main-thread handler. PlayNextGuide and SavedFolderGuide
     * also receive it.
     */
    private val handler = Handler(Looper.getMainLooper(), this)
    private var currentGuide: GuideInfoChild? = null
    private val playNextChild: PlayNextGuide by lazy {
        PlayNextGuide(handler, fragment)
    }
    /**
     * Stays true until the playing LiveData reports a value.
     */
    private var isPlaying = true
    /**
     * Set by status 18 and cleared by codes 17, 22, 23, 24, 20 and 25. It only blocks the
     * net-instable statistics log.
     */
    private var suppressed = false

    init {
        viewParent.findViewById<View>(R.id.close).setOnClickListener {
            ViewVisibilityUtils.hide(viewParent)
        }
        fragment.lifecycle.addObserver(this)
    }

    fun observeViewModel() {
        // If the fragment has no activity, nothing is observed.
        fragment.activity?.run { ViewModelProviders.of(this).get(PlayerViewModel::class.java) }
            ?.let { viewModel ->
                viewModel.netInstable.observe(fragment.viewLifecycleOwner) {
                    onNetInstable(it)
                }
                viewModel.savedFolder.observe(fragment.viewLifecycleOwner) {
                    onSavedFolder(it)
                }
                viewModel.status.observe(fragment.viewLifecycleOwner) {
                    onStatus(it)
                }
                viewModel.playing.observe(fragment.viewLifecycleOwner) {
                    onPlaying(it)
                }
                viewModel.dismissEvent.observe(fragment.viewLifecycleOwner) {
                    onDismiss(it)
                }
            }
    }

    private fun onNetInstable(show: Boolean) {
        if (suppressed) {
            return
        }
        if (show) {
            StatisticsLogger.log("share_resource_net_instable_guide_show")
        }
    }

    private fun onSavedFolder(show: Boolean) {
        // True shows the saved-folder guide with message 2. False slides the current guide out
        // with message 4.
        handler.sendEmptyMessage(if (show) 2 else 4)
        if (show) {
            StatisticsLogger.log("share_resource_has_saved_floder")
        }
    }

    private fun onStatus(status: Int) {
        if (status == 18) {
            suppressed = true
            handler.sendEmptyMessage(18)
        }
        if (isHideCode(status)) {
            suppressed = false
            handler.sendEmptyMessage(4)
        }
        // Play-next appears only when the playing state matches isFromVertical. For example, a
        // vertical source shows it while playing, and a horizontal source shows it while paused.
        if (status == 20 && isFromVertical == isPlaying) {
            suppressed = false
            handler.sendEmptyMessage(20)
        }
        if (status == 25) {
            suppressed = false
            handler.sendEmptyMessage(25)
        }
    }

    private fun onPlaying(playing: Boolean?) {
        // A null value counts as not playing.
        isPlaying = playing == true
    }

    private fun onDismiss(event: Int?) {
        hideIfDismissable()
    }

    override fun handleMessage(message: Message): Boolean {
        when (message.what) {
            4 -> slideOut(viewParent)
            1 -> showGuide(ShareSuccessGuide(fragment))
            2 -> showGuide(SavedFolderGuide(handler))
            18 -> showGuide(NetInstableGuide(fragment))
            20 -> showGuide(playNextChild)
            25 -> showGuide(ExitGuide())
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false
    }

    private fun slideOut(view: View) {
        // The width is read at slide time. A view that has not been laid out has width 0 and does
        // not move.
        val distance = view.width.toFloat()
        val slideAnimator = ObjectAnimator.ofFloat(view, "translationX", 0f, -distance)
        slideAnimator.duration = 300
        slideAnimator.addListener(SlideOutListener(slideAnimator, view, distance))
        slideAnimator.start()
    }

    private fun showGuide(guide: GuideInfoChild) {
        this.currentGuide = guide
        ViewVisibilityUtils.show(viewParent)
        guide.bindGuideView(guideText, viewParent)
        // getGuideId() is used as the auto-hide delay in ms. If it is zero or negative, the guide
        // stays until another message arrives.
        if (guide.getGuideId() > 0) {
            handler.sendEmptyMessageDelayed(4, guide.getGuideId())
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_DESTROY -> {
                // Pending show and hide messages are removed so none reach a destroyed fragment's
                // views.
                handler.removeCallbacksAndMessages(null)
                fragment.lifecycle.removeObserver(this)
            }
            else -> {}
        }
    }

    private fun hideIfDismissable() {
        currentGuide?.run {
            // A dismiss event closes only the exit and play-next guides. Any other current guide
            // stays visible.
            if (this is ExitGuide || this is PlayNextGuide) ViewVisibilityUtils.hide(viewParent)
        }
    }

    /**
     * These status codes slide the guide out.
     */
    private fun isHideCode(code: Int): Boolean =
        code == 17 || code == 22 || code == 23 || code == 24
}
