/*
 * Wraps the non-null CategoriesDetail of a category-data response and parcels it with no presence
 * flag. The parcel holds only what CategoriesDetail writes. Reading therefore goes straight to
 * CategoriesDetail.CREATOR, so the two sides must stay symmetric.
 */
package com.cyviren.compass.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.extension.Tag

/**
 * 分享资源-搜索 > 搜索主页面-分类数据
 */
@Tag("ShareResourcesCategoryResponse")
class ShareResourcesCategoryResponse(
    @SerializedName("data")
    val data: CategoriesDetail,
) : Response(), Parcelable {
    private constructor(src: Parcel) : this(
        data = src.run { CategoriesDetail.CREATOR.createFromParcel(this) }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // No flag is written because data is non-null by its type. Adding one here would need a
        // matching read in the private constructor.
        data.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareResourcesCategoryResponse> =
            object : Parcelable.Creator<ShareResourcesCategoryResponse> {
                override fun createFromParcel(source: Parcel): ShareResourcesCategoryResponse {
                    return ShareResourcesCategoryResponse(source)
                }

                override fun newArray(size: Int): Array<ShareResourcesCategoryResponse?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
