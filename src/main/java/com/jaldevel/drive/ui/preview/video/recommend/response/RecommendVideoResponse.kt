/*
 * Carries the data payload of the recommendation request on top of the Response base. It parcels
 * that payload as a presence flag followed by the nested list layout.
 */
package com.jaldevel.drive.ui.preview.video.recommend.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

data class RecommendVideoResponse(
    @SerializedName("data")
    val data: RecommendVideoList?
) : Response(), Parcelable {
    
    override fun writeToParcel(dest: Parcel, flags: Int) {
        val data = this.data
        // Only data is written here, nothing from Response. A null data writes just 0, and a
        // present one writes 1 followed by the RecommendVideoList layout.
        if (data == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            data.writeToParcel(dest, flags)
        }
    }
    
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RecommendVideoResponse> {
            override fun createFromParcel(parcel: Parcel): RecommendVideoResponse {
                val data = if (parcel.readInt() == 0) null else {
                    val dataObj = RecommendVideoList.CREATOR.createFromParcel(parcel)
                    dataObj
                }
                return RecommendVideoResponse(data)
            }
            
            override fun newArray(size: Int): Array<RecommendVideoResponse?> = arrayOfNulls(size)
        }
    }
}
