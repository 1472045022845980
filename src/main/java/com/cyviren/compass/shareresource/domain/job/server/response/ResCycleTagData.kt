/*
 * Carries a country and a nullable list of ResCycleTag as the data part of ResCycleTagResponse,
 * and flattens both into a Parcel. The country is written first as a nullable string, then the tag
 * list as a presence int, a count and each tag inline. The private constructor reads them back in
 * exactly that order.
 */
package com.cyviren.compass.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

@Deprecated(message = "Use RichResCycleTagResponse instead.")
class ResCycleTagData(
    @SerializedName("country") val country: String?,
    @SerializedName("tags") val tags: List<ResCycleTag>?
) : Response(), Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResCycleTagData> = object : Parcelable.Creator<ResCycleTagData> {
            override fun createFromParcel(source: Parcel): ResCycleTagData {
                return ResCycleTagData(source)
            }

            override fun newArray(size: Int): Array<ResCycleTagData?> {
                return arrayOfNulls(size)
            }
        }
    }

    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() == 0) null else {
            val size = parcel.readInt()
            ArrayList<ResCycleTag>(size).apply {
                repeat(size) { add(ResCycleTag.CREATOR.createFromParcel(parcel)) }
            }
        }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(country)
        if (tags == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(tags.size)
            for (tag in tags) {
                tag.writeToParcel(dest, flags)
            }
        }
    }
}
