/*
 * A parcelable person record for the preview menu. writeToParcel and the Parcel constructor must
 * keep the same field order, and relation is stored as a presence flag followed by its value only
 * when it is non-null.
 */
package com.torsavio.united.widget.preview.menu

import android.os.Parcel
import android.os.Parcelable

class MaterialPreviewRelatedPerson(
    /**人脸id*/
    val id: String,
    /**人脸分组*/
    val relation: Int?,
    /**人脸下文件个数*/
    val picCount: Int,
    /**人脸分组名称*/
    val name: String?,
    /**人脸url*/
    val thumbUrl: String?,
    /**人脸来源*/
    val generationFrom: Int
): Parcelable {

    /**
     * Only generationFrom equal to 1 counts as local; 0, the cloud value, or any other number
     * returns false.
     */
    fun isLocalPersonId(): Boolean = generationFrom == PERSON_GENERATION_FROM_LOCAL

    /**
     * The flag is read before the value, so for relation the value int is consumed only when the
     * flag is non-zero.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // A relation of 3 writes 1 and then 3; null writes only 0, which matches the constructor's
        // conditional read.
        parcel.writeInt(relation?.let { 1 } ?: 0)
        relation?.let { parcel.writeInt(it) }
        parcel.writeInt(picCount)
        parcel.writeString(name)
        parcel.writeString(thumbUrl)
        parcel.writeInt(generationFrom)
    }

    companion object {
        const val PERSON_GENERATION_FROM_CLOUD = 0

        const val PERSON_GENERATION_FROM_LOCAL = 1

        @JvmField
        val CREATOR = object : Parcelable.Creator<MaterialPreviewRelatedPerson> {
            override fun createFromParcel(parcel: Parcel): MaterialPreviewRelatedPerson {
                return MaterialPreviewRelatedPerson(parcel)
            }

            override fun newArray(size: Int): Array<MaterialPreviewRelatedPerson?> {
                return arrayOfNulls(size)
            }
        }
    }

}
