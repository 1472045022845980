package com.jaldevel.drive.home.bonusbag.server.response

import android.os.Parcelable

import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * 任务列表
 */
@Parcelize
data class QueryTaskResponse(
    @SerializedName("data")
    val data: TasksResult?
) : Response(),
    Parcelable
