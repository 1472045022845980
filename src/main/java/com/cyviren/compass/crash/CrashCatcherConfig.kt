/*
 * Holds the crash catcher's remote switches and passes them between components as a Parcelable.
 * get() parses the remote JSON under its key with Gson. It falls back to a default instance, with
 * the looper and gaea switches on and the wild-thread switch off, when parsing throws or yields
 * null. Each switch counts as open only when its int equals exactly 1. The ignore list stays raw
 * text until ignoreList is first read.
 */
package com.cyviren.compass.crash

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.config.RemoteConfigHolder
import common.core.base.model.annotation.keep.KeepModel

@Tag("CrashCatcherConfig")
@KeepModel
class CrashCatcherConfig(
    @SerializedName("looper_key")
    val looperKey: Int = 1,
    @SerializedName("gaea_key")
    val gaeaKey: Int = 1,
    @SerializedName("wild_thread_sta")
    val wildThreadSta: Int = 0,
    @SerializedName("gaea_white_list")
    val ignoreListStr: String? = null
) : Parcelable {

    /**
     * Parsed once, on first read. A null or empty string, or JSON that fails to parse, leaves the
     * list null instead of throwing.
     */
    val ignoreList: List<IgnoreRule>? by lazy {
        var tempList: List<IgnoreRule>? = null
        if (!ignoreListStr.isNullOrEmpty()) {
            runCatching {
                tempList = Gson().fromJson(
                    ignoreListStr,
                    object : TypeToken<List<IgnoreRule>>() {}.type
                )
            }
        }
        tempList
    }

    val isGaeaOpen: Boolean
        get() {
            // Any value other than 1, for example 0 or 2, counts as closed.
            return 1 == gaeaKey
        }

    val isLooperKeyOpen: Boolean
        get() {
            return 1 == looperKey
        }

    val isWildThreadStaOpen: Boolean
        get() {
            return 1 == wildThreadSta
        }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The order of writes must match createFromParcel: three ints, then the string. The parsed
        // ignoreList is not written, because it is rebuilt lazily from ignoreListStr.
        out.writeInt(looperKey)
        out.writeInt(gaeaKey)
        out.writeInt(wildThreadSta)
        out.writeString(ignoreListStr)
    }

    companion object {
        @JvmStatic
        fun get(): CrashCatcherConfig {
            // Parses anew on each call with no caching, so every call reflects the current remote
            // value.
            return runCatching {
                Gson().fromJson<CrashCatcherConfig>(
                    RemoteConfigHolder.ConfigStore.getString("gaea_crash_catcher_config"),
                    object : TypeToken<CrashCatcherConfig>() {}.type
                )
            }.getOrNull() ?: CrashCatcherConfig()
        }

        @JvmStatic
        fun getInstance(): CrashCatcherConfig = get()

        @JvmField
        val CREATOR: Parcelable.Creator<CrashCatcherConfig> = object : Parcelable.Creator<CrashCatcherConfig> {
            override fun createFromParcel(parcel: Parcel): CrashCatcherConfig {
                return CrashCatcherConfig(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<CrashCatcherConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
}
