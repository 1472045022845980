package com.cyviren.compass.ui.floatview

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cyviren.compass.ActivityLifecycleManager

/**
 * A toast that floats above the activities (FloatViewManager), with a click action, shown for
 * [DURATION_MS]. Showing again replaces the text and the action and restarts the time.
 */
class FloatToastManager private constructor() {

    private var floatView: ToastFloatView? = null
    private val handler = Handler(Looper.getMainLooper())
    private val dismissRunnable = Runnable { dismiss() }

    /** [url]: the page that the click action leads to. */
    @Suppress("UNUSED_PARAMETER")
    fun show(message: String, url: String?, onClick: (View) -> Unit) {
        handler.post {
            if ((floatView?.context as? Activity)?.isDestroyed == true) dismiss()
            val view = floatView ?: run {
                val activity = ActivityLifecycleManager.getTopActivity() ?: return@post
                ToastFloatView(activity).also { floatView = it }
            }
            view.tvContent?.text = message
            view.imgLoading?.visibility = View.GONE
            view.setOnClickListener {
                dismiss()
                onClick(it)
            }
            FloatViewManager.getInstance().addView(view, layoutParams(view), null)
            handler.removeCallbacks(dismissRunnable)
            handler.postDelayed(dismissRunnable, DURATION_MS)
        }
    }

    fun dismiss() {
        handler.removeCallbacks(dismissRunnable)
        floatView?.let { FloatViewManager.getInstance().removeView(it) }
        floatView = null
    }

    private fun layoutParams(view: View) = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
    ).apply {
        val margin = (view.resources.displayMetrics.density * 24).toInt()
        gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        leftMargin = margin
        rightMargin = margin
        topMargin = margin * 2
    }

    companion object {
        const val DURATION_MS = 3_000L

        private val INSTANCE by lazy { FloatToastManager() }

        @JvmStatic
        fun getInstance(): FloatToastManager = INSTANCE
    }
}
