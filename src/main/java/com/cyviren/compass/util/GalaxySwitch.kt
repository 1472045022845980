/*
 * Supplies the CUID and device ID from one of two same-named library classes, chosen by a flag
 * lazily fixed to true, and logs each result at debug level. The context is read through a weak
 * reference on every call, so once it is cleared the library calls receive null.
 * checkCuidConsistency asks both libraries for the CUID and, when they differ, logs an error and
 * increments a statistics counter.
 */
package com.cyviren.compass.util

import android.content.Context
import android.content.SharedPreferences
import com.torsavio.android.common.util.CommonParam
import com.torsavio.android.common.util.DeviceId
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.cyviren.compass.statistics.StatisticsLogForMutilFields
import java.lang.ref.WeakReference

/**
 * 根据开关选择使用清洗版本或原始版本获取 CUID 和设备 ID
 */
class GalaxySwitch(context: Context) {
    private val appContext = context
    private val contextRef: WeakReference<Context> = WeakReference(appContext)

    /**
     * Opened on first access only; stays null for the object's lifetime if the context reference
     * was already cleared at that moment.
     */
    private val sp: SharedPreferences? by lazy {
        contextRef.get()?.getSharedPreferences("galaxy_switch_sp", Context.MODE_PRIVATE)
    }

    /**
     * 是否使用清洗版本，固定为 true
     */
    private val cleanVersionLazy = lazy {
        true
    }
    /**
     * This is always true, so the getters below call the com.torsavio implementations.
     */
    private val useCleanVersion: Boolean by cleanVersionLazy

    //不参与清洗
    fun checkCuidConsistency() {
        // Both lookups use the same context, so any difference comes from the two library
        // implementations and is counted under stat_key_cuid_not_equal.
        val newCuId = CommonParam.getCUID(contextRef.get())
        val oldCuId = com.baidu.android.common.util.CommonParam.getCUID(contextRef.get())
        if (newCuId != oldCuId) {
            e( "${GalaxySwitch::class.java.name} deviceId NOT EQUAL!!: $newCuId , $oldCuId")

            StatisticsLogForMutilFields.getInstance().updateCount("stat_key_cuid_not_equal")
        }
    }

    fun getCuid(): String {
        return (if (useCleanVersion) {
            CommonParam.getCUID(contextRef.get())
        } else {
            com.baidu.android.common.util.CommonParam.getCUID(contextRef.get())
        }).also {
            d("${GalaxySwitch::class.java.name} cuId " +
                    "${if (useCleanVersion) "useCleanVersion" else "rawVersion"}" +
                    ": $it")
        }
    }

    fun getDeviceId(): String {
        return (if (useCleanVersion) {
            DeviceId.getDeviceID(contextRef.get())
        } else {
            com.baidu.android.common.util.DeviceId.getDeviceID(contextRef.get())
        }).also {
            d("${GalaxySwitch::class.java.name} deviceId " +
                    "${if (useCleanVersion) "useCleanVersion" else "rawVersion"}" +
                    ": $it")
        }
    }
}
