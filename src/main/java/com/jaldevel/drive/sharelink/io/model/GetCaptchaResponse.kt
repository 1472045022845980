/*
 * Holds the three captcha fields that Gson parses from the vcode_img, vcode_str and raw_ans keys,
 * and lets the object be passed as a Parcelable. writeToParcel writes the three strings in a fixed
 * order, and the creator reads them back in that same order, so a change to one side must be
 * matched on the other.
 */
package com.jaldevel.drive.sharelink.io.model

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

/**
 * 调用请求获取验证码接口去请求验证码图片等相关信息，其返回数据结构。
 *
 */
class GetCaptchaResponse(
    @JvmField
    @SerializedName("vcode_img")
    val mImg: String? = null,
    @JvmField
    @SerializedName("vcode_str")
    val mVCode: String? = null,
    @JvmField
    @SerializedName("raw_ans")
    val mRawAns: String? = null
) : Response(), Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetCaptchaResponse> = GetCaptchaResponseCreator()
    }

    class GetCaptchaResponseCreator : Parcelable.Creator<GetCaptchaResponse> {
        override fun createFromParcel(parcel: Parcel): GetCaptchaResponse = readCaptchaResponse(parcel)

        fun readCaptchaResponse(parcel: Parcel): GetCaptchaResponse {
            return GetCaptchaResponse(
                mImg = parcel.readString(),
                mVCode = parcel.readString(),
                mRawAns = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<GetCaptchaResponse?> = newCaptchaResponseArray(size)

        fun newCaptchaResponseArray(size: Int): Array<GetCaptchaResponse?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The order here is image, code string, then raw answer, which readCaptchaResponse relies on;
     * a null field is written and read back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mImg)
        parcel.writeString(mVCode)
        parcel.writeString(mRawAns)
    }
}
