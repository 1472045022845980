/*
 * A transparent dialog that cannot be cancelled shows one line of text and closes itself three
 * seconds after show, using a java.util.Timer. closeToast dismisses it, cancels the timer and
 * task, and clears the timer so the next show builds a fresh Timer and TimerTask.
 */
package com.cyviren.compass.ui.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.TextView
import com.valnetec.drive.R
import java.util.Timer
import java.util.TimerTask

class ToastDialog(context: Context): Dialog(context) {
    @Volatile
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.toast_dialog)
        setCancelable(false)
    }

    private fun newTimerTask(): TimerTask = object : TimerTask() {
        override fun run() {
            closeToast()
        }
    }

    override fun show() {
        super.show()
        if (timer == null) {
            timer = Timer()
            timerTask = newTimerTask()
        }
        timer?.schedule(timerTask!!, 3 * 1000L)
    }

    fun setText(text: String) {
        findViewById<TextView>(R.id.tv_toast).also {
            it.text = text
        }
    }

    /**
     * Reached from the scheduled task, which runs on the Timer's own thread 3000 ms after show.
     */
    private fun closeToast() {
        dismiss()
        timer?.cancel()
        timerTask?.cancel()
        timer = null
    }
}
