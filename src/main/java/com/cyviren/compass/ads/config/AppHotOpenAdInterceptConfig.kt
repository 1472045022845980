/*
 * Holds two flags, read by Gson from the named JSON keys and both true by default, and writes them
 * to and from a Parcel as ints.
 */
package com.cyviren.compass.ads.config

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 冷热启动广告拦截（控制系统或第三方拉起冷热启动时是否播放广告）配置
 */
@Keep
data class AppHotOpenAdInterceptConfig(
    @SerializedName("androidOpenBySystemOrThirdAppCold")
    val androidOpenBySystemOrThirdAppCold: Boolean = true,
    @SerializedName("androidOpenBySystemOrThirdAppHot")
    val androidOpenBySystemOrThirdAppHot: Boolean = true
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Cold is written before hot, and createFromParcel reads in the same order, so the two
        // must stay aligned. Any non-zero int reads back as true.
        parcel.writeInt(if (androidOpenBySystemOrThirdAppCold) 1 else 0)
        parcel.writeInt(if (androidOpenBySystemOrThirdAppHot) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AppHotOpenAdInterceptConfig> {
        override fun createFromParcel(parcel: Parcel): AppHotOpenAdInterceptConfig {
            return AppHotOpenAdInterceptConfig(
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<AppHotOpenAdInterceptConfig?> {
            return arrayOfNulls(size)
        }
    }
}
