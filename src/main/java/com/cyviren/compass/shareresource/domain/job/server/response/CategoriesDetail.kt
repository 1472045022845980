/*
 * Holds the optional category payload from the "detail" key and carries it across a Parcel as a
 * 0/1 presence flag followed by CategoryData's fields written inline.
 */
package com.cyviren.compass.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class CategoriesDetail(
    @SerializedName("detail")
    val detail: CategoryData?,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (detail == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // Written inline with no class name, so reading must call
            // CategoryData.createFromParcel directly, as createFromParcel does after a nonzero
            // flag.
            detail.writeToParcel(dest, flags)
        }
    }
    companion object CREATOR : Parcelable.Creator<CategoriesDetail> {
        override fun createFromParcel(parcel: Parcel): CategoriesDetail {
            return CategoriesDetail(
                if (parcel.readInt() == 0) {
                    null
                } else {
                    CategoryData.createFromParcel(parcel)
                }
            )
        }
        override fun newArray(size: Int): Array<CategoriesDetail?> {
            return arrayOfNulls(size)
        }
    }
}
