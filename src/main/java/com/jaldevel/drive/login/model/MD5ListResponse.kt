/*
 * Wraps an optional MD5ListDataResponse as a network Response and parcels it with a presence flag
 * written ahead of the nested fields.
 */
package com.jaldevel.drive.login.model

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

/**
 * 登录使用的MD5列表信息
 */
class MD5ListResponse(@SerializedName("data") val data: MD5ListDataResponse?) : Response(),
    Parcelable {
    /**
     * A missing data object prints as staticMap=null,sign=null after the base text.
     */
    override fun toString() = "${super.toString()},staticMap=${data?.staticMap}," +
            "sign=${data?.sign}"

    /**
     * Layout: int 0 when data is null, otherwise int 1 followed by staticMap and sign as
     * MD5ListDataResponse writes them.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        if (data == null) {
            writeInt(0)
        } else {
            writeInt(1)
            data.writeToParcel(this, flags)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<MD5ListResponse> = object :
            Parcelable.Creator<MD5ListResponse> {
            override fun createFromParcel(source: Parcel) = source.run {
                // A 0 flag yields null data without reading further; any other value hands the
                // same parcel to the nested CREATOR to read the two strings.
                MD5ListResponse(if (readInt() == 0) null else MD5ListDataResponse.CREATOR.createFromParcel(
                    this
                ))
            }

            override fun newArray(size: Int): Array<MD5ListResponse?> = arrayOfNulls(size)
        }
    }
}
