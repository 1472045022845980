/*
 * Shows a floating feedback icon in the bottom-right corner of the top activity. Tapping the icon
 * opens a bottom-anchored dialog where the user types a description. showFeedbackIcon stores the
 * submit callback and weak references to the icon and the activity. The click handler opens the
 * dialog and removes the icon, and the dialog's upload button passes the text to the stored
 * callback.
 */
package com.cyviren.compass.monitor.feedback

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.util.mainthread.MainHandlerHolder
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.base.utils.SizeUtils
import java.lang.ref.WeakReference

@Tag("FeedBackMonitorDialog")
class FeedBackMonitorDialog {
    private val sizeLazy: Int by lazy {
        SizeUtils.dpToPx(50f)
    }

    private val marginRightLazy: Int by lazy {
        SizeUtils.dpToPx(40f)
    }

    private val marginBottomLazy: Int by lazy {
        SizeUtils.dpToPx(60F)
    }

    /**
     * Reused across calls, so a repeated request moves the same icon instead of adding a second
     * one.
     */
    private var iconRef: WeakReference<ImageView>? = null

    private var activityRef: WeakReference<Activity>? = null

    /**
     * Replaced on each showFeedbackIcon call, so the dialog submits through the most recent
     * caller's callback.
     */
    private var submitCallback: ((String?) -> Unit)? = null

    fun showFeedbackIcon(errorMessageTitle : String,
                         submit: ((String?) -> Unit)?){
        // With no activity in front, nothing is shown and the earlier callback and references
        // stay.
        val activity = ActivityLifecycleManager.getTopActivity() ?: return

        submitCallback = submit

        activityRef = WeakReference<Activity>(activity)

        val rootView = activity.window.decorView

        val icon = iconRef?.get() ?: ImageView(activity)

        val layoutParams = FrameLayout.LayoutParams(iconSize, iconSize)
        layoutParams.width = iconSize
        layoutParams.height = iconSize
        // Gravity and margins apply because the icon is added only when the decor view is a
        // FrameLayout. The icon is 50 dp square, placed 40 dp from the right and 60 dp from the
        // bottom.
        layoutParams.gravity = Gravity.BOTTOM or Gravity.RIGHT
        layoutParams.rightMargin = marginRight
        layoutParams.bottomMargin = marginBottom
        icon.layoutParams = layoutParams

        iconRef = WeakReference(icon)

        icon.setImageResource(R.drawable.ic_monitor_feedback)
        icon.setOnClickListener {
            showErrorDialog(errorMessageTitle)
            removeIcon()
        }

        // Move the icon from its previous parent onto the current activity's decor view
        MainHandlerHolder.getMainHandler().post {
            (icon.parent as? FrameLayout)?.removeView(icon)

            (rootView as? FrameLayout)?.addView(icon)
        }
    }

    private fun removeIcon(){
        // Uses the activity the icon was last attached to, not the current top activity.
        val rootView = activityRef?.get()?.window?.decorView

        val icon = iconRef?.get()

        if(icon != null) {
            (rootView as? ViewGroup)?.removeView(icon)
        }
    }

    private val iconSize: Int
        get() = sizeLazy

    private val marginRight: Int
        get() = marginRightLazy

    private val marginBottom: Int
        get() = marginBottomLazy

    private fun showErrorDialog(errorMessageTitle: String){
        val topActivity = ActivityLifecycleManager.getTopActivity() ?: return
        val dialog = Dialog(topActivity, R.style.FeedbackMonitorDialogTheme)
        val layoutInflater =
            topActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        @SuppressLint("InflateParams")
        val dialogView = layoutInflater.inflate(R.layout.monitor_dialog_feedback_monitor, null)
        val questionDesc = dialogView.findViewById<EditText>(R.id.et_questionDesc)
        dialogView.findViewById<Button>(R.id.btn_upload).setOnClickListener {
            // Submits even an empty description, then dismisses the dialog and swallows any
            // dismissal exception.
            submitCallback?.invoke(questionDesc.text?.toString())

            runCatching  {
                dialog.dismiss()
            }
        }
        val tvMsg = dialogView.findViewById<TextView>(R.id.tv_msg)
        tvMsg.text = "$errorMessageTitle,${topActivity.getString(R.string.feedback_dialog_msg)}"


        dialogView.findViewById<ImageView>(R.id.img_close).setOnClickListener {
            runCatching  {
                dialog.dismiss()
            }
        }
        dialog.setContentView(dialogView)
        // The dialog takes the full screen width and the screen height minus 60 dp. Anchored at
        // the bottom, it leaves the top 60 dp uncovered.
        dialog.window?.attributes?.width = DeviceInfoUtils.getScreenWidth()

        dialog.window?.attributes?.height = DeviceInfoUtils.getScreenHeight() - marginBottom
        dialog.window?.attributes?.gravity = Gravity.BOTTOM

        // A finishing or destroyed activity is skipped, and runCatching absorbs any other failure
        // from show.
        if (!topActivity.isFinishing && !topActivity.isDestroyed) {
            runCatching {
                dialog.show()
            }
        }
    }
}
