/*
 * Holds the search hot word list from the "list" key and writes it to a Parcel as a presence flag,
 * a count, then each ShareResourceSearchHotWord via writeParcelable. createFromParcel reads the
 * flag and count and rebuilds the list in the same order, so both sides must change together.
 */
package com.cyviren.compass.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceSearchHotWord

/**
 * 热词
 */
class HotWordsDetailData(
    @SerializedName("list")
    val list: ArrayList<ShareResourceSearchHotWord>?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (list == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(list.size)
            list.forEach {
                // writeParcelable records each entry's class name, so the reader needs a class
                // loader to rebuild it.
                dest.writeParcelable(it, flags)
            }
        }
    }
    companion object CREATOR : Parcelable.Creator<HotWordsDetailData> {
        override fun createFromParcel(parcel: Parcel): HotWordsDetailData {
            val list = if (parcel.readInt() == 0) {
                null
            } else {
                val listSize = parcel.readInt()
                ArrayList<ShareResourceSearchHotWord>(listSize).apply {
                    // The !! makes the read throw if an entry comes back null, since the list
                    // holds non-null hot words.
                    for (i in 0 until listSize) {
                        add(
                            parcel.readParcelable(
                                HotWordsDetailData::class.java.classLoader
                            )!!
                        )
                    }
                }
            }
            return HotWordsDetailData(list)
        }
        override fun newArray(size: Int): Array<HotWordsDetailData?> {
            return arrayOfNulls(size)
        }
    }
}
