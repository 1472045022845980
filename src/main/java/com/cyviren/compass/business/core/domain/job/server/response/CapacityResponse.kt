package com.cyviren.compass.business.core.domain.job.server.response

import android.os.Bundle
import com.jaldevel.drive.cloudfile.io.model.Quota

/**
 * The defaults allow building a result from code alone, with data and errorBundle left null.
 */
data class CapacityResponse(
	val code: Int,
	val msg: String = "",
	val data: Quota? = null,
	val errorBundle: Bundle? = null
)
