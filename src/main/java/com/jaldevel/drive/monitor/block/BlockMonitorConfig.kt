/*
 * Holds the block-monitoring settings that Gson maps from the given JSON keys, and copies them
 * between Android components through a Parcel. writeToParcel writes the activity map as a count
 * followed by key/value pairs, then the three ints, then the boolean; CREATOR reads the same
 * sequence back. Both sides depend on this exact order, so a field added to one side must be added
 * at the same position in the other.
 */
package com.jaldevel.drive.monitor.block

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * 卡顿监测功能配置
 */
data class BlockMonitorConfig(
    @SerializedName("v1_activityAndSamplingRate")
    val v1ActivityAndSamplingRate: Map<String, Int>,

    @SerializedName("v1_samplingUserRate")
    val v1SamplingUserRate: Int = 0,

    @SerializedName("v1_blockDurationMs")
    val v1BlockDurationMin16Ms: Int = 16,

    @SerializedName("v2_samplingUserRate")
    val v2SamplingUserRate: Int = 0,

    @SerializedName("upload_stack")
    val uploadStack: Boolean = false
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The count comes first so the reader knows how many pairs follow; for example, {"A"→5}
        // writes 1, "A", 5 before the remaining fields.
        out.writeInt(v1ActivityAndSamplingRate.size)
        v1ActivityAndSamplingRate.entries.forEach {
            out.writeString(it.key)
            out.writeInt(it.value)
        }
        out.writeInt(v1SamplingUserRate)
        out.writeInt(v1BlockDurationMin16Ms)
        out.writeInt(v2SamplingUserRate)
        // The boolean is stored as an int, 1 for true and 0 for false.
        out.writeInt(if (uploadStack) 1 else 0)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<BlockMonitorConfig> = object : Parcelable.Creator<BlockMonitorConfig> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): BlockMonitorConfig {
                val size = parcel.readInt()
                // Keys are typed String? because readString may return null, and the map is then
                // cast unchecked to Map<String, Int>.
                val map = LinkedHashMap<String?, Int>(size)
                repeat(size) {
                    map[parcel.readString()] = parcel.readInt()
                }
                return BlockMonitorConfig(
                    map as Map<String, Int>,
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
}
