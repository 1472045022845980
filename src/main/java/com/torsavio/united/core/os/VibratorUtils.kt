package com.torsavio.united.core.os

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

/**
 * Caches the service after the first successful lookup.
 */
private var vibrator: Vibrator? = null

private fun Context.getVibrator() = vibrator ?: run {
    val tempVibrator = getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
    // A null lookup is not cached, so the next call tries again.
    if (tempVibrator != null) vibrator = tempVibrator
    tempVibrator
}

/**
 * Cancels device vibration.
 *
 * @receiver context to reference.
 */
fun Context.cancelVibration() {
    try {
        // applicationContext keeps the cached service from holding an activity. Errors are
        // ignored.
        applicationContext.getVibrator()?.cancel()
    } catch (e: Throwable) {
    }
}

/**
 * Sets device to vibrate for specified period of time.
 */
fun Context.vibrate(millis: Long) {
    try {
        // Stops any running vibration so the new duration starts fresh.
        cancelVibration()
        /**
         * From API level 26 the vibrator service has APIs to create and compose vibration effects.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            applicationContext.getVibrator()?.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            // deprecated since API level 26
            applicationContext.getVibrator()?.vibrate(millis)
        }
    } catch (e: Throwable) {
    }
}

object VibratorUtils {
    @JvmStatic
    fun vibrate(context: Context, millis: Long) = context.vibrate(millis)

    @JvmStatic
    fun cancelVibration(context: Context) = context.cancelVibration()
}
