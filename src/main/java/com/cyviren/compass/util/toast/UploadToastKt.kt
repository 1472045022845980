/*
 * Shows upload, backup and safety-check messages through one lazily created UploadToast that every
 * function here shares. Each public entry point posts the real show call to the main handler with
 * a 500 ms delay. The safety check uses the toast's keepAlive flag to block overlapping checks:
 * the flag is set when a check is scheduled, set again once the toast is shown, and cleared by
 * SafeCheckAnimatorListener when the progress animation ends.
 */
@file:JvmName("UploadToastKt")

package com.cyviren.compass.util.toast

import android.animation.ValueAnimator
import android.widget.FrameLayout
import com.valnetec.drive.R
import com.jaldevel.drive.base.network.NetworkUtils
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.util.span.checkRight
import com.torsavio.united.core.util.mainthread.MainHandlerHolder
import com.cyviren.compass.statistics.StatisticsReporter
import kotlin.math.roundToInt

/**
 * The toast is created on first access and then reused, so every message below goes through the
 * same instance and its keepAlive state.
 */
private val toastLazy = lazy { UploadToast() }

val toast: UploadToast
    get() = toastLazy.value

fun showUploadToast(contentStr: String, onClick: (() -> Unit)?, onClose: ((FrameLayout) -> Unit)?) {
    MainHandlerHolder.mainHandler.postDelayed({
        showUploadToastNow(contentStr, onClick, onClose)
    }, 500)
}

private fun showUploadToastNow(contentStr: String, onClick: (() -> Unit)?,
                               onClose: ((FrameLayout) -> Unit)?) {
    // Icon 0 is passed here, unlike the other messages in this file, which each supply a drawable.
    toast.show(contentStr, 0, onClick = onClick, showAd = onClose)
}

fun showAddTaskToast(
    contentStr: String? = null,
    onClick: () -> Unit,
    onClose: ((FrameLayout) -> Unit)? = null
) {
    MainHandlerHolder.mainHandler.postDelayed({
        showAddTaskToastNow(contentStr, onClick, onClose)
    }, 500L)
    // PV统计
    StatisticsReporter.reportEvent("upload_add_task_toast_pv")
}

private fun showAddTaskToastNow(
    contentStr: String?,
    onClick: () -> Unit,
    onClose: ((FrameLayout) -> Unit)?
) {
    toast.show(buildContentText(contentStr), icon = R.drawable.ic_upload_toast_loading, onClick = onClick, showAd = onClose)
}

/**
 * Null or blank input falls back to the localized view_location text built around
 * recognize_immediately_check, which is then passed to checkRight with a space, the arrow drawable
 * and 0. Any other text is returned as given.
 */
private fun buildContentText(contentStr: String?): CharSequence {
    val context = BaseShellApplication.getContext()
    val rightArrowIcon =
        context.getDrawable(R.drawable.ic_arrow_right_white)
    return if (contentStr.isNullOrBlank()) {
        val viewNow = context.getString(R.string.recognize_immediately_check)
        val text = context.getString(R.string.view_location, viewNow)
        // 文案后追加右箭头图标
        text.checkRight(" ", rightArrowIcon, 0)
    } else contentStr
}

/**
 *  显示安全检测进度Toast，进度动画结束或网络不可用时回调onAnimEnd
 */
fun showSafeCheckToast(onAnimEnd: () -> Unit) {
    // A check that is already scheduled or animating blocks a new one, and the new caller's
    // onAnimEnd is never called.
    if (toast.keepAlive) {
        return
    }
    val application = BaseShellApplication.getInstance()
    // Without a network, no toast is shown and onAnimEnd runs at once on the caller's thread,
    // leaving keepAlive unchanged.
    if (!NetworkUtils.isNetworkAvailable(application)) {
        onAnimEnd()
        return
    }
    val encryptUploadText = application.getString(R.string.encrypt_upload_preparation)
    val density = application.resources.displayMetrics.density
    // This is 12 dp in pixels for the progress corners; for example, a density of 2.75 gives 33.
    val radius = (12 * density).roundToInt()
    MainHandlerHolder.mainHandler.postDelayed({
        showEncryptToastNow(encryptUploadText, application, radius, onAnimEnd)
    }, 500L)
    // The flag is set right away rather than in the delayed task, so a second call made within the
    // 500 ms delay is already rejected.
    toast.keepAlive = true
}

private fun showEncryptToastNow(encryptUploadText: String, application: BaseShellApplication, radius: Int, onAnimEnd: () -> Unit) {
    // adStyle draws progress on the toast's root view: the animator runs from 0 to 100 over 1000
    // ms into a ProgressDrawable whose maximum is 100. The toast itself is given a 3000 ms
    // duration.
    toast.show(content = encryptUploadText, icon = R.drawable.ic_safe_transparent, onClick = null, adStyle = { rootView ->
        val animator = ValueAnimator.ofInt(0, 100).setDuration(1000)
        val bgColor = application.resources.getColor(R.color.color_e5030B1A)
        val processColor = application.resources.getColor(R.color.color_00ddc8)
        val progressDrawable = ProgressDrawable(100, bgColor, processColor, radius, radius)
        rootView.background = progressDrawable
        animator.addUpdateListener { valueAnimator ->
            progressDrawable.setProgress(valueAnimator.animatedValue as Int)
        }
        animator.addListener(SafeCheckAnimatorListener(application, onAnimEnd))
        // show() has just cleared keepAlive; the check stays in progress until the animation ends.
        toast.keepAlive = true
        animator.start()
    }, duration = 3000L)
}

/**
 *  主线程直接绘制上传完成
 */
fun showUploadCompleteToast(onClick: (() -> Unit)? = null, onClose: ((FrameLayout) -> Unit)? = null) {
    // The show is posted 500 ms later, while the statistics event below is reported immediately.
    MainHandlerHolder.mainHandler.postDelayed({
        showUploadCompleteToastNow(onClick, onClose)
    }, 500L)
    // PV统计
    StatisticsReporter.reportEvent("upload_complete_toast_pv")
}

private fun showUploadCompleteToastNow(onClick: (() -> Unit)?, onClose: ((FrameLayout) -> Unit)?) {
    BaseShellApplication.getContext().let {
        val string = it.getString(R.string.file_upload_complete)
        toast.show(string, icon = R.drawable.ic_upload_toast_complete, onClick = onClick, showAd = onClose)
    }
}

/**
 *  备份完成Toast，showAd 收到（隐藏的）广告容器
 */
fun showBackupToast(showAd: ((FrameLayout) -> Unit)?) {
    // Unlike the upload variants, this reports no statistics event and sets no tap action.
    MainHandlerHolder.mainHandler.postDelayed({
        val context = BaseShellApplication.getContext()
        toast.show(context.getString(R.string.backup_complete_toast), icon = R.drawable.ic_upload_toast_complete, onClick = null, showAd = showAd)
    }, 500L)
}

/**
 * Tells the user that the chosen files are already in the transfer list; a tap runs [onClick].
 */
fun showTransferListToast(onClick: (() -> Unit)? = null) {
    val context = BaseShellApplication.getContext()
    // This goes through showUploadToast, so it also waits 500 ms and shows with icon 0.
    showUploadToast(context.getString(R.string.files_already_in_transfer_list), onClick, null)
}
