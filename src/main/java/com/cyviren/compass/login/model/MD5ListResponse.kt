/*
 * Wraps an MD5ListDataResponse in a Response; toString appends staticMap and sign, printing null
 * for both when data is absent.
 */
package com.cyviren.compass.login.model

import android.os.Parcelable

import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * @Desc 文件md5返回实体类
 */
@Parcelize
class MD5ListResponse(
    @SerializedName("data")
    val data: MD5ListDataResponse?
) :Response(), Parcelable{


    override fun toString(): String {
        return "${super.toString()},staticMap=${data?.staticMap},sign=${data?.sign}"
    }
}
