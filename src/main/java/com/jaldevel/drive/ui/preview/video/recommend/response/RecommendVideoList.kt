/*
 * Wraps the optional list of recommended items from the info_list JSON field. It parcels the list
 * as a null flag, then a count, then each item's fields written back to back.
 */
package com.jaldevel.drive.ui.preview.video.recommend.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RecommendVideoList(
    @SerializedName("info_list")
    val videoList: List<RecommendVideoItem>?
) : Parcelable, Serializable {
    
    override fun describeContents(): Int = 0
    
    override fun writeToParcel(dest: Parcel, flags: Int) {
        val list = videoList
        // A single 0 marks a null list, so the reader can tell null from empty; an empty list
        // writes 1 and then a count of 0.
        if (list == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(list.size)
            // Items are written inline with no marker between them, so the reader relies on the
            // count and calls RecommendVideoItem.CREATOR exactly that many times.
            list.forEach {
                it.writeToParcel(dest, flags)
            }
        }
    }
    
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RecommendVideoList> {
            override fun createFromParcel(parcel: Parcel): RecommendVideoList {
                val list = if (parcel.readInt() == 0) null else {
                    val size = parcel.readInt()
                    val list = mutableListOf<RecommendVideoItem>()
                    repeat(size) {
                        list.add(RecommendVideoItem.CREATOR.createFromParcel(parcel))
                    }
                    list
                }
                return RecommendVideoList(list)
            }
            
            override fun newArray(size: Int): Array<RecommendVideoList?> = arrayOfNulls(size)
        }
    }
}
