package com.jaldevel.drive.embedded.player.ui.video

import android.animation.Animator
import com.torsavio.kotlin.extension.d

/**
 * Only logs each callback by name. It never changes the animation or its state.
 * Logs each animator lifecycle callback and does nothing else, so it never changes animation
 * state.
 */
class AnimationLogListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        "onAnimationStart".d()
    }

    override fun onAnimationEnd(animation: Animator) {
        "onAnimationEnd".d()
    }

    override fun onAnimationCancel(animation: Animator) {
        "onAnimationCancel".d()
    }

    override fun onAnimationRepeat(animation: Animator) {
        "onAnimationRepeat".d()
    }
}
