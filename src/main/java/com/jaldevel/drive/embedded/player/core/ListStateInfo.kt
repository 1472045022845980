/*
 * Pairs a list-level state with an optional media item and passes both through a Parcel. The enum
 * is written as its name and the media as a Serializable, and ListStateInfoCreator reads them back
 * in that same order.
 */
package com.jaldevel.drive.embedded.player.core

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.embedded.player.media.Media
import java.io.Serializable

class ListStateInfo(
    /**
     * 列表状态
     */
    val state: ListState,
    val media: Media?
) : Parcelable {

    override fun toString(): String {
        return "ListStateInfo(state=$state, media=$media)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(state.name)
        // A null media passes through the cast and is read back as null.
        parcel.writeSerializable(media as Serializable?)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ListStateInfo> = ListStateInfoCreator()
    }

    class ListStateInfoCreator : Parcelable.Creator<ListStateInfo> {
        override fun createFromParcel(parcel: Parcel): ListStateInfo {
            return ListStateInfo(
                ListState.valueOf(parcel.readString()!!),
                parcel.readSerializable() as Media?
            )
        }

        override fun newArray(size: Int): Array<ListStateInfo?> {
            return arrayOfNulls(size)
        }
    }
}
