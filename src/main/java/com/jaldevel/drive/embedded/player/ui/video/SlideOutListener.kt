/*
 * Completes a guide's slide-out. When the view has moved left by its width, it is made invisible.
 * It is then slid back from -distance to 0 over 300 ms, and HideOnEndListener hides it at the end.
 */
package com.jaldevel.drive.embedded.player.ui.video

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View

/**
 * 引导层收起动画end
 */
class SlideOutListener(
    private val slideAnimator: ObjectAnimator,
    private val targetView: View,
    private val distance: Float
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        // The listener is removed before the next animation starts, so this end callback cannot
        // run again.
        slideAnimator.removeAllListeners()
        // The view is invisible during the slide-back, so the return movement cannot be seen.
        targetView.visibility = View.INVISIBLE
        val slideInAnimator = ObjectAnimator.ofFloat(targetView, "translationX", -distance, 0f)
        slideInAnimator.addListener(HideOnEndListener(slideInAnimator, targetView))
        slideInAnimator.setDuration(300).start()
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
