/*
 * Carries two flags about intercepting ads when the system or another app brings the app up cold
 * or hot. Gson reads the flags from JSON, and the class passes between components as a Parcelable
 * of two ints.
 */
package com.jaldevel.drive.ads.config

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * app 广告热启动拦截配置（系统或第三方冷拉起、热拉起）
 *
 * @param androidOpenBySystemOrThirdAppCold 定义-冷拉起
 * @param androidOpenBySystemOrThirdAppHot  定义-热拉起
 */
data class AppHotOpenAdInterceptConfig(
    @SerializedName("androidOpenBySystemOrThirdAppCold")
    val androidOpenBySystemOrThirdAppCold: Boolean = true,
    @SerializedName("androidOpenBySystemOrThirdAppHot")
    val androidOpenBySystemOrThirdAppHot: Boolean = true
) : Parcelable {
    class AppHotOpenAdInterceptConfigCreator : Parcelable.Creator<AppHotOpenAdInterceptConfig> {
        override fun createFromParcel(parcel: Parcel): AppHotOpenAdInterceptConfig {
            // The first int is the cold flag and the second is the hot flag, matching the write
            // order. Any non-zero int reads as true.
            return AppHotOpenAdInterceptConfig(parcel.readInt() != 0, parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<AppHotOpenAdInterceptConfig?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (androidOpenBySystemOrThirdAppCold) 1 else 0)
        // Each boolean is written as 1 or 0 in its own int slot. Swapping these two writes without
        // swapping the reads would exchange the cold and hot values.
        dest.writeInt(if (androidOpenBySystemOrThirdAppHot) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppHotOpenAdInterceptConfig> = AppHotOpenAdInterceptConfigCreator()
    }
}
