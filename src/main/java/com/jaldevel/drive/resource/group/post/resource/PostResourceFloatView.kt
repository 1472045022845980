/*
 * Inflates a rounded, bordered side tab and slides it horizontally to hide or reveal its text.
 * fold() and expand() are the entry points. Each updates four shared state flags and hands one of
 * two preset animators to animate(). animate() first stops any running animation, then drives
 * translationX from the cached text width. The flags are settled in the end callback, so repeated
 * calls during an animation or in the finished state do nothing.
 */
package com.jaldevel.drive.resource.group.post.resource

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jaldevel.drive.business.widget.drawable.StrokeStyle
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils

class PostResourceFloatView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * isFolding/isFolded and isExpanding/isExpand mirror each other: fold() and expand() clear the
     * opposite pair on start, so at most one direction counts as in progress.
     */
    private var isFolding = false
    private var isFolded = false
    private var isExpanding = false
    private var isExpand = false
    /**
     * Fold runs its factor from 0 to 1, so translationX grows from 0 to the full text width.
     * Expand runs the reverse, back to 0.
     */
    private val foldAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(600)
    private val expandAnimator: ValueAnimator = ValueAnimator.ofFloat(1f, 0f).setDuration(600)

    init {
        LayoutInflater.from(context).inflate(R.layout.post_resource_float_view_layout, this, true)
        val radius = DeviceInfoUtils.dip2px(context, 9F).toFloat()
        findViewById<LinearLayout>(R.id.tv_post_resource).apply {
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                // GradientDrawable takes x/y radius pairs for top-left, top-right, bottom-right
                // and bottom-left, so only the left corners are rounded here.
                cornerRadii = floatArrayOf(
                    radius, radius, 0F, 0F, 0F, 0F, radius, radius
                )
                val strokeStyle = StrokeStyle(
                    DeviceInfoUtils.dip2px(context, 0.6f),
                    ContextCompat.getColor(context, R.color.home_item_select_color)
                )
                setStroke(strokeStyle.width, strokeStyle.color, strokeStyle.dashWidth, strokeStyle.dashGap)
            }
        }
    }

    /**
     * Stays 0 until the first animation reads the text view's width. Once positive it is kept, so
     * later width changes are not picked up.
     */
    private var foldWidth = 0

    /**
     * Skipped while folding or already folded. Calling it mid-expand cancels the expand and starts
     * folding.
     */
    internal fun fold() {
        if (isFolding) {
            return
        }
        if (isFolded) {
            return
        }
        isFolding = true
        isExpand = false
        isExpanding = false
        // The end callback only fires when the fold runs to completion, because animate() strips
        // listeners from an animator before cancelling it.
        animate(foldAnimator) {
            isFolding = false
            isFolded = true
            isExpand = false
            isExpanding = false
        }
    }

    internal fun expand() {
        if (isExpanding) {
            return
        }
        if (isExpand) {
            return
        }
        isExpanding = true
        isFolding = false
        isFolded = false
        animate(expandAnimator) {
            isExpand = true
            isExpanding = false
            isFolding = false
            isFolded = false
        }
    }

    /**
     * Only one of the two animators runs at a time. Any running one is stopped before the
     * requested one starts.
     */
    private fun animate(animator: ValueAnimator, onEnd: (() -> Unit)? = null) {
        if (foldAnimator.isRunning) {
            // Listeners are removed before cancel() because Android also calls onAnimationEnd on
            // cancel, which would otherwise apply the interrupted direction's final state.
            foldAnimator.removeAllListeners()
            foldAnimator.cancel()
        }
        if (expandAnimator.isRunning) {
            expandAnimator.removeAllListeners()
            expandAnimator.cancel()
        }
        // Width is 0 before layout, so it is read lazily here. For a 200px text, a factor of 0.5
        // gives translationX 100.
        if (foldWidth <= 0) {
            foldWidth = findViewById<TextView>(R.id.tv_text).width
        }
        animator.removeAllUpdateListeners()
        animator.removeAllListeners()
        // Slide the view sideways by up to the width of the text
        animator.addUpdateListener { anim ->
            (anim.animatedValue as? Float)?.let { factor ->
                translationX = foldWidth * factor
            }
        }
        // Listeners were cleared just above, so each run carries exactly one end callback.
        animator.addListener(AnimatorEndListener(onEnd))
        animator.start()
    }
}
