/*
 * Shows a white card whose left corners are rounded and slides it sideways to fold or expand it.
 * Both motions go through one animate() helper that drives translationX from the text view's
 * width. The view measures that width on the first animation. Before starting, animate() cancels
 * whichever animator is still running, so the two never overlap. Four flags record whether the
 * card is moving or resting, and the end callback passed to animate() sets the resting state.
 */
package com.cyviren.compass.resource.group.post.resource

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.cyviren.compass.business.widget.style.Stroke

@SuppressLint("ClickableViewAccessibility", "ViewConstructor")
internal class PostResourceFloatView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Runs from 0 to 1, so folding moves translationX from 0 up to the full fold width and pushes
     * the card sideways.
     */
    private val foldAnimator = ValueAnimator.ofFloat(
        0f, 1f
    ).setDuration(600L)
    /**
     * Runs from 1 back to 0 and always starts from the fully folded offset, whatever the current
     * translationX is.
     */
    private val expandAnimator = ValueAnimator.ofFloat(
        1f, 0f
    ).setDuration(600L)

    init {
        LayoutInflater.from(context).inflate(R.layout.view_resource_float_view, this, true)
        val radius = DeviceInfoUtils.dip2px(context, 9f).toFloat()
        val contentView = findViewById<LinearLayout>(R.id.tv_post_resource)
        val shapeDrawable = GradientDrawable().apply {
            setColor(Color.WHITE)
            // GradientDrawable reads the radii as x/y pairs for top-left, top-right, bottom-right
            // and bottom-left. Only the two left corners are rounded, and the right edge stays
            // square.
            cornerRadii = floatArrayOf(
                radius,
                radius,
                0f,
                0f,
                0f,
                0f,
                radius,
                radius,
            )
            val stroke = Stroke(
                DeviceInfoUtils.dip2px(context, 0.6f),
                ContextCompat.getColor(context, R.color.color_1a_000000)
            )
            setStroke(stroke.width, stroke.color, stroke.dashWidth, stroke.dashGap)
        }
        contentView.background = shapeDrawable
    }

    /**
     * Zero means not measured yet. It stays zero until the text view has a laid-out width, and
     * animate() reads it again each time.
     */
    private var foldWidth = 0

    // 展开状态
    private var isExpand = false
    /**
     * The in-progress flags let expand() and fold() ignore repeated calls while their own
     * animation is still running.
     */
    private var isExpanding = false

    // 折叠中的状态(结束折叠动画的时候才把状态改了)
    private var isFolding = false
    /**
     * Set only when the fold animation finishes. Before the first fold or expand, all four flags
     * are false, so either call runs.
     */
    private var isFolded = false

    private fun animate(animator: ValueAnimator, onEnd: (() -> Unit)? = null) {
        // Listeners are removed before cancel() because Android's cancel() also fires
        // onAnimationEnd. Without this, the interrupted animation's end callback would overwrite
        // the flags set by the new call.
        if (foldAnimator.isRunning) {
            foldAnimator.removeAllListeners()
            foldAnimator.cancel()
        }
        if (expandAnimator.isRunning) {
            expandAnimator.removeAllListeners()
            expandAnimator.cancel()
        }
        if (foldWidth <= 0) {
            foldWidth = findViewById<TextView>(R.id.tv_post_resource_text).width
        }
        animator.removeAllUpdateListeners()
        animator.removeAllListeners()
        // Maps the animated fraction to an offset. With a 120 px text width, a fold at fraction
        // 0.5 gives translationX = 60.
        animator.addUpdateListener {
            (it.animatedValue as? Float)?.let { temp ->
                translationX = foldWidth * temp
            }
        }
        animator.addListener(AnimatorEndListener(onEnd))
        animator.start()
    }

    /**
     * Clears the fold flags at once, so a fold() call that arrives during the expansion is
     * accepted and interrupts it.
     */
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
     * Mirrors expand(): it clears the expand flags up front and sets isFolded only when the
     * animation completes.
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
        animate(foldAnimator) {
            isFolding = false
            isFolded = true
            isExpand = false
            isExpanding = false
        }
    }

    /**
     * Only onAnimationEnd does anything. Start, repeat and cancel events are ignored.
     */
    class AnimatorEndListener(private val onEnd: (() -> Unit)?) : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {
        }

        override fun onAnimationEnd(animator: Animator) {
            onEnd?.invoke()
        }

        override fun onAnimationCancel(animator: Animator) {
        }

        override fun onAnimationRepeat(animator: Animator) {
        }
    }
}
