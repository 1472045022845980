// Stand-in for Baidu's common util (com.baidu.android.common.util), never published to any
// registry: a stable per-install device id built from ANDROID_ID, or from a random id kept in
// the app's preferences when ANDROID_ID is missing.
package com.baidu.android.common.util

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.security.MessageDigest
import java.util.UUID

object DeviceId {
    private const val PREFS = "common_device_id"
    private const val KEY = "device_id"

    /** The device id: 32 upper-case hex digits. */
    @JvmStatic
    @SuppressLint("HardwareIds")
    fun getDeviceID(context: Context?): String {
        if (context == null) return ""
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val seed = if (!androidId.isNullOrEmpty()) androidId else storedRandomId(context)
        return md5(context.packageName + seed)
    }

    /** The client user id: the device id, as the callers send it. */
    @JvmStatic
    fun getCUID(context: Context?): String = getDeviceID(context)

    private fun storedRandomId(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return prefs.getString(KEY, null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString(KEY, it).apply()
        }
    }

    private fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02X".format(it) }
}
