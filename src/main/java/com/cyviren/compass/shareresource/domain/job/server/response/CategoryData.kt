/*
 * Holds the category list from the "list" key and writes it to a Parcel as a presence flag, a
 * count, then each ShareResourceCategory via writeParcelable. createFromParcel reads the flag and
 * count, then rebuilds the list entry by entry in the same order, so the write and read sides must
 * change together.
 */
package com.cyviren.compass.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceCategory

/**
 * 分类
 */
class CategoryData(
    @SerializedName("list")
    val list: ArrayList<ShareResourceCategory>?,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (list == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The count lets the reader size the ArrayList and know when to stop; a list of 3
            // yields 1, 3, then three parcelables.
            dest.writeInt(list.size)
            list.forEach {
                dest.writeParcelable(it, flags)
            }
        }
    }
    companion object CREATOR : Parcelable.Creator<CategoryData> {
        override fun createFromParcel(parcel: Parcel): CategoryData {
            val list = if (parcel.readInt() == 0) {
                null
            } else {
                val listSize = parcel.readInt()
                ArrayList<ShareResourceCategory>(listSize).apply {
                    for (i in 0 until listSize) {
                        add(
                            parcel.readParcelable(
                                CategoryData::class.java.classLoader
                            )!!
                        )
                    }
                }
            }
            return CategoryData(list)
        }
        override fun newArray(size: Int): Array<CategoryData?> {
            return arrayOfNulls(size)
        }
    }
}
