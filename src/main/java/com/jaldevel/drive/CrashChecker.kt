/*
 * Shows a crash-hint dialog when CrashMonitor does not ask to skip it, and reports completion
 * through the onFinish callback given to checkCrash. The negative button clears the crash state,
 * sets checked and calls onFinish(true). The positive button opens a feedback email, clears the
 * crash state, sets checked and registers this object as a lifecycle observer; it does not call
 * onFinish. Instead, the next ON_RESUME (with finishOnResume set) or ON_STOP finishes the
 * activity. If showing the dialog throws, the error is logged and onFinish(true) is called with
 * checked left false.
 */
package com.jaldevel.drive

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.Gravity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.jaldevel.drive.kernel.architecture.AppConstants
import com.jaldevel.drive.kernel.architecture.net.RequestCommonParams
import com.jaldevel.drive.monitor.CrashCheckBase
import com.jaldevel.drive.monitor.CrashMonitor
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.debug.CoreDebugLogger
import com.torsavio.united.widget.dialog.CustomDialog

/**
 * The Alert for App Crash
 */
class CrashChecker(private val activity: FragmentActivity) : CrashCheckBase(), LifecycleObserver {

    /**
     * 是否完成检测
     */
    private var checked: Boolean = false

    /**
     * 是否在 onResume 的时候关闭Activity
     */
    private var finishOnResume: Boolean = false

    /**
     * True after the skip path or either button handler has run; it stays false when checkCrash
     * falls into its catch branch.
     */
    override fun isChecked(): Boolean = checked

    /**
     * Any throwable raised while building or showing the dialog is logged and treated as a
     * finished check with true, so the caller is not left waiting.
     */
    override fun checkCrash(onFinish: (Boolean) -> Unit) {
        try {
            showCrashDialog(onFinish)
        } catch (t: Throwable) {
            CoreDebugLogger.logError(t)
            onFinish(true)
        }
    }

    private fun showCrashDialog(onFinish: (Boolean) -> Unit) {
        // When CrashMonitor asks to skip, the check completes at once without any UI.
        if (CrashMonitor.shouldSkipCrashDialog()) {
            checked = true
            onFinish(true)
            return
        }
        val title = activity.getString(R.string.crash_hint_title)
        val content = activity.getString(R.string.crash_hint_content)
        val confirm = activity.getString(R.string.crash_hint_ignore_text)
        // confirm holds the ignore text and is used by the negative button, while conform holds
        // the confirm text and is used by the positive button.
        val conform = activity.getString(R.string.crash_hint_confirm_text)
        CustomDialog.CustomDialogBuilder(activity)
            .setCancelable(false)
            .setCanceledOnTouchOutside(true)
            .setTitle(title)
            .setContent(content, Gravity.START)
            .setNegativeText(confirm)
            .setPositiveText(conform)
            .setOnNegativeClick {
                // The recorded crash state is cleared before completion is reported to the caller.
                confirmCrashHandling()
                checked = true
                onFinish(true)
            }
            .setOnPositiveClick {
                // 发送邮件
                sendFeedbackMail()
                // 监听activity的声明周期
                activity.lifecycle.addObserver(this)
                // This flag is set after addObserver. Registering on an already resumed activity
                // replays ON_RESUME at once, and because the flag is still false, that replay does
                // not finish the activity.
                finishOnResume = true
                confirmCrashHandling()
                checked = true
            }
            .show()
    }

    /**
     * 移除检测标志
     */
    private fun confirmCrashHandling() {
        CrashMonitor.clearCrashState()
    }

    /**
     * 反馈用户体验邮箱
     */
    private fun sendFeedbackMail() {
        val addresses = arrayOf("feedback@mail.example")
        // ACTION_SENDTO with a mailto: URI limits the chooser to email apps, and the recipients go
        // in EXTRA_EMAIL.
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto:")
        intent.putExtra(Intent.EXTRA_EMAIL, addresses)
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.unite_crash_dialog_feedback_email_subject))
        // The body is built as newline-separated lines: the hint text, Build.VERSION.SDK_INT,
        // AppConstants.VERSION_CODE, and then the channel, which has no trailing newline.
        val builder = StringBuilder()
        builder.append(activity.getString(R.string.unite_crash_dialog_feedback_email_hint)).append("\n")
        builder.append(Build.VERSION.SDK_INT).append("\n") // Android 版本
        builder.append(AppConstants.VERSION_CODE).append("\n") // 版本号
        builder.append(RequestCommonParams.getChannel()) // 渠道
        intent.putExtra(Intent.EXTRA_TEXT, builder.toString().trimIndent())
        // The intent starts only if some app can handle it; otherwise nothing opens, yet the
        // positive handler still registers the observer.
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        }
    }

    /**
     * Receives events only after the positive button registers this observer, and finishes the
     * activity when finishOnResume is set.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume(source: LifecycleOwner) {
        if (Logger.enable) {
            d("onResume ${source.lifecycle.currentState} $finishOnResume")
        }
        // 发邮件之后打开activity
        if (finishOnResume) {
            finishActivity(source)
        }
    }

    /**
     * Finishes unconditionally on stop, for example when the mail app covers this activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop(source: LifecycleOwner) {
        if (Logger.enable) {
            d("onStop ${source.lifecycle.currentState}")
        }
        finishActivity(source)
    }

    /**
     * Both lifecycle callbacks end here. Source is used only for logging, and the activity passed
     * to the constructor is the one that is finished.
     */
    private fun finishActivity(source: LifecycleOwner) {
        if (Logger.enable) {
            d("finish ${source.lifecycle.currentState}")
        }
        activity.finish()
    }
}
