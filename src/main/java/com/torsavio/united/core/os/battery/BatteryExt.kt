/*
 * Reads the battery charge as a fraction from the sticky ACTION_BATTERY_CHANGED broadcast. It
 * registers an empty receiver only to get that intent, then unregisters it in finally whether or
 * not the read succeeded.
 */
package com.torsavio.united.core.os.battery

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.torsavio.kotlin.extension.e

//获取电池电量比例 0-1f
fun Context.getBatteryLevel(): Float? {
    var level: Float? = null
    //空接收者，只用于读取电量粘性广播
    var batteryReceiver: BroadcastReceiver? = null
    val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
    batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
        }
    }
    try {
        // registerReceiver returns the current sticky intent, or null if there is none, in which
        // case level stays null.
        val intent = registerReceiver(batteryReceiver, intentFilter)
        intent?.let {
            level = it.getBatteryFraction()
        }
    } catch (error: Throwable) {
        error.e("getBatteryLevel")
    } finally {
        try {
            unregisterReceiver(batteryReceiver)
        } catch (t: Throwable) {
        }
    }
    return level
}

//根据intent获取电池电量比例 level/scale
fun Intent.getBatteryFraction(): Float {
    // Level 45 with scale 100 gives 0.45; a missing extra defaults to -1, so a missing level with
    // scale 100 yields -0.01.
    return getIntExtra(BatteryManager.EXTRA_LEVEL, -1) / getIntExtra(BatteryManager.EXTRA_SCALE, -1).toFloat()
}
