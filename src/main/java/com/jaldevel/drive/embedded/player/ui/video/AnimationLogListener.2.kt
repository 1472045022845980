package com.jaldevel.drive.embedded.player.ui.video

import android.animation.Animator
import com.torsavio.kotlin.extension.d

/**
 * Logs each animator lifecycle callback and does nothing else, so it never changes animation
 * state.
 */
internal class AnimationLogListener internal constructor() : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        d("onAnimationStart")
    }

    override fun onAnimationEnd(animation: Animator) {
        d("onAnimationEnd")
    }

    override fun onAnimationCancel(animation: Animator) {
        d("onAnimationCancel")
    }

    override fun onAnimationRepeat(animation: Animator) {
        d("onAnimationRepeat")
    }
}
