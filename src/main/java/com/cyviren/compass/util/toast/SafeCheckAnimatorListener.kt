/*
 * Listens to the safety-check progress animation. Only its end matters; the other animator events
 * are ignored.
 */
package com.cyviren.compass.util.toast

import android.animation.Animator
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.BaseShellApplication

internal class SafeCheckAnimatorListener(
    private val application: BaseShellApplication,
    private val onAnimEnd: () -> Unit
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        toast.updateText(application.getString(R.string.safety_ability_title))
        onAnimEnd.invoke()
        // This is cleared only after onAnimEnd runs, so a showSafeCheckToast call made inside that
        // callback still sees keepAlive set and returns early.
        toast.keepAlive = false
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
