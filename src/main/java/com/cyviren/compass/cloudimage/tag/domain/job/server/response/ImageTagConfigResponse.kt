/*
 * Holds one image tag configuration that Gson parses from snake_case keys, with localized names in
 * an optional nested ImageTagNames. It converts two ways: into ContentValues keyed by
 * ImageTagConfigContract columns, and to and from a Parcel. writeToParcel and CREATOR must handle
 * the same fields in the same order.
 */
package com.cyviren.compass.cloudimage.tag.domain.job.server.response

import android.content.ContentValues
import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName
import com.cyviren.compass.cloudimage.tag.model.ImageTagConfigContract

data class ImageTagConfigResponse(
    @SerializedName("tag_id")
    val tagId: Long = -1,
    @SerializedName("tag_name")
    val tagName: ImageTagNames? = null,
    @SerializedName("tag_type")
    val tagType: Int = 0,
    @SerializedName("is_show")
    val isShow: Int = 0,
    @SerializedName("is_modify")
    val isModify: Int = 0,
) : Response(), Parcelable {

    /**
     * tagType is not put here, so the row gets the id, the show and modify flags, and one column
     * per language. With no tagName, every name value passed is null.
     */
    fun toContentValues(): ContentValues {
        return com.torsavio.kotlin.extension.ContentValues {
            ImageTagConfigContract.TAG_ID - tagId
            ImageTagConfigContract.IS_SHOW - isShow
            ImageTagConfigContract.IS_MODIFY - isModify

            ImageTagConfigContract.TAG_NAME_EN - tagName?.en
            ImageTagConfigContract.TAG_NAME_ES - tagName?.es
            ImageTagConfigContract.TAG_NAME_HI - tagName?.hi
            ImageTagConfigContract.TAG_NAME_ID - tagName?.id
            ImageTagConfigContract.TAG_NAME_JA - tagName?.ja
            ImageTagConfigContract.TAG_NAME_KO - tagName?.ko
            ImageTagConfigContract.TAG_NAME_RU - tagName?.ru
            ImageTagConfigContract.TAG_NAME_TH - tagName?.th
            ImageTagConfigContract.TAG_NAME_AR - tagName?.ar
            ImageTagConfigContract.TAG_NAME_PT - tagName?.pt
            ImageTagConfigContract.TAG_NAME_VI - tagName?.vi
        }
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeLong(tagId)
            // A 1 or 0 marker comes before the optional names so the reader knows whether an
            // ImageTagNames block follows.
            tagName?.let {
                writeInt(1)
                it.writeToParcel(this, flags)
            } ?: writeInt(0)
            writeInt(tagType)
            writeInt(isShow)
            writeInt(isModify)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageTagConfigResponse> {
            override fun createFromParcel(source: Parcel): ImageTagConfigResponse {
                // Named arguments are evaluated in the order written, which matches the write
                // order: long id, marker, optional names block, then tagType, isShow and isModify.
                return ImageTagConfigResponse(
                    tagId = source.readLong(),
                    tagName = if (source.readInt() == 0) {
                        null
                    } else {
                        ImageTagNames.CREATOR.createFromParcel(source)
                    },
                    tagType = source.readInt(),
                    isShow = source.readInt(),
                    isModify = source.readInt()
                )
            }

            override fun newArray(size: Int): Array<ImageTagConfigResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
