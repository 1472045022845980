/*
 * A text view that counts down to an absolute end time once per second and shows the time left as
 * HH:MM:SS between an optional prefix and suffix. start measures the time left against
 * TimeProvider and replaces any running timer with a CountDownTicker. The ticker writes the
 * formatted text back into this view on each tick. When the count ends, the ticker runs the
 * caller's callback and then calls destroy, which cancels the timer and clears the field.
 */
package com.cyviren.compass.business.widget.textview

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.jaldevel.drive.kernel.system.TimeProvider

/**
 * 使用方法
 * 1. 在布局中引用
 * ```
 * <com.cyviren.compass.business.widget.textview.CountDownTextView
 *      android:id="@+id/tv_time"
 *      android:layout_width="wrap_content"
 *      android:layout_height="wrap_content"
 *      android:background="@drawable/shape_vip_model_new_bg_card"
 *      android:paddingHorizontal="6dp"
 *      android:paddingTop="1dp"
 *      android:paddingBottom="2dp"
 *      android:textColor="#FFFFFF"
 *      android:textSize="12sp"
 *      android:textStyle="bold"
 *      android:visibility="gone"
 *      tools:text="12:34:56"
 *      tools:visibility="visible" />
 * ```
 *
 * 2. 代码调用
 * ```
 * tvTime.start(endTime)
 * ```
 *
 * 3. 生命周期绑定[LifecycleObserver]
 * ```
 * viewLifecycleOwner.lifecycle?.addObserver(object : LifecycleObserver {
 *      @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
 *      fun onDestroy() {
 *          tvTime.destroy()
 *          viewLifecycleOwner.lifecycle?.removeObserver(this)
 *      }
 * })
 * ```
 *
 */
class CountDownTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    /**
     * Only one timer runs at a time: start and destroy cancel the current one before it is
     * replaced or cleared.
     */
    private var timer: CountDownTimer? = null

    fun destroy() {
        timer?.cancel()
        timer = null
    }

    private class CountDownTicker(
        millis: Long,
        private val onFinish: (() -> Unit)?,
        private val view: CountDownTextView,
        private val prefix: String,
        private val suffix: String
    ) : CountDownTimer(millis, 1000) {

        override fun onFinish() {
            onFinish?.invoke()
            view.destroy()
        }

        override fun onTick(millisUntilFinished: Long) {
            if (millisUntilFinished <= 0) {
                return
            }
            // Integer division drops partial seconds. For example, 3723500 ms gives 3723 s, which
            // is 1 hour, 62 % 60 = 2 minutes and 3 seconds, shown as 01:02:03.
            val totalSeconds = millisUntilFinished / 1000
            // Hours are not wrapped at 24 and can grow past two digits, so 100 hours shows as
            // 100:00:00.
            val hours = totalSeconds / 3600
            val minutes = (totalSeconds / 60) % 60
            val seconds = totalSeconds % 60
            val counterText = (
                    if (hours < 10) "0$hours"
                    else "$hours"
                    ) + ":" +
                    (
                            if (minutes < 10) "0$minutes"
                            else "$minutes"
                            ) + ":" +
                    (
                            if (seconds < 10) "0$seconds"
                            else "$seconds"
                            )

            view.text = "$prefix$counterText$suffix"
        }
    }

    /**
     * 开始倒计时
     *
     * @param endTime 结束时间
     * @param prefix 前缀
     * @param suffix 后缀
     * @param onFinish 倒计时结束回调
     */
    fun start(endTime: Long, prefix: String = "", suffix: String = "", onFinish: (() -> Unit)? = null) {
        timer?.cancel()
        val time = endTime - TimeProvider.currentTimeMillis()
        // If one second or less is left, or the end time has already passed, no new timer starts,
        // although the previous one was already cancelled above.
        if (time <= 1000L) {
            return
        }
        timer = CountDownTicker(time, onFinish, this, prefix, suffix)
        timer?.start()
    }

}
