/*
 * Pairs a playlist state with the media it refers to and makes the pair Parcelable. The state is
 * written by its enum name and the media through Java serialization.
 */
package com.cyviren.compass.embedded.player.core

import android.os.Parcel
import android.os.Parcelable
import com.cyviren.compass.embedded.player.media.Media

class ListStateInfo(val state: ListState, val media: Media?) : Parcelable {

    override fun toString(): String {
        return "ListStateInfo(state=$state, media=$media)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // createFromParcel reads this back with ListState.valueOf, so the string must name an
        // existing constant or reading throws.
        out.writeString(state.name)
        out.writeSerializable(media)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ListStateInfo> {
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
}
