/*
 * Implements every Animator.AnimatorListener callback by calling d() on a string literal that
 * names that callback. It does nothing else, so it can be attached to any Animator without
 * changing the animation.
 */
package com.cyviren.compass.embedded.player.ui.video

import android.animation.Animator
import com.torsavio.kotlin.extension.d

internal class LoggingAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationCancel(animation: android.animation.Animator) {
        "onAnimationCancel".d()
    }

    override fun onAnimationEnd(animation: android.animation.Animator) {
        "onAnimationEnd".d()
    }

    override fun onAnimationRepeat(animation: android.animation.Animator) {
        "onAnimationRepeat".d()
    }

    override fun onAnimationStart(animation: android.animation.Animator) {
        "onAnimationStart".d()
    }
}
