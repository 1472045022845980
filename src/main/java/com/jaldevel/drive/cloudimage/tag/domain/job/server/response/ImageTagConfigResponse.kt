/*
 * Holds one tag configuration entry that Gson parses from server JSON by the SerializedName keys,
 * with its per-language names nested in ImageTagNames. The entry can become ContentValues keyed by
 * ImageTagConfigContract columns, or travel as a Parcelable. When parcelled, ImageTagNames writes
 * and reads its own block inside this one.
 */
package com.jaldevel.drive.cloudimage.tag.domain.job.server.response

import android.content.ContentValues
import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.cloudimage.tag.model.ImageTagConfigContract
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.extension.ContentValues

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor. When Gson uses
 * it, a key missing from the JSON leaves tagId at -1 and each Int field at 0.
 */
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
    val isModify: Int = 0
) : Response(), Parcelable {

    /**
     * Pairs ImageTagContract columns with the id, the two flags and the eleven names. A null
     * tagName passes null for every TAG_NAME_* column through the safe calls instead of throwing.
     */
    fun toContentValues(): ContentValues {
        return ContentValues {
            minus(ImageTagConfigContract.TAG_ID, tagId)
            minus(ImageTagConfigContract.IS_SHOW, isShow)
            minus(ImageTagConfigContract.IS_MODIFY, isModify)
            minus(ImageTagConfigContract.TAG_NAME_EN, tagName?.en)
            minus(ImageTagConfigContract.TAG_NAME_ES, tagName?.es)
            minus(ImageTagConfigContract.TAG_NAME_HI, tagName?.hi)
            minus(ImageTagConfigContract.TAG_NAME_ID, tagName?.id)
            minus(ImageTagConfigContract.TAG_NAME_JA, tagName?.ja)
            minus(ImageTagConfigContract.TAG_NAME_KO, tagName?.ko)
            minus(ImageTagConfigContract.TAG_NAME_RU, tagName?.ru)
            minus(ImageTagConfigContract.TAG_NAME_TH, tagName?.th)
            minus(ImageTagConfigContract.TAG_NAME_AR, tagName?.ar)
            minus(ImageTagConfigContract.TAG_NAME_PT, tagName?.pt)
            minus(ImageTagConfigContract.TAG_NAME_VI, tagName?.vi)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(tagId)
        // A 0 or 1 marker comes before the nested names so the reader knows whether an
        // ImageTagNames block follows. For a null tagName the parcel holds only a long and four
        // ints.
        if (tagName == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            tagName.writeToParcel(dest, flags)
        }
        dest.writeInt(tagType)
        dest.writeInt(isShow)
        dest.writeInt(isModify)
    }

    /** @notice Do not delete, the system will call this method. */
    private object ImageTagConfigResponseCreator : Parcelable.Creator<ImageTagConfigResponse> {
        override fun createFromParcel(source: Parcel): ImageTagConfigResponse {
            // Reads in the same order writeToParcel wrote: the long, the marker, the optional
            // names block, then the three ints. Changing one side without the other shifts every
            // later value.
            return ImageTagConfigResponse(
                tagId = source.readLong(),
                tagName = if (source.readInt() == 0) null else ImageTagNames.CREATOR.createFromParcel(source),
                tagType = source.readInt(),
                isShow = source.readInt(),
                isModify = source.readInt()
            )
        }

        override fun newArray(size: Int): Array<ImageTagConfigResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageTagConfigResponse> = ImageTagConfigResponseCreator
    }
}
