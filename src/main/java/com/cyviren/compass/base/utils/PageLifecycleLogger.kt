package com.cyviren.compass.base.utils

import android.app.Activity
import com.jaldevel.drive.kernel.architecture.debug.DebugLog

/** Logs the start-up steps of a screen (debug builds only, through [DebugLog]). */
object PageLifecycleLogger {
    private const val TAG = "PageLifecycle"

    @JvmStatic
    fun onBeforeCreate(activity: Activity) {
        DebugLog.d(TAG, activity.javaClass.simpleName + " onCreate")
    }

    @JvmStatic
    fun onInitView(activity: Activity) {
        DebugLog.d(TAG, activity.javaClass.simpleName + " initView")
    }
}
