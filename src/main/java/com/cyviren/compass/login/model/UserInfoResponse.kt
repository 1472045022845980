/*
 * Holds a list of user records parsed from JSON under the records key, and also implements
 * Parcelable.
 */
package com.cyviren.compass.login.model

import android.os.Parcel
import android.os.Parcelable

import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName
import com.cyviren.compass.account.io.model.UserInfoBean

import java.util.ArrayList

class UserInfoResponse : Response, Parcelable {
    constructor() : super() {}

    /**
     * Only one int marker goes into the parcel. createFromParcel reads exactly that int and builds
     * a new instance with records left null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<UserInfoResponse> {
        override fun createFromParcel(parcel: Parcel): UserInfoResponse {
            parcel.readInt()
            return UserInfoResponse()
        }

        override fun newArray(size: Int): Array<UserInfoResponse?> {
            return arrayOfNulls(size)
        }
    }

    @SerializedName("records")
    var records: ArrayList<UserInfoBean>? = null
}
