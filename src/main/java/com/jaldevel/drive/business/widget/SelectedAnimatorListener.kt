/*
 * Applies the selected drawable to faces 0..position of a FaceRatingBar when its selection
 * animation starts. On cancel, it restores scale 1 and alpha 255 so an interrupted animation
 * leaves no half-scaled or faded faces.
 */
package com.jaldevel.drive.business.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.cyviren.compass.business.widget.FaceRatingBar

class SelectedAnimatorListener(
        private val position: Int,
        private val bar: FaceRatingBar,
        private val drawableRes: Int ) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        for (index in 0..position) {
            bar.ratingBars[index].setImageResource(drawableRes)
        }
    }

    override fun onAnimationCancel(animation: Animator) {
        for (index in 0..position) {
            bar.ratingBars[index].apply {
                scaleX = 1.0f
                scaleY = 1.0f
                imageAlpha = 255
            }
        }
    }
}
