/*
 * Holds extra task data that Gson fills by its serialized names, and carries it across Parcels;
 * writeToParcel and the creator must keep the same field order and types: a string, a serialized
 * number, then a long.
 */
package com.jaldevel.drive.task.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TaskExtraInfo(
    @SerializedName("surl")
    val sUrl: String = "",
    @SerializedName("step")
    val step: Number = -1,
    @SerializedName("prize_size")
    val prizeSize: Long) : Parcelable {
    class TaskExtraInfoCreator : Parcelable.Creator<TaskExtraInfo> {
        override fun createFromParcel(parcel: Parcel): TaskExtraInfo {
            return parcel.run {
                TaskExtraInfo(
                    readString()!!,
                    readSerializable() as Number,
                    readLong()
                )
            }
        }

        override fun newArray(size: Int): Array<TaskExtraInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(sUrl)
            // Number implements Serializable, so this cast holds for any step; the creator casts
            // the read value back to Number.
            writeSerializable(step as Serializable)
            writeLong(prizeSize)
        }
    }

    companion object {
        @JvmField
        val CREATOR = TaskExtraInfoCreator()
    }
}
