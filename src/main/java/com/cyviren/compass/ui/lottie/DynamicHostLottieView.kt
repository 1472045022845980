package com.cyviren.compass.ui.lottie

import android.content.Context
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView

/**
 * The app's Lottie view, used in layouts and found by id; screens turn on safe mode so that a
 * broken composition is drawn without taking the screen down.
 */
open class DynamicHostLottieView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LottieAnimationView(context, attrs, defStyleAttr)
