/*
 * Logs each Animator lifecycle callback by name through d, so an animator given this listener
 * leaves a trace of its start, end, cancel and repeat events.
 */
package com.cyviren.compass.embedded.player.ui.video

import android.animation.Animator
import com.torsavio.kotlin.extension.d

class AnimationLogListener: Animator.AnimatorListener {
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
