package com.torsavio.kotlin.service.extension

import android.app.job.JobParameters
import android.content.Context
import android.content.Intent
import android.os.Build
import com.torsavio.kotlin.service.IHandlable

/**
 * Hands the intent to the handlable whose class name is one of the intent's categories (the
 * managers add the simple name of the service that serves them). Returns whether one took it.
 */
fun onHandle(context: Context, intent: Intent?, vararg handlables: IHandlable<*>): Boolean {
    val categories = intent?.categories ?: return false
    val handlable = handlables.firstOrNull { categories.contains(it.javaClass.simpleName) } ?: return false
    intent.setExtrasClassLoader(context.classLoader)
    handlable.onHandle(intent)
    return true
}

/**
 * The same for a job started by startService (Context.kt): the intent is its transient extra
 * "raw_intent".
 */
fun onHandle(context: Context, params: JobParameters?, vararg handlables: IHandlable<*>): Boolean {
    if (params == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return false
    val extras = params.transientExtras
    extras.classLoader = context.classLoader
    @Suppress("DEPRECATION")
    val intent = extras.getParcelable<Intent>("raw_intent") ?: return false
    return onHandle(context, intent, *handlables)
}
