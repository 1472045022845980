/*
 * Load-failure error that passes its code and message up to the base ad error.
 */
package com.torsavio.united.international.ads.adx.model

class AdxAdLoadError(loadErrorCode: Int = 0, message: String = ""): AdxAdError(loadErrorCode, message)
