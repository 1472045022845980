/*
 * Holds five ad settings: a switch flag, a daily limit, a minimum entry count, a minimum watched
 * seconds and a protect count. parseConfig builds them from a JSON string in ConfigStore. Blank or
 * unparsable input yields the constructor defaults. Instances can cross process or component
 * boundaries as a Parcel, or through Java serialization.
 */
package com.cyviren.compass.ads.insert

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.jaldevel.drive.kernel.util.debug.DebugConfig
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.cyviren.compass.config.ConfigStore
import com.torsavio.kotlin.extension.d
import java.io.Serializable

/**
 * The SerializedName keys fix the JSON field names, so renaming a property does not change
 * parsing. Because every constructor parameter has a default, Gson can use the no-arg constructor,
 * and keys missing from the JSON keep their defaults.
 */
@Keep
data class PlayVideoExitAdConfig(
    @SerializedName("switch") var switch: Boolean = true,
    @SerializedName("times_limited") var maxTimeDaily: Int = 3,
    // 至少进入视频详情
    @SerializedName("begin_times") var leastEnterTime: Int = 2,
    // 最少已观看秒数
    @SerializedName("duration") var leastStaySecs: Int = 10,
    @SerializedName("protect_times") var leastLaunchTime: Int = 1
) : Parcelable, Serializable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The boolean goes out as 1 or 0, and createFromParcel treats any nonzero int as true.
        parcel.writeInt(if (switch) 1 else 0)
        parcel.writeInt(maxTimeDaily)
        parcel.writeInt(leastEnterTime)
        parcel.writeInt(leastStaySecs)
        parcel.writeInt(leastLaunchTime)
    }

    class ParcelCreator : Parcelable.Creator<PlayVideoExitAdConfig> {
        /**
         * The reads follow the exact write order, and Kotlin evaluates arguments left to right, so
         * adding a field means changing both methods in the same position.
         */
        override fun createFromParcel(parcel: Parcel): PlayVideoExitAdConfig =
            PlayVideoExitAdConfig(parcel.readInt() != 0, parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt())

        override fun newArray(size: Int): Array<PlayVideoExitAdConfig?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlayVideoExitAdConfig> = ParcelCreator()

        /** The exit-ad managers' name for [parseConfig]. */
        fun fromConfigKey(firebaseKey: String): PlayVideoExitAdConfig = parseConfig(firebaseKey)

        fun parseConfig(firebaseKey: String): PlayVideoExitAdConfig {
            val config = ConfigStore.getString(firebaseKey)
            if (DebugConfig.isDebug()) {
                d("视频详情退出广告配置：$config", "ExitVideoDetailAdConfig")
            }
            // An empty or whitespace-only string gives the defaults true, 3, 2, 10 and 1.
            if (config.isBlank()) {
                return PlayVideoExitAdConfig()
            }
            // Malformed JSON throws and is caught here, and a JSON null literal makes Gson return
            // null; both fall back to defaults.
            val result = runCatching {
                Gson().fromJson(config, PlayVideoExitAdConfig::class.java)
            }.getOrNull() ?: PlayVideoExitAdConfig()
            return result
        }
    }
}
