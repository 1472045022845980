/*
 * Holds one login record from the server and flattens it field by field into a Parcel. Each
 * nullable Int or Boolean is written as a 0/1 presence int followed by its value, and strings go
 * through writeString. The creator reads in exactly the same order, so fields must be added or
 * reordered on both sides at once. Other parcels embed records through CREATOR.
 */
package com.cyviren.compass.login.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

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
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (platform == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(platform)
        }
        dest.writeString(loginCredential)
        dest.writeString(phoneNumber)
        dest.writeString(areaCode)
        if (loginTime == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(loginTime)
        }
        if (isCur == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // After the presence flag the Boolean becomes 1 or 0, so false is written as 1, 0 and
            // null as a lone 0.
            dest.writeInt(if (isCur) 1 else 0)
        }
        dest.writeString(headUrl)
        dest.writeString(name)
        dest.writeInt(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        // Known values of platform
        const val LOGIN_PLATFORM_EMAIL = 10
        const val LOGIN_PLATFORM_PHONE = 11
        const val LOGIN_PLATFORM_FACEBOOK = 1
        const val LOGIN_PLATFORM_GOOGLE = 3
        const val LOGIN_PLATFORM_KAKAO = 4
        const val LOGIN_PLATFORM_LINE = 5

        @JvmField
        val CREATOR: Parcelable.Creator<LoginHistoryResponse> = LoginHistoryResponseCreator()
    }
}

private class LoginHistoryResponseCreator : Parcelable.Creator<LoginHistoryResponse> {
    override fun createFromParcel(source: Parcel): LoginHistoryResponse {
        // Named arguments are evaluated in source order, so the reads follow writeToParcel's
        // order. Each nullable-number branch takes two ints when the flag is nonzero and one when
        // it is zero.
        return LoginHistoryResponse(
            platform = if (source.readInt() == 0) null else source.readInt(),
            loginCredential = source.readString(),
            phoneNumber = source.readString(),
            areaCode = source.readString(),
            loginTime = if (source.readInt() == 0) null else source.readInt(),
            isCur = if (source.readInt() == 0) null else source.readInt() != 0,
            headUrl = source.readString(),
            name = source.readString(),
            id = source.readInt()
        )
    }

    override fun newArray(size: Int): Array<LoginHistoryResponse?> {
        return arrayOfNulls(size)
    }
}
