/*
 * Listener for the slide-back animation that SlideOutListener starts; when the animation ends, it
 * removes its own registration and hides the guide view.
 */
package com.jaldevel.drive.embedded.player.ui.video

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import com.torsavio.united.widget.ViewVisibilityUtils

/**
 * 动画end
 */
class HideOnEndListener(
    private val slideInAnimator: ObjectAnimator,
    private val targetView: View
) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
        // 清除
        slideInAnimator.removeAllListeners()
        // The view is hidden only after it has slid back to translationX 0, so it sits in place
        // for its next showing.
        ViewVisibilityUtils.hide(targetView)
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationRepeat(animator: Animator) {
    }
}
