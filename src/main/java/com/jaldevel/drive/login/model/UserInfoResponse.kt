/*
 * Holds the records list of UserInfoBean from a user info reply, as a network Response with a
 * one-int parcel form.
 */
package com.jaldevel.drive.login.model

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.account.io.model.UserInfoBean
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

/**
 * 获取到的用户信息
 */
class UserInfoResponse : Response(), Parcelable {
    /**
     * Gson fills this list from the JSON array records.
     */
    @SerializedName("records")
    var records: ArrayList<UserInfoBean>? = null

    /**
     * The parcel form is one int 1, matched by the single readInt in createFromParcel, which then
     * returns a new instance whose records is null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<UserInfoResponse> = object :
            Parcelable.Creator<UserInfoResponse> {
            override fun createFromParcel(source: Parcel): UserInfoResponse {
                source.readInt()
                return UserInfoResponse()

            }

            override fun newArray(size: Int): Array<UserInfoResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
