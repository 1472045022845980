/*
 * Formats durations as clock strings, gathers device details into a JSON object, and maps sniffed
 * resources to numeric type codes. The SnifferUtils object forwards to the top-level functions so
 * Java callers can reach them as static methods.
 */
package com.cyviren.compass.network.search.sniffer

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import com.jaldevel.drive.base.network.NetworkUtils
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.config.AppConstants
import com.jaldevel.drive.sniffer.model.ResourceItem
import com.torsavio.kotlin.extension.e
import org.json.JSONObject
import java.util.Locale

private val extensions = listOf("m3u8", "mp4", "flv", "f4v", "mpeg", "mpg", "mpe", "webm", "avi", "wmv", "m4v", "qt", "mov")
private val contentTypes = listOf(
    "m3u8" to listOf("application/octet-stream", "application/vnd.apple.mpegurl", "application/mpegurl", "application/x-mpegurl", "audio/mpegurl", "audio/x-mpegurl"),
    "mp4" to listOf("video/mp4", "application/mp4", "video/h264"),
    "flv" to listOf("video/x-flv"),
    "f4v" to listOf("video/x-f4v"),
    "mpeg" to listOf("video/vnd.mpegurl")
)

/**
 * Hours do not wrap at 24, and the hour part is dropped when it is zero. Example: 3,725,000 ms is 3725 s,
 * shown as "01:02:05"; 65,000 ms is shown as "01:05".
 */
fun formatMillisDuration(milliSecond: Long): String {
    // Integer division drops leftover milliseconds, so 1,999 ms formats as "00:01".
    val duration = milliSecond / 1000
    val second = duration % 60

    var minute = (duration / 60) % 60
    val hour = duration / 3600

    return if (hour > 0) String.format(
        "%02d:%02d:%02d",
        hour,
        minute,
        second
    ) else String.format("%02d:%02d", minute, second)
}

/**
 * Same layout as formatMillisDuration. Example: 90 s is "01:30" and 90,000 s (25 h) is "25:00:00".
 */
fun formatSecondsDuration(seconds: Long): String {
    val sec = seconds % 60

    var minute = (seconds / 60) % 60
    val hour = seconds / 3600
    return if (hour > 0) String.format(
        "%02d:%02d:%02d",
        hour,
        minute,
        sec
    ) else String.format("%02d:%02d", minute, sec)
}

/**
 * Puts screen size, Wi-Fi state, SIM operator, app version, OS release, manufacturer, the given
 * user agent, and default language and country into one object. If any put throws, the error is
 * logged and null is returned instead.
 */
fun buildDeviceInfo(context: Context, ua: String): JSONObject? {
    // This is read before the try block, so a failure here is not caught by the handler below.
    val apn = getSimOperator(context)
    val param = JSONObject()
    try {
        param.put("screenW", DeviceInfoUtils.getScreenWidth())
        param.put("screenH", DeviceInfoUtils.getScreenHeight())
        param.put("wifi", NetworkUtils.isWifi(context))
        param.put("apn", apn)
        param.put("version", AppConstants.VERSION_NAME)
        param.put("sysVersion", Build.VERSION.RELEASE)
        // The "build" key holds the device manufacturer, not a build number.
        param.put("build", Build.MANUFACTURER)
        param.put("ua", ua)
        param.put("lang", Locale.getDefault().language)
        param.put("country", Locale.getDefault().country)
        return param
    } catch (throwable: Throwable) {
        e(throwable)
    }
    return null
}

/**
 * Returns "" when the system service is not a TelephonyManager. Otherwise it returns whatever the
 * platform reports as the SIM operator code, which may itself be empty.
 */
private fun getSimOperator(context: Context): String {
    val telephonyManager =
        context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            ?: return ""
    return telephonyManager.simOperator
}

/**
 * The result is 1 when checkIsMp4 passes, 2 when checkIsM3u8 passes, and 0 otherwise. The mp4
 * check comes first, so an item that passes both checks gives 1.
 */
fun ResourceItem.getResourceType(): Int {
    return when {
        checkIsMp4() -> {
            1
        }

        checkIsM3u8() -> {
            2
        }

        else -> return 0
    }
}

/** The helpers above, for callers that call them on SnifferUtils. */
object SnifferUtils {
    /**
     * The fully qualified name targets the top-level function. A bare call would resolve to this
     * member and call itself forever.
     */
    @JvmStatic
    fun formatMillisDuration(milliSecond: Long): String =
        com.cyviren.compass.network.search.sniffer.formatMillisDuration(milliSecond)

    @JvmStatic
    fun formatSecondsDuration(seconds: Long): String =
        com.cyviren.compass.network.search.sniffer.formatSecondsDuration(seconds)

    @JvmStatic
    fun getResourceType(resource: ResourceItem): Int = resource.getResourceType()
}
