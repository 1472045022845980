/*
 * Holds block-monitor settings that Gson can fill from JSON through the SerializedName keys, and
 * that can be passed between components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel share one fixed field order: a count-prefixed map, then three ints,
 * then the flag stored as an int. Any field that is added or reordered must change on both sides,
 * or every later value is read out of place.
 */
package com.cyviren.compass.monitor.block

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BlockMonitorConfig(
    @SerializedName("v1_activityAndSamplingRate") val v1ActivityAndSamplingRate: MutableMap<String, Int>,
    // v1 上报用户采样比例，默认：0
    @SerializedName("v1_samplingUserRate") val v1SamplingUserRate: Int = 0,
    // 接口 v1 使用的，卡顿多久才上报
    @SerializedName("v1_blockDurationMs") val v1BlockDurationMin16Ms: Int = 16,
    // v2 上报用户采样比例，默认：0
    @SerializedName("v2_samplingUserRate") val v2SamplingUserRate: Int = 0,
    @SerializedName("upload_stack") val uploadStack: Boolean = false,
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BlockMonitorConfig> {
            override fun createFromParcel(parcel: Parcel): BlockMonitorConfig {

                // readString() 可能返回 null，按原样放入
                val v1ActivityAndSamplingRate = mutableMapOf<String?, Int>()
                // The map is preceded by its entry count, so a count of 0 gives an empty map.
                val size = parcel.readInt()
                for (index in 0 until size) {
                    v1ActivityAndSamplingRate[parcel.readString()] = parcel.readInt()
                }
                // Reads follow the write order: v1SamplingUserRate, v1BlockDurationMin16Ms,
                // v2SamplingUserRate, then the flag, where any nonzero int means true.
                return BlockMonitorConfig(
                    v1ActivityAndSamplingRate as MutableMap<String, Int>,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<BlockMonitorConfig?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // write v1ActivityAndSamplingRate
        parcel.writeInt(v1ActivityAndSamplingRate.size)
        // Each entry is written as its key followed by its value, matching the paired reads in
        // createFromParcel.
        for (entry in v1ActivityAndSamplingRate) {
            parcel.writeString(entry.key)
            parcel.writeInt(entry.value)
        }
        parcel.writeInt(v1SamplingUserRate)
        parcel.writeInt(v1BlockDurationMin16Ms)
        parcel.writeInt(v2SamplingUserRate)
        parcel.writeInt(if (uploadStack) 1 else 0)

    }
}
