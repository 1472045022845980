/*
 * Carries the parameters for loading one page of a share list and lets them be passed between
 * components as a Parcelable.
 */
package com.jaldevel.drive.sharelink.domain.job

import android.os.Parcel
import android.os.Parcelable

class ShareListPara(
    val shareId: String, val uk: String, val shortUrl: String,
    val page: Int, val num: Int, val root: Int, val dir: String, val scene: String = ""
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the read order in createFromParcel, because a Parcel stores
     * values without names; scene is written even when it keeps its empty default.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(shareId)
        out.writeString(uk)
        out.writeString(shortUrl)
        out.writeInt(page)
        out.writeInt(num)
        out.writeInt(root)
        out.writeString(dir)
        out.writeString(scene)
    }

    companion object CREATOR : Parcelable.Creator<ShareListPara> {
        /**
         * Reads the eight values back in write order; each string read is forced non-null, so a
         * parcel holding a null string throws here.
         */
        override fun createFromParcel(parcel: Parcel): ShareListPara {
            return ShareListPara(
                parcel.readString()!!, parcel.readString()!!,
                parcel.readString()!!, parcel.readInt(), parcel.readInt(),
                parcel.readInt(), parcel.readString()!!, parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ShareListPara?> {
            return arrayOfNulls(size)
        }
    }
}
