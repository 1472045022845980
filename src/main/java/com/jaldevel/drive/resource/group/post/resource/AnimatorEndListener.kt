/*
 * Wraps an optional callback as an Animator.AnimatorListener that runs it from onAnimationEnd and
 * ignores start, cancel and repeat events.
 */
package com.jaldevel.drive.resource.group.post.resource

import android.animation.Animator

class AnimatorEndListener(private val onEnd: (() -> Unit)?) : Animator.AnimatorListener {
    override fun onAnimationEnd(animation: Animator) {
        onEnd?.invoke()
    }

    override fun onAnimationStart(animator: Animator) {
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationRepeat(animator: Animator) {
    }
}
