/*
 * Five-face rating widget: tapping face N selects faces 0..N with an animated pop and fade-in, and
 * fades out any faces above N that were selected before. currentPosition holds the selection
 * across taps, and the two animator fields let a new tap cancel the animations still running. The
 * drawables for selected and unselected faces are chosen by the tapped index. The change listener
 * receives a 1-based rating.
 */
package com.jaldevel.drive.business.widget

import android.animation.AnimatorSet
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import com.jaldevel.drive.business.R

class FaceRatingBar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Lazy because findViewById needs the layout inflated first; init inflates it before the first
     * access. Index i here matches index i in both drawable lists.
     */
    internal val ratingBars: List<ImageView> by lazy {
        arrayListOf<ImageView>(
            findViewById(R.id.ratingBar1),
            findViewById(R.id.ratingBar2),
            findViewById(R.id.ratingBar3),
            findViewById(R.id.ratingBar4),
            findViewById(R.id.ratingBar5)
        )
    }
    /**
     * The drawable at the tapped index is applied to every face from 0 to that index, so all
     * selected faces share one expression.
     */
    private val selectedDrawables = listOf(
            R.drawable.face_feedback_loveit_selected,
            R.drawable.face_feedback_normal_selected,
            R.drawable.face_feedback_unhappy_selected,
            R.drawable.face_feedback_sad_selected,
            R.drawable.face_feedback_verysad_selected)
    private val unSelectedDrawables = listOf(
            R.drawable.face_feedback_loveit_normal,
            R.drawable.face_feedback_normal_normal,
            R.drawable.face_feedback_unhappy_normal,
            R.drawable.face_feedback_sad_normal,
            R.drawable.face_feedback_verysad_normal)
    /**
     * -1 means nothing is selected, so getRating returns 0 until the first tap.
     */
    private var currentPosition = -1
    private val interpolator: TimeInterpolator = AccelerateDecelerateInterpolator()
    /**
     * Kept so onSelected can cancel a running selection animation before starting a new one.
     */
    private var scaleAnimatorSet: AnimatorSet? = null
    private var alphaAnimator: ValueAnimator? = null
    private var onRatingBarChangeListener: ((Int) -> Unit)? = null

    init {
        // Must run before the loop below, which triggers the lazy ratingBars lookup.
        inflate(context, R.layout.face_rating_layout, this)
        for ((index, item) in ratingBars.withIndex()) {
            setUnSelectedDrawable(index)
            item.setOnClickListener {
                onSelected(index)
            }
        }
    }

    private fun setUnSelectedDrawable(position: Int) {
        // Converts the drawable to a bitmap at its intrinsic size and wraps it with CENTER
        // gravity, so the background is not stretched to the view's size; if the resource cannot
        // be loaded, the face gets no background.
        val bitmap = ResourcesCompat.getDrawable(resources, unSelectedDrawables[position], null)?.run {
            toBitmap(intrinsicWidth, intrinsicHeight)
        } ?: return
        val drawable = BitmapDrawable(resources, bitmap).apply {
            gravity = Gravity.CENTER
        }
        ratingBars[position].background = drawable
    }

    fun setOnRatingBarChangeListener(listener: ((Int) -> Unit)?) {
        onRatingBarChangeListener = listener
    }

    private fun onSelected(position: Int) {
        // Cancelling runs the listeners' cancel handlers, which reset scale and alpha or clear
        // faces that were fading out.
        scaleAnimatorSet?.cancel()
        alphaAnimator?.cancel()
        applySelectedAnim(position, selectedDrawables[position])
        // Only a lower tap needs a fade-out. For example, with currentPosition 4 and a tap on 1,
        // faces 2..4 fade out; a higher tap is covered by the selected animation over 0..position.
        if (currentPosition > position) {
            applyUnSelectedAnim(position + 1, currentPosition)
        }
        currentPosition = position
        // Reports a 1-based rating; tapping index 2 reports 3.
        onRatingBarChangeListener?.invoke(position + 1)
    }

    private fun applySelectedAnim(position: Int, drawableRes: Int) {
        // The scale goes 1 to 1.2 and back over two 200 ms halves, 400 ms in total; the alpha
        // animator is added on its own, so it fades 0 to 255 while the first half runs.
        scaleAnimatorSet = AnimatorSet()
        val scale1 = ValueAnimator.ofFloat(1f,1.2f).apply {
            duration = 200
        }
        val scale2 = ValueAnimator.ofFloat(1.2f, 1f).apply {
            duration = 200
        }
        // This local shadows the alphaAnimator field, so it is cancelled through scaleAnimatorSet,
        // not through the field.
        val alphaAnimator = ValueAnimator.ofInt(0,255).apply {
            duration = 200
        }
        scale1?.interpolator = interpolator
        scale2?.interpolator = interpolator
        alphaAnimator?.interpolator = interpolator
        scaleAnimatorSet?.playSequentially(scale1, scale2)
        scaleAnimatorSet?.playTogether(alphaAnimator)
        alphaAnimator?.addUpdateListener {
            for (index in 0..position) {
                ratingBars[index].imageAlpha = it.animatedValue as Int
            }
        }
        // Sets the selected drawable on faces 0..position when the set starts, and restores scale
        // and alpha if the set is cancelled.
        scaleAnimatorSet?.addListener(SelectedAnimatorListener(position, this, drawableRes))
        // Shared by both scale halves, so faces 0..position grow and shrink together.
        val listener = ValueAnimator.AnimatorUpdateListener {
            val value = it.animatedValue as Float
            for (item in 0..position) {
                ratingBars[item].scaleX = value
                ratingBars[item].scaleY = value
            }
        }
        scale1?.addUpdateListener(listener)
        scale2?.addUpdateListener(listener)
        scaleAnimatorSet?.start()
    }

    private fun applyUnSelectedAnim(start: Int, end: Int) {
        // Fades faces start..end (inclusive) from 255 to 0; its listener then clears those faces.
        alphaAnimator = ValueAnimator.ofInt(255,0).apply {
            duration = 200
        }
        alphaAnimator?.interpolator = interpolator
        alphaAnimator?.addUpdateListener {
            for (index in start..end){
                ratingBars[index].imageAlpha = it.animatedValue as Int
            }
        }
        alphaAnimator?.addListener(UnSelectedAnimatorListener(start, end, this))
        alphaAnimator?.start()
    }

    /**
     * 1-based; returns 0 when nothing has been selected.
     */
    fun getRating(): Int = currentPosition + 1
}
