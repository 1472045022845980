/*
 * Shows one toast at a time. Each show call cancels the tracked currentToast, builds a new toast
 * (through ToastCompat on API 25, directly on other levels), attaches a listener to its view and
 * shows it. The listener clears currentToast when that toast's view detaches, so cancel() does
 * nothing afterwards. currentToast is shared state on this object, and only the most recent toast
 * is tracked.
 */
package com.torsavio.united.widget.toast

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.View
import android.widget.Toast
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.d
import java.lang.ref.WeakReference

object ToastUtils {
    private var currentToast: Toast? = null

    fun cancel() = currentToast?.cancel()

    @Deprecated("use context.toast")
    @SuppressLint("ShowToast")
    fun showToastRes(context: Context, resId: Int, duration: Int) {
        cancel()
        // Only SDK level 25 exactly (N_MR1) takes the ToastCompat path with its
        // exception-swallowing handler; every other level uses the plain Toast.
        currentToast = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            // API 25 -> 相关逻辑在ToastCompat内部
            val originalToastCompat = ToastCompat()
            val compatToast = originalToastCompat.makeTextRes(context.applicationContext, resId, duration)
            compatToast?.apply {
                // If view is null, no listener is added, and currentToast is replaced only by the
                // next show call.
                view?.addOnAttachStateChangeListener(ToastAttachListener(this))
            }
        } else {
            // 其他版本
            val systemToast = Toast.makeText(context.applicationContext, resId, duration)
            systemToast?.apply {
                view?.addOnAttachStateChangeListener(ToastAttachListener(this))
            }
        }
        currentToast?.show()
    }

    @Deprecated("use context.toast")
    @SuppressLint("ShowToast")
    fun showToast(context: Context, text: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
        cancel()
        currentToast = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            // API 25 -> 相关逻辑在ToastCompat内部
            val originalToastCompat = ToastCompat()
            val compatToast = originalToastCompat.makeText(context.applicationContext, text, duration)
            compatToast?.apply {
                view?.addOnAttachStateChangeListener(ToastAttachListener(this))
            }
        } else {
            // 其他版本
            val systemToast = Toast.makeText(context.applicationContext, text, duration)
            systemToast?.apply {
                view?.addOnAttachStateChangeListener(ToastAttachListener(this))
            }
        }
        currentToast?.show()
    }

    private class ToastAttachListener constructor(
            toast: Toast
    ) : View.OnAttachStateChangeListener {
        /**
         * A weak reference, so the listener registered on the view does not itself keep the toast
         * alive.
         */
        private val toastRef: WeakReference<Toast> = WeakReference(toast)
        override fun onViewDetachedFromWindow(v: View?) {
            val mToast = toastRef.get() ?: return
            // An older toast that detaches after a newer one was shown must not null out the newer
            // reference, so the check compares it with currentToast first.
            if (mToast == currentToast) {
                // 首先确认是mToast是当前展示的Toast的时候再去执行回收
                currentToast?.view?.removeOnAttachStateChangeListener(this)
                currentToast = null
                if (Logger.enable) {
                    d("Toast Detached")
                }
            }
        }

        override fun onViewAttachedToWindow(v: View?) {
            if (Logger.enable) {
                d("Toast Attached")
            }
        }
    }
}
