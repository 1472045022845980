/*
 * Answers a hybrid bridge request from a web page with a JSON object of device and app details.
 * execute stores the incoming message as the callback. For the "nd_bundle_info" action, and only
 * while the activity is alive, it then registers for an accelerometer reading. The first non-null
 * sensor event passes its three values to buildDeviceInfo, which gathers battery, screen, network,
 * operator and app identifiers. respondWithDeviceInfo then replies through sendResult with code 1
 * on success or 0 on failure, and the listener unregisters itself after that event.
 */
package com.cyviren.compass.ui.appid

import android.annotation.SuppressLint
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Build
import android.telephony.TelephonyManager

import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.architecture.net.RequestCommonParams
import com.jaldevel.drive.kernel.config.AppConstants
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.cyviren.compass.business.widget.webview.BaseHybridAction
import com.cyviren.compass.ui.view.IBaseView
import com.cyviren.compass.ui.webview.bridge.model.BridgeMessage
import com.jaldevel.drive.util.NetworkUtil

import org.json.JSONObject

/**
 * 获取App 的设备信息
 *
 */
@Tag("HybridActionPreview")
class AppIdDeviceInfoAction(
    private val baseView: IBaseView
) : BaseHybridAction() {
    /**
     * 组装设备信息，失败时返回 null
     *
     */
    @SuppressLint("MissingPermission")
    private fun buildDeviceInfo(context: Context, roll: Float, pitch: Float, yaw: Float): JSONObject? {
        // Each helper falls back to 0 or an empty string when its system service is missing.
        val batteryLevel = getBatteryLevel(context)
        val wifi = getNetworkType(context)
        val apn = getSimOperator(context)
        val result = JSONObject()
        try {
            result.put("batteryLevel", batteryLevel)
            result.put("screenW", DeviceInfoUtils.getScreenWidth())
            result.put("screenH", DeviceInfoUtils.getScreenHeight())
            result.put("wifi", wifi)
            result.put("cuid", AppConstants.CUID)
            result.put("clienttype", RequestCommonParams.getClientType())
            result.put("channel", RequestCommonParams.getChannel())
            result.put("apn", apn)
            result.put("version", AppConstants.VERSION)
            result.put("sysVersion", Build.VERSION.RELEASE)
            // NaN or infinite readings cannot be represented in JSON, so they are replaced by
            // 1.0f; for example, a roll of NaN is sent as 1.0 while a roll of 0.3 is sent
            // unchanged.
            result.put("roll", if (roll.isNaN() || roll.isInfinite()) 1.0f else roll)
            result.put("pitch", if (pitch.isNaN() || pitch.isInfinite()) 1.0f else pitch)
            result.put("yaw", if (yaw.isNaN() || yaw.isInfinite()) 1.0f else yaw)
            result.put("app_id", AppConstants.getAppId())
            result.put("app_name", "sample")
        } catch (throwable: Throwable) {
            throwable.e()
            return null
        }
        return result
    }
    /**
     * 获取网络类型
     *
     * @param context 上下文
     * @return 返回网络类型
     */
    private fun getNetworkType(context: Context): String {
        // Returns "" when the service or the active network is missing, or when the network
        // matches none of the checks below.
        val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager?
            ?: return ""
        val info = cm.activeNetworkInfo ?: return ""
        // The checks run in order, so Wi-Fi reports "wifi" whatever its subtype, and an LTE
        // subtype gives "4g" before the NetworkUtil 3G and 2G checks are tried.
        if (info.type == ConnectivityManager.TYPE_WIFI) {
            return "wifi"
        } else if (info.subtype == TelephonyManager.NETWORK_TYPE_LTE) {
            return "4g"
        } else if (NetworkUtil.getInstance().is3G(context)) {
            return "3g"
        } else if (NetworkUtil.getInstance().is2G(context)) {
            return "2g"
        }
        return ""
    }
    /**
     * 处理设备的信息
     *
     */
    private fun respondWithDeviceInfo(context: Context, roll: Float, pitch: Float, yaw: Float) {
        // Success sends code 1 with an empty message and the JSON; failure sends code 0 with "get
        // info error" and an empty object; nothing is sent if callback is null.
        val result = buildDeviceInfo(context, roll, pitch, yaw)
        if (result != null) {
            val callback = this.callback ?: return
            sendResult(callback, 1, "", result)
        } else {
            val callback = this.callback ?: return
            sendResult(callback, 0, "get info error", JSONObject())
        }
    }

    private fun readSensorOrientation(context: Context) {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager ?: run {
            // Without a sensor service, all three axes use 1f, the same placeholder
            // buildDeviceInfo uses for non-finite readings.
            respondWithDeviceInfo(context, 1f, 1f, 1f)
            return
        }
        sensorManager.registerListener(object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent?) {
                event?.let {
                    // values[0], values[1] and values[2] of the accelerometer event are passed as
                    // roll, pitch and yaw. Unregistering right after replying stops later events
                    // from sending more replies.
                    respondWithDeviceInfo(context, it.values[0], it.values[1], it.values[2])
                    sensorManager.unregisterListener(this)
                }
            }

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
        }, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL)
    }

    private fun getBatteryLevel(context: Context): Int {
        val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager ?: return 0
        // The capacity property is the remaining charge as a percentage; a missing service gives
        // 0.
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
    }

    private fun getSimOperator(context: Context): String {
        val telephonyManager = context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            ?: return ""
        // Returns the operator code the telephony service reports, or "" when the service is
        // missing.
        return telephonyManager.simOperator
    }

    private fun startSensorReading() {
        val activity = baseView.activity
        // execute calls this only after isActivityGone returned false, so the activity is passed
        // without a further null check.
        readSensorOrientation(activity)
    }
    /**
     * 是否没有Activity
     *
     * @return 返回是否没有Activity
     */
    private fun isActivityGone(): Boolean {
        val activity = baseView.activity
        // A finishing activity counts as gone, so no sensor listener is registered for a page that
        // is closing.
        return activity == null || activity.isFinishing
    }

    override fun execute(message: BridgeMessage?) {
        "action HybridActionAppIdInfo param.mParams: ${message?.params}".d()
        if (isActivityGone()) {
            return
        }
        if (message == null) {
            return
        }
        // The message is kept so the asynchronous sensor path can reply later; a later execute
        // replaces it, so a pending reading answers the newest message.
        callback = message
        val callback = this@AppIdDeviceInfoAction.callback ?: return
        // Any other action is still stored as the callback but gets no reply from this class.
        if ("nd_bundle_info" == callback.action) {
            startSensorReading()
        }
    }
}
