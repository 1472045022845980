/*
 * Clears the image of each face in start..end (inclusive) once the fade-out finishes, and sets
 * imageAlpha back to 255 so the face is fully opaque when it next gets a drawable.
 */
package com.jaldevel.drive.business.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.cyviren.compass.business.widget.FaceRatingBar

class UnSelectedAnimatorListener(
        private val start: Int,
        private val end: Int,
        private val bar: FaceRatingBar) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        for (index in start..end) {
            bar.ratingBars[index].apply {
                setImageDrawable(null)
                imageAlpha = 255
            }
        }
    }

    /**
     * Does the same cleanup as onAnimationEnd, so a fade-out cut short by a new tap still leaves
     * those faces empty.
     */
    override fun onAnimationCancel(animation: Animator) {
        for (index in start..end) {
            bar.ratingBars[index].apply {
                setImageDrawable(null)
                imageAlpha = 255
            }
        }
    }
}
