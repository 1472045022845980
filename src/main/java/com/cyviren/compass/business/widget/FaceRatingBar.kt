/*
 * Shows five tappable face icons as a 1 to 5 rating. Each icon keeps its unselected face as a
 * centred bitmap background, and the selected face is drawn as the ImageView's image on top of it.
 * Tapping index i does four things in order: it cancels running animations, pops icons 0..i with
 * the face for i while fading them in, fades out and clears the icons above i if the previous
 * selection was higher, and reports i + 1 to the listener.
 */
package com.cyviren.compass.business.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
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
import com.valnetec.drive.R

/**
 * 表情评分五星bar
 */
class FaceRatingBar : FrameLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(
        context, attributeSet
    )

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(
        context, attributeSet, defStyle
    )

    /**
     * Resolved on first use, which happens in init after the layout is inflated, so the views
     * exist. Its order defines the index used by both drawable lists, so all three need five
     * entries in matching order.
     */
    internal val ratingBars by lazy {
        arrayListOf(
            findViewById<ImageView>(R.id.ratingBar1),
            findViewById(R.id.ratingBar2),
            findViewById(R.id.ratingBar3),
            findViewById(R.id.ratingBar4),
            findViewById(R.id.ratingBar5)
        )
    }

    private val selectedDrawables = listOf(
        R.drawable.ic_ratingbar_badly_selected,
        R.drawable.ic_ratingbar_dissatify_selected,
        R.drawable.ic_ratingbar_soso_selected,
        R.drawable.ic_ratingbar_satisfy_selected,
        R.drawable.ic_ratingbar_awesome_selected
    )

    private val unSelectedDrawables = listOf(
        R.drawable.ic_ratingbar_badly,
        R.drawable.ic_ratingbar_dissatify,
        R.drawable.ic_ratingbar_soso,
        R.drawable.ic_ratingbar_satisfy,
        R.drawable.ic_ratingbar_awesome
    )

    /**
     * Index of the current selection. It is -1 until the first tap, so getRating returns 0 then.
     */
    private var currentPosition = -1
    /**
     * Kept so the next tap can cancel a running animation. Cancelling runs the listeners that snap
     * icons to their final state.
     */
    private var scaleAnimatorSet: AnimatorSet? = null
    private var alphaAnimator: ValueAnimator? = null
    private val interpolator: TimeInterpolator = AccelerateDecelerateInterpolator()
    private var onRatingBarChangeListener: ((Int) -> Unit)? = null

    init {
        inflate(context, R.layout.face_rating_bar, this)
        // Each icon starts with only its unselected background and passes its own index on click.
        ratingBars.forEachIndexed { index, view ->
            setUnSelectedDrawable(index)
            view.setOnClickListener {
                onSelected(index)
            }
        }
    }

    /**
     * Every icon in 0..position gets drawableRes, the face for the tapped position, not its own.
     * The icons scale 1.0 to 1.2 to 1.0 over 400 ms while their image alpha rises from 0 to 255.
     */
    private fun applySelectedAnim(position: Int, drawableRes: Int) {
        scaleAnimatorSet = AnimatorSet()

        val scaleUpAnimator = ValueAnimator.ofFloat(1.0f, 1.2f).setDuration(200)
        val scaleDownAnimator = ValueAnimator.ofFloat(1.2f, 1.0f).setDuration(200)
        val alphaAnimator = ValueAnimator.ofInt(0, 255).setDuration(200)

        scaleUpAnimator?.interpolator = interpolator
        scaleDownAnimator?.interpolator = interpolator
        alphaAnimator?.interpolator = interpolator

        scaleAnimatorSet?.playSequentially(scaleUpAnimator, scaleDownAnimator)
        // Added with no ordering, so the alpha fade starts with the set, alongside the scale-up.
        scaleAnimatorSet?.playTogether(alphaAnimator)

        alphaAnimator?.addUpdateListener {
            val value = it.animatedValue as Int
            if (position >= 0) {
                (0..position).forEach { index ->
                    ratingBars[index].imageAlpha = value
                }
            }
        }

        scaleAnimatorSet?.addListener(object : AnimatorListenerAdapter() {
            // An interrupted selection ends at normal size and fully opaque, so no icon stays
            // half-scaled.
            override fun onAnimationCancel(animation: Animator) {
                if (position >= 0) {
                    (0..position).forEach { index ->
                        ratingBars[index].scaleX = 1f
                        ratingBars[index].scaleY = 1f
                        ratingBars[index].imageAlpha = 255
                    }
                }
            }

            override fun onAnimationStart(animation: Animator) {
                if (position >= 0) {
                    (0..position).forEach { index ->
                        ratingBars[index].setImageResource(drawableRes)
                    }
                }
            }
        })

        val updateScaleUpdateListener = ValueAnimator.AnimatorUpdateListener {
            val value = it.animatedValue as Float
            if (position >= 0) {
                (0..position).forEach { index ->
                    ratingBars[index].scaleX = value
                    ratingBars[index].scaleY = value
                }
            }
        }

        scaleUpAnimator?.addUpdateListener(updateScaleUpdateListener)
        scaleDownAnimator?.addUpdateListener(updateScaleUpdateListener)

        scaleAnimatorSet?.start()
    }

    /**
     * Fades icons start..end from alpha 255 to 0 over 200 ms. For example, with a previous
     * selection of 3 and a tap on 1, icons 2 and 3 fade.
     */
    private fun applyUnSelectedAnim(start: Int, end: Int) {
        alphaAnimator = ValueAnimator.ofInt(255, 0).setDuration(200)
        alphaAnimator?.interpolator = interpolator

        alphaAnimator?.addUpdateListener {
            val value = it.animatedValue as Int
            if (start <= end) {
                (start..end).forEach { index ->
                    ratingBars[index].imageAlpha = value
                }
            }
        }

        alphaAnimator?.addListener(object : AnimatorListenerAdapter() {
            // Whether cancelled by a new tap or finished, the faded icons lose their image, which
            // leaves only the background face. Their alpha returns to 255 so a later selection
            // starts from a normal value.
            override fun onAnimationCancel(animation: Animator) {
                if (start <= end) {
                    (start..end).forEach { index ->
                        ratingBars[index].setImageDrawable(null)
                        ratingBars[index].imageAlpha = 255
                    }
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                if (start <= end) {
                    (start..end).forEach { index ->
                        ratingBars[index].setImageDrawable(null)
                        ratingBars[index].imageAlpha = 255
                    }
                }
            }
        })
        alphaAnimator?.start()
    }

    /**
     * Both animations are cancelled first, so their listeners settle the old state before new
     * animators replace the fields. A lower rating fades out the icons above the new position. A
     * higher or equal one needs no fade-out because 0..position covers every previously selected
     * icon.
     */
    private fun onSelected(position: Int) {
        scaleAnimatorSet?.cancel()
        alphaAnimator?.cancel()
        applySelectedAnim(position, selectedDrawables[position])

        if (currentPosition > position) {
            applyUnSelectedAnim(position + 1, currentPosition)
        }

        currentPosition = position

        // The listener receives the 1-based rating; for example, index 4 reports 5.
        onRatingBarChangeListener?.invoke(position + 1)
    }

    /**
     * Drawing the bitmap at the drawable's intrinsic size with centre gravity keeps the face at
     * its own size instead of stretching it to the view bounds. If no drawable is returned, the
     * background is left unchanged.
     */
    private fun setUnSelectedDrawable(position: Int) {
        ResourcesCompat.getDrawable(resources, unSelectedDrawables[position], null)?.let {
            val bitmap = it.toBitmap(it.intrinsicWidth, it.intrinsicHeight, null)
            val bitmapDrawable = BitmapDrawable(resources, bitmap)
            bitmapDrawable.gravity = Gravity.CENTER
            ratingBars[position].background = bitmapDrawable
        }
    }

    fun getRating(): Int = currentPosition + 1

    fun setOnRatingBarChangeListener(listener: ((Int) -> Unit)?) {
        onRatingBarChangeListener = listener
    }

}
