package com.torsavio.united.core.os

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import kotlin.math.roundToInt

/**
 * Converts dp to pixels.
 */
fun Context.dpToPx(dp: Float): Int {
    val scale = resources.displayMetrics.density
    // Rounds to the nearest pixel: 10dp at density 2.75 is 27.5, giving 28.
    return (dp * scale).roundToInt()
}

@ColorInt
fun Context.getColor(@ColorRes colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

/** The helpers above for callers that pass the context (Java ones too). */
object ContextUtils {
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = context.dpToPx(dp)

    @ColorInt
    @JvmStatic
    fun getColor(context: Context, @ColorRes colorRes: Int): Int = ContextCompat.getColor(context, colorRes)
}
