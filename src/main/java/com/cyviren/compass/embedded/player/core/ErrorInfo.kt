/*
 * Carries a player error as a type, a code and an optional message, and makes it Parcelable so it
 * can be passed through a Parcel.
 */
package com.cyviren.compass.embedded.player.core

import android.os.Parcel
import android.os.Parcelable

data class ErrorInfo(
    val type: Int,
    val code: Int = 0,
    val msg: String? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the read order in createFromParcel: type, code, then msg.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(type)
        out.writeInt(code)
        out.writeString(msg)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ErrorInfo> {
            override fun createFromParcel(parcel: Parcel): ErrorInfo {
                return ErrorInfo(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()
                )
            }

            // Array slots start as null and are filled by the caller.
            override fun newArray(size: Int): Array<ErrorInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
