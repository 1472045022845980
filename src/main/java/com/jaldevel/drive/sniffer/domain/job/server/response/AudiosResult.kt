/*
 * Holds the m4a and webm audio entry lists that Gson fills from JSON, and carries them across
 * Android Parcels. writeToParcel writes each list as a count followed by its entries, and the
 * creator reads them back in that same order, so the two methods must stay in step.
 */
package com.jaldevel.drive.sniffer.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AudiosResult(
    @SerializedName("m4a")val m4a: List<MediaEntity> = emptyList(),
    @SerializedName("webm")val webm: List<MediaEntity> = emptyList()
): Parcelable {
    class AudiosResultCreator : Parcelable.Creator<AudiosResult> {
        override fun createFromParcel(parcel: Parcel) = AudiosResult(
            mutableListOf<MediaEntity>().apply {
                // The leading count says how many entries follow. An empty list writes 0 and reads
                // back as an empty list.
                repeat(parcel.readInt()) {
                    add(MediaEntity.CREATOR.createFromParcel(parcel))
                }
            },
            mutableListOf<MediaEntity>().apply {
                repeat(parcel.readInt()) {
                    add(MediaEntity.CREATOR.createFromParcel(parcel))
                }
            },
        )

        override fun newArray(size: Int) = arrayOfNulls<AudiosResult>(size)
    }

    companion object {
        @JvmField
        val CREATOR = AudiosResultCreator()
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(m4a.size)
        m4a.forEach { it.writeToParcel(this, flags) }

        writeInt(webm.size)
        webm.forEach { it.writeToParcel(this, flags) }
    }
}
