package com.cyviren.compass.business.core.domain.job.server.response

import android.annotation.SuppressLint
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

/**
 * 后台配置请求返回的单个配置区域，包含版本号与配置列表
 */
@SuppressLint("ParcelCreator")
class ConfigAreaResponse<T> constructor(

    @field:SerializedName("cfg_version") val cfgVersion: Long,

    @field:SerializedName("cfg_list") val cfgList: List<T>?
) : Response()
