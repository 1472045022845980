/*
 * Models the reply to an avatar update, adding the avatar URL to the shared passport reply fields
 * and giving the class its own parcel form.
 */
package com.jaldevel.drive.login.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 头像更新的返回值
 */
class AvatarUpdateResponse : PassportResponse() {
    companion object {

        @JvmField val CREATOR: Parcelable.Creator<AvatarUpdateResponse> = object :
            Parcelable.Creator<AvatarUpdateResponse> {
            // Reads back the single int that writeToParcel writes, so reader and writer stay in
            // step, then returns a new instance with default values.
            override fun createFromParcel(source: Parcel): AvatarUpdateResponse {
                source.readInt()
                return AvatarUpdateResponse()
            }

            override fun newArray(size: Int): Array<AvatarUpdateResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

    @SerializedName("avatar_url")
    var avatarUrl: String? = null

    /**
     * The whole parcel form is the marker value 1.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }
}
