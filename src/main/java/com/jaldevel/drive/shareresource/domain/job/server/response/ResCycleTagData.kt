/*
 * Deprecated payload that pairs a nullable country string with a nullable list of ResCycleTag
 * entries. writeToParcel writes the country first, then the tag list as a presence flag, a count
 * and each tag's own two strings. createFromParcel reads them back in that order using
 * ResCycleTag.CREATOR. ResCycleTagResponse embeds this layout directly in its own parcel form.
 */
package com.jaldevel.drive.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

@Deprecated(message = "Use RichResCycleTagResponse instead.")
class ResCycleTagData(
    @SerializedName("country")
    val country: String?,
    @SerializedName("tags")
    val tags: List<ResCycleTag>?,
) : Response(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(country)
        val list = tags
        if (list == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            for (tag in list) {
                tag.writeToParcel(parcel, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ResCycleTagData> {
            override fun createFromParcel(parcel: Parcel): ResCycleTagData {
                // country is read without !!, so a null country written by writeString comes back
                // as null.
                val country = parcel.readString()
                val list = if (parcel.readInt() == 0) {
                    null
                } else {
                    val size = parcel.readInt()
                    // An empty tag list comes back as an empty ArrayList, not null, because its
                    // flag is 1.
                    val items = ArrayList<ResCycleTag>(size)
                    for (i in 0 until size) {
                        items.add(ResCycleTag.CREATOR.createFromParcel(parcel))
                    }
                    items
                }
                return ResCycleTagData(country, list)
            }

            override fun newArray(size: Int): Array<ResCycleTagData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
