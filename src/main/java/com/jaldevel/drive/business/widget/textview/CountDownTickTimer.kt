/*
 * Counts down at one-second steps and writes the remaining time into the given view as prefix +
 * HH:mm:ss + suffix. When it finishes, it runs the optional callback first and then calls the
 * view's destroy, which cancels this timer and drops it.
 */
package com.jaldevel.drive.business.widget.textview

import android.os.CountDownTimer
import com.cyviren.compass.business.widget.textview.CountDownTextView

class CountDownTickTimer(
    millisInFuture: Long,
    private val onFinish: (() -> Unit)?,
    private val view: CountDownTextView,
    private val prefix: String,
    private val suffix: String
) : CountDownTimer(millisInFuture, 1000) {

    override fun onFinish() {
        onFinish?.invoke()
        view.destroy()
    }

    override fun onTick(millisUntilFinished: Long) {
        if (millisUntilFinished > 0) {
            // For example, 3725400 ms gives 3725 s, which is hour 1, minute 62 % 60 = 2 and second
            // 5, shown as "01:02:05".
            val second = millisUntilFinished / 1000
            val hour = second / 3600
            val minute = second / 60 % 60
            val sec = second % 60

            val hourStr = if (hour < 10) "0$hour" else hour.toString()
            val minuteStr = if (minute < 10) "0$minute" else minute.toString()
            val secStr = if (sec < 10) "0$sec" else sec.toString()

            view.text = String.format("%s%s:%s:%s%s", prefix, hourStr, minuteStr, secStr, suffix)
        }
    }

}
