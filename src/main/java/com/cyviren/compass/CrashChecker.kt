/*
 * Gates startup on the recorded crash state. When isCrashOk passes, it grants the right at once.
 * Otherwise it shows a dialog that cannot be cancelled. Ignore clears the crash record and
 * continues through onFinish. Confirm opens a feedback email, clears the record and finishes the
 * activity, and never calls onFinish. Lifecycle callbacks arrive only after the confirm path
 * registers this object as an observer, and the finished flag backs hasRight.
 */
package com.cyviren.compass

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.Gravity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.jaldevel.drive.kernel.architecture.net.RequestCommonParams
import com.jaldevel.drive.kernel.config.AppConstants
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.debug.reportException
import com.torsavio.united.widget.dialog.CustomDialog
import com.cyviren.compass.monitor.isCrashOk
import com.cyviren.compass.monitor.resetCrashCount
import com.cyviren.compass.monitor.GateChecker

internal class CrashChecker(private val activity: FragmentActivity) : GateChecker(), LifecycleObserver {

    private var finished = false

    /**
     * Set only on the confirm path, so that coming back to this activity after the email client
     * closes it.
     */
    private var finishOnResume = false

    override fun hasRight(): Boolean {
        return finished
    }

    /**
     * Any Throwable from the check or the dialog is reported and treated as a pass, so startup
     * still continues.
     */
    override fun requestRight(onFinish: (Boolean) -> Unit) {
        try {
            onCheckInternal(onFinish)
        } catch (e: Throwable) {
            reportException(e)
            // 在弹crash弹框的时候抛闪，此时直接正常流程处理
            onFinish.invoke(true)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume(source: LifecycleOwner) {
        d{"onResume ${source.lifecycle.currentState} $finishOnResume"}
        if (finishOnResume) {
            finishActivity(source)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop(source: LifecycleOwner) {
        d{"onStop ${source.lifecycle.currentState}"}
        // Once observed, any stop finishes the activity, for example when the email app comes to
        // the front.
        finishActivity(source)
    }

    private fun finishActivity(source: LifecycleOwner) {
        d{"finish ${source.lifecycle.currentState}"}
        activity.finish()
    }

    private fun sendFeedbackEmail() {
        val emailAddress = arrayOf("support@feedback.example")
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto:")
        intent.putExtra(Intent.EXTRA_EMAIL, emailAddress)
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.cloud_report_email_title))
        // trimIndent removes the shared indentation, leaving four lines: the phone label, the SDK
        // level, the app version and the common request parameters.
        val mailText = """
                    ${activity.getString(R.string.cloud_report_email_phone)}
                    ${Build.VERSION.SDK_INT}
                    ${AppConstants.APP_VERSION}
                    ${RequestCommonParams.getParamsText()}
                    """.trimIndent()
        intent.putExtra(Intent.EXTRA_TEXT, mailText)
        // Without an app that handles mailto, startActivity would throw ActivityNotFoundException,
        // so the intent is skipped and the activity finishes.
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        } else {
            activity.finish()
        }
    }

    private fun clearCrashRecord() {
        resetCrashCount()
    }

    private fun onCheckInternal(onFinish: (Boolean) -> Unit) {
        if (isCrashOk()) {
            finished = true
            onFinish.invoke(true)
            return
        }
        val builder = CustomDialog.Builder(activity).apply {
            setCancelable(false)
            setAutoDismiss(true)
            setTitle(activity.getString(R.string.crash_hint_title))
            setContent(
                activity.getString(R.string.crash_hint_content), Gravity.START
            )
            setNegativeText(activity.getString(R.string.crash_hint_ignore_text))
            setPositiveText(activity.getString(R.string.crash_hint_confirm_text))
            setOnNegativeClick {
                clearCrashRecord()
                finished = true
                onFinish.invoke(true)
            }
            // This path never invokes onFinish, so the caller's continuation does not run and the
            // activity ends instead.
            setOnPositiveClick {
                sendFeedbackEmail()
                activity.lifecycle.addObserver(this@CrashChecker)
                // This is set after addObserver on purpose. Adding an observer to a resumed
                // lifecycle replays ON_RESUME at once, and that replay must see false so the
                // activity is not finished before the email app opens.
                finishOnResume = true
                clearCrashRecord()
                finished = true
            }
        }
        builder.show()
    }
}
