/*
 * BidAdError for load failures, storing its load error code as code.
 */
package com.torsavio.united.international.ads.adx.model

class BidAdLoadError(
    loadErrorCode: Int = 0,
    message: String = ""
) : BidAdError(code = loadErrorCode, message = message)
