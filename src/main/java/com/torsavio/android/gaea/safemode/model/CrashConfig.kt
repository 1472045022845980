/*
 * Holds the tunable gaps in milliseconds, the crash-count limits and the safe-mode activity class
 * for the crash strategies. Every field is a mutable var with a default, so a caller can override
 * single values before use.
 */
package com.torsavio.android.gaea.safemode.model

import android.app.Activity
import com.torsavio.android.gaea.safemode.SafeModeActivity

data class CrashConfig(
    var frequencyMinGap:Long = 1500L,
    var quickMinGap: Long = 60000L, //连续闪退的间隔
    var totalMaxGap: Long =43200000L, //累计闪退的间隔 12小时
    var clientExceptionMinGap: Long = 2000L, // 2s
    var clientExceptionQuickCrashCount: Int = 5, // 5次闪退
    var clientExceptionCrashCount: Int = 30, // 30次闪退

    var launchMaxMainQuickCrashCount: Int = 3,
    var launchMaxMainCrashCount: Int = 6,

    var launchMaxOtherQuickCrashCount: Int = 20,
    var launchMaxAllProcessCrashCount: Int = 30,

    var launchSafeActivity: Class<out Activity> = SafeModeActivity::class.java,
)
