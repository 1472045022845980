package com.jaldevel.drive.business.widget.textview

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.jaldevel.drive.kernel.android.util.ClockUtils

/**
 * TextView的时间显示控件
 *
 */
class CountDownTextView : AppCompatTextView {
    /**
     * 计时器
     */
    private var timer: CountDownTimer? = null

    /**
     * 构造函数
     * @param context Context
     * @param attrs AttributeSet
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * 开始计时，显示格式：前缀 + HH:mm:ss + 后缀
     * @param endTime 计时结束的时间点（毫秒）
     * @param prefix 前缀
     * @param suffix 后缀
     * @param onFinish 计时结束回调
     */
    fun start(endTime: Long, prefix: String = "", suffix: String = "", onFinish: (() -> Unit)? = null) {
        // Cancel any running timer first so two timers never write to this view at the same time.
        timer?.cancel()
        // Remaining milliseconds until endTime, measured by the ClockUtils clock.
        val delay = endTime - ClockUtils.getTime()
        // 小于一秒就不做处理
        if (delay <= 1000) return

        // Ticks every 1000 ms. When it finishes it runs onFinish and then destroy(), which clears
        // this reference.
        timer = CountDownTickTimer(delay, onFinish, this, prefix, suffix)
        timer?.start()
    }

    /**
     * 停止时钟，且把timer置空
     */
    fun destroy() {
        timer?.cancel()
        timer = null
    }
}
