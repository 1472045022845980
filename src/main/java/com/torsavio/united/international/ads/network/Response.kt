/*
 * The base API response model, which Gson fills from errno, request_id and errmsg and which can
 * travel in a Parcel. The BaseResponse overrides expose the nullable raw fields as non-null
 * values, and success means errno is 0. The yme value is set after parsing, from a header, through
 * headerYme.
 */
package com.torsavio.united.international.ads.network

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Defaults on every parameter give Kotlin a no-argument constructor, which Gson uses, so fields
 * absent from the JSON keep these values.
 */
open class Response(
    @SerializedName("errno") private val errorNoValue: Int = 0,
    @SerializedName("request_id") private val requestIdValue: String? = "",
    @SerializedName("errmsg") private val errorMsgValue: String? = ""
) : BaseResponse(), Parcelable {

    /**
     * Not written to the Parcel, so a copy read back through the creator has it empty.
     */
    var yme = ""

    override val errorNo: Int
        get() = errorNoValue

    override val requestId: String
        get() = requestIdValue ?: ""

    override val errorMsg: String
        get() = errorMsgValue ?: ""

    /**
     * Only errno decides success; errmsg plays no part.
     */
    override val isSuccess: Boolean
        get() = errorNoValue == 0

    override var headerYme: String
        get() = yme
        set(headerYme) {
            this.yme = headerYme
        }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(errorNoValue)
        parcel.writeString(requestIdValue)
        parcel.writeString(errorMsgValue)
    }

    class ResponseCreator : Parcelable.Creator<Response> {
        /**
         * Reads in the order writeToParcel wrote; nulls pass through to the nullable fields.
         */
        override fun createFromParcel(parcel: Parcel) = Response(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString()
        )

        override fun newArray(size: Int) = Array<Response?>(size) { null }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Response> = ResponseCreator()
    }
}
