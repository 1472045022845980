/*
 * Callbacks that SafeModeManager invokes when a strategy intercepts a scene, and that
 * SafeModeActivity invokes for its three buttons.
 */
package com.torsavio.android.gaea.safemode

import android.app.Activity
import android.app.Application

interface SafeModeListener {
    fun onSafeModeTriggered(scene: SafeScene, name: String, reason: String?)
    fun onClearData(activity: Activity)
    fun onRestart(activity: Activity)
    fun onIgnore(fromSetting: Boolean, activity: Activity)
    /**
     * 在 App 启动阶段触发安全模式时回调。
     */
    fun onAppStartBlocked(application: Application)
}
