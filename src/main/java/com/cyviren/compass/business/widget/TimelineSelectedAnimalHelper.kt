/*
 * Applies a row's selection look: it shows or hides the checkbox, tints the root background and
 * shrinks animalView while the row is selected. Callers pass the whole state on every bind, so
 * repeated calls with the same state leave the scale alone.
 */
package com.cyviren.compass.business.widget

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.ViewUtils

@Tag("TimelineSelectedAnimalHelper")
internal class TimelineSelectedAnimalHelper {

    fun updateSelection(
        inSelectionMode: Boolean,
        selected: Boolean,
        rootView: View,
        cbSelected: ImageView?,
        animalView: View,
        size: Int,
        selectedBgMargin: Float
    ) {
        if (inSelectionMode) {
            cbSelected?.apply {
                isSelected = selected
                ViewUtils.show(this)
            }
        } else {
            cbSelected?.apply {
                isSelected = false
                ViewUtils.hide(this)
            }
            rootView.setBackgroundColor(ContextCompat.getColor(rootView.context, R.color.transparent))
        }


        //选中时添加选中效果
        if (selected) {
            // This branch runs in every mode, so the background is always decided here by
            // selected, whatever the mode branch above set.
            rootView.setBackgroundColor(ContextCompat.getColor(rootView.context, R.color.selected_bg))
        } else {
            rootView.setBackgroundColor(Color.TRANSPARENT)
        }
        val width =
            rootView.context.resources.displayMetrics.widthPixels.toFloat() * selectedBgMargin
        // The shrink equals a fraction of the screen width taken out of size. For example, a 1080
        // px screen with margin 0.05 gives 54, and size 360 gives scale (360 - 54) / 360 = 0.85.
        val scale = (size - width) / size

        animateScale(selected, animalView, scale)
    }

    private fun animateScale(selected: Boolean, view: View, scale: Float) {
        val currentAnimation = view.animation
        // view.animation only holds animations started with startAnimation, not
        // ViewPropertyAnimator ones, so this guard skips scaling only while such an animation
        // runs.
        if (currentAnimation != null && currentAnimation.hasStarted() && !currentAnimation.hasEnded()) {
            return
        }

        if (selected) {
            // Only scaleX is compared, exactly. When the view is already at the target, no
            // animation is restarted.
            if (view.scaleX != scale) {
                view.animate().scaleX(scale).scaleY(scale).start()
            }
        } else {
            if (view.scaleX != 1.0f) {
                view.animate().scaleX(1.0f).scaleY(1.0f).start()
            }
        }
    }
}
