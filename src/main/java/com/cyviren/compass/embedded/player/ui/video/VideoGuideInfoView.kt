/*
 * Drives a guide-hint container inside the player. LiveData from VideoPlayerViewModel is mapped to
 * integer codes posted to a main-looper Handler, and handleMessage turns each code into a
 * GuideInfoChild bound to the container's text view, or into a slide-out. Showing a guide records
 * it as currentGuide and, for a positive duration, schedules code 4 to slide it out later.
 * guideSuppressed and isPlaying are state shared between the observers and read before posting.
 * observeViewModel observes with viewLifecycleOwner, so it needs the fragment's view to exist. On
 * ON_DESTROY, pending messages are dropped and the observer is removed.
 */
package com.cyviren.compass.embedded.player.ui.video

import android.animation.Animator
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
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.cyviren.compass.embedded.player.viewmodel.VideoPlayerViewModel
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.BaseFragment

/**
 * Shows guide hints in the player's guide-info container and slides them out again.
 *
 * The play-next guide (message 20) is only shown when [isFromVertical] equals
 * the latest value observed from [VideoPlayerViewModel.fullScreenLiveData].
 */
@Tag("VideoGuideInfoView")
class VideoGuideInfoView(
    private val fragment: BaseFragment,
    private val viewParent: View,
    private val isFromVertical: Boolean,
) : Handler.Callback, LifecycleEventObserver {

    /**
     * Last guide passed to showGuide; hideCurrentGuide reads its type to decide whether a retry
     * closes the container.
     */
    private var currentGuide: GuideInfoChild? = null

    /**
     * The callback is this class, so handleMessage always runs on the main thread, wherever a
     * message was posted from.
     */
    private val handler = Handler(Looper.getMainLooper(), this)

    /**
     * Looked up on first use; the same TextView is then reused for every guide.
     */
    private val guideTextLazy by lazy {
        viewParent.findViewById<TextView>(R.id.tv_video_info_guide)
    }

    /**
     * One CountdownGuideInfo is reused for every code-20 message, while each other guide is built
     * fresh per message.
     */
    private val playNextChildLazy by lazy {
        CountdownGuideInfo(
            handler,
            fragment
        )
    }

    /**
     * Set by code 18 to block the network-unstable guide (code 1); cleared by the hide states, a
     * shown countdown and code 25.
     */
    private var guideSuppressed = false

    /**
     * Starts true and mirrors fullScreenLiveData, with null counted as false.
     */
    private var isPlaying = true

    init {
        // The close button hides the container at once, without the slide animation.
        viewParent.findViewById<View>(R.id.iv_close).setOnClickListener(::onCloseClick)
        fragment.lifecycle.addObserver(this)
    }

    private fun onCloseClick(view: View) {
        viewParent.hide()
    }

    /**
     * Slides the view left by its own width over 300 ms, makes it invisible, then animates it back
     * to translationX 0 over another 300 ms and hides it. The view thus ends at its resting
     * position but hidden. For example, width 600 animates 0 to -600, then -600 to 0.
     */
    private fun View.slideOutView() {
        val w = width.toFloat()
        val animator = ObjectAnimator.ofFloat(this, "translationX", 0f, -w)
        animator.duration = 300L
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                animator.removeAllListeners()
                // Invisible during the return slide, so the view moves back unseen.
                visibility = View.INVISIBLE
                ObjectAnimator.ofFloat(this@slideOutView, "translationX", -w, 0f).apply {
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationEnd(animation: Animator) {
                            removeAllListeners()
                            hide()
                        }

                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                        override fun onAnimationStart(animation: Animator) {}
                    })
                }.setDuration(300L).start()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })
        animator.start()
    }

    fun observeViewModel() {
        // Returns without observing if there is no activity. The ViewModel is scoped to the
        // activity, so its state is shared across that activity.
        val vm = fragment.activity?.run {
            ViewModelProviders.of(this).get(VideoPlayerViewModel::class.java)
        } ?: return

        vm.seekingState.observe(fragment.viewLifecycleOwner) { onNetworkUnstableChanged(it) }
        vm.loadingState.observe(fragment.viewLifecycleOwner) { onSavedFolderChanged(it) }
        vm.seekProgress.observe(fragment.viewLifecycleOwner) { onPlayerStateChanged(it) }
        // Feeds isPlaying, which gates the code-20 countdown guide.
        vm.fullScreenLiveData.observe(fragment.viewLifecycleOwner) { onPlayingChanged(it) }
        // Any retryCount value, null included, hides a resume or countdown guide.
        vm.retryCount.observe(fragment.viewLifecycleOwner) { onGuideTriggered(it) }
    }

    private fun onNetworkUnstableChanged(b: Boolean) {
        // Ignored while the try-watch guide has set suppression.
        if (guideSuppressed) {
            return
        }
        // Only true posts code 1; false posts nothing.
        if (b) {
            handler.sendEmptyMessage(1)
            StatisticsReporter.reportEvent("share_resource_net_instable_guide_show")
        }
    }

    private fun onSavedFolderChanged(b: Boolean) {
        // true shows the dismiss guide (2); false posts 4, which slides the container out.
        val msgType = if (b) 2 else 4
        handler.sendEmptyMessage(msgType)
        if (b) {
            StatisticsReporter.reportEvent("share_resource_has_saved_floder")
        }
    }

    private fun onPlayerStateChanged(i: Int) {
        // The code checks are independent; 18 both sets suppression and shows the try-watch guide.
        if (i == 18) {
            guideSuppressed = true
            handler.sendEmptyMessage(18)
        }

        // 隐藏引导
        if (isHideState(i)) {
            guideSuppressed = false
            handler.sendEmptyMessage(4)
        }

        // 倒计时
        if (i == 20 && isFromVertical == isPlaying) {
            guideSuppressed = false
            handler.sendEmptyMessage(20)
        }

        // 上次播放位置
        if (i == 25) {
            guideSuppressed = false
            handler.sendEmptyMessage(25)
        }
    }

    private fun onPlayingChanged(b: Boolean?) {
        isPlaying = b == true
    }

    private fun onGuideTriggered(i: Int?) {
        hideCurrentGuide()
    }

    private fun hideCurrentGuide() {
        val cur = currentGuide
        // Only resume-position and countdown guides are hidden here, instantly via hide() rather
        // than the slide-out.
        if (cur is ResumePositionGuideInfo || cur is CountdownGuideInfo) {
            viewParent.hide()
        }
    }

    private fun showGuide(guide: GuideInfoChild) {
        currentGuide = guide
        viewParent.show()
        guide.bindInfoView(guideTextLazy, viewParent)
        val d = guide.getDuration()
        // A duration of 0 or less keeps the guide until another message or the close button; for
        // example, 3000 posts 4 three seconds later.
        if (d > 0) {
            handler.sendEmptyMessageDelayed(4, d)
        }
    }

    // Message 4 slides the container out; the other codes show a guide.
    override fun handleMessage(msg: Message): Boolean {
        // Codes not listed are ignored.
        when (msg.what) {
            1 -> showGuide(ClickableLinkGuideInfo(fragment))
            18 -> showGuide(TryWatchGuideInfo(fragment))
            2 -> showGuide(DismissGuideInfo(handler))
            4 -> viewParent.slideOutView()
            25 -> showGuide(ResumePositionGuideInfo())
            20 -> showGuide(playNextChildLazy)
        }

        // Returning false lets Handler also run its own handleMessage, which does nothing here
        // because the Handler is not subclassed.
        return false
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            // A null token removes every pending message, delayed slide-outs included, so none
            // touch the view after destroy.
            handler.removeCallbacksAndMessages(null)
            fragment.lifecycle.removeObserver(this)
        }
    }

    /**
     * Codes 17, 22, 23 and 24 each post the slide-out (4) and lift suppression.
     */
    private fun isHideState(i: Int) =
        i == 17 || i == 22
                || i == 23 || i == 24
}
