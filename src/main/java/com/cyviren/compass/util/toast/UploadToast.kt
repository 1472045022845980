/*
 * Shows a reusable floating toast at the bottom of the current activity, with text, an optional
 * icon and an optional delayed ad slot. show reuses a weakly held ToastFloatView, adds it through
 * FloatViewManager, fills it and arms a Timer that dismisses it after duration. dismiss empties
 * the ad slot and removes the view on the main thread. updateText changes the text of the view
 * currently held without restarting the countdown.
 */
package com.cyviren.compass.util.toast

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.content.res.AppCompatResources
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.BaseShellApplication
import com.torsavio.united.core.util.mainthread.MainThreadHelper
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.base.utils.SizeUtils
import com.cyviren.compass.ui.floatview.FloatViewManager
import com.cyviren.compass.ui.floatview.ToastFloatView
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

/**
 * 专门用于上传的 Toast
 */
class UploadToast {
    /**
     * Each show resets this to false, even when no activity is available.
     */
    var keepAlive: Boolean = false
    private val marginBottomLazy = lazy { SizeUtils.dp2px(60f) }
    private val marginRightLazy = lazy { SizeUtils.dp2px(40f) }

    private val marginRight: Int by marginRightLazy

    private val marginBottom: Int by marginBottomLazy

    private var timer: Timer? = null
    private var timerTask: TimerTask? = null

    private var floatViewRef: WeakReference<ToastFloatView>? = null

    /**
     * 更新显示的文字
     */
    fun updateText(text: String) {
        // Does nothing when no view has been shown or the view has been collected.
        floatViewRef?.get()?.apply {
            tvContent?.text = text
        }
    }

    /**
     * 关闭Toast
     */
    fun dismiss() {
        floatViewRef?.get()?.let { floatView ->
            MainThreadHelper.getMainHandler().post {
                clearFloatView(floatView)
            }
        }
        cancelTimers()
    }

    fun show(
        content: CharSequence,
        icon: Int,
        onClick: (() -> Unit)?,
        showAd: ((FrameLayout) -> Unit)? = null,
        adStyle: ((view: View) -> Unit)? = null,
        duration: Long = 5_000L,
    ) {
        keepAlive = false
        // 复用 ui/floatview 包下的 FloatView（避免重复创建）
        if (floatViewRef?.get() == null) {
            val act = ActivityLifecycleManager.getCurrentActivity() ?: return
            floatViewRef = WeakReference(ToastFloatView(act))
        }

        val floatView = floatViewRef?.get() ?: return
        // Cancels the earlier countdown so it cannot close this showing.
        cancelTimers()

        // 设置上传 Toast 背景
        floatView.contentParent?.apply {
            // The background is set again on every show before adStyle runs, so adStyle can
            // override it for this showing.
            background = AppCompatResources.getDrawable(
                BaseShellApplication.getInstance(),
                R.drawable.background_upload_toast
            )
        }

        // 创建并配置 FloatView 的 LayoutParams
        val lp = createLayoutParams()
        FloatViewManager.getInstance().addView(floatView, lp, null)

        floatView.tvContent?.text = content
        // Only a positive resource id is loaded. With 0 the icon view is hidden and keeps whatever
        // image it had before.
        if (icon > 0) {
            floatView.imgLoading?.setImageResource(icon)
        }
        floatView.imgLoading?.let { ViewUtils.setVisible(it, icon > 0) }

        floatView.setOnClickListener { onClick?.invoke() }

        // 处理广告：清空后延迟回调
        floatView.adParent?.let { adParent ->
            adParent.removeAllViews()
            // The slot is emptied and hidden first, then showAd receives it 300 ms later through
            // the view's own message queue. It stays hidden unless showAd makes it visible.
            ViewUtils.gone(adParent)
            adParent.postDelayed({
                showAd?.invoke(adParent)
            }, 300L)
        }

        floatView.contentParent?.let { contentParent ->
            adStyle?.invoke(contentParent)
        }

        timer = Timer()
        timerTask = object : TimerTask() {
            override fun run() {
                // Runs on the Timer thread; the dismiss is posted to the main thread and skipped if a newer show replaced this task.
                val task = this
                MainThreadHelper.getMainHandler().post {
                    if (timerTask === task) dismiss()
                }
            }
        }
        // The default duration is 5000 ms. For example, show(text, 0, null) closes after five
        // seconds unless show is called again.
        timer?.schedule(timerTask, duration)
    }

    /**
     * 创建布局参数
     */
    private fun createLayoutParams(): FrameLayout.LayoutParams = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
    ).apply {
        // The placement is fixed: 40dp on each side and 60dp above the bottom edge.
        gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        rightMargin = marginRight
        leftMargin = marginRight
        bottomMargin = marginBottom
    }

    private fun clearFloatView(
        floatView: ToastFloatView,
    ) {
        // The ad slot is emptied before removal so a reused view starts without old ad content.
        floatView.adParent?.let { frameLayout ->
            frameLayout.removeAllViews()
            ViewUtils.gone(frameLayout)
        }
        FloatViewManager.getInstance().removeView(floatView)
    }

    private fun cancelTimers() {
        timer?.cancel()
        timer = null
        timerTask?.cancel()
        timerTask = null
    }
}
