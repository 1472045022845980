/*
 * Exception that carries an integer error code beside its message, both defaulted.
 */
package com.torsavio.united.international.ads.adx.model

open class BidAdError(
    val code: Int = 0,
    message: String = ""
) : Exception(message)
