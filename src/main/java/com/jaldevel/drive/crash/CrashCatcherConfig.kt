/*
 * Holds crash-catcher switches and an ignore-rule list read as JSON from a remote config key, and
 * lets them pass between components as a Parcelable. get() parses the remote string into an
 * instance. The integer flags are read through boolean checks, and the rule list is parsed lazily
 * from its own embedded JSON string.
 */
package com.jaldevel.drive.crash

import android.os.Parcel
import android.os.Parcelable

import com.jaldevel.drive.config.FirebaseConfigHolder
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.json.efficiency.annotation.EfficientJson

@Tag("CrashCatcherConfig")
@EfficientJson
class CrashCatcherConfig(
    /**
     * 是否Hook Looper线程，1是0否
     */
    @SerializedName("looper_key")
    val looperKey: Int = 1,

    /**
     * 是否接管Gaea线程，1是0否
     */
    @SerializedName("gaea_key")
    val gaeaKey: Int = 1,

    /**
     * 是否检测游离线程，1是0否
     */
    @SerializedName("wild_thread_sta")
    val wildThreadSta: Int = 0,

    /**
     * 忽略规则列表（JSON 字符串）
     */
    @SerializedName("gaea_white_list")
    val ignoreListStr: String? = null
) : Parcelable {
    /**
     * A flag is on only when it is exactly 1; 0 or any other number counts as off.
     */
    fun isLooperKeyOpen() = 1 == looperKey

    fun isGaeaOpen() = 1 == gaeaKey

    fun isWildThreadStaOpen() = 1 == wildThreadSta

    /**
     * Parsed on first access and cached; null when the string is null, empty or not valid JSON for
     * a rule list.
     */
    val ignoreList: List<IgnoreRule>? by lazy {
        if (ignoreListStr.isNullOrEmpty()) {
            null
        } else {
            runCatching {
                Gson().fromJson<List<IgnoreRule>>(
                    ignoreListStr,
                    object : TypeToken<List<IgnoreRule>>() {}.type
                )
            }.getOrNull()
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the reads in ConfigCreator.createFromParcel, because a parcel
     * holds no field names.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(looperKey)
        dest.writeInt(gaeaKey)
        dest.writeInt(wildThreadSta)
        dest.writeString(ignoreListStr)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CrashCatcherConfig> = ConfigCreator()

        @JvmStatic
        fun get(): CrashCatcherConfig {
            // Any exception, or a null parse result, falls back to a default instance: Looper hook
            // and Gaea takeover on, wild-thread check off, no ignore rules.
            return runCatching {
                val configStr =
                    FirebaseConfigHolder.getString("gaea_crash_catcher_config")
                Gson().fromJson<CrashCatcherConfig>(
                    configStr,
                    object : TypeToken<CrashCatcherConfig>() {}.type
                )
            }.getOrNull()
                ?: CrashCatcherConfig()
        }
    }

    class ConfigCreator : Parcelable.Creator<CrashCatcherConfig> {
        override fun createFromParcel(parcel: Parcel): CrashCatcherConfig {
            return CrashCatcherConfig(
                looperKey = parcel.readInt(),
                gaeaKey = parcel.readInt(),
                wildThreadSta = parcel.readInt(),
                ignoreListStr = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CrashCatcherConfig?> {
            return arrayOfNulls(size)
        }
    }
}
