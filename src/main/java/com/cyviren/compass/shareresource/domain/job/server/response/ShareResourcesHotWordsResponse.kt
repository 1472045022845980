/*
 * Wraps the non-null HotWordsDetail of a hot-words response and makes it parcelable by delegating
 * to that type. There is no presence flag, so the parcel holds only HotWordsDetail's own fields.
 * HotWordsDetail.CREATOR therefore reads from the very position where this object's content
 * begins.
 */
package com.cyviren.compass.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.extension.Tag

/**
 * 分享资源-搜索 > 热词
 */
@Tag("ShareResourcesHotWordsResponse")
class ShareResourcesHotWordsResponse(
    @SerializedName("data")
    val data: HotWordsDetail
) : Response(), Parcelable {
    private constructor(src: Parcel) : this(
        data = src.run { HotWordsDetail.CREATOR.createFromParcel(this) }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Because data cannot be null, nothing is written before the nested object. The private
        // constructor reads it without checking a flag.
        data.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareResourcesHotWordsResponse> =
            object : Parcelable.Creator<ShareResourcesHotWordsResponse> {
                override fun createFromParcel(source: Parcel): ShareResourcesHotWordsResponse {
                    return ShareResourcesHotWordsResponse(source)
                }

                override fun newArray(size: Int): Array<ShareResourcesHotWordsResponse?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
