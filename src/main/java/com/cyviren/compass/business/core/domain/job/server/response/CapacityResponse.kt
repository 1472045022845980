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
) {
	/** A failure: the message to show and the result bundle that came with it. */
	constructor(code: Int, failMessage: String, result: Bundle?) :
		this(code, msg = failMessage, errorBundle = result)
}
