/*
 * Holds the content of one guide popup: its shape code, title, body text, position, arrow and
 * first-step flags, and button text. It is written to a Parcel by hand and read back by a creator,
 * so it can travel between Android components. Both sides must handle the fields in the same
 * order.
 */
package com.jaldevel.drive.business.widget.mask

import android.os.Parcel
import android.os.Parcelable

/**
 * 引导弹窗所需数据
 */
data class GuideData(
    val shape: Int,
    val title: String,
    val titleBg: Boolean = true,
    val content: String,
    val position: Int = 12,
    val showArrow: Boolean = false,
    val isFirst: Boolean = false,
    val btnText: String = ""
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(
        out: Parcel,
        flags: Int
    ) {
        // The order of writes here must match the order of reads in createFromParcel exactly.
        // Booleans are written as 1 or 0.
        out.writeInt(shape)
        out.writeString(title)
        out.writeInt(if (titleBg) 1 else 0)
        out.writeString(content)
        out.writeInt(position)
        out.writeInt(if (showArrow) 1 else 0)
        out.writeInt(if (isFirst) 1 else 0)
        out.writeString(btnText)
    }

    class GuideDataCreator : Parcelable.Creator<GuideData> {

        /**
         * A nonzero int is read back as true. Each string is asserted non-null, which holds
         * because only non-null strings are written.
         */
        override fun createFromParcel(parcel: Parcel): GuideData {
            return GuideData(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<GuideData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GuideData> = GuideDataCreator()
    }
}
