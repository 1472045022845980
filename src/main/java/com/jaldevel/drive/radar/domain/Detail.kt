/*
 * Wraps an optional list of radar cards. It writes the list to a Parcel as a presence flag, then a
 * count, then each card in order, and DetailCreator reads these back in the same sequence.
 */
package com.jaldevel.drive.radar.domain

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Detail(@SerializedName("card_list") val cardList: List<RadarCardResponse>?) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        cardList?.let {
            // A null list writes a single 0 and reads back as null. An empty list writes 1 and
            // then 0 and reads back as an empty list, so the two cases stay distinct.
            dest.writeInt(1)
            dest.writeInt(it.size)
            for (child in it) {
                child.writeToParcel(dest, flags)
            }
        } ?: dest.writeInt(0)
    }

    class DetailCreator : Parcelable.Creator<Detail> {
        override fun createFromParcel(source: Parcel): Detail? {
            val size: Int
            val cardList = if (source.readInt() != 0) {
                size = source.readInt()
                ArrayList<RadarCardResponse>(size).apply {
                    for (i in 0 until size) {
                        add(RadarCardResponse.CREATOR.createFromParcel(source))
                    }
                }
            } else {
                null
            }

            return Detail(cardList)
        }

        override fun newArray(size: Int): Array<Detail?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Detail> = DetailCreator()
    }
}
