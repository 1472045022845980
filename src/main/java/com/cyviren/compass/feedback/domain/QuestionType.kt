/*
 * Holds a question type that Gson reads from JSON through the SerializedName keys, and that passes
 * between Android components as a Parcelable. writeToParcel and createFromParcel must keep the
 * same field order: id, nodeKey, nodeName, name.
 */
package com.cyviren.compass.feedback.domain

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 问题类型.
 */

data class QuestionType constructor(
    @SerializedName("id")
    val id: Int,

    @SerializedName("node_key")
    val nodeKey: String,

    @SerializedName("node_name")
    val nodeName: String,

    @SerializedName("name")
    val name: String) : Parcelable {

    companion object CREATOR : Parcelable.Creator<QuestionType> {
        override fun createFromParcel(source: Parcel): QuestionType {
            // Reads the fields in the order writeToParcel wrote them; each !! throws if a string
            // comes back null.
            return QuestionType(source.readInt(), source.readString()!!, source.readString()!!, source.readString()!!)
        }

        override fun newArray(size: Int): Array<QuestionType?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(nodeKey)
        dest.writeString(nodeName)
        dest.writeString(name)
    }
}
