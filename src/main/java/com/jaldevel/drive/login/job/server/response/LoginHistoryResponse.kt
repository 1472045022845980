/*
 * One login history entry mapped from JSON. In the Parcel, each nullable Int or Boolean gets a 0/1
 * presence flag before its value. Strings are written directly, and the non-null id is written
 * plainly. parseFromParcel reads the fields in exactly the same order.
 */
package com.jaldevel.drive.login.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 登录历史记录信息
 */
class LoginHistoryResponse(
    @SerializedName("platform")
    val platform: Int?,
    @SerializedName("login_credential")
    val loginCredential: String?,
    @SerializedName("phone_number")
    val phoneNumber: String?,
    @SerializedName("area_code")
    val areaCode: String?,
    @SerializedName("login_time")
    val loginTime: Int?,
    @SerializedName("is_cur")
    val isCur: Boolean?,
    @SerializedName("head_url")
    val headUrl: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("id")
    val id: Int
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order is: platform flag and value, credential, phone, area code, loginTime flag and
     * value, isCur flag and value, head URL, name, id. For example, platform=3, loginTime=null and
     * isCur=true write 1,3, three strings, 0, 1,1, two strings, and then the id.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        when (platform) {
            null -> parcel.writeInt(0)
            else -> {
                parcel.writeInt(1)
                parcel.writeInt(platform)
            }
        }
        parcel.writeString(loginCredential)
        parcel.writeString(phoneNumber)
        parcel.writeString(areaCode)
        when (loginTime) {
            null -> parcel.writeInt(0)
            else -> {
                parcel.writeInt(1)
                parcel.writeInt(loginTime)
            }
        }
        when (isCur) {
            null -> parcel.writeInt(0)
            else -> {
                parcel.writeInt(1)
                // The Boolean is stored as 1 or 0, and parseFromParcel turns it back with != 0.
                parcel.writeInt(if (isCur) 1 else 0)
            }
        }
        parcel.writeString(headUrl)
        parcel.writeString(name)
        parcel.writeInt(id)
    }

    companion object CREATOR : Parcelable.Creator<LoginHistoryResponse> {
        /**
         * Values that the platform field can hold.
         */
        const val LOGIN_PLATFORM_FACEBOOK = 1 // facebook账号登录
        const val LOGIN_PLATFORM_GOOGLE = 3 // google账号登录
        const val LOGIN_PLATFORM_KAKAO = 4 // kakao账号登录
        const val LOGIN_PLATFORM_LINE = 5 // line账号登录
        const val LOGIN_PLATFORM_EMAIL = 10 // 邮箱登录
        const val LOGIN_PLATFORM_PHONE = 11 // 手机号登录

        override fun createFromParcel(parcel: Parcel): LoginHistoryResponse {
            return parseFromParcel(parcel)
        }

        /**
         * Kotlin evaluates arguments left to right, so the reads happen in constructor-parameter
         * order. That order must match writeToParcel. Moving one read shifts every field after it.
         */
        fun parseFromParcel(parcel: Parcel): LoginHistoryResponse {
            return LoginHistoryResponse(
                when (parcel.readInt()) {
                    0 -> null
                    else -> parcel.readInt()
                },
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                when (parcel.readInt()) {
                    0 -> null
                    else -> parcel.readInt()
                },
                when (parcel.readInt()) {
                    // A missing flag leaves isCur null. Otherwise any nonzero value reads as true.
                    0 -> null
                    else -> parcel.readInt() != 0
                },
                parcel.readString(),
                parcel.readString(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<LoginHistoryResponse?> {
            return newHistoryArray(size)
        }

        fun newHistoryArray(size: Int): Array<LoginHistoryResponse?> {
            return arrayOfNulls(size)
        }
    }
}
