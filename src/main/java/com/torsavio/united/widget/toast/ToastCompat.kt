/*
 * Builds one reusable Toast and, when it is first created, uses reflection to replace the Handler
 * inside the toast's mTN field with SafeHandler, which drops exceptions thrown while dispatching
 * messages. The init block looks up the mTN and mHandler fields once; if either lookup fails, the
 * fields stay null and hookHandler does nothing. Later make calls on the same instance update the
 * existing toast's duration and text instead of creating a new toast.
 */
package com.torsavio.united.widget.toast

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Message
import android.widget.Toast
import androidx.annotation.StringRes
import java.lang.reflect.Field

/**
 * ＜p＞通过代理模式替换Toast内部TN的Handler，忽略分发消息时抛出的异常。
 * 复用同一个Toast实例，重复调用时只更新文本和时长。
 */
class ToastCompat {
    private var toast: Toast? = null
    private var tnField: Field? = null
    private var handlerField: Field? = null

    init {
        try {
            var tnFieldTmp: Field? = null
            tnFieldTmp = Toast::class.java.getDeclaredField("mTN")
            tnField = tnFieldTmp
            tnField?.setAccessible(true)
            handlerField = tnField?.type?.getDeclaredField("mHandler")
            handlerField?.setAccessible(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Swaps the handler inside the toast's TN for SafeHandler, which wraps the original. It
     * quietly returns if the toast, TN or handler is missing.
     */
    private fun hookHandler(toast: Toast?) {
        try {
            val tn = tnField?.get(toast ?: return) ?: return
            // The as? cast returns early if the field holds something other than a Handler.
            val originHandler = handlerField?.get(tn) as? Handler ?: return
            handlerField?.set(tn, SafeHandler(originHandler))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper; dispatchMessage
     * runs the normal dispatch, which ends in handleMessage forwarding to the original handler.
     */
    private class SafeHandler(private val impl: Handler) : Handler() {
        override fun dispatchMessage(msg: Message) {
            try {
                super.dispatchMessage(msg)
            } catch (e: Exception) {
            }
        }

        override fun handleMessage(msg: Message) {
            impl.handleMessage(msg)
        }

    }

    @SuppressLint("ShowToast")
    fun makeTextRes(context: Context, @StringRes res: Int, duration: Int): Toast? {
        if (toast == null) {
            // Passing applicationContext keeps the toast from holding on to an Activity.
            toast = Toast.makeText(context.applicationContext, res, duration)
            hookHandler(toast)
        } else {
            toast!!.duration = duration
            toast!!.setText(context.getString(res))
        }
        return toast
    }

    @SuppressLint("ShowToast")
    fun makeText(context: Context, text: CharSequence?, duration: Int): Toast? {
        if (toast == null) {
            toast = Toast.makeText(context.applicationContext, text, duration)
            hookHandler(toast)
        } else {
            toast!!.duration = duration
            toast!!.setText(text)
        }
        return toast
    }
}
