/*
 * Button that pulses in size while it is on screen. A lazily built animator scales it from 0.9 to
 * 1 and back, and it is started on attach and cancelled on detach.
 */
package com.torsavio.united.international.ads.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator

import androidx.appcompat.widget.AppCompatButton

class CustomAdButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatButton(context, attrs) {

    private val animator: ValueAnimator by lazy {
        // One 1500 ms cycle goes 0.9→1→0.9, so each half takes 750 ms, and it repeats indefinitely
        // at linear pace.
        ObjectAnimator.ofFloat(0.9f,1f,0.9f).apply {
            duration = 500 * 3
            interpolator = LinearInterpolator()
            repeatCount = ObjectAnimator.INFINITE
            addUpdateListener {
                val value = it.animatedValue as Float
                scaleX = value
                scaleY = value
            }
        }
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animator.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator.cancel()
    }


}
