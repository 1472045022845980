/*
 * Holds a captcha response whose three nullable strings Gson fills from the vcode_img, vcode_str
 * and raw_ans keys, and lets it travel between Android components as a Parcel. writeToParcel
 * writes the image, code and raw answer in that order, and the creator reads them back in the same
 * order.
 */
package com.cyviren.compass.sharelink.io.model

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmField

class GetCaptchaResponse(
    @SerializedName("vcode_img")
    @JvmField
    val mImg: String? = null,
    @SerializedName("vcode_str")
    @JvmField
    val mVCode: String? = null,
    @SerializedName("raw_ans")
    @JvmField
    val mRawAns: String? = null
) : Response(), Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mImg)
        parcel.writeString(mVCode)
        parcel.writeString(mRawAns)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetCaptchaResponse> = GetCaptchaResponseCreator()
    }

    class GetCaptchaResponseCreator : Parcelable.Creator<GetCaptchaResponse> {
        override fun createFromParcel(parcel: Parcel): GetCaptchaResponse {
            // The three reads must keep the write order, or the fields come back swapped; a string
            // written as null reads back as null.
            return GetCaptchaResponse(parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<GetCaptchaResponse?> {
            return arrayOfNulls(size)
        }

    }
}
