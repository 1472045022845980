/*
 * Carries the three flags pushed to monitors on each foreground change and can pass through a
 * Parcel. writeToParcel writes them as 1 or 0 in the order foreground, isColdStart, isFirstUseApp,
 * and CREATOR reads them back in that same order, so changing one side means changing the other.
 */
package com.torsavio.united.clientmonitor.core

import android.os.Parcel
import android.os.Parcelable

data class ForegroundState(
    val foreground: Boolean,
    val isColdStart: Boolean,
    val isFirstUseApp: Boolean
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (foreground) 1 else 0)
        out.writeInt(if (isColdStart) 1 else 0)
        out.writeInt(if (isFirstUseApp) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<ForegroundState> {
            override fun createFromParcel(parcel: Parcel): ForegroundState {
                // Kotlin evaluates the arguments left to right, so the three reads line up with
                // the three writes; any non-zero int reads back as true.
                return ForegroundState(parcel.readInt() != 0, parcel.readInt() != 0, parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<ForegroundState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
