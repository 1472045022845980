/*
 * Gson-mapped reply whose list is null when the server omits the list field.
 */
package com.cyviren.compass.response

import android.annotation.SuppressLint
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

@SuppressLint("ParcelCreator")
class ListResponse<T>(
    @SerializedName("list")
    val list: List<T>?,
) : Response()
