package com.jaldevel.drive.business.core.config.domain.job.server.response

import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

/**
 * A config area: its version and its list of entries.
 */
class ConfigAreaResponse<out T>(
    @SerializedName("cfg_version")
    val cfgVersion: Long,
    @SerializedName("cfg_list")
    val cfgList: List<T>,
) : Response()
