/*
 * Carries an error's type, code and optional message through a Parcel. writeToParcel and
 * ErrorInfoCreator must use the same field order (type, code, msg), because the reader takes the
 * values back by position.
 */
package com.jaldevel.drive.embedded.player.core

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

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeInt(code)
        parcel.writeString(msg)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ErrorInfo> = ErrorInfoCreator()
    }

    class ErrorInfoCreator : Parcelable.Creator<ErrorInfo> {
        override fun createFromParcel(parcel: Parcel): ErrorInfo {
            // Kotlin evaluates arguments left to right, so the first readInt yields type and the
            // second yields code.
            return ErrorInfo(parcel.readInt(), parcel.readInt(), parcel.readString())
        }

        override fun newArray(size: Int): Array<ErrorInfo?> {
            return arrayOfNulls(size)
        }

    }
}
