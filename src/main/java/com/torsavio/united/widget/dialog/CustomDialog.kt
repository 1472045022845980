package com.torsavio.united.widget.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.TextView
import androidx.annotation.StringRes

/**
 * A two-button dialog: title, content, a positive (confirm) and a negative (cancel) button.
 * A button's click runs its action and, while auto dismiss is on (the default), closes the dialog.
 */
object CustomDialog {

    class Builder(private val context: Context) {
        private var title: CharSequence? = null
        private var showTitle = true
        private var content: CharSequence? = null
        private var contentGravity = Gravity.CENTER
        private var positiveText: CharSequence? = null
        private var negativeText: CharSequence? = null
        private var onPositiveClick: (() -> Unit)? = null
        private var onNegativeClick: (() -> Unit)? = null
        private var cancelable = true
        private var canceledOnTouchOutside: Boolean? = null
        private var autoDismiss = true

        fun setTitle(title: CharSequence?) = apply { this.title = title }
        fun setTitle(@StringRes title: Int) = setTitle(context.getString(title))
        fun setShowTitle(show: Boolean) = apply { showTitle = show }

        fun setContent(content: CharSequence?, gravity: Int = Gravity.CENTER) = apply {
            this.content = content
            contentGravity = gravity
        }
        fun setContent(@StringRes content: Int) = setContent(context.getString(content))
        fun setMessage(@StringRes message: Int) = setContent(context.getString(message))

        fun setPositiveText(text: CharSequence?) = apply { positiveText = text }
        fun setPositiveText(@StringRes text: Int) = setPositiveText(context.getString(text))
        fun setConfirmText(@StringRes text: Int) = setPositiveText(text)
        fun setNegativeText(text: CharSequence?) = apply { negativeText = text }
        fun setNegativeText(@StringRes text: Int) = setNegativeText(context.getString(text))
        fun setCancelText(@StringRes text: Int) = setNegativeText(text)

        fun setOnPositiveClick(action: () -> Unit) = apply { onPositiveClick = action }
        fun setOnConfirmClick(action: () -> Unit) = setOnPositiveClick(action)
        fun setOnNegativeClick(action: () -> Unit) = apply { onNegativeClick = action }

        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }
        fun setCanceledOnTouchOutside(cancel: Boolean) = apply { canceledOnTouchOutside = cancel }
        fun setAutoDismiss(autoDismiss: Boolean) = apply { this.autoDismiss = autoDismiss }

        /** Builds the dialog without showing it. */
        fun build(): Dialog {
            val builder = AlertDialog.Builder(context).setCancelable(cancelable)
            if (showTitle && title != null) builder.setTitle(title)
            content?.let {
                val padding = (20 * context.resources.displayMetrics.density).toInt()
                builder.setView(TextView(context).apply {
                    text = it
                    gravity = contentGravity
                    setPadding(padding, padding, padding, 0)
                })
            }
            // Listeners are set after creation so that a click does not close the dialog while
            // auto dismiss is off.
            positiveText?.let { builder.setPositiveButton(it, null) }
            negativeText?.let { builder.setNegativeButton(it, null) }
            val dialog = builder.create()
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside ?: cancelable)
            dialog.setOnShowListener {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                    onPositiveClick?.invoke()
                    if (autoDismiss) dialog.dismiss()
                }
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setOnClickListener {
                    onNegativeClick?.invoke()
                    if (autoDismiss) dialog.dismiss()
                }
            }
            return dialog
        }

        /** Builds the dialog and shows it. */
        fun show(): Dialog = build().also { it.show() }
    }
}
