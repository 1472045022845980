/*
 * Shows one reusable floating toast with a caller-supplied layout over the current activity, and
 * closes it after three seconds or on request. show creates or reuses a weakly held
 * CustomToastFloatView, adds it through FloatViewManager, inflates the layout into its content
 * frame and arms a Timer. dismiss removes the view on the main thread and cancels the timer. Each
 * show cancels the previous timer, so only the latest call's countdown can close the toast.
 */
package com.cyviren.compass.util.toast

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.torsavio.united.core.util.mainthread.MainThreadHelper
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.base.utils.SizeUtils
import com.cyviren.compass.ui.floatview.CustomToastFloatView
import com.cyviren.compass.ui.floatview.FloatViewManager
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

/**
 * 自定义Toast
 */
class CustomToast {
    private val marginRightLazy = lazy { SizeUtils.dp2px(40f) }
    private val marginBottomLazy = lazy { SizeUtils.dp2px(60f) }

    private val marginRight: Int by marginRightLazy

    private val marginBottom: Int by marginBottomLazy

    private var timer: Timer? = null
    private var timerTask: TimerTask? = null

    /**
     * The reference is weak so the view, which is built from an activity, does not keep that
     * activity alive. Once it is cleared, the next show builds a new one.
     */
    private var floatViewRef: WeakReference<CustomToastFloatView>? = null

    /**
     * 关闭Toast
     */
    fun dismiss() {
        floatViewRef?.get()?.let { floatView ->
            MainThreadHelper.getMainHandler().post {
                clearFloatView(floatView, this)
            }
        }
        cancelTimers()
    }

    fun show(
        layoutResId: Int,
        initViewBlock: (View) -> Unit,
        onClick: (() -> Unit)?,
        gravity: Int,
    ) {
        // 复用 ui/floatview 包下的 FloatView（避免重复创建）
        if (floatViewRef?.get() == null) {
            // With no current activity there is nothing to attach to, so the call shows nothing.
            val act = ActivityLifecycleManager.getCurrentActivity() ?: return
            floatViewRef = WeakReference(CustomToastFloatView(act))
        }

        val floatView = floatViewRef?.get() ?: return
        // Stops the earlier countdown so it cannot close the toast being shown now.
        cancelTimers()

        // 创建LayoutParams
        val lp = createLayoutParams(gravity)
        FloatViewManager.getInstance().addView(floatView, lp, null)

        floatView.flContent?.removeAllViews()
        // Inflating with a non-null root attaches the layout and returns that root. initViewBlock
        // therefore gets the content frame and must look up its views inside it.
        val content = LayoutInflater.from(floatView.flContent?.context).inflate(
            layoutResId,
            floatView.flContent,
        )

        initViewBlock.invoke(content)
        floatView.setOnClickListener { onClick?.invoke() }

        timer = Timer()
        timerTask = object : TimerTask() {
            override fun run() {
                // Runs on the Timer thread; the dismissal is handed to the main thread and skipped
                // if a newer toast has replaced this task.
                val task = this
                MainThreadHelper.getMainHandler().post {
                    if (timerTask === task) dismiss()
                }
            }
        }
        timer?.schedule(timerTask, 3 * 1000L)
    }

    /**
     * 创建布局参数
     * [gravity] 方向设置
     */
    private fun createLayoutParams(gravity: Int): FrameLayout.LayoutParams = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
    ).apply {
        // Example: Gravity.TOP gives TOP|CENTER_HORIZONTAL with a 60dp top margin and no bottom
        // margin. A gravity other than exactly TOP or BOTTOM gets no vertical margin at all.
        this.gravity = gravity or Gravity.CENTER_HORIZONTAL
        rightMargin = marginRight
        leftMargin = marginRight
        bottomMargin = if (gravity == Gravity.BOTTOM) marginBottom else 0
        topMargin = if (gravity == Gravity.TOP) marginBottom else 0
    }

    private fun clearFloatView(floatView: CustomToastFloatView, instance: CustomToast) {
        FloatViewManager.getInstance().removeView(floatView)
        instance.floatViewRef?.get()?.flContent?.removeAllViews()
    }

    private fun cancelTimers() {
        timer?.cancel()
        timer = null
        timerTask?.cancel()
        timerTask = null
    }
}
